// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.element;

import java.util.ArrayList;
import java.util.List;

/** A block of text runs, broken into lines to the width of its box. */
public class Paragraph extends AbstractElement<Paragraph> implements IBlockElement {

    private final List<Text> children = new ArrayList<Text>();

    private boolean selfBorder;

    public Paragraph(String text) {
        this(new Text(text));
    }

    public Paragraph(Text text) {
        text.setParent(this);
        children.add(text);
    }

    public List<Text> getChildren() {
        return children;
    }

    /** With a self border the paragraph keeps its own width and height and sits centred in its cell. */
    public Paragraph setSelfBorder(boolean selfBorder) {
        this.selfBorder = selfBorder;
        return this;
    }

    public boolean isSelfBorder() {
        return selfBorder;
    }
}
