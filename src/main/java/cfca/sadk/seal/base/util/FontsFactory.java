/*
 * Keeps a registry of fonts loaded from a directory and hands out whole or subset PdfFonts for
 * them. loadFonts scans a directory for .ttf and .otf files, builds one FontInfo per file and
 * registers it under the font's internal name and the lowercase form of that name. getFont and
 * createFont build a fresh whole-font PdfFont from the registered FontInfo on each call, while
 * getSubSetFont asks it for a subset holding only the given text. FontInfo repeats FontUtil's
 * loading, table stripping and sizing logic with per-instance fields, so several fonts can be
 * subset independently. A single instance is created eagerly at class load.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.typography.font.sfntly.Font;
import com.google.typography.font.sfntly.FontFactory;
import com.google.typography.font.sfntly.Tag;
import com.google.typography.font.sfntly.table.core.CMapTable;
import com.google.typography.font.tools.sfnttool.GlyphCoverage;
import com.google.typography.font.tools.subsetter.RenumberingSubsetter;
import com.google.typography.font.tools.subsetter.Subsetter;
import cfca.sadk.com.itextpdf.io.font.FontProgram;
import cfca.sadk.com.itextpdf.io.font.FontProgramFactory;
import cfca.sadk.com.itextpdf.io.font.otf.Glyph;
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 字体子集化工厂
 */
public class FontsFactory {
	
	private static Logger businessLog = LoggerFactory.getLogger(FontsFactory.class);
	/**
	 * 工厂内存储的字体列表
	 */
	private Map<String, PdfFont> fontsMap = new ConcurrentHashMap<String, PdfFont>();
	
	/**
	 * 工厂内存储的字体信息列表
	 */
	private Map<String, FontInfo> fontInfoMap = new ConcurrentHashMap<String, FontInfo>();

	/**
	 * 创建字体对象
	 * @param fontName
	 * @return
	 * @exception SealException
	 */
	public PdfFont createFont(String fontName) throws SealException {

		PdfFont newFont = null;
		
		// Lookup is exact: keys are the font's own name and its lowercase form, so other casings
		// miss and return null; a build failure propagates as SealException.
		FontInfo fontInfo = fontInfoMap.get(fontName);
		if (fontInfo != null) {
			newFont = fontInfo.createPdfFont();
		}
		return newFont;
	}

	/**
	 * 单例
	 */
	private static FontsFactory instance = new FontsFactory();

	/**
	 * Private; the single instance is created when the class loads.
	 */
	private FontsFactory() {
		
	}

	/**
	 * 获取单例对象
	 */
	public static FontsFactory getInstance() throws SealException {
		// Fonts are registered only by loadFonts; before it runs, every lookup returns null.
		return instance;
	}

	/**
	 * 获取字体
	 */
	public PdfFont getFont(String fontName) {

		PdfFont newFont = null;
		try {
			// Same lookup as createFont, but a build failure is logged and null is returned
			// instead of thrown.
			FontInfo fontInfo = fontInfoMap.get(fontName);
			if (fontInfo != null) {
				newFont = fontInfo.createPdfFont();
			}
			
		} catch (SealException e) {
			businessLog.error("createFont of " + fontName + " failed" ,e);
		}
		
		
		return newFont;
	}
	
