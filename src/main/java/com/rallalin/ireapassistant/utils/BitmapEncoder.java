/*
 * Packs a bitmap into a raster of 1 bit per pixel, preceded by a 4-byte size header, and provides
 * a helper that joins two byte arrays.
 */
package com.rallalin.ireapassistant.utils;

import android.graphics.Bitmap;

public class BitmapEncoder {
    /**
     * Returns a new array holding a followed by b; neither input is changed.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] c= new byte[a.length+b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static byte[] toRasterBytes(Bitmap bitmap){
        int width        = bitmap.getWidth();
        int height       = bitmap.getHeight();
        // Rounds the pixel width up to whole bytes; for example, width 10 gives ((10 - 1) / 8) + 1
        // = 2 bytes per row.
        int widthBytes   = ((width - 1) / 8) + 1;
        int bufferSize   = (widthBytes * height) + 4;
        byte[] rasterBuffer = new byte[bufferSize];

        // header
        rasterBuffer[0] = (byte)  widthBytes;
        // Width in bytes and height are each stored as two bytes, low byte first.
        rasterBuffer[1] = (byte) (widthBytes >> 8);
        rasterBuffer[2] = (byte)  height;
        rasterBuffer[3] = (byte) (height >> 8);

        // bitmap-pixels
        int[] pixelBuffer = new int[width * height];
        bitmap.getPixels(pixelBuffer, 0, width, 0, 0, width, height);

        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                int pixel  = pixelBuffer[(row * width) + col];
                // Alpha is discarded, so a transparent pixel is judged by its color channels
                // alone.
                byte bit   = toMonoBit((pixel & 0x00FF0000) >> 16, (pixel & 0x0000FF00) >> 8, (pixel & 0x000000FF));
                int index  = ((row * widthBytes) + (col / 8)) + 4;
                // Each byte fills from its most significant bit: column 0 sets bit 7, and column 9
                // sets bit 6 of the row's second byte; bits left over at the end of a row stay 0.
                rasterBuffer[index] |= (bit << (7 - (col % 8)));
            }
        }

        return rasterBuffer;
    }

    private static byte toMonoBit(int r, int g, int b) {
        // luminance below 200 prints as a black dot
        return (byte) ((0.299 * r) + (0.587 * g) + (0.114 * b) < 200 ? 1 : 0);
    }
}
