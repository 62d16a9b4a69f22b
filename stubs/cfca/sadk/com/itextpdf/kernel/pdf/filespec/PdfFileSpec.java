// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.filespec;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;

import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfObjectWrapper;

/** A file specification dictionary. */
public class PdfFileSpec extends PdfObjectWrapper<PdfDictionary> {

    private PdfFileSpec(PdfDictionary dictionary) {
        super(dictionary);
    }

    /**
     * A file specification embedding fileBytes: /F and /UF = fileDisplay, /Desc = description,
     * /EF with /F and /UF pointing at the embedded file stream (Flate-compressed when compress).
     */
    public static PdfFileSpec createEmbeddedFileSpec(PdfDocument doc, byte[] fileBytes, String description,
            String fileDisplay, PdfName mimeType, PdfDictionary fileParameter, PdfName afRelationship,
            boolean compress) {
        COSStream stream = doc.getPDDocument().getDocument().createCOSStream();
        try (OutputStream out = compress ? stream.createOutputStream(COSName.FLATE_DECODE) : stream.createOutputStream()) {
            out.write(fileBytes);
        } catch (IOException e) {
            throw new PdfException(e);
        }
        stream.setItem(COSName.TYPE, COSName.EMBEDDED_FILE);
        if (mimeType != null) {
            stream.setItem(COSName.SUBTYPE, mimeType.getCOSObject());
        }
        COSDictionary params = fileParameter != null ? fileParameter.getCOSObject() : new COSDictionary();
        if (fileParameter == null) {
            params.setInt(COSName.SIZE, fileBytes.length);
            params.setDate(COSName.MOD_DATE, Calendar.getInstance());
        }
        stream.setItem(COSName.PARAMS, params);

        COSDictionary spec = new COSDictionary();
        spec.setItem(COSName.TYPE, COSName.FILESPEC);
        spec.setItem(COSName.F, new COSString(fileDisplay));
        spec.setItem(COSName.UF, new COSString(fileDisplay));
        if (description != null) {
            spec.setItem(COSName.DESC, new COSString(description));
        }
        COSDictionary ef = new COSDictionary();
        ef.setItem(COSName.F, stream);
        ef.setItem(COSName.UF, stream);
        spec.setItem(COSName.EF, ef);
        if (afRelationship != null) {
            spec.setItem(COSName.getPDFName("AFRelationship"), afRelationship.getCOSObject());
        }
        return new PdfFileSpec(new PdfDictionary(spec));
    }
}
