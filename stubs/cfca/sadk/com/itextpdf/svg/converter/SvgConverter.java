// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.converter;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import cfca.sadk.com.itextpdf.styledxmlparser.css.util.CssUtils;
import cfca.sadk.com.itextpdf.svg.exceptions.SvgProcessingException;
import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.SvgDrawContext;
import cfca.sadk.com.itextpdf.svg.renderers.impl.AbstractSvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.impl.GroupSvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.impl.PathSvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.impl.ShapeSvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.impl.TextPathSvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.impl.TextSvgNodeRenderer;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Draws an SVG onto a PdfCanvas through a form XObject sized by the root's width and height (px
 * count 0.75 pt) with its viewBox fitted inside (centred, aspect kept). Known elements: svg, g,
 * defs, path, circle, ellipse, rect, line, polyline, polygon, text, tspan and textPath; others are
 * skipped with what they hold.
 */
public class SvgConverter {

    private static final Set<String> INHERITED = new HashSet<String>(Arrays.asList("fill", "stroke", "stroke-width",
            "fill-opacity", "stroke-opacity", "fill-rule", "font-family", "font-size", "font-weight", "font-style",
            "letter-spacing", "text-anchor"));

    /**
     * Draws the SVG at (x, y) of canvas and returns the form XObject holding it. When xObject is
     * given, that one is drawn again and the stream is not read.
     */
    public static PdfFormXObject drawOnCanvas(InputStream svg, PdfCanvas canvas, float x, float y,
            PdfFormXObject xObject) throws IOException {
        if (xObject == null) {
            xObject = convert(svg, canvas);
        }
        canvas.addXObject(xObject, x, y);
        return xObject;
    }

    private static PdfFormXObject convert(InputStream svg, PdfCanvas canvas) throws IOException {
        Element root;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            root = dbf.newDocumentBuilder().parse(svg).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("SVG cannot be parsed", e);
        }
        if (!"svg".equals(localName(root))) {
            throw new SvgProcessingException("the root element is not svg");
        }
        float[] viewBox = numbers(root.getAttribute("viewBox"));
        boolean hasViewBox = viewBox.length == 4 && viewBox[2] > 0 && viewBox[3] > 0;
        float width = size(root.getAttribute("width"), hasViewBox ? viewBox[2] : 300);
        float height = size(root.getAttribute("height"), hasViewBox ? viewBox[3] : 150);

        PdfFormXObject form = new PdfFormXObject(new Rectangle(0, 0, width, height));
        PdfCanvas formCanvas = new PdfCanvas(form, canvas.getDocument());
        SvgDrawContext context = new SvgDrawContext(formCanvas);
        // SVG y points down: flip once for the whole drawing
        formCanvas.concatMatrix(1, 0, 0, -1, 0, height);
        if (hasViewBox) {
            float vx = viewBox[0] * 0.75f;
            float vy = viewBox[1] * 0.75f;
            float vw = viewBox[2] * 0.75f;
            float vh = viewBox[3] * 0.75f;
            float scale = Math.min(width / vw, height / vh);
            formCanvas.concatMatrix(scale, 0, 0, scale, (width - vw * scale) / 2 - vx * scale,
                    (height - vh * scale) / 2 - vy * scale);
            context.setCurrentViewPort(new Rectangle(vx, vy, vw, vh));
        } else {
            context.setCurrentViewPort(new Rectangle(0, 0, width, height));
        }
        ISvgNodeRenderer renderer = build(root, new HashMap<String, String>(), context);
        renderer.draw(context);
        formCanvas.release();
        return form;
    }

    /** The renderer of element with its subtree, or null for elements that are skipped. */
    private static ISvgNodeRenderer build(Element element, Map<String, String> inherited, SvgDrawContext context) {
        String tag = localName(element);
        AbstractSvgNodeRenderer renderer;
        if ("svg".equals(tag) || "g".equals(tag) || "defs".equals(tag)) {
            renderer = new GroupSvgNodeRenderer(!"defs".equals(tag));
        } else if ("path".equals(tag)) {
            renderer = new PathSvgNodeRenderer();
        } else if ("text".equals(tag) || "tspan".equals(tag)) {
            renderer = new TextSvgNodeRenderer();
        } else if ("textPath".equals(tag)) {
            renderer = new TextPathSvgNodeRenderer();
        } else if (Arrays.asList("circle", "ellipse", "rect", "line", "polyline", "polygon").contains(tag)) {
            renderer = new ShapeSvgNodeRenderer(tag);
        } else {
            return null;
        }
        Map<String, String> styles = styles(element, inherited);
        renderer.setAttributesAndStyles(styles);
        String id = element.getAttribute("id");
        if (!id.isEmpty()) {
            context.addNamedObject(id, renderer);
        }
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                ISvgNodeRenderer child = build((Element) nodes.item(i), styles, context);
                if (child != null && renderer instanceof GroupSvgNodeRenderer) {
                    ((GroupSvgNodeRenderer) renderer).addChild(child);
                }
            }
        }
        return renderer;
    }

    /**
     * The inherited values, then the element's attributes, then its style declarations; names in
     * lower case, an href as xlink:href, the opacity multiplied with the parent's, and the
     * element's own text as text_content.
     */
    private static Map<String, String> styles(Element element, Map<String, String> inherited) {
        Map<String, String> styles = new HashMap<String, String>();
        for (Map.Entry<String, String> e : inherited.entrySet()) {
            if (INHERITED.contains(e.getKey())) {
                styles.put(e.getKey(), e.getValue());
            }
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node a = attributes.item(i);
            String name = a.getNodeName().toLowerCase(Locale.ROOT);
            styles.put("href".equals(name) ? "xlink:href" : name, a.getNodeValue());
        }
        String style = element.getAttribute("style");
        for (String declaration : style.split(";")) {
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                styles.put(declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT), declaration.substring(colon + 1).trim());
            }
        }
        styles.remove("style");
        float opacity = inherited.containsKey("opacity") ? Float.parseFloat(inherited.get("opacity")) : 1;
        if (styles.containsKey("opacity")) {
            opacity *= Float.parseFloat(styles.get("opacity").trim());
        }
        styles.put("opacity", String.valueOf(opacity));
        StringBuilder text = new StringBuilder();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.TEXT_NODE || nodes.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(nodes.item(i).getNodeValue());
            }
        }
        String content = text.toString().replaceAll("[\\r\\n\\t]", "").replaceAll(" +", " ").trim();
        if (!content.isEmpty()) {
            styles.put("text_content", content);
        }
        return styles;
    }

    private static String localName(Element element) {
        String name = element.getTagName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** A root size in points; a missing or percent value takes the fallback (in px). */
    private static float size(String value, float fallbackPx) {
        if (value == null || value.trim().isEmpty() || value.trim().endsWith("%")) {
            return fallbackPx * 0.75f;
        }
        return CssUtils.parseAbsoluteLength(value);
    }

    private static float[] numbers(String list) {
        if (list == null || list.trim().isEmpty()) {
            return new float[0];
        }
        String[] parts = list.trim().split("[\\s,]+");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        return values;
    }
}
