// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): the vendor query
// response: its request id and result.
package com.mobile.auth.gatewayauth.model.psc_info_upload;

public class PnsVendorQueryResponse {
    private String request_id;
    private Result result;

    public String getRequest_id() {
        return request_id;
    }

    public Result getResult() {
        return result;
    }
}
