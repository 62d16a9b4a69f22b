// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/** Path data L/l: a line to (x, y). */
public class LineTo extends AbstractPathShape {

    public LineTo() {
        this(false);
    }

    public LineTo(boolean relative) {
        super(relative);
    }

    @Override
    public void draw(PdfCanvas canvas) {
        canvas.lineTo(pt(0), pt(1));
    }
}
