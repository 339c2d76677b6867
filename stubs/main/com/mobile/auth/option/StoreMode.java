// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): how results are stored.
package com.mobile.auth.option;

public enum StoreMode {
    LIST
}
