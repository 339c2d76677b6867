/*
 * A result carrying a token string plus active and blocked flags. The active flag comes from the
 * constructor and can be changed later. Every accessor reports failures to ErrorReporter.
 */
package com.mobile.auth.result;

import com.mobile.auth.base.BaseResult;
import com.mobile.auth.gatewayauth.ErrorReporter;

public class TokenResult extends BaseResult {

    private String token;

    private boolean active;

    /**
     * Starts false and has no setter here, so isBlocked returns false for every instance.
     */
    private boolean blocked = false;

    public TokenResult(boolean available, boolean active) {
        super(available);
        this.active = active;
    }

    /**
     * Null until setToken is called.
     */
    public String getToken() {
        try {
            return token;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    @Override
    public boolean isBlocked() {
        try {
            return blocked;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return false;
    }

    public void setToken(String token) {
        try {
            this.token = token;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

    public void setActive(boolean active) {
        try {
            this.active = active;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }
}
