// Stand-in for Chainway's soft-decoder API (cwq decodeapi): gives the device's one decoder.
package com.rscja.cwq.decodeapi;

public final class DecoderFactory {
    private static final DecoderFactory INSTANCE = new DecoderFactory();
    private final Decoder decoder = new Decoder();

    public static DecoderFactory getInstance() {
        return INSTANCE;
    }

    public Decoder getBarcodeDecoder() {
        return decoder;
    }
}
