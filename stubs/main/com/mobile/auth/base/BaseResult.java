// Stand-in for the one-click login gateway SDK (number authentication, com.mobile.auth): a request's result.
package com.mobile.auth.base;

public abstract class BaseResult {
    private final boolean available;

    public BaseResult(boolean available) {
        this.available = available;
    }

    public abstract boolean isBlocked();
}
