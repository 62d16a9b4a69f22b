// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.forms.fields;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;

/** A button field (/FT /Btn): check box, radio group or push button. */
public class PdfButtonFormField extends PdfFormField {

    PdfButtonFormField(PdfDictionary pdfObject, PdfDocument document) {
        super(pdfObject, document);
    }
}
