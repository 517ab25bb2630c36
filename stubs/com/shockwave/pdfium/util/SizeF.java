// Stands in for pdfium-android's Java side (com.shockwave.pdfium.util.SizeF), whose native renderer runs
// on Android only; written from the calls android-pdf-viewer makes.
package com.shockwave.pdfium.util;

/**
 * Lacks pdfium-android's equals, hashCode and toSize.
 */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
