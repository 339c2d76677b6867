package listener

import android.util.Log
import config.SdkConfig

/** Logs when the app's SDK configuration has been applied. */
class InitListener : SdkConfig.Listener {
    override fun onStarted(debug: Boolean) {
        Log.i("InitListener", "sdk config started, debug=$debug")
    }
}
