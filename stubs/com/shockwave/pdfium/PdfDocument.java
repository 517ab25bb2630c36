// Stands in for pdfium-android's Java side (com.shockwave.pdfium.PdfDocument), whose native renderer runs
// on Android only; here the open document is held by Apache PDFBox. Written from android-pdf-viewer's calls.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.util.List;

public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;
    final ParcelFileDescriptor parcelFileDescriptor;

    PdfDocument(PDDocument document, ParcelFileDescriptor parcelFileDescriptor) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    /** The document information dictionary's entries (dates as written in the file). */
    public static class Meta {
        /**
         * Unlike pdfium-android's Meta, there are no public getters such as getTitle, so only code
         * in this package can read these fields.
         */
        String title, author, subject, keywords, creator, producer, creationDate, modDate;
    }

    /** One outline entry: its title, the index of the page it points to (-1 if none) and its children. */
    public static class Bookmark {
        /**
         * There is no getTitle, getPageIdx, getChildren or hasChildren here, unlike
         * pdfium-android's Bookmark.
         */
        final String title;
        final long pageIdx;
        final List<Bookmark> children;

        Bookmark(String title, long pageIdx, List<Bookmark> children) {
            this.title = title;
            this.pageIdx = pageIdx;
            this.children = children;
        }
    }

    /** A link on a page: its rectangle in page coordinates and either a page index or a URI. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
