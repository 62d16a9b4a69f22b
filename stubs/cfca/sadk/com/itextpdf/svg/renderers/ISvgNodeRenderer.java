// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers;

import java.util.Map;

/** Draws one SVG element (and what it holds). */
public interface ISvgNodeRenderer {

    void setParent(ISvgNodeRenderer parent);

    /** The element's attributes and styles, names in lower case, inherited ones included. */
    void setAttributesAndStyles(Map<String, String> attributesAndStyles);

    String getAttribute(String key);

    void draw(SvgDrawContext context);

    ISvgNodeRenderer createDeepCopy();
}
