package com.ixlebex.fixed_assets.net

/**
 * 基于 Flutter MethodChannel 的接口请求 DSL。
 */
class FlutterApiDSL<T> {
    /** 接口路径，如 /app/asset/quicksearch */
    var url: String = ""
    /** 请求方法，默认 GET */
    var method: String = "GET"
    /**
     * Passed to the channel as-is, with no conversion.
     */
    var params: Any? = null
    var queryParams: Map<String, Any>? = null
    var showErrorMsg: Boolean = true
    /**
     * These setters are private, so the callbacks are set only through the functions below. A
     * repeated call replaces the earlier block.
     */
    internal var onComplete: (() -> Unit)? = null
        private set
    internal var onFail: ((msg: String, code: Int) -> Unit)? = null
        private set
    internal var onSuccess: ((result: T) -> Unit)? = null
        private set
    /** 将 data 解析为 T，不传则 data 直接转为 T */
    var parser: ((Any?) -> T)? = null

    fun onComplete(block: () -> Unit) {
        onComplete = block
    }

    fun onFail(block: (String, Int) -> Unit) {
        onFail = block
    }

    fun onSuccess(block: (T) -> Unit) {
        onSuccess = block
    }
}
