/*
 * Holds a state and keyFunction, a map from Integer to Integer, both set directly.
 */
package com.melbebex.www.jcprintersdk.bean;

import java.util.Map;

public class KeyFunctionBean {
    public int state;
    public Map<Integer, Integer> keyFunction;
}
