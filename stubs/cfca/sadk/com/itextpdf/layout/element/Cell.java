// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.element;

import cfca.sadk.com.itextpdf.layout.renderer.IRenderer;

import java.util.ArrayList;
import java.util.List;

/** A table cell (or a free block on a canvas) holding paragraphs. */
public class Cell extends AbstractElement<Cell> implements IBlockElement {

    private final List<IBlockElement> children = new ArrayList<IBlockElement>();

    private IRenderer nextRenderer;

    public Cell add(IBlockElement element) {
        if (element instanceof AbstractElement) {
            ((AbstractElement<?>) element).setParent(this);
        }
        children.add(element);
        return this;
    }

    public List<IBlockElement> getChildren() {
        return children;
    }

    /** The renderer that draws this cell instead of the default one. */
    public void setNextRenderer(IRenderer renderer) {
        this.nextRenderer = renderer;
    }

    public IRenderer getNextRenderer() {
        return nextRenderer;
    }
}
