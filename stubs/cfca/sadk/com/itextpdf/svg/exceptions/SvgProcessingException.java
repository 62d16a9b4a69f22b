// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.exceptions;

import cfca.sadk.com.itextpdf.kernel.PdfException;

/** An SVG that cannot be drawn. */
public class SvgProcessingException extends PdfException {

    private static final long serialVersionUID = 1L;

    public SvgProcessingException(String message) {
        super(message);
    }

    public SvgProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
