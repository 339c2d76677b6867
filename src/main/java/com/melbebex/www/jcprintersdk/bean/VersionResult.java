/*
 * A result carrying a version string; the two-argument constructor sets the code and the version
 * together.
 */
package com.melbebex.www.jcprintersdk.bean;

public class VersionResult extends BaseResult {
    public String version;

    public VersionResult() {
    }

    public VersionResult(int code) {
        super(code);
    }

    public VersionResult(int code, String version) {
        super(code);
        this.version = version;
    }
}
