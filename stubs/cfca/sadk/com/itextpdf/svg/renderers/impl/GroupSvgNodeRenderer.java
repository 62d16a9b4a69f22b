// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.impl;

import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.SvgDrawContext;

import java.util.ArrayList;
import java.util.List;

/** The svg and g elements: draws the children in order. A defs group draws nothing. */
public class GroupSvgNodeRenderer extends AbstractSvgNodeRenderer {

    protected final List<ISvgNodeRenderer> children = new ArrayList<ISvgNodeRenderer>();
    private final boolean drawn;

    public GroupSvgNodeRenderer(boolean drawn) {
        this.drawn = drawn;
    }

    public void addChild(ISvgNodeRenderer child) {
        children.add(child);
        child.setParent(this);
    }

    @Override
    public ISvgNodeRenderer createDeepCopy() {
        GroupSvgNodeRenderer copy = emptyCopy();
        deepCopyAttributesAndStyles(copy);
        for (ISvgNodeRenderer child : children) {
            copy.addChild(child.createDeepCopy());
        }
        return copy;
    }

    /** A new renderer of the same kind, without attributes and children. */
    protected GroupSvgNodeRenderer emptyCopy() {
        return new GroupSvgNodeRenderer(drawn);
    }

    @Override
    protected void doDraw(SvgDrawContext context) {
        if (drawn) {
            for (ISvgNodeRenderer child : children) {
                child.draw(context);
            }
        }
    }
}
