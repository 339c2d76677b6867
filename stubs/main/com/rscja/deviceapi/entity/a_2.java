// Stand-in for Chainway's device API: a received board frame kept for comparison (command byte,
// payload, status bytes).
package com.rscja.deviceapi.entity;

public class a_2 {
    private byte cmd;
    private byte[] payload = new byte[0];
    private byte[] status = new byte[0];

    public void a(byte cmd) {
        this.cmd = cmd;
    }

    public void a(byte[] payload) {
        this.payload = payload;
    }

    public byte[] b() {
        return payload;
    }

    public void b(byte[] status) {
        this.status = status;
    }
}
