// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

/** Path data M/m: starts a subpath at (x, y). */
public class MoveTo extends AbstractPathShape {

    public MoveTo() {
        this(false);
    }

    public MoveTo(boolean relative) {
        super(relative);
    }

    @Override
    public void draw(PdfCanvas canvas) {
        canvas.moveTo(pt(0), pt(1));
    }
}
