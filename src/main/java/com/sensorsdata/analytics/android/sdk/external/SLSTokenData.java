/*
 * Carries the credentials, endpoint and expiry values returned by SLSTokenEmitter.emit. Key,
 * secret, token, endpoint and tokenExpireTime are set once in the constructor and only read
 * afterwards, while tokenExpireAt is a separate field that stays null until setTokenExpireAt is
 * called.
 */
package com.sensorsdata.analytics.android.sdk.external;

public class SLSTokenData {
    private String AccessKeyId;
    private String AccessKeySecret;
    private String SecurityToken;
    private String Endpoint;
    private Long tokenExpireTime;

    public SLSTokenData(String accessKeyId, String accessKeySecret, String securityToken, String endpoint, Long tokenExpireTime) {
        AccessKeyId = accessKeyId;
        AccessKeySecret = accessKeySecret;
        SecurityToken = securityToken;
        Endpoint = endpoint;
        this.tokenExpireTime = tokenExpireTime;
    }



    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getEndpoint() {
        return Endpoint;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    /**
     * Independent of tokenExpireTime; the constructor never sets it.
     */
    private Long tokenExpireAt;

    public Long getTokenExpireAt() {
        return tokenExpireAt;
    }

    public void setTokenExpireAt(Long tokenExpireAt) {
        this.tokenExpireAt = tokenExpireAt;
    }

    public Long getTokenExpireTime() {
        return tokenExpireTime;
    }

}
