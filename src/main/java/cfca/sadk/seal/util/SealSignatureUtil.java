/*
 * Produces signed PDFs from byte arrays or streams by drawing seal appearances (text, image, SVG
 * or image plus text) into signature widgets and signing them with the external container from the
 * config. The public entry points validate their arguments, open a PdfReader and pass it to one of
 * two private paths: combineExternalSignature for lists of appearances selected by a type code, or
 * the private signBlank for a BlankAppearance. The keyword and cross-page variants first compute
 * one rectangle per location through PDFUtil. They then set page, rectangle and field name on the
 * caller's appearance and clone it once per location, so the caller's object is left changed.
 * drawTextSignature is the shared text renderer for the text and blank paths.
 */
package cfca.sadk.seal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.forms.PdfSigFieldLockDictionary;
import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfSignatureFormField;
import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.io.image.ImageDataFactory;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.PageSize;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfNumber;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.StampingProperties;
import cfca.sadk.com.itextpdf.kernel.pdf.annot.PdfAnnotation;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfImageXObject;
import cfca.sadk.com.itextpdf.layout.Canvas;
import cfca.sadk.com.itextpdf.layout.Style;
import cfca.sadk.com.itextpdf.layout.border.FixedBorder;
import cfca.sadk.com.itextpdf.layout.element.Cell;
import cfca.sadk.com.itextpdf.layout.element.Paragraph;
import cfca.sadk.com.itextpdf.layout.element.Text;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import cfca.sadk.com.itextpdf.signatures.PdfSignatureAppearance;
import cfca.sadk.com.itextpdf.signatures.PdfSigner;
import cfca.sadk.com.itextpdf.signatures.SignatureUtil;
import cfca.sadk.com.itextpdf.svg.converter.SvgConverter;
import cfca.sadk.seal.base.bean.appearance.AbstractAppearance;
import cfca.sadk.seal.base.bean.appearance.AbstractAppearance.GSBlendMode;
import cfca.sadk.seal.base.bean.appearance.BlankAppearance;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance.CrossPageStyle;
import cfca.sadk.seal.base.bean.appearance.MixAppearance;
import cfca.sadk.seal.base.bean.appearance.TextAppearance;
import cfca.sadk.seal.base.bean.sign.SealResultInfo;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.bean.svg.SVGData;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.seal.base.util.BytesUtil;
import cfca.sadk.seal.base.util.CFCANoCertP7Signer;
import cfca.sadk.seal.base.util.CFCAP7Signer;
import cfca.sadk.seal.base.util.CoordinateUtil;
import cfca.sadk.seal.base.util.FontUtil;
import cfca.sadk.seal.base.util.MethodCostTimeUtil;
import cfca.sadk.seal.base.util.PDFUtil;
import cfca.sadk.seal.base.util.ParamsCheckUtil;
import cfca.sadk.seal.base.util.SVGUtil;
import cfca.sadk.seal.base.util.UCS4FontUtil;
import cfca.sadk.x509.certificate.X509Cert;

