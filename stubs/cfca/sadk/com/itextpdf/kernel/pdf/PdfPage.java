// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;

import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.geom.PageSize;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;

/** A page of a document (one view per PDPage). */
public class PdfPage extends PdfObjectWrapper<PdfDictionary> {

    private final PDPage page;
    private final PdfDocument document;
    private boolean contentWrapped;

    PdfPage(PDPage page, PdfDocument document) {
        super(new PdfDictionary(page.getCOSObject()));
        this.page = page;
        this.document = document;
    }

    public PDPage getPDPage() {
        return page;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public Rectangle getMediaBox() {
        return Rectangle.fromPD(page.getMediaBox());
    }

    /** The page size: the media box. */
    public Rectangle getPageSize() {
        return getMediaBox();
    }

    /** The page size turned by the page rotation. */
    public Rectangle getPageSizeWithRotation() {
        PageSize size = new PageSize(getPageSize());
        for (int r = getRotation(); r > 0; r -= 90) {
            size = size.rotate();
        }
        return size;
    }

    /** The rotation 0, 90, 180 or 270. */
    public int getRotation() {
        int r = page.getRotation() % 360;
        return r < 0 ? r + 360 : r;
    }

    /**
     * Appends a content stream (Flate-compressed) after the page's content; the first time the old
     * content is wrapped in q/Q so that its graphics state does not leak into the new content.
     */
    public void appendContent(byte[] content) {
        COSDictionary dict = page.getCOSObject();
        COSBase old = dict.getDictionaryObject(COSName.CONTENTS);
        COSArray contents = new COSArray();
        if (old instanceof COSArray) {
            COSArray oldArray = (COSArray) old;
            for (int i = 0; i < oldArray.size(); i++) {
                contents.add(oldArray.get(i));
            }
        } else if (old != null) {
            contents.add(dict.getItem(COSName.CONTENTS));
        }
        if (!contentWrapped && contents.size() > 0) {
            contents.add(0, stream("q\n".getBytes(StandardCharsets.US_ASCII)));
            contents.add(stream("Q\n".getBytes(StandardCharsets.US_ASCII)));
        }
        contentWrapped = true;
        contents.add(stream(content));
        dict.setItem(COSName.CONTENTS, contents);
        dict.setNeedToBeUpdated(true);
    }

    private COSStream stream(byte[] data) {
        COSStream s = document.getPDDocument().getDocument().createCOSStream();
        try (OutputStream out = s.createOutputStream(COSName.FLATE_DECODE)) {
            out.write(data);
        } catch (IOException e) {
            throw new PdfException(e);
        }
        return s;
    }

    public PdfPage setModified() {
        page.getCOSObject().setNeedToBeUpdated(true);
        return this;
    }

}
