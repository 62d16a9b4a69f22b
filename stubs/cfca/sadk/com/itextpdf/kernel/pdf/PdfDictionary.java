// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;

/** A PDF dictionary; get and the getAs methods resolve indirect objects. */
public class PdfDictionary extends PdfObject {

    private final COSDictionary dictionary;

    public PdfDictionary() {
        this(new COSDictionary());
    }

    public PdfDictionary(COSDictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public COSDictionary getCOSObject() {
        return dictionary;
    }

    public PdfObject get(PdfName key) {
        return wrap(dictionary.getDictionaryObject(key.getCOSObject()));
    }

    public PdfArray getAsArray(PdfName key) {
        return as(get(key), PdfArray.class);
    }

    public PdfDictionary getAsDictionary(PdfName key) {
        return as(get(key), PdfDictionary.class);
    }

    public PdfStream getAsStream(PdfName key) {
        return as(get(key), PdfStream.class);
    }

    public PdfString getAsString(PdfName key) {
        return as(get(key), PdfString.class);
    }

    /** Puts the value (null removes the key); returns the previous value. */
    public PdfObject put(PdfName key, PdfObject value) {
        COSName k = key.getCOSObject();
        PdfObject old = wrap(dictionary.getItem(k));
        dictionary.setItem(k, cos(value));
        return old;
    }

    public PdfObject remove(PdfName key) {
        COSName k = key.getCOSObject();
        PdfObject old = wrap(dictionary.getItem(k));
        dictionary.removeItem(k);
        return old;
    }

    /** The reference of this object when it was read from a file (or saved) as an indirect object. */
    public PdfIndirectReference getIndirectReference() {
        COSObjectKey key = dictionary.getKey();
        return key == null ? null : new PdfIndirectReference(key, dictionary);
    }
}
