/*
 * A sink for log output: print receives a tag and a message.
 */
package com.melbebex.www.jcprintersdk.log;

public interface ILogOutput {
    void print(String tag, String msg);
}
