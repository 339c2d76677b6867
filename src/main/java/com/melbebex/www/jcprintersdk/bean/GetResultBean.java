package com.melbebex.www.jcprintersdk.bean;

/**
 * A reply read from the printer: state 0 with the index of the matched frame in data, else an error code.
 */
public class GetResultBean {
    public int state;
    public int index;
    public byte[] data;

    public GetResultBean(int state) {
        this.state = state;
    }

    public GetResultBean(int state, int index, byte[] data) {
        this.state = state;
        this.index = index;
        this.data = data;
    }
}
