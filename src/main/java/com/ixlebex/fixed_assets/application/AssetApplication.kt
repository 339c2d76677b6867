/*
 * Runs at app start to cache the application context and a saved token in companion fields, then
 * initializes the printer SDKs. The getters return null before onCreate runs, and setToken changes
 * only the cached value, not the stored preference.
 */
package com.ixlebex.fixed_assets.application

import android.content.Context
import cn.jiguang.api.utils.JCollectionAuth
import com.melbebex.www.jcprintersdk.log.PrintLog
import config.SdkConfig
import io.flutter.app.FlutterApplication
import listener.InitListener
import app.printer.PrintManager
import sdk.PrinterSdk

public class AssetApplication : FlutterApplication() {


    companion object {
        private var appContext: Context? = null
        private var token: String? = null



        fun getAppContext(): Context? {
            return appContext
        }

        fun getToken(): String?{
            return token
        }

        fun setToken(token1: String?){
            token = token1
        }
    }

    override fun onCreate() {
        super.onCreate()
        JCollectionAuth.setAuth(this, false);
        appContext = this
        // Reads the prefixed key that Flutter's shared preferences plugin stores, or an empty
        // string if it is unset.
        token = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.token", "")
        PrinterSdk.instance.init(this)
        PrintManager.init(this)
        PrintLog.init(this)
        PrintLog.disableDebug()
        SdkConfig.getInstance().setDebug(false)
            .addListener(InitListener())
            .start()
    }
}
