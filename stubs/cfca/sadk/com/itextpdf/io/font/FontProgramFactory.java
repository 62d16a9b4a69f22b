// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.io.font;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

/** Loads TrueType/OpenType fonts from files ("font.ttc,1" picks a font of a collection) or bytes. */
public final class FontProgramFactory {

    private static final Map<String, FontProgram> CACHE = new ConcurrentHashMap<String, FontProgram>();

    private FontProgramFactory() {
    }

    public static FontProgram createFont(String path, boolean cached) throws IOException {
        FontProgram fp = cached ? CACHE.get(path) : null;
        if (fp == null) {
            fp = new FontProgram(load(path));
            if (cached) {
                CACHE.put(path, fp);
            }
        }
        return fp;
    }

    public static FontProgram createFont(byte[] bytes) throws IOException {
        if (bytes.length > 4 && bytes[0] == 't' && bytes[1] == 't' && bytes[2] == 'c' && bytes[3] == 'f') {
            return new FontProgram(fromCollection(new TrueTypeCollection(new java.io.ByteArrayInputStream(bytes)), 0));
        }
        return new FontProgram(new TTFParser().parse(new RandomAccessReadBuffer(bytes)));
    }

    /**
     * Only TrueType and OpenType files and collections are read here, so a standard 14 name fails
     * as a missing file and a Type 1 file (.afm, .pfm, .pfb) fails to parse, whereas iText's
     * factory loads both.
     */
    private static TrueTypeFont load(String path) throws IOException {
        int comma = path.lastIndexOf(',');
        int index = 0;
        String file = path;
        if (comma > 0 && path.toLowerCase().contains(".ttc,")) {
            file = path.substring(0, comma);
            index = Integer.parseInt(path.substring(comma + 1).trim());
        }
        File f = new File(file);
        if (!f.isFile()) {
            throw new IOException("Font file " + file + " not found.");
        }
        if (file.toLowerCase().endsWith(".ttc")) {
            return fromCollection(new TrueTypeCollection(f), index);
        }
        return new TTFParser().parse(new RandomAccessReadBuffer(Files.readAllBytes(f.toPath())));
    }

    private static TrueTypeFont fromCollection(TrueTypeCollection ttc, int index) throws IOException {
        final TrueTypeFont[] found = new TrueTypeFont[1];
        final int[] i = {0};
        ttc.processAllFonts(ttf -> {
            if (i[0]++ == index) {
                found[0] = ttf;
            }
        });
        if (found[0] == null) {
            throw new IOException("Font collection has no font " + index);
        }
        return found[0];
    }
}
