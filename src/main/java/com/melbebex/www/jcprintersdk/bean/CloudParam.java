/*
 * Plain holder of a numeric tag, a length and a string value, all public.
 */
package com.melbebex.www.jcprintersdk.bean;

public class CloudParam {
    public int tag;
    public int length;
    public String value;

    public CloudParam() {
    }

}
