// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): a vendor query result,
// its code and module list.
package com.mobile.auth.gatewayauth.model.psc_info_upload;

public class Result {
    private String code;
    private ModuleList module_list;

    public String getCode() {
        return code;
    }

    public ModuleList getModule_list() {
        return module_list;
    }
}
