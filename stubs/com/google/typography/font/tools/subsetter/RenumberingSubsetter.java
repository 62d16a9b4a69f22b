// Stand-in (stubs/) for sfntly's RenumberingSubsetter, which FontUtil and UCS4FontUtil build subsets with. The
// served sfntly (fr.opensagres.xdocreport.sfntly 1.0.0) writes only a format 4 cmap (3,1) whatever cmaps are asked
// for, so a character beyond U+FFFF lost its mapping in a subset. This one does the same and, when the Windows
// UCS-4 cmap (3,10) is asked for and the font has a format 12 cmap, also writes that cmap for the kept glyphs.
package com.google.typography.font.tools.subsetter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.data.WritableFontData;
import com.google.typography.font.sfntly.table.core.CMap;
import com.google.typography.font.sfntly.table.core.CMapTable;

public class RenumberingSubsetter extends Subsetter {

    public RenumberingSubsetter(Font font, FontFactory fontFactory) {
        super(font, fontFactory);
        tableSubsetters = new HashSet<TableSubsetter>(Arrays.asList(new GlyphTableSubsetter(), new CMaps(),
                new PostScriptTableSubsetter(), new HorizontalMetricsTableSubsetter()));
    }

    @Override
    protected void setUpTables(Font.Builder fontBuilder) {
        fontBuilder.newTableBuilder(Tag.hhea, font.getTable(Tag.hhea).readFontData());
        fontBuilder.newTableBuilder(Tag.maxp, font.getTable(Tag.maxp).readFontData());
    }

    /** The served format 4 cmap, then a format 12 cmap (3,10) of every code point whose glyph is kept. */
    private static class CMaps extends RenumberingCMapTableSubsetter {

        @Override
        public boolean subset(Subsetter subsetter, Font font, Font.Builder fontBuilder) throws IOException {
            super.subset(subsetter, font, fontBuilder);
            CMap source = null;
            for (CMap c : (CMapTable) font.getTable(Tag.cmap)) {
                source = c.format() == CMap.CMapFormat.Format12.value() ? c : source;
            }
            if (source == null || !subsetter.cmapId().contains(CMapTable.CMapId.WINDOWS_UCS4)) {
                return true;
            }
            Map<Integer, Integer> oldToNew = subsetter.getInverseMapping();
            List<int[]> groups = new ArrayList<int[]>(); // start code, end code, start glyph
            for (int cp : source) {
                Integer gid = oldToNew.get(source.glyphId(cp));
                if (gid == null || gid == 0) {
                    continue;
                }
                int[] last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
                if (last != null && last[1] + 1 == cp && last[2] + cp - last[0] == gid) {
                    last[1] = cp;
                } else {
                    groups.add(new int[] {cp, cp, gid});
                }
            }
            WritableFontData data = WritableFontData.createWritableFontData(16 + 12 * groups.size());
            data.writeUShort(0, 12);
            data.writeULong(4, 16 + 12 * groups.size());
            data.writeULong(12, groups.size());
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < 3; j++) {
                    data.writeULong(16 + 12 * i + 4 * j, groups.get(i)[j]);
                }
            }
            ((CMapTable.Builder) fontBuilder.getTableBuilder(Tag.cmap)).newCMapBuilder(CMapTable.CMapId.WINDOWS_UCS4, data);
            return true;
        }
    }
}
