/*
 * Loads the native minilzo library once per class load and exposes its compress, decompress and
 * test-string functions as static JNI calls.
 */
package com.ixlebex.printsdk.minilzo;

public class Minilzo {
    // 用于加载 libminilzo.so 这个库
    static
    {
        System.loadLibrary("minilzo"); //这里为对应的库名字
    }
    // 压缩
    public native static byte[]  compress(byte[] src, int srcLen);

    public native static byte[] decompress(byte[] src, int decompressed_len);

    public native static String stringFromJNI();

}
