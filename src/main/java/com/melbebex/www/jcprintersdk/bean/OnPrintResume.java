/*
 * An OnBaseData event carrying isResumed, which is given to its one constructor.
 */
package com.melbebex.www.jcprintersdk.bean;

public class OnPrintResume extends OnBaseData {
    public boolean isResumed;

    public OnPrintResume(boolean isResumed) {
        this.isResumed = isResumed;
    }
}
