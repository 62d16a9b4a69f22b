// Stand-in for the PDF engine's SVG renderer over the engine's PdfCanvas (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.styledxmlparser.css.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** CSS lengths in points: px (also plain numbers) count 0.75 pt, and pt, in, cm, mm, pc as usual. */
public class CssUtils {

    private static final Pattern LENGTH = Pattern.compile("\\s*([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)\\s*([a-zA-Z%]*)\\s*");

    /** A length in points; a number without a unit is in px. */
    public static float parseAbsoluteLength(String length) {
        Matcher m = LENGTH.matcher(length == null ? "" : length);
        if (!m.matches()) {
            throw new NumberFormatException("not a length: " + length);
        }
        float value = Float.parseFloat(m.group(1));
        String unit = m.group(2).toLowerCase();
        if (unit.isEmpty() || "px".equals(unit)) {
            return value * 0.75f;
        } else if ("pt".equals(unit)) {
            return value;
        } else if ("in".equals(unit)) {
            return value * 72;
        } else if ("cm".equals(unit)) {
            return value * 72 / 2.54f;
        } else if ("mm".equals(unit)) {
            return value * 72 / 25.4f;
        } else if ("pc".equals(unit)) {
            return value * 12;
        }
        throw new NumberFormatException("unknown unit: " + length);
    }

    /** A font size in points, read like a length. */
    public static float parseAbsoluteFontSize(String fontSize) {
        return parseAbsoluteLength(fontSize);
    }
}
