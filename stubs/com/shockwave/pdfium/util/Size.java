// Stands in for pdfium-android's Java side (com.shockwave.pdfium.util.Size), whose native renderer runs
// on Android only; written from the calls android-pdf-viewer makes.
package com.shockwave.pdfium.util;

/**
 * Without equals or hashCode, sizes compare by identity.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
