/*
 * A generic supplier: run takes no arguments and returns one value of T.
 */
package com.melbebex.www.jcprintersdk.callback;

public interface GetData<T> {
    T run();
}
