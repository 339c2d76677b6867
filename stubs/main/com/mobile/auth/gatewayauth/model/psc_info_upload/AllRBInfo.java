// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): the vendor query
// answer, read from its JSON (field names as the JSON keys).
package com.mobile.auth.gatewayauth.model.psc_info_upload;

import com.google.gson.Gson;

public class AllRBInfo {
    private PnsVendorQueryResponse response;

    public static AllRBInfo fromJson(String json) {
        return new Gson().fromJson(json, AllRBInfo.class);
    }

    public PnsVendorQueryResponse getResponse() {
        return response;
    }
}
