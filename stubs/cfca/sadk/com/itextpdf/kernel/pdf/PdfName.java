// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSName;

/** A PDF name. */
public class PdfName extends PdfObject implements Comparable<PdfName> {

    /**
     * This stub predefines only these forty names, whereas iText's PdfName declares constants for
     * several hundred standard PDF names, so any other name has to be built with the constructor.
     */
    public static final PdfName A = new PdfName("A");
    public static final PdfName AFRelationship = new PdfName("AFRelationship");
    public static final PdfName Action = new PdfName("Action");
    public static final PdfName Adbe_pkcs7_detached = new PdfName("adbe.pkcs7.detached");
    public static final PdfName Adbe_pkcs7_sha1 = new PdfName("adbe.pkcs7.sha1");
    public static final PdfName Adbe_x509_rsa_sha1 = new PdfName("adbe.x509.rsa_sha1");
    public static final PdfName Adobe_PPKLite = new PdfName("Adobe.PPKLite");
    public static final PdfName All = new PdfName("All");
    public static final PdfName Annots = new PdfName("Annots");
    public static final PdfName BC = new PdfName("BC");
    public static final PdfName BG = new PdfName("BG");
    public static final PdfName BM = new PdfName("BM");
    public static final PdfName BS = new PdfName("BS");
    public static final PdfName Btn = new PdfName("Btn");
    public static final PdfName ByteRange = new PdfName("ByteRange");
    public static final PdfName Contents = new PdfName("Contents");
    public static final PdfName EF = new PdfName("EF");
    public static final PdfName EmbeddedFiles = new PdfName("EmbeddedFiles");
    public static final PdfName ExtGState = new PdfName("ExtGState");
    public static final PdfName F = new PdfName("F");
    public static final PdfName FT = new PdfName("FT");
    public static final PdfName Filter = new PdfName("Filter");
    public static final PdfName I = new PdfName("I");
    public static final PdfName M = new PdfName("M");
    public static final PdfName MK = new PdfName("MK");
    public static final PdfName Multiply = new PdfName("Multiply");
    public static final PdfName Names = new PdfName("Names");
    public static final PdfName P = new PdfName("P");
    public static final PdfName Parent = new PdfName("Parent");
    public static final PdfName R = new PdfName("R");
    public static final PdfName Rect = new PdfName("Rect");
    public static final PdfName S = new PdfName("S");
    public static final PdfName Sig = new PdfName("Sig");
    public static final PdfName SubFilter = new PdfName("SubFilter");
    public static final PdfName T = new PdfName("T");
    public static final PdfName Tx = new PdfName("Tx");
    public static final PdfName Type = new PdfName("Type");
    public static final PdfName UF = new PdfName("UF");
    public static final PdfName Unspecified = new PdfName("Unspecified");
    public static final PdfName W = new PdfName("W");

    private final COSName name;

    public PdfName(String value) {
        this(COSName.getPDFName(value));
    }

    public PdfName(COSName name) {
        this.name = name;
    }

    @Override
    public COSName getCOSObject() {
        return name;
    }

    @Override
    public int compareTo(PdfName o) {
        return name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return "/" + name.getName();
    }
}
