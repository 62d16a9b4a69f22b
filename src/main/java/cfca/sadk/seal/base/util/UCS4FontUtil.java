/*
 * Loads a TrueType font once into static state and turns it into PDF fonts, either whole or cut
 * down to the glyphs a string needs. getInstance must run first. It fills the shared iText font
 * program, the sfntly fonts read from the same file, the cmap ids to keep and the table tags to
 * drop when subsetting, and only then publishes the instance. subsetFont subsets into an in-memory
 * buffer and wraps the bytes as an Identity-H PdfFont, the subsetFontFile overloads write a subset
 * to a file or stream, and createPdfFont wraps the whole font program. All instance methods read
 * these same static fields.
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
import cfca.sadk.com.itextpdf.io.source.ByteArrayOutputStream;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.font.PdfFontFactory;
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

public class UCS4FontUtil {
	
	private static Logger businessLog = LoggerFactory.getLogger(FontUtil.class);
	
	private static FontProgram fontProgram = null;
	
	private static FontFactory fontFactory = FontFactory.getInstance();
	
    private static Font[] fontArray = null;
    
    private static Set<Integer> removeTables = new HashSet<Integer>();
    
    private static List<CMapTable.CMapId> cmapIds = new ArrayList<CMapTable.CMapId>();
    
    /**
     * Set only after every static field above is filled. Because it is volatile, a thread that
     * sees it non-null also sees that state.
     */
    private static volatile UCS4FontUtil instance = null;
    
    public static UCS4FontUtil getInstance() throws SealException {	
		return getInstance("config/UCS4.ttf");
	}
    
    /**
     * Uses double-checked lazy loading, so only the first successful call loads a font. Later
     * calls return the existing instance whatever path they pass. If loading throws IOException,
     * it is logged and rethrown as SealException, instance stays null, and the next call tries
     * again.
     */
    public static UCS4FontUtil getInstance(String ttfTile) throws SealException {
    	
        if (instance == null) {
            synchronized (FontUtil.class) {
            	UCS4FontUtil temp = instance;
                if (temp == null) {
                	FileInputStream fis = null;
                    try {
                    	fontProgram = FontProgramFactory.createFont(ttfTile, true);
                    	
                    	File fontFile = new File(ttfTile);
                        
                        fis = new FileInputStream(fontFile);
                        
                        // The whole file is read into one array for sfntly, while the iText font
                        // program above opens the same path on its own.
                        byte[] fontBytes = new byte[(int) fontFile.length()];
                        
                        fis.read(fontBytes);

                        fontArray = fontFactory.loadFonts(fontBytes);
                        
                        // Subsets keep both the Windows BMP and the Windows UCS-4 cmaps, so
                        // characters beyond the Basic Multilingual Plane keep a mapping as well as
                        // BMP ones.
                        cmapIds.add(CMapTable.CMapId.WINDOWS_BMP);
                        
                        cmapIds.add(CMapTable.CMapId.WINDOWS_UCS4);
                        
                        // Every table named in this set is dropped from each subset. Because it is
                        // a set, a repeated tag has no effect. The last two tags are built from
                        // their raw bytes with Tag.intValue.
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
                        
                        removeTables.add(Tag.EBLC);
                        
                        removeTables.add(Tag.EBDT);
                        
                        removeTables.add(Tag.EBSC);
                        
                        removeTables.add(Tag.CFF);
                        
                        removeTables.add(Tag.VORG);
                        
                        removeTables.add(Tag.maxp);
                        
                        removeTables.add(Tag.fpgm);
                        
                        removeTables.add(Tag.prep);
                        
                        removeTables.add(Tag.cvt);
                        
                        removeTables.add(Tag.intValue(new byte[] {0x6D, 0x6F, 0x72, 0x74}));
                        
                        removeTables.add(Tag.intValue(new byte[] {0x6D, 0x6F, 0x72, 0x78}));
                        
                        temp = new UCS4FontUtil();
                        
                        instance = temp;
                        
                    } catch (FileNotFoundException e) {
                    	
                    	businessLog.error("FileNotFoundException",e);
                    	
                    	throw new SealException("FontUtil getInstance() FileNotFoundException", e);
                    	
                    } catch (IOException e) {
                    	
                    	businessLog.error("IOException",e);

                    	throw new SealException("FontUtil getInstance() IOException", e);
                    
                    } finally {
                    	
                    	// If closing the stream fails, the resulting SealException replaces any
                    	// exception already on its way out of the try block.
                    	if(fis != null) {
                    		
                    		try {
                    			
								fis.close();
								
							} catch (IOException e) {
								
								throw new SealException("FontUtil close() IOException", e);
							}
                    	}
                    	
                    }
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Subsets the font to the glyphs of signString and wraps the result as an Identity-H PdfFont.
     * The buffer is iText's ByteArrayOutputStream, not the java.io class. An IOException becomes a
     * SealException, and the end time is recorded in finally so the timing is closed on failure
     * too.
     */
    public PdfFont subsetFont(String signString) throws SealException {
    	
        PdfFont font = null;
        
        String methodid = MethodCostTimeUtil.recordStartTime("subsetFont");
		
		try {

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			// 子集化
			subsetFontFile(outputStream, signString);

			font = PdfFontFactory.createFont(outputStream.toByteArray(), "Identity-H", false, false);
			
		} catch (IOException e) {
			
			businessLog.error("subsetFont() IOException", e);

			throw new SealException("subsetFont() IOException", e);
			
		} finally {
			
			MethodCostTimeUtil.recordEndTime(methodid);
		}
		
		return font;
    }
    
    

    /**
     * Every failure, including one while opening the file, is wrapped in SealException. Only an
     * IOException from closing the stream escapes unwrapped.
     */
    public void subsetFontFile(File outputFile, String subsetString) throws SealException, IOException {
    	
    	FileOutputStream fos = null;
    	
    	try {
    		
        	fos = new FileOutputStream(outputFile);
        	
        	subsetFontFile(fos, subsetString);
			
		} catch (Exception e) {
			
			throw new SealException("subsetFontFile", e);
			
		} finally {
			
			if(fos != null) {
				
				fos.close();
			}
		}
	}
    
    /**
     * A null subsetString writes the full font unchanged. Otherwise the glyphs covering the string
     * are renumbered into a new font; fontArray[0], shared by every call, is only read.
     */
    public void subsetFontFile(OutputStream outputStream, String subsetString) throws IOException {
    	
        Font newFont = fontArray[0];

        if(subsetString != null) {

            // Glyph ids covering the string's characters are looked up in the full font, then
            // handed to the subsetter together with the shared cmap ids and the tables to remove.
            List<Integer> glyphs = GlyphCoverage.getGlyphCoverage(newFont, subsetString);
    
            Subsetter subsetter = new RenumberingSubsetter(fontArray[0], fontFactory);
            
            subsetter.setCMaps(cmapIds, 2);
            
            subsetter.setGlyphs(glyphs);
            
            subsetter.setRemoveTables(removeTables);

            newFont = subsetter.subset().build();
        }
        
        // The caller owns outputStream: it is written here but not closed.
        fontFactory.serializeFont(newFont, outputStream);
        
        
        newFont = null;
    }
    
    /**
     * Wraps the font program that getInstance loaded, with no subsetting. Each call builds a new
     * PdfFont, and an IOException is rethrown as SealException.
     */
    public PdfFont createPdfFont() throws SealException {
    	
        PdfFont font = null;
        
        try {

            font = PdfFontFactory.createFont(fontProgram, "Identity-H", false);

        } catch (IOException e) {

        	throw new SealException("createPdfFont failed", e);
        }
        
        return font;
    }
}
