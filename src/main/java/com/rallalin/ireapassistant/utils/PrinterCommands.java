package com.rallalin.ireapassistant.utils;

import android.graphics.Bitmap;

public class PrinterCommands {

    public static byte[] printImage(Bitmap bitmapToPrint)
    {
        // GS v 0 with mode 0; the raster header from toRasterBytes follows directly after these
        // bytes.
        byte[] bitmapCommands = new byte[] { 29, 118, 48, 0 };
        byte[] rasterBitmapData = BitmapEncoder.toRasterBytes(bitmapToPrint);

        return BitmapEncoder.concat(bitmapCommands, rasterBitmapData);
    }

    /**
     * Aligns the line of text to LEFT
     * @return                - formatted aligned command as byte array
     */
    public static byte[] alignLeft() {
        return new byte[] { 0x1b, 0x61, 0x00 };
    }

    /**
     * Cuts the paper
     * @return                - formatted cut command as byte array
     */
    public static byte[] cutPaper() {
        return new byte[] { 0x1D, 0x56, 0x42, 0x00 };
    }

    /**
     * print n empty lines
     * @return                - formatted feed command as byte array
     */
    public static byte[] feedLines(int lines) {
        // One line-feed byte per line; zero gives an empty array, and a negative count throws.
        byte[] bytes = new byte[lines];
        for (int i = 0; i < bytes.length; i++)
        {
            // "\n" as hex
            bytes[i] = 0x0A;
        }

        return bytes;
    }

    /**
     * Aligns the line of text to CENTER
     * @return              - formatted aligned command as byte array
     */
    public static byte[] alignCenter() {
        return new byte[] { 0x1b, 0x61, 0x01 };
    }
}
