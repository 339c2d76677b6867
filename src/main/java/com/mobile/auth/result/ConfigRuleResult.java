/*
 * A result that carries an optional ConfigRule, which stays null when the single-argument
 * constructor is used. It never reports itself as blocked, and the getter reports any Throwable
 * and returns null.
 */
package com.mobile.auth.result;

import com.mobile.auth.base.BaseResult;
import com.mobile.auth.gatewayauth.ErrorReporter;
import com.mobile.auth.gatewayauth.model.ConfigRule;

public class ConfigRuleResult extends BaseResult {

    private ConfigRule configRule;

    public ConfigRuleResult(boolean available) {
        super(available);
    }

    public ConfigRuleResult(boolean available, ConfigRule rule) {
        super(available);
        this.configRule = rule;
    }

    public ConfigRule getConfigRule() {
        try {
            return configRule;
        } catch (Throwable exception) {
            ErrorReporter.report(exception);
        }
        return null;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

}
