// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): a cached result.
package com.mobile.auth.gatewayauth.manager.base;

public class CacheEntry {
}
