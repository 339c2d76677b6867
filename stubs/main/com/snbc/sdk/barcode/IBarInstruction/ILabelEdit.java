// Stand-in for SNBC's printer SDK (com.snbc.sdk): label content.
package com.snbc.sdk.barcode.IBarInstruction;

import android.graphics.Bitmap;

public interface ILabelEdit {
    void setLabelSize(int width, int height) throws Exception;

    void printImage(int x, int y, Bitmap bitmap) throws Exception;
}
