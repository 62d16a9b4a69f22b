// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

import cfca.sadk.com.itextpdf.kernel.PdfException;

/** Reads PNG, JPEG, GIF and BMP images. */
public final class ImageDataFactory {

    private ImageDataFactory() {
    }

    public static ImageData create(byte[] bytes) {
        return create(bytes, false);
    }

    /** recoverImage is accepted for compatibility; broken images are rejected either way. */
    public static ImageData create(byte[] bytes, boolean recoverImage) {
        String type = typeOf(bytes);
        if (type == null) {
            throw new PdfException("Image format cannot be recognized.");
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> it = ImageIO.getImageReaders(in);
            if (!it.hasNext()) {
                throw new PdfException("Image format cannot be recognized.");
            }
            ImageReader reader = it.next();
            try {
                reader.setInput(in);
                int w = reader.getWidth(0);
                int h = reader.getHeight(0);
                float[] dpi = dpi(reader.getImageMetadata(0));
                return new ImageData(bytes, type, w, h, Math.round(dpi[0]), Math.round(dpi[1]));
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }

    public static boolean isSupportedType(byte[] bytes) {
        return typeOf(bytes) != null;
    }

    /**
     * Only these four signatures are recognised, so TIFF, JPEG 2000, JBIG2 and WMF bytes, which
     * iText's factory accepts, end in "Image format cannot be recognized." in this stub.
     */
    private static String typeOf(byte[] b) {
        if (b == null || b.length < 4) {
            return null;
        }
        int b0 = b[0] & 0xff;
        int b1 = b[1] & 0xff;
        if (b0 == 0xff && b1 == 0xd8) {
            return "jpeg";
        } else if (b0 == 0x89 && b1 == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        } else if (b0 == 'G' && b1 == 'I' && b[2] == 'F' && b[3] == '8') {
            return "gif";
        } else if (b0 == 'B' && b1 == 'M') {
            return "bmp";
        }
        return null;
    }

    /** Resolution from the standard metadata tree (millimetres per pixel), 0 when absent. */
    private static float[] dpi(IIOMetadata metadata) {
        float[] dpi = new float[2];
        if (metadata == null || !metadata.isStandardMetadataFormatSupported()) {
            return dpi;
        }
        Node root = metadata.getAsTree("javax_imageio_1.0");
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"Dimension".equals(n.getNodeName())) {
                continue;
            }
            for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
                int i = "HorizontalPixelSize".equals(c.getNodeName()) ? 0
                        : "VerticalPixelSize".equals(c.getNodeName()) ? 1 : -1;
                Node v = c.getAttributes() == null ? null : c.getAttributes().getNamedItem("value");
                if (i >= 0 && v != null) {
                    float mm = Float.parseFloat(v.getNodeValue());
                    dpi[i] = mm > 0 ? 25.4f / mm : 0;
                }
            }
        }
        return dpi;
    }
}
