/*
 * Builds OkHttp clients for downloads. Each client checks connectivity first in an application
 * interceptor and logs the basic request and response lines at the network layer. It can also
 * attach the token header, and it applies timeouts given in seconds. createDefaultDownloadClient
 * is a preset with 600-second read and write timeouts and no token.
 */
package com.ixlebex.fixed_assets.net

import app.device.MobyDataDecoder
import com.ixlebex.fixed_assets.application.AssetApplication
import java.net.ConnectException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/** 下载用的 OkHttp 客户端工厂。 */
object DownloadHttpClientFactory {

    /**
     * The read and write timeouts here are twice the 300-second defaults of createDownloadClient.
     */
    fun createDefaultDownloadClient(): OkHttpClient = createDownloadClient(
        connectTimeout = 60L,
        readTimeout = 600L,
        writeTimeout = 600L,
        addTokenInterceptor = false
    )

    fun createDownloadClient(
        connectTimeout: Long = 60L,
        readTimeout: Long = 300L,
        writeTimeout: Long = 300L,
        addTokenInterceptor: Boolean = false
    ): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }
        val builder = OkHttpClient.Builder()
            .addInterceptor { chain ->
                // 无网络时直接失败，不发起请求
                if (!MobyDataDecoder.isNetworkAvailable(AssetApplication.getAppContext())) {
                    // This is thrown before chain.proceed, so no connection is attempted. The
                    // caller sees it as an IOException, because ConnectException extends one.
                    throw ConnectException("网络不可用")
                }
                chain.proceed(chain.request())
            }
            .addNetworkInterceptor(loggingInterceptor)
        // Application interceptors run in the order they are added. TokenInterceptor therefore
        // runs only for requests that pass the connectivity check.
        if (addTokenInterceptor) {
            builder.addInterceptor(TokenInterceptor())
        }
        return builder
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }
}
