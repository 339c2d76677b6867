/*
 * An abstract base for vendor-query results. It keeps the raw JSON and the AES key from
 * construction, plus a response id and valid flag that subclasses set while parsing. Subclasses
 * expose the parsed configs through getVendorConfigs. Accessors report failures to ErrorReporter.
 */
package com.mobile.auth.result;

import android.util.SparseArray;

import com.mobile.auth.base.BaseResult;
import com.mobile.auth.gatewayauth.ErrorReporter;
import com.mobile.auth.gatewayauth.model.VendorConfig;

public abstract class VendorQueryResult extends BaseResult {

    private boolean valid;

    private String response;

    private String rawJson;

    private String aesKey;

    public VendorQueryResult(boolean available, String result, String aesKey) {
        super(available);
        rawJson = result;
        this.aesKey = aesKey;
    }

    public void setResponse(String response) {
        try {
            this.response = response;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

    public String getResponse() {
        try {
            // An unset response id comes back as an empty string rather than null.
            return response == null ? "" : response;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    public String getRawJson() {
        try {
            return rawJson;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    public String getAesKey() {
        try {
            return aesKey;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    /**
     * Subclasses return their parsed configs keyed by vendor index.
     */
    public abstract SparseArray<VendorConfig> getVendorConfigs();

    public void setValid(boolean valid) {
        try {
            this.valid = valid;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
    }

    /**
     * False until a subclass calls setValid(true).
     */
    public boolean isValid() {
        try {
            return valid;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return false;
    }

}
