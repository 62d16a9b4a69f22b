// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.signatures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;

/**
 * The signature fields of a document: signed ones in signing order (by how much of the file their
 * /ByteRange covers) and blank ones, with their dictionaries, revisions and PKCS#7s.
 */
public class SignatureUtil {

    private final PdfDocument document;
    private final List<String> signatureNames = new ArrayList<String>();
    private final List<String> blankNames = new ArrayList<String>();
    private final Map<String, COSDictionary> signatures = new LinkedHashMap<String, COSDictionary>();

    public SignatureUtil(PdfDocument document) {
        this(document, true);
    }

    /** The flag is accepted for the callers' sake; the fields are always read from the document. */
    public SignatureUtil(PdfDocument document, boolean readFields) {
        this.document = document;
        PDAcroForm form = document.getPDDocument().getDocumentCatalog().getAcroForm(null);
        if (form == null) {
            return;
        }
        final Map<String, Long> coverage = new LinkedHashMap<String, Long>();
        for (PDField field : form.getFieldTree()) {
            if (!(field instanceof PDSignatureField)) {
                continue;
            }
            String name = field.getFullyQualifiedName();
            COSBase v = field.getCOSObject().getDictionaryObject(COSName.V);
            if (v instanceof COSDictionary && ((COSDictionary) v).getDictionaryObject(COSName.BYTERANGE) instanceof COSArray
                    && ((COSDictionary) v).getDictionaryObject(COSName.CONTENTS) instanceof COSString) {
                COSDictionary sig = (COSDictionary) v;
                long[] br = asLongArray(sig.getCOSArray(COSName.BYTERANGE));
                coverage.put(name, br.length < 4 ? 0 : br[2] + br[3]);
                signatures.put(name, sig);
                signatureNames.add(name);
            } else if (v == null) {
                blankNames.add(name);
            }
        }
        Collections.sort(signatureNames, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(coverage.get(a), coverage.get(b));
            }
        });
    }

    /** Names of the signed signature fields, the earliest signature first. */
    public List<String> getSignatureNames() {
        return new ArrayList<String>(signatureNames);
    }

    /** Names of the signature fields that hold no signature. */
    public List<String> getBlankSignatureNames() {
        return new ArrayList<String>(blankNames);
    }

    /** The signature dictionary (/V) of a signed field, null for other names. */
    public PdfDictionary getSignatureDictionary(String name) {
        COSDictionary sig = signatures.get(name);
        return sig == null ? null : new PdfDictionary(sig);
    }

    public PdfSignature getSignature(String name) {
        PdfDictionary sig = getSignatureDictionary(name);
        return sig == null ? null : new PdfSignature(sig);
    }

    /** Field name to /ByteRange of every signed field, in signing order. */
    public Map<String, PdfArray> getSigByteRanges() {
        Map<String, PdfArray> ranges = new LinkedHashMap<String, PdfArray>();
        for (String name : signatureNames) {
            ranges.put(name, new PdfArray(signatures.get(name).getCOSArray(COSName.BYTERANGE)));
        }
        return ranges;
    }

    /** True when the signature's byte ranges reach the end of the file. */
    public boolean signatureCoversWholeDocument(String name) {
        COSDictionary sig = signatures.get(name);
        if (sig == null) {
            return false;
        }
        long[] br = asLongArray(sig.getCOSArray(COSName.BYTERANGE));
        return br.length >= 4 && br[2] + br[3] == document.getReader().getBytes().length;
    }

    /** Number of revisions (file ends, %%EOF) in the document. */
    public int getTotalRevisions() {
        return countEof(Long.MAX_VALUE);
    }

    /** The revision (1-based) that the named signature signed. */
    public int getRevision(String name) {
        COSDictionary sig = signatures.get(name);
        if (sig == null) {
            return 0;
        }
        long[] br = asLongArray(sig.getCOSArray(COSName.BYTERANGE));
        return countEof(br[2] + br[3]);
    }

    private int countEof(long end) {
        byte[] b = document.getReader().getBytes();
        int n = 0;
        for (int i = 0; i + 5 <= b.length && i + 5 <= end; i++) {
            if (b[i] == '%' && b[i + 1] == '%' && b[i + 2] == 'E' && b[i + 3] == 'O' && b[i + 4] == 'F') {
                n++;
            }
        }
        return n;
    }

    /** The PKCS#7 of the named signature, ready to verify against this document's bytes. */
    public PdfPKCS7 verifySignature(String name, String provider) {
        COSDictionary sig = signatures.get(name);
        if (sig == null) {
            return null;
        }
        COSBase subFilter = sig.getDictionaryObject(COSName.SUB_FILTER);
        PdfName sub = subFilter instanceof COSName ? new PdfName((COSName) subFilter) : null;
        PdfPKCS7 pkcs7 = new PdfPKCS7(((COSString) sig.getDictionaryObject(COSName.CONTENTS)).getBytes(), sub,
                document.getReader().getBytes(), asLongArray(sig.getCOSArray(COSName.BYTERANGE)));
        pkcs7.setSignName(name);
        return pkcs7;
    }

    public PdfAcroForm getAcroForm() {
        return PdfAcroForm.getAcroForm(document, false);
    }

    public PdfDocument getDocument() {
        return document;
    }

    public static long[] asLongArray(PdfArray array) {
        return asLongArray(array.getCOSObject());
    }

    private static long[] asLongArray(COSArray array) {
        long[] values = new long[array.size()];
        for (int i = 0; i < values.length; i++) {
            COSBase b = array.getObject(i);
            values[i] = b instanceof COSNumber ? ((COSNumber) b).longValue() : 0;
        }
        return values;
    }
}