import com.ibm.icu.impl.IllegalIcuArgumentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SealSignatureUtil {
	/**
	 * Static logger used by the entry points for their begin and end traces and for logging each
	 * failure before it is rethrown.
	 */
	private static Logger businessLog = LoggerFactory
			.getLogger(SealSignatureUtil.class);

	/**
	 * Signs the pdf data with a graphic (or mixed) signature appearance.
	 */
	public static SealResultInfo signGraphic(byte[] sourceData,
			GraphicAppearance appearance, SignInfoConfig signInfo)
			throws SealException {
		// The begin and end log lines bracket the whole call: "end" is written from finally, so it
		// appears even when signing throws.
		businessLog.info("signGraphic begin...");
		try {
			ParamsCheckUtil.checkSignParams(sourceData, appearance, signInfo);
			// The type code picks the drawing branch in combineExternalSignature. A plain
			// GraphicAppearance gives 2 (image or SVG only), and a MixAppearance gives 3 (image
			// plus text).
			int type = 2;
			if (appearance instanceof MixAppearance) {
				type = 3;
			}
			// The buffer starts at the input length plus 8192 bytes and grows by itself if the
			// signed file is larger.
			ByteArrayOutputStream os = new ByteArrayOutputStream(
					sourceData.length + 8192);
			// No open password is set on this reader; combineExternalSignature applies signInfo's
			// open password before the document is opened.
			PdfReader reader = new PdfReader(sourceData);
			SealResultInfo resultInfo = SealSignatureUtil
					.combineExternalSignature(reader, os, appearance,
							signInfo, type);
			// toByteArray returns a copy, so the result keeps its bytes when the buffer is reset
			// and dropped on the next lines.
			resultInfo.setSignedPDFData(os.toByteArray());
			os.reset();
			os = null;
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("signGraphic:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signGraphic:", e);
			throw new SealException("signGraphic failed:", e);
		} finally {
			businessLog.info("signGraphic end...");
		}
	}

	/**
	 * Signs the pdf data with a text signature appearance.
	 */
	public static SealResultInfo signText(byte[] sourceData,
			TextAppearance appearance, SignInfoConfig signInfo)
			throws SealException {
		businessLog.info("signText begin...");
		try {
			// The same checks as the graphic overload run here; after this the text path only
			// differs by the fixed type code.
			ParamsCheckUtil.checkSignParams(sourceData, appearance, signInfo);
			ByteArrayOutputStream os = new ByteArrayOutputStream(
					sourceData.length + 8192);
			PdfReader reader = new PdfReader(sourceData);
			// Type 1 makes combineExternalSignature cast the appearance to TextAppearance and
			// render it through drawTextSignature.
			SealResultInfo resultInfo = SealSignatureUtil
					.combineExternalSignature(reader, os, appearance,
							signInfo, 1);
			resultInfo.setSignedPDFData(os.toByteArray());
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("signText:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signText:", e);
			throw new SealException("signText failed:", e);
		} finally {
			businessLog.info("signText end...");
		}
	}

	/**
	 * Signs the pdf read from the input stream with a graphic (or mixed)
	 * signature appearance and writes the result to the output stream.
	 * 
	 * Note that the developer has to close the inputStream and the
	 * outputStream.
	 */
	public static SealResultInfo signGraphic(InputStream sourceStream,
			OutputStream outputStream, GraphicAppearance appearance,
			SignInfoConfig signInfo) throws SealException {
		businessLog.info("signGraphic begin...");
		try {
			// This overload validates the streams as well as the appearance and signInfo; the
			// streams themselves are neither read nor closed here apart from what PdfReader and
			// the signer do.
			ParamsCheckUtil.checkSignParams(sourceStream, outputStream,
					appearance, signInfo);
			int type = 2;
			if (appearance instanceof MixAppearance) {
				type = 3;
			}
			// The signed PDF goes straight to outputStream; unlike the byte-array overload,
			// signedPDFData is never filled in on the returned result.
			SealResultInfo resultInfo = SealSignatureUtil
					.combineExternalSignature(new PdfReader(sourceStream),
							outputStream, appearance, signInfo, type);
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("signGraphic:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signGraphic:", e);
			throw new SealException("signGraphic Stream failed:", e);
		} finally {
			businessLog.info("signGraphic end...");
		}
	}

	/**
	 * Signs the pdf read from the input stream with several graphic signature
	 * appearances and writes the result to the output stream.
	 * 
	 * Note that the developer has to close the inputStream and the
	 * outputStream.
	 */
	public static SealResultInfo signGraphic(InputStream sourceStream,
			OutputStream outputStream,
			List<AbstractAppearance> appearanceList, SignInfoConfig signInfo)
			throws SealException {
		businessLog.info("signGraphic begin...");
		try {
			ParamsCheckUtil.checkSignParams(sourceStream, outputStream,
					appearanceList, signInfo);
			// Type 2 is passed for the whole list. combineExternalSignature raises it to 3 only
			// when the first appearance is a MixAppearance and that first entry is among those
			// being signed.
			SealResultInfo resultInfo = SealSignatureUtil
					.combineExternalSignature(new PdfReader(sourceStream),
							outputStream, appearanceList, signInfo, 2);
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("signGraphic:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signGraphic:", e);
			throw new SealException("signGraphic Stream failed:", e);
		} finally {
			businessLog.info("signGraphic end...");
		}
	}

	/**
	 * Signs the pdf read from the input stream with a text signature
	 * appearance and writes the result to the output stream.
	 * 
	 * Note that the developer has to close the inputStream and the
	 * outputStream.
	 */
	public static SealResultInfo signText(InputStream sourceStream,
			OutputStream outputStream, TextAppearance appearance,
			SignInfoConfig signInfo) throws SealException {
		businessLog.info("signText begin...");
		try {
			ParamsCheckUtil.checkSignParams(sourceStream, outputStream,
					appearance, signInfo);
			// Only the result status, field name and count come back; the signed bytes are only in
			// outputStream.
			SealResultInfo resultInfo = SealSignatureUtil
					.combineExternalSignature(new PdfReader(sourceStream),
							outputStream, appearance, signInfo, 1);
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("signText:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signText:", e);
			throw new SealException("signText Stream failed:", e);
		} finally {
			businessLog.info("signText end...");
		}
	}

	/**
	 * Signs the pdf read from the input stream with several text signature
	 * appearances and writes the result to the output stream.
	 * 
	 * Note that the developer has to close the inputStream and the
	 * outputStream.
	 */
	public static SealResultInfo signText(InputStream sourceStream,
			OutputStream outputStream,
			List<AbstractAppearance> appearanceList, SignInfoConfig signInfo)
			throws SealException {
		businessLog.info("signText begin...");
		try {
			ParamsCheckUtil.checkSignParams(sourceStream, outputStream,
					appearanceList, signInfo);
			// With type 1 every entry in the list is cast to TextAppearance; an entry of another
			// kind raises ClassCastException, which surfaces wrapped in a SealException.
			SealResultInfo resultInfo = SealSignatureUtil
					.combineExternalSignature(new PdfReader(sourceStream),
							outputStream, appearanceList, signInfo, 1);
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("signText:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signText:", e);
			throw new SealException("signText Stream failed:", e);
		} finally {
			businessLog.info("signText end...");
		}
	}

	/**
	 * Adds a keyword signature appearance to the pdf file, dispatching on the
	 * appearance type (graphic or text).
	 */
	public static SealResultInfo signKeyword(byte[] sourceData,
			AbstractAppearance appearance, SignInfoConfig signInfo,
			String keyword, boolean replaceSpace) throws SealException {
		// Parameters are checked here and again by the overload that is picked. GraphicAppearance
		// is tested first, and anything that is neither graphic nor text is refused.
		ParamsCheckUtil.checkSignParams(sourceData, appearance, signInfo);
		if (appearance instanceof GraphicAppearance) {
			return signKeyword(sourceData, (GraphicAppearance) appearance, signInfo,
					keyword, replaceSpace);
		} else if (appearance instanceof TextAppearance) {
			return signKeyword(sourceData, (TextAppearance) appearance, signInfo,
					keyword, replaceSpace);
		} else {
			throw new SealException("appearance is wrong:" + appearance);
		}
	}

	/**
	 * Adds a keyword graphic signature appearance to the pdf file, with
	 * replaceSpace set to true.
	 */
	public static SealResultInfo signKeyword(byte[] sourceData,
			GraphicAppearance appearance, SignInfoConfig signInfo,
			String keyword) throws SealException {
		// Delegates with replaceSpace set to true.
		return signKeyword(sourceData,appearance,signInfo,keyword,true);
	}

	/**
	 * Adds a graphic signature appearance at every location of the keyword in
	 * the pdf file.
	 */
	public static SealResultInfo signKeyword(byte[] sourceData,
											 GraphicAppearance appearance, SignInfoConfig signInfo,
											 String keyword, boolean replaceSpace) throws SealException {
		businessLog.info("signKeyword begin...");
		SealResultInfo finalSignedData = null;
		byte[] openPassword = null;
		List<AbstractAppearance> list = new ArrayList<AbstractAppearance>();
		try {
			ParamsCheckUtil.checkSignParams(sourceData, appearance, signInfo);
			// A keyword made only of whitespace is refused as well as null or empty.
			if (keyword == null || keyword.trim().isEmpty()) {
				throw new SealException("keyword error:keyword is null");
			}
			// The open password is needed twice: once by PDFUtil to search the encrypted text and
			// once by the reader used for signing.
			if (null != signInfo && null != signInfo.getOpenPassword()) {
				openPassword = signInfo.getOpenPassword();
			}
			// These page settings pick which locationExtraction overload is used and which pages
			// are searched.
			int inputPageNum = appearance.getPageNum();
			int startPageNum = appearance.getStartPageNum();
			int endPageNum = appearance.getEndPageNum();
			int[] pageArray = appearance.getPageArray();
			boolean ignoreCharNumSpace = appearance.isIgnoreCharNumSpace();
			HashMap<Integer, List<Rectangle>> keywordMap = null;
			// Page selection runs as follows. Without a pageArray and with isPageRange, the range
			// starts at startPageNum when it is non-zero, else at pageNum, and never below 1. For
			// example, start 0 and pageNum -1 give a range from 1 to endPageNum. Without a range,
			// a positive pageNum uses the single-page overload and anything else uses the overload
			// with no page.
			if (null == pageArray) {
				boolean isPageRange = appearance.isPageRange();
				if (isPageRange) {
					if (startPageNum != 0) {
						inputPageNum = startPageNum;
					}
					if (inputPageNum <= 0) {
						inputPageNum = 1;
					}
					keywordMap = PDFUtil.locationExtraction(sourceData, openPassword, keyword,
							inputPageNum, endPageNum, null, replaceSpace,ignoreCharNumSpace);
				} else {
					if (inputPageNum > 0) {
						keywordMap = PDFUtil.locationExtraction(sourceData,
								openPassword, keyword, inputPageNum,replaceSpace,ignoreCharNumSpace);
					} else {
						keywordMap = PDFUtil.locationExtraction(sourceData,
								openPassword, keyword,replaceSpace,ignoreCharNumSpace);
					}
				}

			} else {
				// With a pageArray, the start, end and array are all handed to PDFUtil together.
				keywordMap = PDFUtil.locationExtraction(sourceData, openPassword, keyword,
						startPageNum, endPageNum, pageArray,replaceSpace,ignoreCharNumSpace);
			}
			// An empty map means the keyword matched nowhere in the selected pages, and the whole
			// call fails instead of signing nothing.
			if (keywordMap.isEmpty()) {
				throw new SealException("keyword error:" + keyword + " not found!");
			}
			// Keys are page numbers from a HashMap, so the order in which pages are visited is not
			// guaranteed to be ascending.
			Iterator<Integer> iter = keywordMap.keySet().iterator();
			String signFieldName = appearance.getSignFieldName();
			// A null base name becomes empty, so generated field names then start with an
			// underscore.
			if (signFieldName == null) {
				signFieldName = "";
			}
			int type = 2;
			if (appearance instanceof MixAppearance) {
				type = 3;
			}
			while (iter.hasNext()) {
				int pageNum = iter.next();
				List<Rectangle> singlePageRects = keywordMap.get(pageNum);
				int size = singlePageRects.size();
				// A page present in the map but holding no rectangle fails the whole call rather
				// than being skipped.
				if (size == 0) {
					throw new SealException("keyword error:" + keyword
							+ " not found in page " + pageNum);
				}
				// The shared appearance is changed for each hit and then cloned, so each list
				// entry keeps its own page, keyword rectangle and name. For example, base "seal",
				// page 2, second hit gives "seal_2_1_" followed by a random UUID, which keeps
				// names distinct even when the same file is signed again.
				for (int index = 0; index < size; index++) {
					Rectangle rect = singlePageRects.get(index);
					appearance.setPageNum(pageNum);
					appearance.setKeywordRect(rect);
					appearance.setSignFieldName(signFieldName + "_" + pageNum
							+ "_" + index + "_" + UUID.randomUUID());
					list.add((GraphicAppearance) appearance.clone());
				}
			}
			// Built only after every location is known, so a keyword failure costs no PDF writing.
			ByteArrayOutputStream os = new ByteArrayOutputStream(
					sourceData.length + 8192);
			PdfReader pdfReader = new PdfReader(sourceData);
			if (null != openPassword) {
				pdfReader.setOpenPassword(openPassword);
			}
			// reuseImage is true, so all stamps share one image XObject. The config's signing
			// order decides whether every stamp goes under one signature (order 0) or only the one
			// at that position.
			finalSignedData = SealSignatureUtil.combineExternalSignature(
					pdfReader, os, list, signInfo, type, true, false);
			finalSignedData.setSignedPDFData(os.toByteArray());
		} catch (SealException e) {
			businessLog.error("signKeyword:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		}
		businessLog.info("signKeyword end...");
		return finalSignedData;
	}

	/**
	 * Adds a keyword text signature appearance to the pdf file, with
	 * repalceSpace set to true.
	 */
	public static SealResultInfo signKeyword(byte[] sourceData,
			TextAppearance appearance, SignInfoConfig signInfo, String keyword)
			throws SealException {
		return signKeyword(sourceData,appearance,signInfo,keyword,true);
	}


	/**
	 * Adds a text signature appearance at every location of the keyword in
	 * the pdf file.
	 */
	public static SealResultInfo signKeyword(byte[] sourceData,
			TextAppearance appearance, SignInfoConfig signInfo, String keyword,
			boolean repalceSpace) throws SealException {
		businessLog.info("signKeyword begin...");
		SealResultInfo finalSignedData = null;
		byte[] openPassword = null;
		List<AbstractAppearance> list = new ArrayList<AbstractAppearance>();
		try {
			ParamsCheckUtil.checkSignParams(sourceData, appearance, signInfo);
			if (keyword == null || keyword.trim().isEmpty()) {
				throw new SealException("keyword error:keyword is null");
			}
			if (null != signInfo && null != signInfo.getOpenPassword()) {
				openPassword = signInfo.getOpenPassword();
			}
			// Page selection follows the same rules as the graphic keyword overload: a page array,
			// a range starting at a positive page, a single page, or all pages.
			int inputPageNum = appearance.getPageNum();
			int startPageNum = appearance.getStartPageNum();
			int endPageNum = appearance.getEndPageNum();
			int[] pageArray = appearance.getPageArray();
			boolean ignoreCharNumSpace = appearance.isIgnoreCharNumSpace();

			HashMap<Integer, List<Rectangle>> keywordMap = null;
			if (null == pageArray) {
				boolean isPageRange = appearance.isPageRange();
				if (isPageRange) {
					if (startPageNum != 0) {
						inputPageNum = startPageNum;
					}
					if (inputPageNum <= 0) {
						inputPageNum = 1;
					}
					keywordMap = PDFUtil.locationExtraction(sourceData, openPassword, keyword,
							inputPageNum, endPageNum, null, repalceSpace,ignoreCharNumSpace);
				} else {
					if (inputPageNum > 0) {
						keywordMap = PDFUtil.locationExtraction(sourceData,
								openPassword, keyword, inputPageNum, repalceSpace,ignoreCharNumSpace);
					} else {
						keywordMap = PDFUtil.locationExtraction(sourceData,
								openPassword, keyword, repalceSpace,ignoreCharNumSpace);
					}
				}
			} else {
				// In the page-array case this overload passes pageNum as the start page together
				// with the end page and the array.
				keywordMap = PDFUtil.locationExtraction(sourceData, openPassword, keyword,
						inputPageNum, endPageNum, pageArray, repalceSpace,ignoreCharNumSpace);
			}
			if (keywordMap.isEmpty()) {
				throw new SealException("keyword error:" + keyword + " not found!");
			}
			Iterator<Integer> iter = keywordMap.keySet().iterator();
			String signFieldName = appearance.getSignFieldName();
			if (signFieldName == null) {
				signFieldName = "";
			}

			// Counts the stamps already prepared, so that only the first one keeps the
			// appearance's original font object.
			int firstSign = 0;
			while (iter.hasNext()) {
				int pageNum = iter.next();
				List<Rectangle> singlePageRects = keywordMap.get(pageNum);
				if (singlePageRects.size() == 0) {
					throw new SealException("keyword error:" + keyword
							+ " not found in page " + pageNum);
				}
				for (int index = 0; index < singlePageRects.size(); index++) {
					Rectangle rect = singlePageRects.get(index);
					appearance.setPageNum(pageNum);
					appearance.setKeywordRect(rect);
					// From the second stamp on, a new PdfFont is built from the same font program,
					// so each clone carries its own PdfFont instance instead of sharing the first
					// one.
					if (firstSign > 0) {
						if (appearance.getFont() != null) {
							PdfFont font = FontUtil.getInstance().createPdfFont(
									appearance.getFont().getFontProgram());
							appearance.setFont(font);
						}
					}
					// The name is built from base name, page, index and a random UUID, as in the
					// graphic overload, so each stamp gets its own field.
					appearance.setSignFieldName(signFieldName + "_" + pageNum
							+ "_" + index + "_" + UUID.randomUUID());
					firstSign++;
					list.add((TextAppearance) appearance.clone());
				}
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream(
					sourceData.length + 8192);
			PdfReader reader = new PdfReader(sourceData);
			if (null != openPassword) {
				reader.setOpenPassword(openPassword);
			}
			// The five-argument form leaves reuseImage and isCross false; text stamps have no
			// shared image to reuse.
			finalSignedData = SealSignatureUtil.combineExternalSignature(reader,
					os, list, signInfo, 1);
			finalSignedData.setSignedPDFData(os.toByteArray());
		} catch (SealException e) {
			businessLog.error("signKeyword failed:" + keyword, e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signKeyword failed:" + keyword, e);
			throw new SealException("signKeyword failed:" + keyword, e);
		}
		businessLog.info("signKeyword end...");
		return finalSignedData;
	}

	/**
	 * Adds a graphic signature appearance crossing the pages between
	 * startPageNum and endPageNum of the appearance (-1 means first or last
	 * page).
	 */
	public static SealResultInfo signCrossPage(byte[] sourceData,
			GraphicAppearance appearance, SignInfoConfig signInfo)
			throws SealException {
		businessLog.info("signCrossPage begin...");
		// The returned id is needed to close the timing record in finally, whether signing
		// succeeds or fails.
		String methodid = MethodCostTimeUtil.recordStartTime("signCrossPage");
		SealResultInfo resultInfo = null;
		PdfDocument pdfDocument = null;
		try {
			ParamsCheckUtil.checkSignParams(sourceData, appearance, signInfo);
			byte[] imageBytes = appearance.getStamperSr();
			// Image bytes holding both an opening and a closing svg tag are refused right away.
			if (BytesUtil.isContainsBytes(imageBytes, "</svg>".getBytes("UTF8"))
					&& BytesUtil.isContainsBytes(imageBytes, "<svg".getBytes("UTF8"))) {
				throw new PdfException("signCrossPage is not support SVG type!");
			}
			int startPageNo = appearance.getStartPageNum();
			int endPageNo = appearance.getEndPageNum();
			// The raw bytes are cleared on the shared appearance, so the clones carry the image
			// data set in the loop below; the local imageBytes still holds them.
			appearance.setStamperSr(null);
			PdfReader pdfReader = new PdfReader(sourceData);
			byte[] openPassword = signInfo.getOpenPassword();
			if (null != openPassword) {
				pdfReader.setOpenPassword(openPassword);
			}
			// This document only reads page count and page sizes for the split; it is closed in
			// finally and signing uses a second reader.
			pdfDocument = new PdfDocument(pdfReader, false);
			// Equal start and end pages are refused unless both are -1. For example, 3 and 3 fail,
			// while -1 and -1 span the whole file.
			if (startPageNo == endPageNo && startPageNo != -1 && endPageNo != -1) {
				throw new PdfException("startPageNo must not be equal to endPageNo!");
			}
			// Page numbers must be at least 1, with -1 as the only allowed placeholder; 0 and -2
			// fail.
			if (startPageNo == 0 || -1 > startPageNo) {
				throw new PdfException("startPageNo must be positive or -1!");
			}
			if (endPageNo == 0 || -1 > endPageNo) {
				throw new PdfException("endPageNo must be positive or -1!");
			}
			// On a 10-page file, -1 and -1 become 1 and 10.
			if (-1 == startPageNo) {
				startPageNo = 1;
			}
			if (-1 == endPageNo) {
				endPageNo = pdfDocument.getNumberOfPages();
			}

			// A reversed range is accepted and swapped, so 7 and 2 become 2 and 7.
			if (startPageNo > endPageNo) {
				int temp = startPageNo;
				startPageNo = endPageNo;
				endPageNo = temp;
			}
			ParamsCheckUtil.checkPageNum(pdfDocument, startPageNo, endPageNo);

			// Without a name a random UUID is used as the base; each slice then gets the base plus
			// its index, as in base_0 and base_1.
			String signFiledName = appearance.getSignFieldName();
			if (signFiledName == null) {
				signFiledName = UUID.randomUUID().toString();
			}

			// Only the closing tag is tested here; combined with the check above, this flag can
			// only be set when the bytes hold a closing svg tag but no opening one.
			boolean isSVG = BytesUtil.isContainsBytes(imageBytes, "</svg>".getBytes("UTF8"));
			int crossStyle = appearance.getCrossPageStyle();
			List<PDFUtil.SplittedImage> splittedImages = null;
			boolean isReuseImage = false;
			// styles 5 to 8 reuse the whole image on every page
			if (crossStyle == CrossPageStyle.LEFT_STRIPE
					|| crossStyle == CrossPageStyle.RIGHT_STRIPE
					|| crossStyle == CrossPageStyle.UP_STRIPE
					|| crossStyle == CrossPageStyle.DOWN_STRIPE) {

				// Among the stripe styles, SVG is only allowed with RIGHT_STRIPE, which matches
				// the SVG branch of combineExternalSignature.
				if (isSVG && crossStyle != CrossPageStyle.RIGHT_STRIPE) {
					throw new PdfException("signCrossPage is not support SVG type!");
				}
				isReuseImage = true;
				// The stripe styles get rectangles plus offsets and keep the whole image, using
				// the first- and last-page percentages. The other styles cut the image itself into
				// per-page pieces through splitImage.
				splittedImages = PDFUtil.splitRectangle(pdfDocument, imageBytes,
						appearance.getImageFormat(), startPageNo, endPageNo,
						appearance.getCrossPageStyle(),
						appearance.getCrossPageRangeOption(), appearance.getDpi(),
						appearance.getRectangle(), appearance.getFirstPagePercent(),
						appearance.getLastPagePercent());
			} else {
				if (isSVG) {
					throw new PdfException("signCrossPage is not support SVG type!");
				}
				splittedImages = PDFUtil.splitImage(pdfDocument,
						new ByteArrayInputStream(imageBytes),
						appearance.getImageFormat(), startPageNo, endPageNo,
						appearance.getCrossPageStyle(),
						appearance.getCrossPageRangeOption(), appearance.getDpi(),
						appearance.getRectangle());
			}

			// Each entry holds a target page, a rectangle, the offsets and, for the cut styles,
			// that page's image bytes.
			int size = splittedImages.size();
			// a one-page range (-1 to -1 on a one-page file) gives styles 1 and 2 no page pair
			if (size == 0) {
				throw new SealException("signCross: startPageNo must not be equal to endPageNo!");
			}
			List<AbstractAppearance> list = new ArrayList<AbstractAppearance>();
			// The whole image is decoded once and the same ImageData is shared by every slice in
			// reuse mode.
			ImageData imageData = null;
			if (!isSVG) {
				imageData = ImageDataFactory.create(imageBytes);
			}
			for (int i = 0; i < size; i++) {
				PDFUtil.SplittedImage splittedImage = splittedImages.get(i);
				float realWidth = splittedImage.imageRect.getWidth();
				// Both sides of every slice must reach the configured minimum. With a minimum of
				// 10, a slice 8 wide fails the whole call before anything is written.
				float min = SysEnv.getMinRectWidth();
				if (realWidth < min) {
					throw new SealException(
							"signCross: rectangle width is less than " + min);
				}
				float realHeight = splittedImage.imageRect.getHeight();
				if (realHeight < min) {
					throw new SealException(
							"signCross: rectangle height is less than " + min);
				}
				appearance.setPageNum(splittedImage.pageNo);
				// Reuse mode gives every page the full image (or the SVG bytes) and relies on the
				// offsets to show the right part. Otherwise each page gets its own piece decoded
				// from the slice bytes.
				if (isReuseImage) {
					if (isSVG) {
						appearance.setStamperSr(imageBytes);
					} else {
						appearance.setImageData(imageData);
					}
				} else {
					ImageData subImageData = ImageDataFactory
							.create(splittedImage.imageBytes);
					appearance.setImageData(subImageData);
				}
				appearance.setSignFieldName(signFiledName + "_" + i);
				// The slices are in PDF (lower-left) coordinates; the sealing routine flips upper-left ones.
				if (appearance.isUpperLeftCoordinate()) {
					splittedImage.imageRect = CoordinateUtil.convert(new PageSize(pdfDocument
							.getPage(splittedImage.pageNo).getPageSizeWithRotation()), splittedImage.imageRect);
				}
				// Moving the position keeps one coordinate from the caller's rectangle. Up-down
				// styles keep x, all others keep y, so with y 300 every left-right slice sits at y
				// 300. From the second slice on, getRectangle returns the previous slice, whose x
				// or y was already replaced, so the value still comes from the caller.
				if (appearance.isMoveCrossPosition()) {
					if (appearance.getRectangle() == null) {
						throw new SealException("rectangle is null");
					}
					if (crossStyle == CrossPageStyle.UP_DOWN_HALF
							|| crossStyle == CrossPageStyle.UP_STRIPE
							|| crossStyle == CrossPageStyle.DOWN_STRIPE
							|| crossStyle == CrossPageStyle.UP_DOWN_STRIPE) {
						splittedImage.imageRect
								.setX(appearance.getRectangle().getX());
					} else {
						splittedImage.imageRect
								.setY(appearance.getRectangle().getY());
					}
				}
				// The shared appearance is overwritten per slice and then cloned, so each clone
				// has its own page, rectangle, offsets and name.
				appearance.setRectangle(splittedImage.imageRect);
				// combineExternalSignature draws the shared image at these offsets inside the
				// slice's layer in reuse mode.
				appearance.setCrossSignOffsetX(splittedImage.offsetX);
				appearance.setCrossSignOffsetY(splittedImage.offsetY);
				list.add((GraphicAppearance) appearance.clone());
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream(
					sourceData.length + 8192);
			// The earlier reader was consumed by the read-only document, so signing needs a fresh
			// reader over the original bytes.
			pdfReader = new PdfReader(sourceData);
			// Type 2 with isCross true selects the cross-page drawing path. The reuse flag tells
			// it whether to draw one shared image at offsets or each slice's own image.
			resultInfo = combineExternalSignature(pdfReader, os, list, signInfo,
					2, isReuseImage, true);
			resultInfo.setSignedPDFData(os.toByteArray());
		} catch (SealException e) {
			businessLog.error("signCrossPage:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signCrossPage:", e);
			throw new SealException("signCrossPage failed:", e);
		} finally {
			// Closing here also covers the failure paths that throw before or during the split.
			if (pdfDocument != null) {
				pdfDocument.close();
			}
			MethodCostTimeUtil.recordEndTime(methodid);
		}
		businessLog.info("signCrossPage end...");
		return resultInfo;
	}

	/**
	 * Signs the pdf data using a blank appearance, drawing either mixed
	 * content, its text or its image.
	 */
	public static SealResultInfo signBlank(byte[] sourceData,
			BlankAppearance appearance, SignInfoConfig signatureConfig)
			throws SealException {
		businessLog.info("signBlank begin...");
		try {
			// The check here covers the bytes, the appearance and the config; the field-level
			// checks happen later in the private signBlank.
			ParamsCheckUtil
					.checkSignParams(sourceData, appearance, signatureConfig);
			PdfReader pdfReader = new PdfReader(sourceData);
			// The private signBlank never sets the open password, so every caller has to set it on
			// the reader first, as both public overloads do.
			if (null != signatureConfig
					&& null != signatureConfig.getOpenPassword()) {
				pdfReader.setOpenPassword(signatureConfig.getOpenPassword());
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream(
					sourceData.length + 8192);
			// The private overload writes into os and fills in status, field name and count; the
			// bytes are copied in afterwards.
			SealResultInfo resultInfo = signBlank(pdfReader, os, appearance,
					signatureConfig);
			resultInfo.setSignedPDFData(os.toByteArray());
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("signBlank:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signBlank:", e);
			throw new SealException("signText failed:", e);
		} finally {
			businessLog.info("signBlank end...");
		}
	}

	/**
	 * Signs the pdf read from the input stream using a blank appearance and
	 * writes the result to the output stream.
	 *
	 * Note that the developer has to close the inputStream and the
	 * outputStream.
	 */
	public static SealResultInfo signBlank(InputStream sourceStream,
			OutputStream outputStream, BlankAppearance appearance,
			SignInfoConfig signatureConfig) throws SealException {
		businessLog.info("signBlank begin...");
		try {
			ParamsCheckUtil.checkSignParams(sourceStream, outputStream,
					appearance, signatureConfig);
			// The stream variant applies the same open-password step, then hands the reader and
			// the caller's output stream to the private signBlank.
			PdfReader reader = new PdfReader(sourceStream);
			if (null != signatureConfig
					&& null != signatureConfig.getOpenPassword()) {
				reader.setOpenPassword(signatureConfig.getOpenPassword());
			}
			SealResultInfo resultInfo = signBlank(reader, outputStream,
					appearance, signatureConfig);
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("signBlank:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signBlank:", e);
			throw new SealException("signBlank failed:", e);
		} finally {
			businessLog.info("signBlank end...");
		}
	}

	/**
	 * Adds an empty signature field to an unsigned pdf.
	 */
	public static SealResultInfo createBlankSignature(byte[] sourceData,
			BlankAppearance appearance) throws SealException {
		// A one-element list reuses the list path, so the resulting field-name string holds just
		// this name.
		List<BlankAppearance> list = new ArrayList<BlankAppearance>();
		list.add(appearance);
		return createBlankSignatureList(sourceData, list);
	}

	/**
	 * Adds one empty signature field per appearance to an unsigned pdf.
	 */
	public static SealResultInfo createBlankSignatureList(
			byte[] sourceData, List<BlankAppearance> appearanceList)
			throws SealException {
		businessLog.info("createBlankSignature begin...");
		SealResultInfo resultInfo = new SealResultInfo();
		PdfDocument pdfDoc = null;
		StringBuilder signFieldNames = new StringBuilder();
		try {
			// An empty or null list is refused. That exception is not a SealException, so it
			// leaves through the generic catch, wrapped as "createBlankSignature failed".
			if (null == appearanceList || appearanceList.isEmpty()) {
				throw new IllegalIcuArgumentException("appearanceList is null!");
			}
			// Only the first appearance passes this entry check; every appearance still goes
			// through checkBlankPrimaryParam inside the loop.
			ParamsCheckUtil.checkSignParams(sourceData, appearanceList.get(0));
			PdfReader pdfReader = new PdfReader(sourceData);
			ByteArrayOutputStream output = new ByteArrayOutputStream(
					sourceData.length + 8192);
			PdfWriter writer = new PdfWriter(output);
			// The document reads the source and writes the changed file into output; the fields
			// exist in output only after close.
			pdfDoc = new PdfDocument(pdfReader, writer,
					new StampingProperties(), false);
			// The true flag has the AcroForm created when the file has none, so addField below
			// always has a form to add to.
			PdfAcroForm acroForm = PdfAcroForm.getAcroForm(pdfDoc, true);
			for (int k = 0; k < appearanceList.size(); k++) {
				BlankAppearance appearance = appearanceList.get(k);
				// Null entries are skipped without an error.
				if (null != appearance) {
					// Signature names are read again on each pass, and any existing signature
					// stops the call, because empty fields are only added to unsigned files.
					SignatureUtil signatureUtil = new SignatureUtil(pdfDoc);
					List<String> sigNames = signatureUtil.getSignatureNames();
					if (null != sigNames && sigNames.size() > 0) {
						throw new SealException(
								"createBlankSignature failed: the pdf file has "
										+ (sigNames.size()) + " signature!");
					}
					Rectangle rect = appearance.getRectangle();
					int pageNum = appearance.getPageNum();
					ParamsCheckUtil.checkPageNum(pdfDoc, pageNum);
					// An upper-left rectangle is turned into PDF lower-left space against the
					// rotated page size and stored back on the caller's appearance, so the check
					// below sees the converted value.
					if (appearance.isUpperLeftCoordinate()) {
						Rectangle currentPage = pdfDoc.getPage(pageNum)
								.getPageSizeWithRotation();
						rect = CoordinateUtil.convert(new PageSize(currentPage),
								rect);
						appearance.setRectangle(rect);
					}
					ParamsCheckUtil.checkBlankPrimaryParam(pdfDoc, appearance,
							true);

					// The rectangle is mapped into the page's own coordinate space before the
					// widget is created from it.
					Rectangle rectDoc = CoordinateUtil
							.rectangleToTransformedCoordinate(
									pdfDoc.getPage(pageNum), rect);
					PdfSignatureFormField field = PdfFormField
							.createSignature(pdfDoc, rectDoc);
					field.setPage(pageNum);
					String fieldName = appearance.getSignFieldName();
					// Unlike the signing paths, there is no generated default name here: a blank
					// or whitespace-only name fails the call.
					if (fieldName == null || "".equals(fieldName.trim())) {
						throw new SealException("fieldName is null");
					}
					field.setFieldName(fieldName);
					field.getWidgets().get(0)
							.setHighlightMode(PdfAnnotation.HIGHLIGHT_OUTLINE)
							.setFlags(4);

					// Existing appearance characteristics are kept and only the border (BC) and
					// background (BG) colours are set, both built from the colour components of
					// Color.BLACK and Color.WHITE.
					PdfDictionary mkDictionary = field
							.getWidgets().get(0).getAppearanceCharacteristics();
					if (null == mkDictionary) {
						mkDictionary = new PdfDictionary();
					}
					PdfArray black = new PdfArray();
					black.add(new PdfNumber(Color.BLACK.getColorValue()[0]));
					black.add(new PdfNumber(Color.BLACK.getColorValue()[1]));
					black.add(new PdfNumber(Color.BLACK.getColorValue()[2]));

					mkDictionary.put(PdfName.BC, black);

					PdfArray white = new PdfArray();
					white.add(new PdfNumber(Color.WHITE.getColorValue()[0]));
					white.add(new PdfNumber(Color.WHITE.getColorValue()[1]));
					white.add(new PdfNumber(Color.WHITE.getColorValue()[2]));

					mkDictionary.put(PdfName.BG, white);

					field.getWidgets().get(0)
							.setAppearanceCharacteristics(mkDictionary);

					// The field is added to its page so the widget shows up there as well as in
					// the form.
					acroForm.addField(field, pdfDoc.getPage(pageNum));
					if (0 == k) {
						signFieldNames.append(fieldName);
					} else {
						signFieldNames.append("," + fieldName);
					}
				}
			}
			// The document must be closed before the output bytes are read, since closing writes
			// out the file.
			pdfDoc.close();
			resultInfo.setSignStatus(true);
			resultInfo.setSignedPDFData(output.toByteArray());
			// The names of the added fields are returned joined by commas, in list order.
			resultInfo.setSignFieldName(signFieldNames.toString());

		} catch (SealException e) {
			businessLog.error("signBlank:", e);
			throw e;
		} catch (Exception e) {
			resultInfo.setSignStatus(false);
			resultInfo.setFailReason(e.getMessage());
			businessLog.error("createBlankSignature:", e);
			throw new SealException("createBlankSignature failed:", e);
		} finally {
			if (pdfDoc != null) {
				pdfDoc.close();
			}
		}
		businessLog.info("createBlankSignature end...");
		return resultInfo;
	}

	/**
	 * Add serveral graphic keyword signature appearances to the pdf file.
	 * The size of keywordAppearance and keywordSignInfo should be same.
	 */
	public static SealResultInfo signGraphicKeywords(byte[] sourceData,
			HashMap<String, GraphicAppearance> appearanceMap,
			HashMap<String, SignInfoConfig> signInfoMap)
			throws SealException {
		SealResultInfo finalSignedData = null;
		businessLog.info("signGraphicKeywords begin...");
		try {
			if(null == sourceData) {
				throw new SealException("sourceData is null");
			}
			// Both maps are keyed by keyword; every keyword that is found needs an entry in both.
			if (appearanceMap == null || appearanceMap.keySet().size() == 0) {
				throw new SealException("keyword error:keywordAppearance is null");
			}
			if (signInfoMap == null || signInfoMap.keySet().size() == 0) {
				throw new SealException("keyword error:keywordSignInfo is null");
			}

			// Only the counts are compared; a keyword missing from signInfoMap fails later, when
			// its lookup returns null.
			if (appearanceMap.keySet().size() != signInfoMap.keySet().size()) {
				throw new SealException("keyword error:the length of appearanceMap is not equeal to the length of signInfoMap");
			}

			ArrayList<String> keywordList = new ArrayList<String>();
			keywordList.addAll(appearanceMap.keySet());

			// All keywords are located in one pass over the original data, and each rectangle
			// carries the page it was found on.
			HashMap<String, List<Rectangle>> locationMap = PDFUtil
					.mutiLocationsExtraction(sourceData, keywordList);
			if (locationMap.isEmpty()) {
				throw new SealException("keyword error:" + keywordList + " not found!");
			}
			Iterator<String> iter = locationMap.keySet().iterator();
			while (iter.hasNext()) {
				String keyword = iter.next();
				GraphicAppearance appearance = appearanceMap.get(keyword);
				if(appearance == null) {
					throw new SealException("keyword  error: GraphicAppearance of "+keyword+" not found!");
				}
				String signFieldName = appearance.getSignFieldName();
				if (signFieldName == null) {
					signFieldName = "";
				}
				SignInfoConfig signInfo = signInfoMap.get(keyword);
				if(signInfo == null) {
					throw new SealException("keyword  error: SignInfoConfig of "+keyword+" not found!");
				}
				List<Rectangle> singlePageRects = locationMap.get(keyword);
				if (singlePageRects.size() == 0) {
					throw new SealException("no keyword found:" + keyword);
				}
				for (int index = 0; index < singlePageRects.size(); index++) {
					Rectangle rect = singlePageRects.get(index);
					int pageNum = rect.getPageNum();
					// A rectangle with page -1 has no known page, and it fails the whole call
					// instead of being skipped.
					if(pageNum==-1){
						throw new SealException("keyword error:" + keyword
								+ " pageNum is -1!");
					}
					appearance.setPageNum(pageNum);
					appearance.setKeywordRect(rect);
					// The same appearance object is reused for every location, so the page,
					// rectangle and name set here replace the previous ones.
					appearance.setSignFieldName(signFieldName + "_" + pageNum
							+ "_" + index + "_" + UUID.randomUUID());
					// Each location is signed by its own signGraphic call on the previous output,
					// so every stamp gets a separate signature and the next one builds on the file
					// just signed.
					finalSignedData = signGraphic(sourceData, appearance, signInfo);
					sourceData = finalSignedData.getSignedPDFData();
				}
			}

		} catch (SealException e) {
			businessLog.error("signKeyword:", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		}
		businessLog.info("signGraphicKeywords end...");
		// Only the last result is returned; its signed data holds all stamps, but its field name
		// and count describe only the last signature.
		return  finalSignedData;
	}

	/**
	 * Add serveral text keyword signature appearances to the pdf file.
	 * The size of keywordAppearance and keywordSignInfo should be same.
	 */
	public static SealResultInfo signTextKeywords(byte[] sourceData,
			HashMap<String, TextAppearance> appearanceMap,
			HashMap<String, SignInfoConfig> signInfoMap)
			throws SealException {
		businessLog.info("signTextKeywords begin...");
		SealResultInfo finalSignedData = null;
		ArrayList<String> keywordList = new ArrayList<String>();
		try {
			if(null == sourceData) {
				throw new SealException("sourceData is null");
			}
			if (appearanceMap == null || appearanceMap.keySet().size() == 0) {
				throw new SealException("keyword error:keywordAppearance is null");
			}
			if (signInfoMap == null || signInfoMap.keySet().size() == 0) {
				throw new SealException("keyword error:keywordSignInfo is null");
			}

			if (appearanceMap.keySet().size() != signInfoMap.keySet().size()) {
				throw new SealException("keyword error:the length of appearanceMap is not equeal to the length of signInfoMap");
			}

			keywordList.addAll(appearanceMap.keySet());
			HashMap<String, List<Rectangle>> locationMap = PDFUtil
					.mutiLocationsExtraction(sourceData, keywordList);
			if (locationMap.isEmpty()) {
				throw new SealException("keyword error:" + keywordList + " not found!");
			}

			Iterator<String> iter = locationMap.keySet().iterator();
			// Each signText call takes the previous output, so the signatures are added one after
			// another.
			byte[] curSourceData = sourceData;
			int firstSign = 0;
			while (iter.hasNext()) {
				String keyword = iter.next();
				TextAppearance appearance = appearanceMap.get(keyword);
				if(appearance == null) {
					throw new SealException("keyword  error: TextAppearance of "+keyword+" not found!");
				}
				String signFieldName = appearance.getSignFieldName();
				if (signFieldName == null) {
					signFieldName = "";
				}
				SignInfoConfig signInfo = signInfoMap.get(keyword);
				if(signInfo == null) {
					throw new SealException("keyword  error: SignInfoConfig of "+keyword+" not found!");
				}

				List<Rectangle> singlePageRects = locationMap.get(keyword);
				if (singlePageRects.size() == 0) {
					throw new SealException("no keyword found:" + keyword);
				}
				for (int index = 0; index < singlePageRects.size(); index++) {
					Rectangle rect = singlePageRects.get(index);
					int pageNum = rect.getPageNum();
					if(pageNum==-1){
						throw new SealException("keyword error:" + keyword
								+ " pageNum is -1!");
					}
					appearance.setPageNum(pageNum);
					appearance.setKeywordRect(rect);
					// After the first stamp a new PdfFont is built from the same font program
					// before each further signing call.
					if (firstSign > 0) {
						if (appearance.getFont() != null) {
							PdfFont font = FontUtil.getInstance().createPdfFont(
									appearance.getFont().getFontProgram());
							appearance.setFont(font);
						}
					}
					appearance.setSignFieldName(signFieldName + "_" + pageNum
							+ "_" + index + "_" + UUID.randomUUID());
					// Each location is signed separately, as in signGraphicKeywords; the returned
					// result is that of the last signature made.
					finalSignedData = signText(curSourceData, appearance, signInfo);
					firstSign++;
					curSourceData = finalSignedData.getSignedPDFData();
					// A missing signed result ends only the inner loop; the next keyword is still
					// signed from the null data.
					if (curSourceData == null) {
						break;
					}
				}
			}
		} catch (SealException e) {
			businessLog.error("signKeyword failed:" + keywordList, e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signKeyword failed:" + keywordList, e);
			throw new SealException("signKeyword failed:" + keywordList, e);
		}
		businessLog.info("signTextKeywords end...");
		return finalSignedData;
	}

	private static SealResultInfo signBlank(PdfReader reader,
			OutputStream outputStream, BlankAppearance appearance,
			SignInfoConfig signatureConfig) throws SealException {
		businessLog.info("signBlank begin...");
		SealResultInfo resultInfo = new SealResultInfo();
		String methodPrex = "signBlank";
		String methodid = MethodCostTimeUtil.recordStartTime(methodPrex);
		try {
			PdfSigner pdfSigner = new PdfSigner(reader, outputStream, true, false);
			// A lock dictionary with Action All asks that all form fields be locked once this
			// signature is applied.
			if (signatureConfig.isSignLock()) {
				PdfSigFieldLockDictionary fieldLock = new PdfSigFieldLockDictionary();
				fieldLock.getPdfObject().put(PdfName.Action, PdfName.All);
				pdfSigner.setFieldLockDict(fieldLock);
			}

			// The encryption algorithm comes from the mechanism name. A name containing SM2
			// (checked first) gives SM2, and a name containing RSA gives RSA. For SM2, version 1
			// also attaches the config's JavaScript, and versions other than 0 and 1 leave the
			// algorithm unset.
			int signatureVersion = signatureConfig.getSignatureVersion();
			Mechanism signAlg = signatureConfig.getSignAlg();
			String javaScript = signatureConfig.getJavaScript();
			String mechanismType = signAlg.getMechanismType();
			if (mechanismType.toUpperCase().contains("SM2")) {
				if (0 == signatureVersion) {
					pdfSigner.setEncryptionAlgorithm("SM2");
				} else if (1 == signatureVersion) {
					pdfSigner.setEncryptionAlgorithm("SM2");
					pdfSigner.setJavaScript(javaScript);
				}
			} else if (mechanismType.toUpperCase().contains("RSA")) {
				pdfSigner.setEncryptionAlgorithm("RSA");
			}
			pdfSigner.setSignatureVersion(signatureVersion);

			ParamsCheckUtil.checkBlankPrimaryParam(pdfSigner.getDocument(),
					appearance, false);
			String signFieldName = appearance.getSignFieldName();
			// The appearance starts from an empty rectangle; the real drawing area is read back
			// from getPageRect below.
			PdfSignatureAppearance signAppearance = new PdfSignatureAppearance(
					pdfSigner.getDocument(), new Rectangle(0, 0),
					appearance.getPageNum());
			pdfSigner.setAppearance(signAppearance);
			signAppearance.setReason(appearance.getReason())
					.setLocation(appearance.getLocation())
					.setReuseAppearance(false);

			X509Cert signCert = signatureConfig.getSignCert();
			if (null != signCert) {
				signAppearance.setSignatureCreator("CFCASN"
						+ signCert.getStringSerialNumber());
			}

			pdfSigner.setFieldName(signFieldName);
			Rectangle rect0 = signAppearance.getPageRect();
			// The copy lets margins be applied for drawing without changing the page rectangle
			// used for the font-size check.
			Rectangle rect = new Rectangle(rect0);
			PdfFormXObject n2 = signAppearance.getLayer2();
			PdfCanvas canvasn2 = new PdfCanvas(n2, pdfSigner.getDocument());

			// blend mode 1: multiply, 0: normal
			if (appearance.getGSBlendMode() == GSBlendMode.MULTIPLY) {
				final PdfExtGState gs = new PdfExtGState();
				gs.put(PdfName.BM, PdfName.Multiply);
				gs.put(PdfName.Type, PdfName.ExtGState);
				gs.setFillOpacity(appearance.getTransparency());
				canvasn2.setExtGState(gs);
			} else if (appearance.getGSBlendMode() == GSBlendMode.UNKNOWN) {
				final PdfExtGState gs = new PdfExtGState();
				gs.setFillOpacity(appearance.getTransparency());
				canvasn2.setExtGState(gs);
			}
			// Sign type 3 delegates the layout to the signature appearance's image-and-text
			// renderer instead of drawing onto layer 2 here.
			if (appearance.getSignType() == 3) {
				signAppearance
						.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
				signAppearance.setLayer2Font(appearance.getFont());
				signAppearance.setLayer2FontColor(appearance.getFontColor());
				signAppearance.setLayer2FontSize(appearance.getFontSize());
				signAppearance.setLayer2Text(appearance.getSignText());
				// A text height below 0.0001 falls back to a share of the rectangle; with height
				// 100 and percent 0.3 the text area is 30 high.
				float textHeight = appearance.getTextRectHeight();
				if (textHeight < 0.0001f) {
					textHeight = (rect.getHeight() * appearance
							.getTextRectHeightPercent());
				}
				signAppearance.setTimeRectHeight(textHeight);
				signAppearance.setImageRectHeight(appearance.getImageRectHeight());
				signAppearance.setSignatureGraphic(appearance.getImageData());
				signAppearance.setTransparency(appearance.getTransparency());
				signAppearance.setGsBlendMode(appearance.getGSBlendMode());
				signAppearance
						.setChangeImageHeight(appearance.isChangeImageHeight());
				signAppearance.setAlignmentH(appearance.getAlignmentH());
				signAppearance.setAlignmentV(appearance.getAlignmentV());
				signAppearance.setGraphicAlignmentV(appearance.getGraphicAlignmentV());
				signAppearance.setReverseRect(appearance.isReverseRectangle());
				signAppearance.getLayer0();
				signAppearance.setN2(null);
			} else {
				// A non-empty text wins over an image; the text is drawn only after its font size
				// is checked against the full rectangle.
				if (appearance.getSignText() != null
						&& !appearance.getSignText().equals("")) {
					float fontSize = appearance.getFontSize();
					ParamsCheckUtil.checkFontSize(fontSize,
							appearance.getSignText(), rect0);
					signAppearance
							.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);

					// Without a border the text area shrinks by 2 on every side, so a 100 by 50
					// area becomes 96 by 46.
					if (appearance.getBorderWidth() == 0.0f) {
						rect.applyMargins(2, 2, 2, 2, false);
					}
					drawTextSignature(pdfSigner.getDocument(), n2, rect, appearance);
				} else {
					if (appearance.getStamperSr() != null
							&& appearance.getStamperSr().length > 0) {
						signAppearance
								.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
						ImageData imageData = ImageDataFactory.create(appearance
								.getStamperSr());
						// The image is scaled to fit while keeping its aspect ratio and then
						// centred. A 200 by 200 image in a 100 by 50 area gets scale 0.25, is
						// drawn 50 by 50, and lands at x 25, y 0.
						if (imageData != null) {
							float usableScale = Math.min(rect.getWidth()
									/ imageData.getWidth(),
									rect.getHeight() / imageData.getHeight());
							float w = imageData.getWidth() * usableScale;
							float h = imageData.getHeight() * usableScale;
							float x = (rect.getWidth() - w) / 2;
							float y = (rect.getHeight() - h) / 2;
							canvasn2.addImage(imageData, w, 0, 0, h, x, y);
						}
					} else {
						// Without text or image bytes there is nothing to draw, so the call fails
						// before any signing.
						throw new SealException(
								"signBlank failed:signAppearance must have imageBytes or signText!");
					}
				}
			}
			// The config's own P7 signer is used when present; otherwise a default signer is built
			// from the config.
			AbstractExternalP7Signer container = signatureConfig.getP7Signer();
			if (container == null) {
				container = new CFCAP7Signer(signatureConfig);
			}
			// Signing writes the final file to outputStream, reserving room for the container's
			// estimated size.
			pdfSigner.signExternalContainer(container, container.getEstimatedSize());
			resultInfo.setSignFieldName(appearance.getSignFieldName());
			resultInfo.setSignedNum(1);
			resultInfo.setSignStatus(true);
		} catch (SealException e) {
			// The failure reason is recorded on the result, but the result is not returned because
			// the exception is rethrown.
			resultInfo.setSignStatus(false);
			resultInfo.setFailReason(e.getMessage());
			throw e;
		} catch (Exception e) {
			resultInfo.setSignStatus(false);
			resultInfo.setFailReason(e.getMessage());
			businessLog.error("signatureConfig info:" + signatureConfig);
			businessLog.error("appearance info:" + appearance);
			businessLog.error("signBlank:", e);
			throw new SealException("signBlank failed:", e);
		} finally {
			MethodCostTimeUtil.recordEndTime(methodid);
		}
		businessLog.info("signBlank end...");
		return resultInfo;
	}

	private static SealResultInfo combineExternalSignature(PdfReader reader,
			OutputStream outputStream, AbstractAppearance appearance,
			SignInfoConfig signatureConfig, int type) throws SealException {
		// Wraps one appearance in a list so single signing shares the list path.
		List<AbstractAppearance> appearanceList = new ArrayList<AbstractAppearance>();
		appearanceList.add(appearance);
		return combineExternalSignature(reader, outputStream, appearanceList,
				signatureConfig, type);
	}

	private static SealResultInfo combineExternalSignature(PdfReader reader,
			OutputStream outputStream,
			List<AbstractAppearance> appearanceList,
			SignInfoConfig signatureConfig, int type) throws SealException {
		// Without the extra flags, no image is shared between stamps and the cross-page drawing is
		// off.
		return combineExternalSignature(reader, outputStream, appearanceList,
				signatureConfig, type, false, false);
	}

	/**
	 * type: 1 text, 2 graphic, 3 mixed. A signing order of 0 signs all
	 * appearances with one signature, otherwise only the appearance at that
	 * (1-based) position is signed.
	 */
	private static SealResultInfo combineExternalSignature(PdfReader reader,
			OutputStream outputStream,
			List<AbstractAppearance> appearanceList,
			SignInfoConfig signatureConfig, int type, boolean reuseImage,
			boolean isCross) throws SealException {
		// The start time is used for the logged cost of opening the document and of building the
		// appearance.
		long start = System.currentTimeMillis();
		SealResultInfo resultInfo = new SealResultInfo();
		String methodPrex = "combineExternalSignature";
		String methodid = MethodCostTimeUtil.recordStartTime(methodPrex);
		PdfSigner pdfSigner = null;
		String tempFileName = null;
		if (null != appearanceList) {
			PdfDocument pdfDocument = null;
			try {
				int size = appearanceList.size();
				// The signer is given a temporary file with a random name under the system temp
				// directory; finally deletes it on both success and failure.
				String tmpFileDir = System.getProperty("java.io.tmpdir");
				// The password must be set before the PdfSigner opens the reader.
				byte[] openPassword = signatureConfig.getOpenPassword();
				if (null != openPassword) {
					reader.setOpenPassword(openPassword);
				}
				tempFileName = tmpFileDir + File.separator
						+ UUID.randomUUID().toString() + ".pdf";
				pdfSigner = new PdfSigner(reader, outputStream, tempFileName,
						true, true);
				if (signatureConfig.isSignLock()) {
					PdfSigFieldLockDictionary fieldLock = new PdfSigFieldLockDictionary();
					fieldLock.getPdfObject().put(PdfName.Action, PdfName.All);
					pdfSigner.setFieldLockDict(fieldLock);
				}

				pdfDocument = pdfSigner.getDocument();

				long end = System.currentTimeMillis();
				businessLog.info("get pdfDocument finished,cost= " + (end - start)
						+ " ms");
				// These locals carry state between loop passes. pdfName and imageXObject share one
				// image resource when reuseImage is set, the mix pair does the same for mixed
				// stamps, and offsetX with xObject drive SVG cross-page drawing.
				PdfName pdfName = null;
				PdfImageXObject imageXObject = null;

				PdfName mixPdfName = null;
				PdfImageXObject mixImageXObject = null;

				float offsetX = 0;
				PdfFormXObject xObject = null;
				int signingOrder = signatureConfig.getSigningOrder();
				// A positive order picks one appearance by 1-based position, so an order of 4 with
				// 3 appearances is refused here.
				if (signingOrder > size) {
					throw new SealException(
							"signing order can not exceed the size of to be signed signatures!");
				}
				for (int i = 0; i < size; i++) {
					AbstractAppearance appearance = appearanceList.get(i);
					// With order 0 every appearance is built; otherwise only the one at position
					// order is built and signed, and the others are skipped.
					if (0 == signingOrder
							|| signingOrder == (i + 1)) {
						businessLog.info("signing " + (i + 1) + " signature!");
						Rectangle rect0 = appearance.getRectangle();
						if (null == rect0) {
							throw new SealException(
									"parameter rectangle must not be null!");
						}
						// Only the first appearance can upgrade the type, so a mixed stamp at a
						// later position is drawn with the type passed in.
						if (i == 0 && appearance instanceof MixAppearance) {
							type = 3;
						}

						// The algorithm is chosen from the mechanism name in the same way as in
						// signBlank, and the same choice is applied again on each pass.
						int signatureVersion = signatureConfig
								.getSignatureVersion();

						Mechanism signAlg = signatureConfig.getSignAlg();
						String javaScript = signatureConfig.getJavaScript();
						String mechanismType = signAlg.getMechanismType();
						if (mechanismType.toUpperCase().contains(
								"SM2")) {
							if (0 == signatureVersion) {
								pdfSigner
										.setEncryptionAlgorithm("SM2");
							} else if (1 == signatureVersion) {
								pdfSigner
										.setEncryptionAlgorithm("SM2");
								pdfSigner.setJavaScript(javaScript);
							}
						} else if (mechanismType.toUpperCase().contains(
								"RSA")) {
							pdfSigner
									.setEncryptionAlgorithm("RSA");
						}
						pdfSigner.setSignatureVersion(signatureVersion);
						int pageNum = appearance.getPageNum();
						// The page is checked against the document before it is fetched; its
						// rotated size then becomes the default page size and the base for
						// coordinate conversion.
						ParamsCheckUtil.checkPageNum(pdfDocument, pageNum);
						PdfPage currentPage = pdfDocument.getPage(pageNum);
						Rectangle mediaBox = currentPage.getMediaBox();
						PageSize currentPageSize = new PageSize(
								currentPage.getPageSizeWithRotation());
						pdfDocument.setDefaultPageSize(currentPageSize);
						PdfSignatureAppearance signAppearance = new PdfSignatureAppearance(
								pdfDocument, new Rectangle(0, 0), pageNum);
						// The first appearance is set on the signer at once; the others are
						// attached through addAppearanceToDocument or setAppearance further down.
						if (i == 0) {
							pdfSigner.setAppearance(signAppearance);
						}
						// Null reason and location become empty strings.
						signAppearance
								.setReason(appearance.getReason() == null ? ""
										: appearance.getReason())
								.setLocation(
										appearance.getLocation() == null ? ""
												: appearance.getLocation())
								.setPageNumber(pageNum);

						// A hidden stamp is still drawn, only with zero opacity, because the
						// transparency feeds the graphics state set below.
						if (appearance.isHidden()) {
							appearance.setTransparency(0.0f);
						}
						String fieldName = appearance.getSignFieldName();
						// A blank name is replaced by a random UUID and stored back, so the result
						// and the field agree on the name.
						if (fieldName == null || "".equals(fieldName.trim())) {
							fieldName = UUID.randomUUID().toString();
							appearance.setSignFieldName(fieldName);
						}
						pdfSigner.setFieldName(fieldName);
						// rect keeps the caller's size for image scaling, while rect0 goes through
						// the SVG, coordinate, media box and keyword adjustments below.
						Rectangle rect = new Rectangle(rect0);

						ImageData imageData = null;
						float imageScale = -1;
						boolean isSvgData = appearance.isSVGImage();
						byte[] svgData = appearance.getStamperSr();
						// With SVG resizing on, the SVG is rewritten to the rectangle and rect0
						// takes the size it reports. Otherwise rect0 takes the SVG's own size
						// times 72/96, so 200 by 100 becomes 150 by 75, unless that size is
						// missing or zero.
						if (isSvgData) {
							if (SysEnv.isChangeSVG()) {
								SVGData svgDataBean = SVGUtil.resetSVGPixel(
										svgData, rect0.getWidth(),
										rect0.getHeight());
								svgData = svgDataBean.getSvgBytes();
								rect0.setWidth(svgDataBean.getWidth());
								rect0.setHeight(svgDataBean.getHeight());
							} else {
								float[] svgRect = SVGUtil.getSVGPixel(svgData);
								if (!(svgRect == null || svgRect[0] == 0 || svgRect[1] == 0)) {
									rect0 = new Rectangle(rect0.getX(),
											rect0.getY(), svgRect[0] * 72 / 96,
											svgRect[1] * 72 / 96);
								}
							}
						}

						// The upper-left conversion uses the rotated page size, so it must happen
						// before the media box shift and the keyword placement.
						if (appearance.isUpperLeftCoordinate()) {
							rect0 = CoordinateUtil.convert(currentPageSize,
									rect0);
						}

						// A media box that does not start at the origin shifts the rectangle by
						// its origin; with origin 10,20 a rectangle at 100,100 moves to 110,120.
						if (mediaBox.getX() != 0 || mediaBox.getY() != 0) {
							rect0 = new Rectangle(rect0.getX()
									+ mediaBox.getX(), rect0.getY()
									+ mediaBox.getY(), rect0.getWidth(),
									rect0.getHeight());
						}

						// For keyword stamps, the final position is derived from the found text
						// rectangle, the offsets and the keyword style.
						if (appearance.getKeywordRect() != null) {
							Rectangle keywordRect = appearance.getKeywordRect();
							rect0 = CoordinateUtil.getKeywordRect(keywordRect,
									rect0, appearance.getOffsetX(),
									appearance.getOffsetY(), appearance.getKeywordStyle());
						}
						// The final rectangle is written back so that checkPrimaryParam validates
						// what will actually be drawn.
						appearance.setRectangle(rect0);

						AbstractExternalP7Signer signer = signatureConfig
								.getP7Signer();
						// The certificate check is skipped only when the signer is a
						// CFCANoCertP7Signer.
						boolean isCheckCert = true;
						if (signer instanceof CFCANoCertP7Signer) {
							isCheckCert = false;
						}
						ParamsCheckUtil.checkPrimaryParam(pdfDocument,
								appearance, signatureConfig, true, isCheckCert);

						X509Cert signCert = signatureConfig.getSignCert();
						if (null != signCert) {
							signAppearance.setSignatureCreator("CFCASN"
									+ signCert.getStringSerialNumber());
						}
						// When enabled, the rectangle is pushed back inside the page without
						// resizing. On a 595-wide page, x 560 with width 100 reaches 660, so x
						// becomes 495.
						if (SysEnv.isCheckOutOfPage()) {
							float pageWidth = currentPageSize.getWidth();
							float pageHeight = currentPageSize.getHeight();
							float ldx = rect0.getX();
							float ldy = rect0.getY();
							float rux = rect0.getX() + rect0.getWidth();
							float ruy = rect0.getY() + rect0.getHeight();
							if (ldx < 0) {
								rect0.setX(0);
							}
							if (rux > pageWidth) {
								rect0.setX(pageWidth - rect0.getWidth());
							}
							if (ldy < 0) {
								rect0.setY(0);
							}
							if (ruy > pageHeight) {
								rect0.setY(pageHeight - rect0.getHeight());
							}
						}
						// The adjusted rectangle sets where the widget sits on the page, while n2
						// below is the layer the content is drawn into.
						signAppearance.setPageRect(rect0);
						signAppearance.setReuseAppearance(false);

						PdfFormXObject n2 = signAppearance.getLayer2();
						PdfCanvas canvasn2 = new PdfCanvas(n2, pdfDocument);
						// blend mode 1: multiply, 0: normal
						if (appearance.getGSBlendMode() == GSBlendMode.MULTIPLY) {
							final PdfExtGState gs = new PdfExtGState();
							gs.put(PdfName.BM, PdfName.Multiply);
							gs.put(PdfName.Type, PdfName.ExtGState);
							gs.setFillOpacity(appearance.getTransparency());
							canvasn2.setExtGState(gs);
						} else if (appearance.getGSBlendMode() == GSBlendMode.UNKNOWN) {
							final PdfExtGState gs = new PdfExtGState();
							gs.setFillOpacity(appearance.getTransparency());
							canvasn2.setExtGState(gs);
						}
						// Text is laid out against rect0, the final position rectangle, by
						// drawTextSignature.
						if (type == 1) {
							signAppearance
									.setRenderingMode(PdfSignatureAppearance.RenderingMode.DESCRIPTION);

							TextAppearance tmpAppearance = (TextAppearance) appearance;
							drawTextSignature(pdfSigner.getDocument(), n2,
									rect0, tmpAppearance);
						} else if (type == 2
								|| (isCross && type == 3)) {
							GraphicAppearance tmpAppearance = (GraphicAppearance) appearance;
							imageData = tmpAppearance.getImageData();
							signAppearance
									.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);

							// A centre-coordinate appearance stretches the image to fill rect0
							// exactly; otherwise the image keeps its aspect ratio and is centred.
							if (tmpAppearance.isCenterCoordinate()) {
								imageScale = 0;
							} else {
								imageScale = -1;
							}
							if (imageData != null) {
								// In reuse mode one image XObject is created at the first image
								// stamp and used for every later one; the returned name is passed
								// back so all stamps refer to one resource.
								if (reuseImage && null == imageXObject) {
									imageXObject = new PdfImageXObject(imageData);
								}
								// A cross-page slice scales the full image to cover the slice (the
								// larger ratio) and draws it at the slice's offsets, so only that
								// page's part falls inside the layer. A 50 by 200 slice of a 200
								// by 200 image keeps scale 1, and offset -50 shows the second
								// quarter.
								if (isCross && reuseImage) {
									float usableScale = Math.max(
											rect.getWidth()
													/ imageData.getWidth(),
											rect.getHeight()
													/ imageData.getHeight());
									float w = imageData.getWidth()
											* usableScale;
									float h = imageData.getHeight()
											* usableScale;
									pdfName = canvasn2.addImage(imageXObject, w,
											0, 0, h,
											tmpAppearance.getCrossSignOffsetX(),
											tmpAppearance.getCrossSignOffsetY(),
											pdfName);
								} else {
									if (imageScale == 0) {
										canvasn2.addImage(imageData,
												rect0.getWidth(), 0, 0,
												rect0.getHeight(), 0, 0);
									} else {
										// The smaller ratio fits the image inside rect; a 300 by
										// 100 image in a 150 by 150 area gets scale 0.5, is drawn
										// 150 by 50 and sits at y 50.
										float usableScale = Math.min(rect
												.getWidth()
												/ imageData.getWidth(), rect
												.getHeight()
												/ imageData.getHeight());
										float w = imageData.getWidth()
												* usableScale;
										float h = imageData.getHeight()
												* usableScale;
										float x = (rect.getWidth() - w) / 2;
										float y = (rect.getHeight() - h) / 2;
										if (reuseImage) {
											pdfName = canvasn2.addImage(
													imageXObject, w, 0, 0, h,
													x, y, pdfName);
										} else {
											canvasn2.addImage(imageData, w, 0,
													0, h, x, y);
										}
									}
								}
							}

							else if (isSvgData) {
								// A cross-page SVG is drawn starting at offsetX, which then drops
								// by the slice width. With slices 30 wide the SVG is drawn at 0,
								// -30 and -60, so each page shows the next strip. The previous
								// xObject is passed back in.
								if (isCross) {
									int crossStyle = tmpAppearance
											.getCrossPageStyle();
									if (crossStyle != CrossPageStyle.RIGHT_STRIPE) {
										throw new SealException(
												"SVG CrossSign , only RIGHT_STRIPE is supported!");
									}
									String id = "draw svg";
									MethodCostTimeUtil.recordStartTime(id);
									float clipWidth = rect.getWidth();
									xObject = SvgConverter.drawOnCanvas(
											new ByteArrayInputStream(svgData),
											canvasn2, offsetX, 0, xObject);
									offsetX -= clipWidth;
									MethodCostTimeUtil.recordEndTime(id);
								} else {
									xObject = SvgConverter.drawOnCanvas(
											new ByteArrayInputStream(svgData),
											canvasn2, 0, 0, xObject);
								}
							}
						} else if (type == 3) {
							// Mixed stamps hand all layout values to the signature appearance's
							// own image-and-text renderer; the image name and XObject kept from
							// earlier stamps are passed in.
							MixAppearance tmpAppearance = (MixAppearance) appearance;
							signAppearance
									.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
							signAppearance.setLayer2Font(tmpAppearance.getFont());
							signAppearance.setLayer2FontColor(tmpAppearance
									.getFontColor());
							signAppearance.setLayer2FontSize(tmpAppearance
									.getFontSize());
							signAppearance.setLayer2Text(tmpAppearance
									.getSignText());
							signAppearance.setTimeRectHeight(tmpAppearance
									.getTextRectHeight());
							signAppearance.setImageRectHeight(tmpAppearance
									.getImageRectHeight());
							signAppearance
									.setSignatureGraphic(tmpAppearance
											.getImageData());
							signAppearance.setTransparency(tmpAppearance
									.getTransparency());
							signAppearance.setGsBlendMode(tmpAppearance
									.getGSBlendMode());
							signAppearance.setChangeImageHeight(tmpAppearance
									.isChangeImageHeight());
							signAppearance
									.setAlignmentH(tmpAppearance.getAlignmentH());
							signAppearance
									.setAlignmentV(tmpAppearance.getAlignmentV());
							signAppearance.setGraphicAlignmentV(tmpAppearance.getGraphicAlignmentV());
							signAppearance.setReverseRect(tmpAppearance
									.isReverseRectangle());
							signAppearance.getLayer0();
							signAppearance.setImageName(mixPdfName);
							signAppearance.setImageXObject(mixImageXObject);
							signAppearance.setN2(null);
						}

						long end1 = System.currentTimeMillis();
						businessLog.info("get construct signAppearance finished,cost= "
								+ (end1 - end) + " ms");
						// With order 0 and several appearances, each one is added to the document
						// as its own widget. Only at the last one is the signer given the final
						// appearance and asked to sign once, so one signature covers all the
						// stamps.
						if (0 == signingOrder) {
							if (size > 1) {
								pdfSigner.addAppearanceToDocument(signAppearance,
										fieldName);
								if (type == 3
										&& signAppearance.getImageName() != null) {
									// 页面有公章的坐标数据和标识
									// 后面的公章叠加印章的坐标数据也要相同
									mixPdfName = signAppearance.getImageName();
									mixImageXObject = signAppearance
											.getImageXObject();
								}
							}
							if (i == (size - 1)) {
								pdfSigner.setAppearance(signAppearance);
								AbstractExternalP7Signer container = signatureConfig
										.getP7Signer();
								if (null == container) {
									container = new CFCAP7Signer(
											signatureConfig);
								}
								if (size > 1) {
									pdfSigner.setSignatureOnce(true);
								}
								pdfSigner
										.signExternalContainer(
												container,
												container.getEstimatedSize());
							}
						} else {
							// With a positive order, only the selected appearance reaches here,
							// and it is signed on its own.
							pdfSigner.setAppearance(signAppearance);
							AbstractExternalP7Signer container = signatureConfig
									.getP7Signer();
							if (null == container) {
								container = new CFCAP7Signer(signatureConfig);
							}
							pdfSigner.signExternalContainer(container,
									container.getEstimatedSize());
						}
					}
				}
				resultInfo.setSignStatus(true);
				// The signed count is the list size under order 0; otherwise it is 1.
				if (0 == signingOrder) {
					resultInfo.setSignedNum(size);
				} else {
					resultInfo.setSignedNum(1);
				}
			} catch (SealException e) {
				resultInfo.setSignStatus(false);
				resultInfo.setFailReason(e.getMessage());
				businessLog
						.error(methodPrex + ": signatureConfig info:{}\n appearance info:{}",
								signatureConfig, appearanceList);
				throw e;
			} catch (Exception e) {
				resultInfo.setSignStatus(false);
				resultInfo.setFailReason(e.getMessage());
				businessLog
						.error(methodPrex + ": signatureConfig info:{}\n appearance info:{}",
								signatureConfig, appearanceList);
				// A non-seal exception is wrapped with its own message kept as the SealException
				// message.
				throw new SealException(e.getMessage(), e);
			} finally {
				// The temporary file is removed on every exit; a failed delete is only logged and
				// does not replace the original outcome.
				if (tempFileName != null) {
					try {
						File tmpFile = new File(tempFileName);
						if (tmpFile != null && tmpFile.exists()) {
							tmpFile.delete();
						}
					} catch (Exception e) {
						businessLog.warn(tempFileName + "cannot deleted");
					}

				}
				if (pdfDocument != null) {
					pdfDocument.close();
				}
				MethodCostTimeUtil.recordEndTime(methodid);
			}
			return resultInfo;
		} else {
			throw new SealException("appearanceList is null");
		}
	}

	private static void drawTextSignature(PdfDocument pdfDoc, PdfFormXObject n2,
			Rectangle rect, TextAppearance appearance) throws SealException {
		String signText = appearance.getSignText();
		// Text rendering needs text, so a null or empty string fails before any drawing.
		if (null == signText || signText.isEmpty()) {
			throw new SealException("signText is null");
		}
		Text text = new Text(signText);
		// Without a font, one subset to the text is made. Text containing UCS-4 glyphs always gets
		// the UCS-4 subset font, even if the appearance set its own.
		PdfFont font = appearance.getFont();
		if (null == font) {
			font = FontUtil.getInstance().subsetFont(signText);
		}
		if (PDFUtil.containsUCS4Glyph(signText)) {
			font = UCS4FontUtil.getInstance().subsetFont(signText);
		}
		TextAlignment alignmentH = appearance.getAlignmentH();
		VerticalAlignment alignmentV = appearance.getAlignmentV();

		Canvas canvas = new Canvas(n2, pdfDoc);
		Paragraph paragraph = new Paragraph(text);
		paragraph.setFont(font).setMargin(0);
		Cell cell = new Cell();
		float fontSize = appearance.getFontSize();
		// The inner rectangle starts as a copy of rect and shrinks only when a border is drawn; it
		// is what the automatic font size is fitted to.
		Rectangle innerRect = new Rectangle(rect.getX(), rect.getY(),
				rect.getWidth(), rect.getHeight());
		float border = appearance.getBorderWidth();
		// A border takes its width from each side. A 100 by 40 area with border 2 leaves 96 by 36
		// for the bordered paragraph. Without a border the text is raised by a fiftieth of the
		// height instead, so 0.8 for height 40.
		if (border > 0) {
			float height = rect.getHeight() - 2 * border;
			float width = rect.getWidth() - 2 * border;
			innerRect.setHeight(height);
			innerRect.setWidth(width);
			paragraph.setHeight(height);
			paragraph.setWidth(width);
			paragraph.setSelfBorder(true);
			paragraph.setBorder(new FixedBorder(appearance.getBorderColor(),
					border, appearance.getTransparency()));
		} else {
			text.setTextRise(rect.getHeight() / 50f);
		}
		cell.setHeight(rect.getHeight());
		cell.setWidth(rect.getWidth());

		paragraph.setVerticalAlignment(alignmentV);
		paragraph.setTextAlignment(alignmentH);

		// A font size of 0 asks for a size computed to fit the text inside innerRect.
		if (0 == fontSize) {
			fontSize = FontUtil.getInstance().normalizeFontSize(0, font,
					innerRect, signText);
		}
		// The size is checked against the full rectangle, before the italic reduction below.
		ParamsCheckUtil.checkFontSize(fontSize, signText, rect);
		if (null != appearance.getFontColor()) {
			cell.setFontColor(appearance.getFontColor());
		}
		if (appearance.isBold()) {
			cell.setBold();
		}
		// Italic text is drawn at 80 percent of the checked size, so 20 becomes 16.
		if (appearance.isItalic()) {
			fontSize = 0.8f * fontSize;
			cell.setItalic();
		}
		// With a border the text height is set to the font size and given the vertical alignment,
		// so it lines up inside the fixed-height paragraph.
		if (border > 0) {
			text.setHeight(fontSize);
			Style style = new Style().setVerticalAlignment(alignmentV);
			text.addStyle(style);
		}
		// Font, size and alignments are set on the cell that wraps the paragraph, and the cell is
		// added to the layer canvas.
		cell.setFont(font);
		cell.setFontSize(fontSize);
		cell.setVerticalAlignment(alignmentV);
		cell.setTextAlignment(alignmentH);
		cell.add(paragraph);
		canvas.add(cell);
		// Closing the layout canvas finishes writing the cell into the layer 2 object.
		canvas.close();
	}

}
