package com.mobile.auth.result;

import com.mobile.auth.base.BaseResult;
import com.mobile.auth.gatewayauth.ErrorReporter;
import com.mobile.auth.gatewayauth.manager.VendorManager;
import com.mobile.auth.gatewayauth.manager.base.CacheEntry;

/**
 * A result that describes an operator lookup. It holds the operator info, a CacheEntry and a ready
 * flag, all unset (null, null, false) after construction and filled in through setters. It is
 * never blocked. Each accessor wraps its field access in a catch that reports the Throwable, and
 * the getters return null or false in that case.
 */
public class OperatorResult extends BaseResult {

    private VendorManager.OperatorInfo operator;

    private CacheEntry cacheEntry;

    private boolean ready;

    public OperatorResult(boolean available) {
        super(available);
    }

    public void setOperator(VendorManager.OperatorInfo operator) {
        try {
            this.operator = operator;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

    public VendorManager.OperatorInfo getOperator() {
        try {
            return operator;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    /**
     * Returns the entry given to setCacheEntry, or null if none was set.
     */
    public CacheEntry getCacheEntry() {
        try {
            return cacheEntry;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    public void setCacheEntry(CacheEntry cacheEntry) {
        try {
            this.cacheEntry = cacheEntry;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

    public void setReady(boolean ready) {
        try {
            this.ready = ready;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

    /**
     * False until setReady(true) is called.
     */
    public boolean isReady() {
        try {
            return ready;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return false;
    }

}
