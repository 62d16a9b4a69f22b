// Stand-in (stubs/) for sfntly's GlyphCoverage, the member FontUtil and UCS4FontUtil call. The served sfntly
// (fr.opensagres.xdocreport.sfntly 1.0.0) looks up each UTF-16 unit of the text, so the glyph of a character
// beyond U+FFFF never reached a subset; this one looks up code points.
package com.google.typography.font.tools.sfnttool;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.table.core.CMap;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.sfntly.table.truetype.CompositeGlyph;
import com.google.typography.font.sfntly.table.truetype.Glyph;
import com.google.typography.font.sfntly.table.truetype.GlyphTable;
import com.google.typography.font.sfntly.table.truetype.LocaTable;

public class GlyphCoverage {

    /** The sorted glyph ids that draw text in font: glyph 0, each character's glyph and the parts of composites. */
    public static List<Integer> getGlyphCoverage(Font font, String text) {
        CMap cmap = null;
        for (CMap c : (CMapTable) font.getTable(Tag.cmap)) {
            if (c.format() == CMap.CMapFormat.Format12.value()) {
                cmap = c;
                break;
            }
            if (cmap == null && c.format() == CMap.CMapFormat.Format4.value()) {
                cmap = c;
            }
        }
        Set<Integer> glyphs = new TreeSet<Integer>();
        glyphs.add(0);
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            touch(font, glyphs, cmap.glyphId(text.codePointAt(i)));
        }
        return new ArrayList<Integer>(glyphs);
    }

    private static void touch(Font font, Set<Integer> glyphs, int gid) {
        LocaTable loca = (LocaTable) font.getTable(Tag.loca);
        if (glyphs.add(gid) && loca.glyphLength(gid) > 0) {
            Glyph glyph = ((GlyphTable) font.getTable(Tag.glyf)).glyph(loca.glyphOffset(gid), loca.glyphLength(gid));
            if (glyph instanceof CompositeGlyph) {
                for (int i = 0; i < ((CompositeGlyph) glyph).numGlyphs(); i++) {
                    touch(font, glyphs, ((CompositeGlyph) glyph).glyphIndex(i));
                }
            }
        }
    }
}
