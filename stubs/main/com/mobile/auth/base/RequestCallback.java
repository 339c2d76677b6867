// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): told the result of a
// request; no sign-in service runs here, so nothing answers it.
package com.mobile.auth.base;

public interface RequestCallback<T> {
}
