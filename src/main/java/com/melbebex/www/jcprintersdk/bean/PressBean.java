/*
 * Holds a byte array and a number, both set directly after construction.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PressBean {
    public byte[] data;
    public int number;
}
