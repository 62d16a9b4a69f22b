// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import java.util.Calendar;

import org.apache.pdfbox.util.DateConverter;

/** PDF date strings (D:YYYYMMDDHHmmSSOHH'mm'). */
public class PdfDate {

    private PdfDate() {
    }

    /** The date of a PDF date string, or null when it cannot be read. */
    public static Calendar decode(String date) {
        return DateConverter.toCalendar(date);
    }
}