	/**
	 * 加载自定义字体
	 * @param fontPath 字体存放目录(根据目录进行加载)
	 * @throws SealException
	 */
	public void loadFonts(String fontPath) throws SealException {
		// Set once any .ttf or .otf file is registered; decides whether the scan ends in an error.
		boolean hasCorrectFont = false;
		if(null != fontPath) {
			File dir = new File(fontPath);
			if(null != dir && dir.isDirectory()) {
				// Only direct entries are scanned, not subdirectories; the extension check ignores
				// case because the name is lowercased.
				File[] fontFiles = dir.listFiles();
				for(int i = 0; i < fontFiles.length; i++) {
					String fontFile = fontFiles[i].getAbsolutePath();
					String fontFileName = fontFiles[i].getName().toLowerCase();
					
					if(fontFileName.endsWith(".ttf") || fontFileName.endsWith(".otf")) {
						// A file that fails to load throws out of the loop; fonts registered
						// before it stay in the maps.
						FontInfo fontInfo = new FontInfo(fontFile);
						PdfFont pdfFont = fontInfo.createPdfFont();
						// Keyed by the name inside the font, not the file name; a later file with
						// the same font name overwrites the earlier entry, and listFiles order is
						// unspecified.
						fontsMap.put(fontInfo.getFontName(), pdfFont);
						fontInfoMap.put(fontInfo.getFontName(), fontInfo);
						// 添加小写后的字体
						fontsMap.put(fontInfo.getFontName().toLowerCase(), pdfFont);
						// Also registered in lowercase, so a name can be looked up exactly or
						// fully lowercased.
						fontInfoMap.put(fontInfo.getFontName().toLowerCase(), fontInfo);
						hasCorrectFont = true;
					}
				}
				// The maps are never cleared, so this lists fonts from earlier loadFonts calls
				// too.
				businessLog.info("loat fonts: " + fontsMap.keySet());
				if(!hasCorrectFont) {
					throw new SealException("no font loaded,file type need ttf or otf format!");
				}
			} else {
				throw new SealException("fontPath is wrong!");
			}
		} else {
			throw new SealException("fontPath is null!");
		}
	}
	
	/**
	 * 获取字体子集
	 */
	public PdfFont getSubSetFont(String fontName, String content, boolean isThrowException) throws SealException {

		// An unknown name returns null or throws, depending on isThrowException; a known name with
		// null or empty content always throws from FontInfo.subsetFont.
		FontInfo fontInfo = fontInfoMap.get(fontName);
		PdfFont pdfFont = null;
		if(null != fontInfo) {
			
			pdfFont = fontInfo.subsetFont(content);
			
		} else if (isThrowException){
			throw new SealException("fontName =" + fontName + ", fontInfo is not found");
		}
		return pdfFont;
	}

	/**
	 * 获取字体子集
	 */
	public PdfFont getSubSetFont(String fontName, String content)  throws SealException {
		// Defaults to throwing on an unknown font name.
		return getSubSetFont(fontName, content, true);
	}
	
	public Set<String> getFontNames(){
		// Live key view of the concurrent map, so later loads show up in it; each font appears
		// twice unless its name is already lowercase.
		return fontInfoMap.keySet();
	}
	
	/**
	 * Inner class: each instance holds one font file's iText program, its sfntly fonts and its own
	 * table and cmap settings, so fonts from different files are subset independently.
	 */
	public class FontInfo {
		
		private FontProgram fontProgram = null;
		private FontFactory fontFactory = FontFactory.getInstance();
		/**
		 * Parsed from the file bytes; only element 0 is subset.
		 */
		private Font[] fontArray = null;
		private Set<Integer> removeTables = new HashSet<Integer>();
		private List<com.google.typography.font.sfntly.table.core.CMapTable.CMapId> 
							cmapIds = new ArrayList<com.google.typography.font.sfntly.table.core.CMapTable.CMapId>();
		
		/**
		 * Sentinel: fs 0 makes normalizeFontSize compute a size.
		 */
		private static final float NEED_CALCULATA = 0.0f;
		
