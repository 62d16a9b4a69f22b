// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.element;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.layout.border.Border;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Properties shared by layout elements. Text properties (font, size, colour, bold, italic, text
 * alignment) are inherited from the element the block was added to; the others belong to the element.
 */
public abstract class AbstractElement<T extends AbstractElement<T>> {

    /** The properties an element can carry. */
    public enum Property {
        FONT(true), FONT_COLOR(true), FONT_SIZE(true), BOLD(true), ITALIC(true), TEXT_ALIGNMENT(true),
        VERTICAL_ALIGNMENT(false), BORDER(false), WIDTH(false), HEIGHT(false), MARGIN(false),
        TEXT_RISE(false);

        private final boolean inherited;

        Property(boolean inherited) {
            this.inherited = inherited;
        }
    }

    private final Map<Property, Object> properties = new EnumMap<Property, Object>(Property.class);

    private final List<AbstractElement<?>> styles = new ArrayList<AbstractElement<?>>();

    private AbstractElement<?> parent;

    @SuppressWarnings("unchecked")
    protected T set(Property property, Object value) {
        properties.put(property, value);
        return (T) this;
    }

    protected void addStyleElement(AbstractElement<?> style) {
        styles.add(style);
    }

    /** Links this element to the one it was added to, for inherited properties. */
    public void setParent(AbstractElement<?> parent) {
        this.parent = parent;
    }

    public boolean hasOwnProperty(Property property) {
        return properties.containsKey(property);
    }

    /** The element's own value, then its styles', then (for text properties) the parent's. */
    @SuppressWarnings("unchecked")
    public <V> V getProperty(Property property) {
        if (properties.containsKey(property)) {
            return (V) properties.get(property);
        }
        for (AbstractElement<?> style : styles) {
            if (style.hasOwnProperty(property)) {
                return (V) style.properties.get(property);
            }
        }
        if (property.inherited && parent != null) {
            return parent.getProperty(property);
        }
        return null;
    }

    public T setFont(PdfFont font) {
        return set(Property.FONT, font);
    }

    public T setFontColor(Color color) {
        return set(Property.FONT_COLOR, color);
    }

    public T setFontSize(float fontSize) {
        return set(Property.FONT_SIZE, fontSize);
    }

    public T setBold() {
        return set(Property.BOLD, Boolean.TRUE);
    }

    public T setItalic() {
        return set(Property.ITALIC, Boolean.TRUE);
    }

    public T setTextAlignment(TextAlignment alignment) {
        return set(Property.TEXT_ALIGNMENT, alignment);
    }

    public T setVerticalAlignment(VerticalAlignment alignment) {
        return set(Property.VERTICAL_ALIGNMENT, alignment);
    }

    public T setBorder(Border border) {
        return set(Property.BORDER, border);
    }

    public T setWidth(float width) {
        return set(Property.WIDTH, width);
    }

    public T setHeight(float height) {
        return set(Property.HEIGHT, height);
    }

    public T setMargin(float margin) {
        return set(Property.MARGIN, margin);
    }
}
