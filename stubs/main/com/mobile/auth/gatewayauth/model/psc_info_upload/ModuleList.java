// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): the list of carrier modules.
package com.mobile.auth.gatewayauth.model.psc_info_upload;

import java.util.List;

public class ModuleList {
    private List<Module> module;

    public List<Module> getModule() {
        return module;
    }
}
