// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.renderer;

/** Draws an element into the box it was laid out in. */
public interface IRenderer {

    void draw(DrawContext drawContext);
}