		/**
		 * 私有化构造函数
		 * 
		 * @param ttfTile 模板字体文件
		 * @throws SealException 
		 */
		private FontInfo (String ttfTile) throws SealException{
			
			FileInputStream fis = null;
			
			try {

				// Program loaded without caching; it backs whole-font PdfFonts and supplies the
				// font name used as the map key.
				fontProgram = FontProgramFactory.createFont(ttfTile, false);
				
				File fontFile = new File(ttfTile);
				
				fis = new FileInputStream(fontFile);
				// Whole file read into one buffer for sfntly, which parses bytes rather than a
				// path.
				byte[] fontBytes = new byte[(int) fontFile.length()];
				fis.read(fontBytes);
				fontArray = fontFactory.loadFonts(fontBytes);
				
				// Only the Windows BMP cmap is kept in subsets.
				cmapIds.add(CMapTable.CMapId.WINDOWS_BMP);

				// Same removal list as FontUtil, but filled per instance, so each FontInfo keeps
				// its own set.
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

				//bitmap tables
				removeTables.add(Tag.EBLC);
				removeTables.add(Tag.EBDT);
				removeTables.add(Tag.EBSC);
				
				//glyph tables
				removeTables.add(Tag.CFF);
				removeTables.add(Tag.VORG);
				removeTables.add(Tag.maxp);
				removeTables.add(Tag.fpgm);  
				removeTables.add(Tag.prep);
				removeTables.add(Tag.cvt);  
				// Tags packed from four ASCII bytes for tables without a Tag constant.
				removeTables.add(Tag.intValue(new byte[]{'m','o','r','t'}));   
				removeTables.add(Tag.intValue(new byte[]{'m','o','r','x'}));

			} catch (FileNotFoundException e) {

				// Load failures are logged and rethrown as SealException, which aborts loadFonts.
				businessLog.error("FileNotFoundException",e);
				throw new SealException(
						"FontUtil getInstance() FileNotFoundException", e);
			} catch (IOException e) {

				businessLog.error("IOException",e);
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

		/**
		 * 字体子集化
		 * 
		 * @param signString 需要子集化的字符集合
		 * @return PdfFont 子集化的字体
		 * @throws SealException
		 */
		public PdfFont subsetFont(String signString) throws SealException {

			PdfFont font = null;
			String methodid = MethodCostTimeUtil.recordStartTime("subsetFont");

			// Null or empty text is rejected; the glyph check below reads the first code point.
			if(signString == null || signString.isEmpty()) {
				throw new SealException("param is null!");
			}else {
				try {
					// 8192-byte initial capacity; the buffer grows as the subset is serialized.
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
					
					subsetFontFile(outputStream, signString);
					
					//将新字体对象处理为PdfFont对象....
					font = PdfFontFactory.createFont(outputStream.toByteArray(),
							"Identity-H", false, false);

					// Only the first code point is checked: if the subset has no glyph for it, a
					// whole, unsubset font is returned instead, e.g. when the font does not cover
					// that character.
					Glyph glyph = font.getFontProgram().getGlyph(signString.codePointAt(0));
					//判断生成的子集字体是否有字形，没有的话则返回整体字体
					if(null == glyph) font = createPdfFont();
	
				} catch (IOException e) {
					businessLog.error("subsetFont() IOException" ,e);
					throw new SealException("subsetFont() IOException", e);
				} finally {
					MethodCostTimeUtil.recordEndTime(methodid);
				}
			}
			return font;
		}

		/**
		 * 字体子集化
		 * 
		 * @param outputFile 子集化字体文件的输出文件
		 * @param subsetString 需要子集化的字符集合
		 * @throws IOException
		 * @throws SealException 
		 */
		public void subsetFontFile(File outputFile, String subsetString) throws SealException, IOException {
			
			FileOutputStream fos = null;
			
			try {
				fos = new FileOutputStream(outputFile);
				
				subsetFontFile(fos, subsetString);

			} catch (Exception e) {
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
			
			// Null subsetString serializes the whole font unchanged; subsetFont never passes null
			// here.
			Font newFont = fontArray[0];
			
			//判断子集化内容是否为空
			if (subsetString != null) {
				
				// Glyph ids for the characters, looked up in the loaded font.
				List<Integer> glyphs = GlyphCoverage.getGlyphCoverage(
						newFont, subsetString);
				
				Subsetter subsetter = new RenumberingSubsetter(fontArray[0],
						fontFactory);

				// Keeps one cmap from cmapIds; kept glyphs are renumbered to compact ids and the
				// listed tables are dropped.
				subsetter.setCMaps(cmapIds, 1);
				subsetter.setGlyphs(glyphs);
				subsetter.setRemoveTables(removeTables);
				
				//创建新的字体
				newFont = subsetter.subset().build();
			} 
			
			//将新的字体以字节流形式输出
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

				// Builds a new whole-font Identity-H PdfFont from this instance's program on each
				// call; used by the factory lookups and by the subset fallback.
				font = PdfFontFactory.createFont(fontProgram, "Identity-H", false);

			} catch (IOException e) {

				throw new SealException("createPdfFont failed", e);
			}

			return font;
		}

		public PdfFont createPdfFont(String baseFontName) throws SealException {

			PdfFont font = null;

			try {

				// Loads another font by name or path through iText, unrelated to this instance's
				// file.
				font = PdfFontFactory.createFont(baseFontName, "Identity-H",
						false);

			} catch (IOException e) {

				throw new SealException("load baseFontName failed"
						+ baseFontName, e);
			}

			return font;
		}

		/**
		 * Create PDF font using font internal font program.
		 * 
		 * @param fontProgram
		 *            Internal font program.
		 * @return PDF font object.
		 */
		public PdfFont createPdfFont(FontProgram fontProgram) throws SealException {

			PdfFont font = null;

			try {

				// The parameter shadows the field, so the supplied program is wrapped.
				font = PdfFontFactory.createFont(fontProgram, "Identity-H",
						false);

			} catch (IOException e) {

				throw new SealException("createPdfFont failed", e);
			}

			return font;
		}
		
		/**
		 * 字体大小计算
		 * 
		 * @param fs
		 *            字体大小
		 * @param localFont
		 *            基准字体
		 * @param bBox
		 *            文字展示区域
		 * @param value
		 *            待显示的文字
		 * @return float 字体大小
		 */

		public float normalizeFontSize(float fs, PdfFont localFont, Rectangle bBox,
				String value) throws SealException {

			// Same fitting as FontUtil: 4 units come off each dimension, e.g. 100 x 54 leaves 96 x
			// 50.
			float height = bBox.getHeight() - 4;
			float width = bBox.getWidth() - 4;
					if (fs == NEED_CALCULATA) {
				int[] fontBbox = localFont.getFontProgram().getFontMetrics().getBbox();
				float baseWidth = localFont.getWidth(value, 1);
				// 75% of the size at which the bbox height fills the box; height 50 with bbox
				// height 1000 gives 37.5.
				fs = 75 * height / (fontBbox[3] - fontBbox[1]) * 1000 / 100;
				// Zero-width text keeps the height-based size.
				if(baseWidth != 0){
					fs = Math.min(fs, width / (fontBbox[2] - fontBbox[1]) * 1000);
					// Shrinks by 10% per step until fs * baseWidth ≤ width; baseWidth 4 and width
					// 96 take 37.5 down to 22.14, rounded up to 23 below.
					fs = getFontSize(fs,baseWidth,width);
				}
			} 
			//计算得到的字体大小可能包含小数位，这里向上取整防止出现剪切打印
			fs = (float) Math.ceil(fs);
			return fs;
		}

		/**
		 * 递归计算验证字体大小是否满足要求
		 *
		 * @param fs
		 *            字体大小
		 * @param words
		 *            文字在单位字号下的宽度
		 * @param width
		 *            文字展示区域的宽度
		 * @return 满足宽度要求的字体大小，最小为0.1
		 */
		private float getFontSize(float fs, float words, float width) {

			// Returns 0.1 once fs is at or below 0.1, which also ends the recursion when the text
			// can never fit, e.g. width ≤ 0.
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

		public FontProgram getFontProgram() {
			return fontProgram;
		}
		
		public String getFontName() {
			// Name from the font's own naming data via iText, used as the registry key; null only
			// when no program is set.
			if (null != fontProgram) {
				return fontProgram.getFontNames().getFontName();
			}
			return null;
		}
	}

}
