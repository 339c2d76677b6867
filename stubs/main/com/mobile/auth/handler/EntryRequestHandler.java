// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): carries out the entry (uuid)
// request for a request manager with its parameters.
package com.mobile.auth.handler;

import com.mobile.auth.gatewayauth.manager.RequestManager;
import com.mobile.auth.gatewayauth.manager.VendorManager;
import com.mobile.auth.result.EntryResult;

public class EntryRequestHandler implements RequestHandler<EntryResult> {
    private final RequestManager manager;
    private final VendorManager.RequestParams params;

    public EntryRequestHandler(RequestManager manager, VendorManager.RequestParams params) {
        this.manager = manager;
        this.params = params;
    }
}
