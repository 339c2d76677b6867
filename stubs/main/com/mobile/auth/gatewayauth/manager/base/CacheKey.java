// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): the key a result is cached under.
package com.mobile.auth.gatewayauth.manager.base;

public class CacheKey {
}
