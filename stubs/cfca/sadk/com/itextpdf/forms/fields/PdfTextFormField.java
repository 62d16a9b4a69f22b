// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.forms.fields;

import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;

/** A text field (/FT /Tx). */
public class PdfTextFormField extends PdfFormField {

    PdfTextFormField(PdfDictionary pdfObject, PdfDocument document) {
        super(pdfObject, document);
    }

    /**
     * Splits a default appearance string: [0] the font resource name (without the slash, null when the
     * string sets no font), [1] the font size as a Float (0 when not set).
     */
    public static Object[] splitDAelements(String da) {
        Object[] result = new Object[] {null, 0f};
        if (da == null) {
            return result;
        }
        String[] tokens = da.trim().split("\\s+");
        for (int i = 2; i < tokens.length; i++) {
            if ("Tf".equals(tokens[i]) && tokens[i - 2].startsWith("/")) {
                result[0] = tokens[i - 2].substring(1);
                try {
                    result[1] = Float.valueOf(tokens[i - 1]);
                } catch (NumberFormatException e) {
                    result[1] = 0f;
                }
            }
        }
        return result;
    }
}
