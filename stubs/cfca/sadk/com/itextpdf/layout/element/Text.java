// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.element;

import cfca.sadk.com.itextpdf.layout.Style;

/** A run of text inside a paragraph; its height, when set, is the height of the line it sits on. */
public class Text extends AbstractElement<Text> {

    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Text setTextRise(float textRise) {
        return set(Property.TEXT_RISE, textRise);
    }

    public Text addStyle(Style style) {
        addStyleElement(style);
        return this;
    }
}
