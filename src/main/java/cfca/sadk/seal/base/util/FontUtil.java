/*
 * Loads one template TrueType font once and keeps it in static fields in two forms: an iText
 * FontProgram for whole-font PdfFonts and sfntly Font objects for subsetting. getInstance fills
 * all of this shared state, so it must succeed before subsetFont, subsetFontFile or
 * createPdfFont() can use it. subsetFont hands the text to subsetFontFile, which finds the glyphs
 * the text needs, renumbers them, drops the listed tables and serializes the result. The resulting
 * bytes become an Identity-H PdfFont. normalizeFontSize picks a size that fits text in a box,
 * shrinking it through getFontSize.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.tools.sfnttool.GlyphCoverage;
import com.google.typography.font.tools.subsetter.RenumberingSubsetter;
import com.google.typography.font.tools.subsetter.Subsetter;
import cfca.sadk.com.itextpdf.io.font.FontProgram;
import cfca.sadk.com.itextpdf.io.font.FontProgramFactory;
import cfca.sadk.com.itextpdf.io.source.ByteArrayOutputStream;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.font.PdfFontFactory;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.base.exception.SealException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 字体子集化工具
 */
public class FontUtil {
    
    private static Logger businessLog = LoggerFactory.getLogger(FontUtil.class);

    /**
     * iText program for the whole template font, set once by getInstance and read by
     * createPdfFont() and getFontProgram; null until getInstance succeeds.
     */
    private static FontProgram fontProgram = null;
    private static FontFactory fontFactory = FontFactory.getInstance();
    /**
     * sfntly fonts parsed from the same file bytes; subsetting reads only element 0, so in a font
     * collection only the first font is used.
     */
    private static Font[] fontArray = null;
    /**
     * Tags of tables left out of every subset; filled once in getInstance and shared by all later
     * subset calls.
     */
    private static Set<Integer> removeTables = new HashSet<>();
    /**
     * cmap ids handed to the subsetter; it holds only the Windows BMP cmap.
     */
    private static List<com.google.typography.font.sfntly.table.core.CMapTable.CMapId> cmapIds = new ArrayList<>();
    /**
     * volatile so the unlocked null check in getInstance sees a fully published instance.
     */
    private static volatile FontUtil instance = null;

    private static final float MIN_FONT_SIZE = 1.0f;

    /**
     * Sentinel size: a caller passing 0 asks normalizeFontSize to compute the size from the box.
     */
    private static final float NEED_CALCULATA = 0.0f;

    public static FontUtil getInstance() throws SealException {
        // Relative path, resolved against the process working directory.
        return getInstance("config/simsun_new.ttf");
    }

