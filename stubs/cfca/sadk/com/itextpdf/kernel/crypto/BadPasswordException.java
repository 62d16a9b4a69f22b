// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.crypto;

import cfca.sadk.com.itextpdf.kernel.PdfException;

/** Thrown when an encrypted document is opened without the right password. */
public class BadPasswordException extends PdfException {

    private static final long serialVersionUID = 1L;

    public BadPasswordException(String message) {
        super(message);
    }

    public BadPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
