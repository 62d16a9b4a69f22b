// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel;

/** Unchecked error of the PDF engine. */
public class PdfException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PdfException(String message) {
        super(message);
    }

    public PdfException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public PdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
