/*
 * A request that yields EntryResult objects. It builds an EntryRequestHandler from the given
 * manager and vendor parameters and runs on a thread, using the USE_PREV cache policy and LIST
 * storage with the caller's timeout. The cache key and tag are kept on the instance.
 */
package com.mobile.auth.request;

import com.mobile.auth.base.BaseRequest;
import com.mobile.auth.base.RequestCallback;
import com.mobile.auth.gatewayauth.ErrorReporter;
import com.mobile.auth.gatewayauth.manager.RequestManager;
import com.mobile.auth.gatewayauth.manager.VendorManager;
import com.mobile.auth.gatewayauth.manager.base.CacheKey;
import com.mobile.auth.handler.EntryRequestHandler;
import com.mobile.auth.option.CachePolicy;
import com.mobile.auth.option.ExecuteMode;
import com.mobile.auth.option.StoreMode;
import com.mobile.auth.result.EntryResult;

import java.util.UUID;

public class UuidRequest extends BaseRequest<EntryResult> {

    private CacheKey cacheKey;
    private String requestTag;

    public UuidRequest(RequestManager uuidManager, RequestCallback<EntryResult> listener, long timeout, CacheKey cacheKey,
        String requestTag, VendorManager.RequestParams paramsConfig) {
        super(listener, new EntryRequestHandler(uuidManager, paramsConfig),
            ExecuteMode.THREAD, CachePolicy.USE_PREV, StoreMode.LIST, timeout, EntryResult.class);
        this.cacheKey = cacheKey;
        this.requestTag = requestTag;
    }

    @Override
    public String createRequestId() {
        try {
            // Each request id is a fresh random UUID string; if generation throws, the error is
            // reported and null is returned.
            return UUID.randomUUID().toString();
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable);
        }
        return null;
    }

}
