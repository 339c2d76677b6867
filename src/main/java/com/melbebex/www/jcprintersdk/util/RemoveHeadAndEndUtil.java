package com.melbebex.www.jcprintersdk.util;

import java.util.Arrays;

/**
 * Drops the blank (white, 0xFF) rows at the end of a one-byte-per-pixel image before it is packed.
 */
public class RemoveHeadAndEndUtil {

    public static class DataBean {
        public byte[] bytes;
        public int height;

        public DataBean(byte[] bytes, int height) {
            this.bytes = bytes;
            this.height = height;
        }
    }

    /**
     * The leading rows stay, since they place the print on the label. isSupportAlignRight is the
     * printer's alignment flag, which does not change the rows kept.
     */
    public static DataBean removeHeadAndEnd(byte[] bytes, int width, int height, boolean isSupportAlignRight) {
        int tail = com.melbebex.www.jcprintersdk.printer.BitmapUtil.getTailBlankLine(bytes, width);
        int kept = Math.max(1, height - tail);
        return new DataBean(Arrays.copyOf(bytes, kept * width), kept);
    }
}
