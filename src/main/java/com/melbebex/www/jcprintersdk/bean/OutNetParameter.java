/*
 * Settings for an outside server connection: server type, domain, port, client and login names,
 * and two topics.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OutNetParameter {
    public int serverType;
    public String domain;
    public int port;
    public String clientId;
    public String userName;
    public String password;
    public String pushTheme;
    public String subscribeTheme;
}
