// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.renderer;

import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.layout.element.Cell;
import cfca.sadk.com.itextpdf.layout.layout.LayoutArea;

import java.io.IOException;

/**
 * Draws a cell: its border and its paragraphs inside the box it occupies. Subclasses replace draw to
 * put something else (a form field, say) into that box.
 */
public class CellRenderer implements IRenderer {

    protected final Cell modelElement;

    private LayoutArea occupiedArea;

    public CellRenderer(Cell modelElement) {
        this.modelElement = modelElement;
    }

    public void setOccupiedArea(LayoutArea occupiedArea) {
        this.occupiedArea = occupiedArea;
    }

    public LayoutArea getOccupiedArea() {
        return occupiedArea;
    }

    @Override
    public void draw(DrawContext drawContext) {
        try {
            BlockPainter.drawCell(drawContext, modelElement, occupiedArea.getBBox());
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }
}
