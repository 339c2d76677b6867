// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): one carrier module, its
// access id, secret and vendor key AES-encrypted (AESUtils).
package com.mobile.auth.gatewayauth.model.psc_info_upload;

public class Module {
    private String vendor_access_id;
    private String vendor_access_secret;
    private String vendor_key;

    public String getVendor_access_id() {
        return vendor_access_id;
    }

    public String getVendor_access_secret() {
        return vendor_access_secret;
    }

    public String getVendor_key() {
        return vendor_key;
    }
}
