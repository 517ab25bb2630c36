// Stands in for pdfium-android's Java side (com.shockwave.pdfium.PdfPasswordException), whose native
// renderer runs on Android only: thrown when a document's password is missing or wrong.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException(String message) {
        super(message);
    }
}
