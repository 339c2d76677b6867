// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): how a request runs.
package com.mobile.auth.option;

public enum ExecuteMode {
    THREAD
}
