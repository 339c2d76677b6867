package com.mobile.auth.result;

import com.mobile.auth.base.BaseResult;
import com.mobile.auth.gatewayauth.ErrorReporter;
import com.mobile.auth.gatewayauth.manager.base.CacheEntry;

/**
 * A result that holds a CacheEntry and an enabled flag, which start as null and false until their
 * setters run. It is never blocked. Each accessor reports any Throwable to ErrorReporter, and the
 * getters then fall back to null or false.
 */
public class EntryResult extends BaseResult {

    private boolean enabled;

    private CacheEntry entry;

    public EntryResult(boolean available) {
        super(available);
    }

    public void setEntry(CacheEntry entry) {
        try {
            this.entry = entry;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

    public CacheEntry getEntry() {
        try {
            return entry;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        try {
            this.enabled = enabled;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

    public boolean isEnabled() {
        try {
            return enabled;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return false;
    }

}
