/*
 * Stand-in for the Siemens com.siemens.mp.ui.Image: builds a MIDP image from one byte per pixel.
 * A byte is a 3-3-2 colour, RRRGGGBB: bits 7..5 red, bits 4..2 green, bits 1..0 blue, each scaled to 0..255.
 */
package com.siemens.mp.ui;

public class Image {

    /** data holds width * height bytes, row by row; the last argument is not used by the stand-in. */
    public static javax.microedition.lcdui.Image createRGBImage(byte[] data, int width, int height, int unused) {
        int[] rgb = new int[width * height];
        for (int i = 0; i < rgb.length; i++) {
            int b = data[i] & 0xFF;
            rgb[i] = 0xFF000000 | ((b >> 5) * 255 / 7) << 16 | ((b >> 2 & 7) * 255 / 7) << 8 | (b & 3) * 255 / 3;
        }
        return javax.microedition.lcdui.Image.createRGBImage(rgb, width, height, false);
    }
}
