// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSStream;

import cfca.sadk.com.itextpdf.io.util.StreamUtil;
import cfca.sadk.com.itextpdf.kernel.PdfException;

/** A PDF stream: a dictionary with data. */
public class PdfStream extends PdfDictionary {

    public PdfStream(COSStream stream) {
        super(stream);
    }

    @Override
    public COSStream getCOSObject() {
        return (COSStream) super.getCOSObject();
    }

    /** The decoded data. */
    public byte[] getBytes() {
        return getBytes(true);
    }

    public byte[] getBytes(boolean decoded) {
        COSStream s = getCOSObject();
        try (InputStream in = decoded ? s.createInputStream() : s.createRawInputStream()) {
            return StreamUtil.inputStreamToArray(in);
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }
}
