// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): the manager requests are made for.
package com.mobile.auth.gatewayauth.manager;

public class RequestManager {
}
