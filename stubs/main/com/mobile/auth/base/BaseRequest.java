// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): a request with its handler and
// run options; it takes its id from createRequestId when made.
package com.mobile.auth.base;

import com.mobile.auth.handler.RequestHandler;
import com.mobile.auth.option.CachePolicy;
import com.mobile.auth.option.ExecuteMode;
import com.mobile.auth.option.StoreMode;

public abstract class BaseRequest<T extends BaseResult> {
    protected final RequestCallback<T> callback;
    protected final RequestHandler<T> handler;
    protected final ExecuteMode executeMode;
    protected final CachePolicy cachePolicy;
    protected final StoreMode storeMode;
    protected final long timeout;
    protected final Class<T> resultType;

    public BaseRequest(RequestCallback<T> callback, RequestHandler<T> handler, ExecuteMode executeMode,
            CachePolicy cachePolicy, StoreMode storeMode, long timeout, Class<T> resultType) {
        this.callback = callback;
        this.handler = handler;
        this.executeMode = executeMode;
        this.cachePolicy = cachePolicy;
        this.storeMode = storeMode;
        this.timeout = timeout;
        this.resultType = resultType;
    }

    public abstract String createRequestId();
}
