/*
 * Checks how SVGUtil reads an SVG's pixel size from the root width and height, and how it rescales
 * an SVG to fit a target box while keeping its aspect ratio. Each case wraps a single circle in a
 * root element whose attributes the test supplies.
 */
package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import cfca.sadk.seal.base.bean.svg.SVGData;
import cfca.sadk.seal.base.exception.SealException;

class SVGUtilTest {

    private static byte[] svg(String rootAttributes) {
        return ("<svg xmlns=\"http://www.w3.org/2000/svg\" " + rootAttributes + "><circle cx=\"5\" cy=\"5\" r=\"4\"/></svg>")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void readsPixelSizeFromPxPlainAndPercentWithViewBox() throws Exception {
        // Sizes with px, with no unit, and in percent resolved through viewBox each give a plain
        // width and height pair.
        assertArrayEquals(new float[] {200, 100}, SVGUtil.getSVGPixel(svg("width=\"200px\" height=\"100px\"")));
        assertArrayEquals(new float[] {120, 80}, SVGUtil.getSVGPixel(svg("width=\"120\" height=\"80\"")));
        assertArrayEquals(new float[] {300, 150},
                SVGUtil.getSVGPixel(svg("width=\"100%\" height=\"100%\" viewBox=\"0,0,300,150\"")));
    }

    @Test
    void percentSizeNeedsViewBoxAtOrigin() {
        // Percent sizes are resolved only when the viewBox starts at 0,0, so an offset origin
        // throws.
        assertThrows(SealException.class,
                () -> SVGUtil.getSVGPixel(svg("width=\"100%\" height=\"100%\" viewBox=\"5,5,300,150\"")));
    }

    @Test
    void rescalesToFitTheRectangleKeepingTheAspectRatio() throws Exception {
        // 200 by 100 fitted into 72 by 72 keeps the 2:1 ratio: width 72, height 36. The rewritten
        // root reports 96 by 48 pixels, which is 72 by 36 scaled by 96/72, and the circle is kept.
        SVGData data = SVGUtil.resetSVGPixel(svg("width=\"200px\" height=\"100px\""), 72, 72);
        assertEquals(72f, data.getWidth(), 0.001f);
        assertEquals(36f, data.getHeight(), 0.001f);
        assertArrayEquals(new float[] {96, 48}, SVGUtil.getSVGPixel(data.getSvgBytes()));
        String rewritten = new String(data.getSvgBytes(), StandardCharsets.UTF_8);
        assertTrue(rewritten.contains("<circle"), rewritten);
    }
}
