// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): whether a cached result is used.
package com.mobile.auth.option;

public enum CachePolicy {
    USE_PREV
}
