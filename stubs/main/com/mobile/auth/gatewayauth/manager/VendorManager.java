// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): the carriers' request
// parameters and operator information.
package com.mobile.auth.gatewayauth.manager;

public class VendorManager {
    public static class RequestParams {
    }

    public static class OperatorInfo {
    }
}
