// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.svg.renderers.impl;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.AffineTransform;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import cfca.sadk.com.itextpdf.styledxmlparser.css.util.CssUtils;
import cfca.sadk.com.itextpdf.svg.exceptions.SvgProcessingException;
import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.SvgDrawContext;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.FontUtil;
import cfca.sadk.seal.base.util.UCS4FontUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the renderers. The canvas is in points with y pointing down (the SVG's own direction);
 * draw() applies the element's transform, fill and stroke colours, stroke width and opacity
 * around doDraw().
 */
public abstract class AbstractSvgNodeRenderer implements ISvgNodeRenderer {

    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    private static final Pattern TRANSFORM = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)");
    private static final Map<String, int[]> COLOR_NAMES = new HashMap<String, int[]>();

    static {
        // Only these twenty colour names are known here, so any other CSS colour name, such as
        // "pink", makes getColor return its fallback. iText's WebColors, by contrast, holds the
        // full set of CSS colour names.
        String[] names = {"black", "000000", "white", "ffffff", "red", "ff0000", "green", "008000", "blue", "0000ff",
            "yellow", "ffff00", "gray", "808080", "grey", "808080", "silver", "c0c0c0", "maroon", "800000",
            "purple", "800080", "fuchsia", "ff00ff", "lime", "00ff00", "olive", "808000", "navy", "000080",
            "teal", "008080", "aqua", "00ffff", "orange", "ffa500", "darkred", "8b0000", "crimson", "dc143c"};
        for (int i = 0; i < names.length; i += 2) {
            int rgb = Integer.parseInt(names[i + 1], 16);
            COLOR_NAMES.put(names[i], new int[] {rgb >> 16, (rgb >> 8) & 0xff, rgb & 0xff});
        }
    }

    protected Map<String, String> attributesAndStyles;
    private ISvgNodeRenderer parent;

    public ISvgNodeRenderer getParent() {
        return parent;
    }

    @Override
    public void setParent(ISvgNodeRenderer parent) {
        this.parent = parent;
    }

    @Override
    public void setAttributesAndStyles(Map<String, String> attributesAndStyles) {
        this.attributesAndStyles = attributesAndStyles;
    }

    @Override
    public String getAttribute(String key) {
        return attributesAndStyles == null ? null : attributesAndStyles.get(key);
    }

    @Override
    public final void draw(SvgDrawContext context) {
        PdfCanvas canvas = context.getCurrentCanvas();
        canvas.saveState();
        String transform = getAttribute("transform");
        if (transform != null) {
            applyTransform(canvas, transform);
        }
        Color fill = getColor("fill", Color.BLACK);
        if (fill != null) {
            canvas.setFillColor(fill);
        }
        Color stroke = getColor("stroke", null);
        if (stroke != null) {
            canvas.setStrokeColor(stroke);
        }
        String strokeWidth = getAttribute("stroke-width");
        canvas.setLineWidth(strokeWidth == null ? 0.75f : CssUtils.parseAbsoluteLength(strokeWidth));
        float opacity = number("opacity", 1);
        float fillOpacity = opacity * number("fill-opacity", 1);
        float strokeOpacity = opacity * number("stroke-opacity", 1);
        if (fillOpacity < 1 || strokeOpacity < 1) {
            canvas.setExtGState(new PdfExtGState().setFillOpacity(fillOpacity).setStrokeOpacity(strokeOpacity));
        }
        doDraw(context);
        canvas.restoreState();
    }

    protected abstract void doDraw(SvgDrawContext context);

    /** Fills, strokes, both or neither the path just built, as the fill and stroke styles say. */
    protected void paint(PdfCanvas canvas) {
        boolean fill = getColor("fill", Color.BLACK) != null;
        boolean stroke = getColor("stroke", null) != null;
        if (fill && stroke) {
            canvas.fillStroke();
        } else if (fill) {
            if ("evenodd".equals(getAttribute("fill-rule"))) {
                canvas.eoFill();
            } else {
                canvas.fill();
            }
        } else if (stroke) {
            canvas.stroke();
        } else {
            canvas.endPath();
        }
    }

    /**
     * The transformation from a y-up drawing space, whose origin is the current viewport's bottom
     * left corner, to the canvas's y-down SVG space; renderers that lay out in y-up coordinates
     * concatenate it first.
     */
    protected AffineTransform calculateTransformation(SvgDrawContext context) {
        Rectangle viewPort = context.getCurrentViewPort();
        return new AffineTransform(1, 0, 0, -1, 0, viewPort.getHeight());
    }

    /** An IRI reference without its leading '#'. */
    protected String normalizeName(String name) {
        String trimmed = name == null ? "" : name.trim();
        return trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
    }

    /** The number at the start of value ("0" when there is none); name only labels the error. */
    protected String getNumFromStr(String value, String name) {
        if (value == null || value.trim().isEmpty()) {
            return "0";
        }
        Matcher m = NUMBER.matcher(value);
        if (!m.find()) {
            throw new SvgProcessingException(name + " is not a number: " + value);
        }
        return m.group();
    }

    /** The project's subset font holding text's glyphs (the UCS4 font when text leaves the BMP). */
    protected PdfFont resolveFont(SvgDrawContext context, String text) {
        String glyphs = text == null ? "" : text;
        try {
            for (int i = 0; i < glyphs.length(); i += Character.charCount(glyphs.codePointAt(i))) {
                if (Character.isSupplementaryCodePoint(glyphs.codePointAt(i))) {
                    return UCS4FontUtil.getInstance().subsetFont(glyphs);
                }
            }
            return FontUtil.getInstance().subsetFont(glyphs);
        } catch (SealException e) {
            throw new SvgProcessingException("no font for SVG text", e);
        }
    }

    protected void deepCopyAttributesAndStyles(ISvgNodeRenderer copy) {
        if (attributesAndStyles != null) {
            copy.setAttributesAndStyles(new HashMap<String, String>(attributesAndStyles));
        }
    }

    /** A length attribute in points (0 when absent). */
    protected float length(String key) {
        String value = getAttribute(key);
        return value == null || value.trim().isEmpty() ? 0 : CssUtils.parseAbsoluteLength(value);
    }

    private float number(String key, float absent) {
        String value = getAttribute(key);
        return value == null || value.trim().isEmpty() ? absent : Float.parseFloat(value.trim());
    }

    /** The colour of a paint attribute; null for "none"; absent means absent. */
    protected Color getColor(String key, Color absent) {
        String value = getAttribute(key);
        if (value == null || value.trim().isEmpty()) {
            return absent;
        }
        String v = value.trim().toLowerCase(Locale.ROOT);
        if ("none".equals(v) || "transparent".equals(v)) {
            return null;
        }
        // Besides the names above, only the #rgb, #rrggbb and rgb(...) forms are read, and
        // anything else gives the fallback. iText's WebColors also reads rgba(...) values, but
        // here those fall back as well.
        int[] rgb = COLOR_NAMES.get(v);
        if (rgb == null && v.startsWith("#") && v.length() == 4) {
            rgb = new int[] {Integer.parseInt(v.substring(1, 2), 16) * 17, Integer.parseInt(v.substring(2, 3), 16) * 17,
                Integer.parseInt(v.substring(3, 4), 16) * 17};
        } else if (rgb == null && v.startsWith("#") && v.length() == 7) {
            int packed = Integer.parseInt(v.substring(1), 16);
            rgb = new int[] {packed >> 16, (packed >> 8) & 0xff, packed & 0xff};
        } else if (rgb == null && v.startsWith("rgb(") && v.endsWith(")")) {
            String[] parts = v.substring(4, v.length() - 1).split(",");
            rgb = new int[3];
            for (int i = 0; i < 3; i++) {
                String p = parts[i].trim();
                rgb[i] = p.endsWith("%") ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f)
                        : Math.round(Float.parseFloat(p));
            }
        }
        if (rgb == null) {
            return absent;
        }
        return new Color(rgb[0] / 255f, rgb[1] / 255f, rgb[2] / 255f);
    }

    private void applyTransform(PdfCanvas canvas, String transform) {
        Matcher m = TRANSFORM.matcher(transform);
        while (m.find()) {
            Matcher n = NUMBER.matcher(m.group(2));
            double[] a = new double[6];
            int count = 0;
            while (n.find() && count < 6) {
                a[count++] = Double.parseDouble(n.group());
            }
            String kind = m.group(1);
            double px = 0.75;
            if ("matrix".equals(kind) && count == 6) {
                canvas.concatMatrix(a[0], a[1], a[2], a[3], a[4] * px, a[5] * px);
            } else if ("translate".equals(kind) && count >= 1) {
                canvas.concatMatrix(1, 0, 0, 1, a[0] * px, a[1] * px);
            } else if ("scale".equals(kind) && count >= 1) {
                canvas.concatMatrix(a[0], 0, 0, count > 1 ? a[1] : a[0], 0, 0);
            } else if ("rotate".equals(kind) && count >= 1) {
                double r = Math.toRadians(a[0]);
                double cx = a[1] * px;
                double cy = a[2] * px;
                canvas.concatMatrix(1, 0, 0, 1, cx, cy);
                canvas.concatMatrix(Math.cos(r), Math.sin(r), -Math.sin(r), Math.cos(r), 0, 0);
                canvas.concatMatrix(1, 0, 0, 1, -cx, -cy);
            } else if ("skewX".equals(kind) && count >= 1) {
                canvas.concatMatrix(1, 0, Math.tan(Math.toRadians(a[0])), 1, 0, 0);
            } else if ("skewY".equals(kind) && count >= 1) {
                canvas.concatMatrix(1, Math.tan(Math.toRadians(a[0])), 0, 1, 0, 0);
            }
        }
    }
}
