package com.melbebex.www.jcprintersdk.printer.printtask;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.melbebex.www.jcprintersdk.bean.ImageParam;
import com.melbebex.www.jcprintersdk.bean.OnPrintError;
import com.melbebex.www.jcprintersdk.bean.OnPrintPause;
import com.melbebex.www.jcprintersdk.bean.OnPrintResume;
import com.melbebex.www.jcprintersdk.callback.GlobalCallback;
import com.melbebex.www.jcprintersdk.log.PrintLog;
import com.melbebex.www.jcprintersdk.printer.JCPrinter;
import com.melbebex.www.jcprintersdk.printer.PagePrintTask;
import com.melbebex.www.jcprintersdk.printerInterface.PrintTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThirdPartyPrintTask implements PrintTask {

    protected boolean isCancelJob = false; // Cancel the job flag bits

    protected GlobalCallback printCallback; // Printing callback

    protected int quantity = 0;

    protected int printIndex = 0;

    protected int printState = 0;

    protected final Object printLock = new Object(); // Avoid concurrency issues

    protected int labelType = 1;

    protected Handler mainHandler = new Handler(Looper.getMainLooper()); // Main thread Handler

    public abstract int getMultiple();

    /**
     * Get the maximum width of the print point
     *
     * @return Maximum width of print point
     */
    public abstract int getPointLimit();

    /**
     * Converts a pixel count to millimetres at the given dots per millimetre.
     */
    public static double pix2mm(int pixels, int dotsPerMm) {
        // Uses floating-point division, so 80 pixels at 8 dots/mm gives 10.0. A zero divisor
        // yields Infinity or NaN instead of throwing.
        return (double) pixels / dotsPerMm;
    }

    /**
     * Get the index of the page currently printed
     *
     * @return The currently printed page index
     */
    @Override
    public int getPageIndex() {
        return 0;
    }

    /**
     * Handle exceptions
     *
     * @param errorCode Error code
     */
    public void handleException(int errorCode) {
        if (printCallback != null) {
            final OnPrintError onPrintError = new OnPrintError();
            onPrintError.errorCode = errorCode;
            printCallback.sdkCallback(onPrintError);
        }
    }

    public abstract int[] getImageCropData(int numberOfPages, int pageWidth, int pageHeight,
                                           int direction);

    /**
     * @param direction  Print the orientation of the content
     * @param pageData   Data corresponding to each page
     * @param pageWidth  Print page width
     * @param pageHeight Print page height
     */
    @Override
    public Object generatePageData(int direction, byte[] pageData,
                                   int pageWidth,
                                   int pageHeight, int margincutTop, int margincutLeft,
                                   int margincutBottom, int margincutRight, int layerIndex) {
        // Input is 4 bytes per pixel in row-major order, so a shorter array would overrun in the
        // per-pixel reads below.
        if (pageData.length < pageWidth * 4 * pageHeight) {
            throw new JCPrinter.PrinterException(6656);
        }
        // Crop values are used as [0] top, [1] left, [2] bottom and [3] right, in dots.
        int[] cutSize = getImageCropData(0, pageWidth, pageHeight, direction);
        int effectiveAreaWidth = pageWidth - cutSize[3];
        int effectiveAreaHeight = pageHeight - cutSize[2];
        // Sized to exactly the cropped width times height. Rows and columns are written in
        // row-major order, so the buffer fills with no gaps.
        ByteBuffer buf = ByteBuffer.allocate(
                (effectiveAreaWidth - cutSize[1]) * (effectiveAreaHeight - cutSize[0]));
        int pixel;
        // Margins here are in millimetres and are converted per pixel by mm2Pix. Negative values
        // or margins wider or taller than the page are rejected before any pixel is read.
        if (margincutTop < 0 || margincutLeft < 0 || margincutBottom < 0 || margincutRight < 0 ||
                mm2Pix(margincutLeft) + mm2Pix(margincutRight) > pageWidth ||
                mm2Pix(margincutTop) + mm2Pix(margincutBottom) > pageHeight) {
            throw new JCPrinter.PrinterException(5376);
        } else {
            for (int i = 0; i < pageHeight; i++) {
                // Pixel handling
                for (int j = 0; j < pageWidth; j++) {
                    if ((j >= cutSize[1] && j < effectiveAreaWidth &&
                            (i >= cutSize[0]) && i < effectiveAreaHeight)) {
                        // True for pixels outside the margin-inset rectangle. Inner bounds are
                        // inclusive at left/top and exclusive at right/bottom, so every margin
                        // band is exactly its converted dot count wide.
                        boolean needCopy = !(mm2Pix(margincutLeft) + cutSize[1] <= j && j <
                                effectiveAreaWidth - mm2Pix(margincutRight) &&
                                (mm2Pix(margincutTop) + cutSize[0] <= i && i <
                                        effectiveAreaHeight - mm2Pix(margincutBottom)));
                        // Byte order per pixel is blue, green, red, alpha.
                        byte a = pageData[(i * pageWidth + j) * 4 + 3];
                        byte r = pageData[(i * pageWidth + j) * 4 + 2];
                        byte g = pageData[(i * pageWidth + j) * 4 + 1];
                        byte b = pageData[(i * pageWidth + j) * 4];
                        // Only fully opaque pixels with red, green and blue at 0xFF become white.
                        // Every other pixel becomes black.
                        if (g == (byte) 0xff && r == (byte) 0xff && b == (byte) 0xff
                                && a == (byte) 0xff) {
                            pixel = 0xFF;
                        } else {
                            pixel = 0x00;
                        }
                        // Pixels inside the margin band are forced to white whatever the source
                        // holds.
                        if (needCopy) {
                            buf.put((byte) 0xFF);
                        } else {
                            buf.put((byte) pixel);
                        }
                    }
                }
            }
        }
        ImageParam imageParam = new ImageParam();
        imageParam.width = pageWidth - cutSize[1] - cutSize[3];
        imageParam.height = pageHeight - cutSize[0] - cutSize[2];
        imageParam.data = buf.array();
        PrintLog.debug(
                IxlebexPrinterTask.class.getSimpleName(),
                "generatePageData",
                "pageHeight is " + imageParam.height);
        // Width and height are checked only after the buffer is filled. A crop leaving no positive
        // area or exceeding the printhead width fails with the same code.
        if (imageParam.width > getPointLimit()) {
            throw new JCPrinter.PrinterException(6147);
        } else if (imageParam.width <= 0 || imageParam.height <= 0) {
            throw new JCPrinter.PrinterException(6147);
        }
        int[] pixels = new int[imageParam.data.length];
        for (int p = 0; p < pixels.length; p++) {
            int c;
            // Any non-zero byte, including 0xFF which reads as -1, maps to white. Zero maps to
            // black.
            if (imageParam.data[p] == 0) {
                c = 0;
            } else {
                c = 255;
            }
            pixels[p] = Color.rgb(c, c, c);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, imageParam.width, imageParam.height, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Millimeters to pixels, 1 mm = 8 dots, rounded up
     *
     * @param a Length in millimeters
     * @return Rounded value
     */
    @Override
    public int mm2Pix(double a) {
        int b;
        a = a * 8;
        // The tolerance treats products within 1e-10 above an integer as exact. Examples: 1.25 mm
        // gives 10.0, so 10 dots; 1.3 mm gives 10.4, so 11 dots.
        if (a - Math.floor(a) < 1e-10) { // Take the integer directly
            b = (int) a;
        } else {                        // Take up the digits after the decimal point
            b = (int) a + 1;
        }
        return b;
    }

    /**
     * Stop the currently printed page, keep the current situation
     *
     * @return Whether the shutdown was successful
     */
    public boolean cancelPrint() {
        // Only sets the flag and resets the page counter. It always reports success.
        isCancelJob = true;
        printIndex = 0;
        return true;
    }

    /**
     * Pause printing
     */
    public void pausePrint() {
        // Both branches set state 2 and send the same pause callback. Only the second branch holds
        // printLock while writing.
        if (printState == 4) {
            printState = 2;
            if (printCallback != null) {
                final OnPrintPause onPrintPause = new OnPrintPause(true);
                printCallback.sdkCallback(onPrintPause);
            }
        } else {
            synchronized (printLock) {
                printState = 2;
            }
            if (printCallback != null) {
                final OnPrintPause onPrintPause1 = new OnPrintPause(true);
                printCallback.sdkCallback(onPrintPause1);
            }
        }
    }

    @Override
    public boolean endJob(OutputStream outputStream, InputStream inputStream) {

        return false;
    }

    @Override
    public void setTotalQuantityOfPrints(int quantity) {

    }

    @Override
    public void commitData(PagePrintTask pagePrintTask, String imgPath, String jsonParam) {

    }

    /**
     * @param mGlobalCallback Call back
     */
    @Override
    public void startJob(GlobalCallback mGlobalCallback, InputStream inputStream,
                         OutputStream outputStream) {

    }

    /**
     * Resume print
     */
    @Override
    public void resume(InputStream is, OutputStream os) {
        printState = 1;
        if (printCallback != null) {
            final OnPrintResume onPrintResume = new OnPrintResume(true);
            printCallback.sdkCallback(onPrintResume);
        }
    }

    /**
     * Pause print
     */
    @Override
    public void pause(InputStream is, OutputStream os) {
        pausePrint();
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Set the margin to prevent the task on the side
     *
     * @param jsonPageParam Parameters
     * @param pageHeight    Page height
     * @param pageWidth     Page width
     * @throws JSONException Json exception
     */
    public void setMargin(JSONObject jsonPageParam, int pageHeight,
                          int pageWidth) throws JSONException {
        if (jsonPageParam.has("margin")) {
            final JSONArray pageMargin;
            final float[] fMargin = new float[4]; // Convert for correct dot size
            pageMargin = jsonPageParam.getJSONArray("margin");
            final int direction = jsonPageParam.getInt("orientation");
            // Exactly four non-negative values are required, in millimetres.
            if (pageMargin.length() != 4) {
                throw new JCPrinter.PrinterException(5376);
            }
            // The input is in mm, converted to pixels here
            for (int index = 0; index < pageMargin.length(); index++) {
                double _margin = pageMargin.getDouble(index);
                if (_margin < 0) {
                    throw new JCPrinter.PrinterException(5376);
                }
                // Converts to dots at 8 per mm and rounds up, so 2 mm becomes 16.
                fMargin[index] = mm2Pix(_margin);
            }
            // Page size is scaled by getMultiple before being compared with the margins in dots.
            final int rectWidth = pageWidth * getMultiple();
            final int rectHeight = pageHeight * getMultiple();
            // Use the incoming orientation to determine the writing direction, no conversion needed
            if (direction == 0 || direction == 180) { // Vertical and vertical reverse are considered to be forward
                if (rectWidth <= (fMargin[0] + fMargin[2]) || rectHeight <= (fMargin[1] + fMargin[3])) {
                    throw new JCPrinter.PrinterException(5376);
                }
            } else {
                if (rectHeight <= (fMargin[0] + fMargin[2]) || rectWidth <= (fMargin[1] + fMargin[3])) {
                    throw new JCPrinter.PrinterException(5376);
                }
            }
            // Overwrites the caller's array in place, so afterwards "margin" holds dots, not
            // millimetres.
            for (int i = 0; i < pageMargin.length(); i++) {
                pageMargin.put(i, fMargin[i]);
            }
        } else {
            // With no margin given, four zeros are stored so later readers always find the key.
            final JSONArray pageMargin = new JSONArray();
            pageMargin.put(0).put(0).put(0).put(0);
            jsonPageParam.put("margin", pageMargin);
        }
    }

}