    /**
     * 获取单例对象
     * @param ttfTile 模板字体文件
     */
    public static FontUtil getInstance(String ttfTile) throws SealException
    {

        // Double-checked locking: only the first successful call loads a font; later calls return
        // the same instance and ignore ttfTile, even if it names another file.
        if (instance == null) {

            synchronized (FontUtil.class) {

                FontUtil temp = instance;

                if (temp == null) {

                    FileInputStream fis = null;

                    try {

                        fontProgram = FontProgramFactory
                                .createFont(ttfTile, true);

                        File fontFile = new File(ttfTile);

                        fis = new FileInputStream(fontFile);
                        // The whole file is read into one buffer sized from its length, because
                        // sfntly parses from bytes while iText loaded from the path.
                        byte[] fontBytes = new byte[(int) fontFile.length()];

                        fis.read(fontBytes);
                        fontArray = fontFactory.loadFonts(fontBytes);

                        cmapIds.add(com.google.typography.font.sfntly.table.core.CMapTable.CMapId.WINDOWS_BMP);

                        removeTables.add(Tag.BASE);
                        removeTables.add(Tag.GDEF);
                        removeTables.add(Tag.GPOS);
                        removeTables.add(Tag.GSUB);
                        removeTables.add(Tag.JSTF);
                        removeTables.add(Tag.DSIG);
                        removeTables.add(Tag.gasp);
                        removeTables.add(Tag.hdmx);
                        removeTables.add(Tag.kern);
                        removeTables.add(Tag.LTSH);
                        removeTables.add(Tag.PCLT);
                        removeTables.add(Tag.VDMX);
                        removeTables.add(Tag.vhea);
                        removeTables.add(Tag.vmtx);

                        // bitmap tables
                        removeTables.add(Tag.EBLC);
                        removeTables.add(Tag.EBDT);
                        removeTables.add(Tag.EBSC);

                        // glyph tables
                        removeTables.add(Tag.CFF);
                        removeTables.add(Tag.VORG);
                        removeTables.add(Tag.maxp);
                        removeTables.add(Tag.fpgm);
                        removeTables.add(Tag.prep);
                        removeTables.add(Tag.cvt);
                        // mort and morx have no Tag constant here, so their tags are packed from
                        // four ASCII bytes.
                        removeTables.add(Tag.intValue(new byte[]{'m', 'o', 'r', 't'}));
                        removeTables.add(Tag.intValue(new byte[]{'m', 'o', 'r', 'x'}));

                        // instance is assigned only after every static is filled, so a thread that
                        // sees it non-null also sees the loaded font; after an exception it stays
                        // null and the next call loads again.
                        temp = new FontUtil();

                        instance = temp;

                    } catch (FileNotFoundException e) {

                        businessLog.error("FileNotFoundException", e);
                        throw new SealException(
                                "FontUtil getInstance() FileNotFoundException",
                                e);
                    } catch (IOException e) {

                        businessLog.error("IOException", e);
                        throw new SealException(
                                "FontUtil getInstance() IOException", e);
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                throw new SealException(
                                        "FontUtil close() IOException", e);
                            }
                        }
                    }
                }
            }

        }

        return instance;
    }

    /**
     * 字体子集化
     *
     * @param signString   需要子集化的字符集合
     * @return PdfFont 子集化的字体
     * @throws SealException
     */
    public PdfFont subsetFont(String signString) throws SealException {

        PdfFont font = null;
        // Timing id; the finally block ends it even when subsetting fails.
        String methodid = MethodCostTimeUtil.recordStartTime("subsetFont");

        try {

            // In-memory buffer for the serialized subset, which is then wrapped as a PdfFont with
            // Identity-H encoding, where two-byte codes are glyph ids.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // A null signString writes the whole template font instead of a subset.
            subsetFontFile(outputStream, signString);

            //将新字体对象处理为PdfFont对象....
            font = PdfFontFactory.createFont(outputStream.toByteArray(),
                    "Identity-H", false, false);
            // 释放字节输出流
            outputStream = null;

        } catch (IOException e) {
            // IOException from sfntly or iText is logged and rethrown wrapped in SealException.
            businessLog.error("subsetFont() IOException", e);
            throw new SealException("subsetFont() IOException", e);
        } finally {
            MethodCostTimeUtil.recordEndTime(methodid);
        }

        return font;
    }

    /**
     * 字体子集化
     *
     * @param outputFile   子集化字体文件的输出文件
     * @param subsetString 需要子集化的字符集合
     * @throws IOException
     * @throws SealException
     */
    public void subsetFontFile(File outputFile, String subsetString)
            throws SealException, IOException {

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(outputFile);

            subsetFontFile(fos, subsetString);

        } catch (Exception e) {
            // Every Exception, IOException included, reaches callers as SealException; only a
            // failing close in finally escapes as IOException.
            throw new SealException("subsetFontFile", e);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * 字体子集化
     *
     * @param outputStream 子集化字体文件的输出文件流
     * @param subsetString 需要子集化的字符集合
     * @throws IOException
     */
    public void subsetFontFile(OutputStream outputStream, String subsetString)
            throws IOException {

        // Starts from the full template font; when subsetString is null that font is serialized
        // unchanged.
        Font newFont = fontArray[0];

        // 判断子集化内容是否为空
        if (subsetString != null) {

            // Glyph ids needed to draw the characters of subsetString, looked up in the template
            // font.
            List<Integer> glyphs = GlyphCoverage.getGlyphCoverage(newFont,
                    subsetString);

            // RenumberingSubsetter gives the kept glyphs new compact ids; one cmap from cmapIds is
            // kept and the shared removeTables set is applied.
            Subsetter subsetter = new RenumberingSubsetter(fontArray[0],
                    fontFactory);

            subsetter.setCMaps(cmapIds, 1);
            subsetter.setGlyphs(glyphs);
            subsetter.setRemoveTables(removeTables);

            // 创建新的字体
            newFont = subsetter.subset().build();
        }

        // 将新的字体以字节流形式输出
        fontFactory.serializeFont(newFont, outputStream);


        newFont = null;
    }

    /**
     * 创建整体字体对象
     *
     * @return PdfFont
     * @throws SealException
     */
    public PdfFont createPdfFont() throws SealException {

        PdfFont font = null;

        try {

            // Whole template font, not a subset, encoded Identity-H; relies on fontProgram loaded
            // by getInstance.
            font = PdfFontFactory.createFont(fontProgram, "Identity-H", false);

        } catch (IOException e) {

            throw new SealException("createPdfFont failed", e);
        }

        return font;
    }

    public PdfFont createPdfFont(String baseFontName) throws SealException {

        PdfFont font = null;

        try {

            // Loads a font by name or path through iText's factory on each call, independent of
            // the template font.
            font = PdfFontFactory.createFont(baseFontName, "Identity-H", false,
                    false);

        } catch (IOException e) {

            throw new SealException("load baseFontName failed" + baseFontName,
                    e);
        }

        return font;
    }

    /**
     * Create PDF font using font internal font program.
     *
     * @param fontProgram Internal font program.
     * @return PDF font object.
     */
    public PdfFont createPdfFont(FontProgram fontProgram) throws SealException {

        PdfFont font = null;

        try {

            // The parameter shadows the static field, so the supplied program is wrapped, not the
            // template.
            font = PdfFontFactory.createFont(fontProgram, "Identity-H", false);

        } catch (IOException e) {

            throw new SealException("createPdfFont failed", e);
        }

        return font;
    }

    /**
     * 字体大小计算
     *
     * @param fs         字体大小
     * @param localFont  基准字体
     * @param bBox       文字展示区域
     * @param value      待显示的文字
     * @return float     字体大小
     */

    public float normalizeFontSize(float fs, PdfFont localFont, Rectangle bBox,
                                   String value) throws SealException {

        // 4 units come off each dimension before fitting, e.g. a 100 x 54 box leaves 96 x 50.
        float height = bBox.getHeight() - 4;
        float width = bBox.getWidth() - 4;
                if (fs == NEED_CALCULATA) {
            // Font bounding box in glyph units per 1000 em, as [xMin, yMin, xMax, yMax].
            int[] fontBbox = localFont.getFontProgram().getFontMetrics().getBbox();
            // Width of value at size 1, so at size fs the text is fs times this wide.
            float baseWidth = localFont.getWidth(value, 1);
            // 75% of the size at which the bbox height fills the box: height 50 and bbox height
            // 1000 give 75*50/1000*1000/100 = 37.5.
            fs = 75 * height / (fontBbox[3] - fontBbox[1]) * 1000 / 100;
            // Empty text measures 0, so only the height-based size applies.
            if(baseWidth != 0){
                // Caps the size by box width over bbox span [2]-[1]; width 96 with bbox
                // [-100,-200,900,800] gives 96/1100*1000 ≈ 87.3, so 37.5 stays.
                fs = Math.min(fs, width / (fontBbox[2] - fontBbox[1]) * 1000);
                // Shrinks by 10% until the text fits: with baseWidth 4, 37.5 goes to 33.75, 30.38,
                // 27.34, 24.60, 22.14, where 22.14*4 ≈ 88.6 ≤ 96.
                fs = getFontSize(fs,baseWidth,width);
            }
        }
        //计算得到的字体大小可能包含小数位，这里向上取整防止出现剪切打印
        fs = (float) Math.ceil(fs);
        // Rounded up, e.g. 22.14 becomes 23; a non-zero size passed in is only rounded up.
        return fs;
    }

    /**
     * 递归计算验证字体大小是否满足要求
     *
     * @param fs    字体大小
     * @param words 文字在单位字号下的宽度
     * @param width 文字展示区域的宽度
     * @return 满足宽度要求的字体大小，最小为0.1
     */
    private float getFontSize(float fs, float words, float width) {

        // Each recursion multiplies by 0.9; once fs is 0.1 or below, 0.1 is returned, which bounds
        // the depth (from 100, about 66 steps) even when the text can never fit.
        if (fs > 0.1f) {
            if (fs * words > width) {
                fs = fs * 9 / 10;
                return getFontSize(fs, words, width);
            } else {
                return fs;
            }
        }
        return 0.1f;
    }

    /**
     * Static template program; null until getInstance has loaded a font.
     */
    public static FontProgram getFontProgram() {
        return fontProgram;
    }
}
