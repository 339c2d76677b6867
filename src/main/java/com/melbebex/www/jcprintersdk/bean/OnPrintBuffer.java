package com.melbebex.www.jcprintersdk.bean;

/**
 * The SDK asks for the page with this 1-based index.
 */
public class OnPrintBuffer extends OnBaseData {
    public int index;
}
