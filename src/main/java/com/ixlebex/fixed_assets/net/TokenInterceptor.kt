/*
 * Copies each outgoing request, adds an authorization header holding the current token, and
 * proceeds with the copy.
 */
package com.ixlebex.fixed_assets.net

import com.ixlebex.fixed_assets.application.AssetApplication
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 为需要登录的接口添加 authorization header，token 在请求时从 [AssetApplication.getToken] 取值。
 */
class TokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        // When getToken returns null, the header is still added, with the fallback as its value.
        request.addHeader("authorization", AssetApplication.getToken() ?: "")
        return chain.proceed(request.build())
    }
}
