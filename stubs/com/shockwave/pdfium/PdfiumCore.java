// Stands in for pdfium-android's Java side (com.shockwave.pdfium.PdfiumCore), whose native renderer runs
// on Android only: parsing, the password check, page sizes and rendering are done by Apache PDFBox.
// Written from the calls android-pdf-viewer makes.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * No native library is loaded, and some of pdfium-android's methods are absent: the one-argument
 * newDocument overloads, getPageWidthPoint, mapPageCoordsToDevice and the renderPageBitmap
 * overload without renderAnnot.
 */
public class PdfiumCore {
    private static final String TAG = PdfiumCore.class.getName();
    private static final Object lock = new Object();

    private final int mCurrentDpi;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /** Opens the PDF the descriptor reads (from its start); the descriptor is closed with the document. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // Unlike pdfium-android, the whole file is read into memory for PDFBox. Reads are
        // positional from offset 0, so the descriptor's own position is neither used nor moved.
        // The descriptor stays open until closeDocument.
        FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel();
        ByteBuffer data = ByteBuffer.allocate((int) channel.size());
        while (data.hasRemaining() && channel.read(data, data.position()) > 0) {
        }
        return new PdfDocument(load(data.array(), password), fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(load(data, password), null);
    }

    private static PDDocument load(byte[] data, String password) throws IOException {
        synchronized (lock) {
            try {
                // A null password reaches PDFBox as the empty password. PDFBox's
                // InvalidPasswordException becomes PdfPasswordException, the type pdfium-android
                // throws for a missing or wrong password.
                return PDDocument.load(data, password == null ? "" : password);
            } catch (InvalidPasswordException e) {
                throw new PdfPasswordException(e.getMessage());
            }
        }
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (lock) {
            return doc.document.getNumberOfPages();
        }
    }

    /** Checks that the page exists and gives its handle (its index). */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            // Nothing is opened here: the handle is the page index itself, where pdfium-android
            // returns a native page pointer. An index out of range makes PDFBox's getPage throw
            // IndexOutOfBoundsException.
            doc.document.getPage(pageIndex);
            return pageIndex;
        }
    }

    /** The page's size in pixels at the screen's density, turned as the page's /Rotate says. */
    public Size getPageSize(PdfDocument doc, int index) {
        synchronized (lock) {
            PDPage page = doc.document.getPage(index);
            PDRectangle box = page.getCropBox();
            int width = (int) (box.getWidth() * mCurrentDpi / 72);
            int height = (int) (box.getHeight() * mCurrentDpi / 72);
            return page.getRotation() % 180 == 0 ? new Size(width, height) : new Size(height, width);
        }
    }

    /** Draws the page, scaled to drawSizeX x drawSizeY at (startX, startY), over the bitmap's pixels;
     *  draws nothing for a closed document (null once the view has let it go). */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        synchronized (lock) {
            // The page need not have been opened with openPage first, unlike pdfium-android, which
            // renders through the page it opened.
            if (doc == null || doc.document.getDocument().isClosed()) {
                return;
            }
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, width, height, pixels, 0, width);
            PDPage page = doc.document.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            boolean upright = page.getRotation() % 180 == 0;
            Graphics2D graphics = image.createGraphics();
            try {
                graphics.setBackground(Color.WHITE);
                graphics.translate(startX, startY);
                doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
                doc.renderer.renderPageToGraphics(pageIndex, graphics,
                        drawSizeX / (upright ? box.getWidth() : box.getHeight()),
                        drawSizeY / (upright ? box.getHeight() : box.getWidth()));
            } catch (IOException e) {
                Log.e(TAG, "Page " + pageIndex + " not rendered", e);
            } finally {
                graphics.dispose();
            }
            image.getRGB(0, 0, width, height, pixels, 0, width);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            try {
                doc.document.close();
                if (doc.parcelFileDescriptor != null) {
                    doc.parcelFileDescriptor.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Document not closed", e);
            }
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        synchronized (lock) {
            PDDocumentInformation info = doc.document.getDocumentInformation();
            PdfDocument.Meta meta = new PdfDocument.Meta();
            meta.title = info.getTitle();
            meta.author = info.getAuthor();
            meta.subject = info.getSubject();
            meta.keywords = info.getKeywords();
            meta.creator = info.getCreator();
            meta.producer = info.getProducer();
            meta.creationDate = info.getCOSObject().getString(COSName.CREATION_DATE);
            meta.modDate = info.getCOSObject().getString(COSName.MOD_DATE);
            return meta;
        }
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        synchronized (lock) {
            List<PdfDocument.Bookmark> topLevel = new ArrayList<>();
            PDDocumentOutline outline = doc.document.getDocumentCatalog().getDocumentOutline();
            if (outline != null) {
                addBookmarks(doc, outline, topLevel);
            }
            return topLevel;
        }
    }

    private static void addBookmarks(PdfDocument doc, PDOutlineNode node, List<PdfDocument.Bookmark> into) {
        for (PDOutlineItem item : node.children()) {
            List<PdfDocument.Bookmark> children = new ArrayList<>();
            addBookmarks(doc, item, children);
            int pageIdx = -1;
            try {
                PDPage page = item.findDestinationPage(doc.document);
                pageIdx = page == null ? -1 : doc.document.getPages().indexOf(page);
            } catch (IOException e) {
                Log.e(TAG, "Bookmark destination not read", e);
            }
            into.add(new PdfDocument.Bookmark(item.getTitle(), pageIdx, children));
        }
    }

    /** The page's links that go to a page of this document or to a URI, with rectangles in page coordinates. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            List<PdfDocument.Link> links = new ArrayList<>();
            try {
                for (PDAnnotation annotation : doc.document.getPage(pageIndex).getAnnotations()) {
                    if (!(annotation instanceof PDAnnotationLink)) {
                        continue;
                    }
                    PDAnnotationLink link = (PDAnnotationLink) annotation;
                    PDAction action = link.getAction();
                    PDDestination dest = action instanceof PDActionGoTo
                            ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                    if (dest instanceof PDNamedDestination) {
                        dest = doc.document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
                    }
                    int page = dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : -1;
                    String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
                    PDRectangle r = link.getRectangle();
                    if (r != null && (page >= 0 || uri != null)) {
                        links.add(new PdfDocument.Link(new RectF(r.getLowerLeftX(), r.getUpperRightY(),
                                r.getUpperRightX(), r.getLowerLeftY()), page >= 0 ? page : null, uri));
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Links of page " + pageIndex + " not read", e);
            }
            return links;
        }
    }

    /**
     * Maps a rectangle in page coordinates to the device rectangle the page is drawn in at
     * (startX, startY) with size sizeX x sizeY, turned by rotate quarter turns clockwise on top of the
     * page's own /Rotate.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        synchronized (lock) {
            PDPage page = doc.document.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            int turns = ((page.getRotation() / 90 + rotate) % 4 + 4) % 4;
            float[] leftTop = toDevice(box, turns, coords.left, coords.top, startX, startY, sizeX, sizeY);
            float[] rightBottom = toDevice(box, turns, coords.right, coords.bottom, startX, startY, sizeX, sizeY);
            return new RectF(leftTop[0], leftTop[1], rightBottom[0], rightBottom[1]);
        }
    }

    private static float[] toDevice(PDRectangle box, int turns, float x, float y,
                                    int startX, int startY, int sizeX, int sizeY) {
        float u = (x - box.getLowerLeftX()) / box.getWidth();
        float v = (box.getUpperRightY() - y) / box.getHeight();
        float[] turned = turns == 0 ? new float[]{u, v} : turns == 1 ? new float[]{1 - v, u}
                : turns == 2 ? new float[]{1 - u, 1 - v} : new float[]{v, 1 - u};
        return new float[]{startX + turned[0] * sizeX, startY + turned[1] * sizeY};
    }
}
