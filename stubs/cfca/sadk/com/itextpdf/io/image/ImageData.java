// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;

/** A decoded-on-demand image: its encoded bytes, type, size in pixels and resolution. */
public class ImageData {

    private final byte[] data;
    private final String type;
    private final int width;
    private final int height;
    private final int dpiX;
    private final int dpiY;
    private final Map<PdfDocument, PDImageXObject> images = new WeakHashMap<PdfDocument, PDImageXObject>();
    private PDDocument scratch;
    private PDImageXObject standalone;

    ImageData(byte[] data, String type, int width, int height, int dpiX, int dpiY) {
        this.data = data;
        this.type = type;
        this.width = width;
        this.height = height;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Horizontal resolution, 0 when the file does not say. */
    public int getDpiX() {
        return dpiX;
    }

    public int getDpiY() {
        return dpiY;
    }

    /**
     * The image as an XObject of doc (made once per document). With doc null it lives in a private
     * in-memory document, so it can be made before the target document is known.
     */
    public synchronized PDImageXObject toPDImage(PdfDocument doc) {
        if (doc == null) {
            if (standalone == null) {
                scratch = new PDDocument();
                standalone = make(scratch);
            }
            return standalone;
        }
        PDImageXObject img = images.get(doc);
        if (img == null) {
            img = make(doc.getPDDocument());
            images.put(doc, img);
        }
        return img;
    }

    private PDImageXObject make(PDDocument pd) {
        try {
            if ("jpeg".equals(type)) {
                return JPEGFactory.createFromByteArray(pd, data);
            }
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) {
                throw new PdfException("Image format cannot be recognized.");
            }
            return LosslessFactory.createFromImage(pd, img);
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }
}
