// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): the slot of a carrier's
// vendor key (China Mobile, Unicom, Telecom); 4 stands for an unknown carrier.
package com.mobile.auth.gatewayauth.utils;

public class VendorUtils {
    public static int getVendorIndex(String vendorKey) {
        if ("cmcc".equals(vendorKey)) {
            return 1;
        } else if ("cucc".equals(vendorKey)) {
            return 2;
        } else if ("ctcc".equals(vendorKey)) {
            return 3;
        }
        return 4;
    }
}
