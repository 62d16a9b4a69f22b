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
     * string sets no font), [1] the font size as a Float (0 when not set), [2] the text colour as RGB
     * float[] from its g, rg or k operator (null when not set).
     */
    public static Object[] splitDAelements(String da) {
        Object[] result = new Object[] {null, 0f, null};
        if (da == null) {
            return result;
        }
        String[] tokens = da.trim().split("\\s+");
        for (int i = 1; i < tokens.length; i++) {
            if (i >= 2 && "Tf".equals(tokens[i]) && tokens[i - 2].startsWith("/")) {
                result[0] = tokens[i - 2].substring(1);
                try {
                    result[1] = Float.valueOf(tokens[i - 1]);
                } catch (NumberFormatException e) {
                    result[1] = 0f;
                }
            }
            int n = "g".equals(tokens[i]) ? 1 : "rg".equals(tokens[i]) ? 3 : "k".equals(tokens[i]) ? 4 : 0;
            if (n > 0 && i >= n) {
                try {
                    float[] c = new float[4];
                    for (int j = 0; j < n; j++) {
                        c[j] = Float.parseFloat(tokens[i - n + j]);
                    }
                    result[2] = n == 1 ? new float[] {c[0], c[0], c[0]} : n == 3 ? new float[] {c[0], c[1], c[2]}
                            : new float[] {(1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3])};
                } catch (NumberFormatException e) {
                    // operands that are no numbers set no colour
                }
            }
        }
        return result;
    }
}
