// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;

import java.util.HashMap;
import java.util.Map;

/** What renderers draw with: the canvas, the viewport (in points) and the elements named by id. */
public class SvgDrawContext {

    private final PdfCanvas currentCanvas;
    private final Map<String, ISvgNodeRenderer> namedObjects = new HashMap<String, ISvgNodeRenderer>();
    private Rectangle currentViewPort;

    public SvgDrawContext(PdfCanvas currentCanvas) {
        this.currentCanvas = currentCanvas;
    }

    public PdfCanvas getCurrentCanvas() {
        return currentCanvas;
    }

    public Rectangle getCurrentViewPort() {
        return currentViewPort;
    }

    public void setCurrentViewPort(Rectangle currentViewPort) {
        this.currentViewPort = currentViewPort;
    }

    public ISvgNodeRenderer getNamedObject(String id) {
        return namedObjects.get(id);
    }

    public void addNamedObject(String id, ISvgNodeRenderer renderer) {
        namedObjects.put(id, renderer);
    }
}
