// Stand-in for Chainway's device API: thrown when the terminal's module configuration is missing.
package com.rscja.deviceapi.exception;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
