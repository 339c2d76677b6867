// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): a configuration rule.
package com.mobile.auth.gatewayauth.model;

public class ConfigRule {
}
