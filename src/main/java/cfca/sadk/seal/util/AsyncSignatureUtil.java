/*
 * Static entry points for sealing PDFs, where each call validates its inputs, hands the work to
 * SealSignatureUtil, and turns unexpected errors into SealException. The byte-array and stream
 * methods create a signature in one step. The keyword and cross-page stream methods read the whole
 * input into memory, sign it, write the signed bytes out and close both streams. The
 * combineExternalP7Signature methods finish a deferred signature: they open the PDF, apply any
 * open password from the signer's SignInfoConfig, and let PdfSigner.signDeferred fill an existing
 * signature field with the container supplied by an AbstractExternalP7Signer. Every public method
 * logs begin and end markers, and most time the call with a MethodCostTimeUtil start/end pair
 * keyed by the name returned from recordStartTime.
 */
package cfca.sadk.seal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.signatures.PdfSigner;
import cfca.sadk.seal.base.bean.appearance.AbstractAppearance;
import cfca.sadk.seal.base.bean.appearance.BlankAppearance;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.appearance.TextAppearance;
import cfca.sadk.seal.base.bean.sign.SealResultInfo;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.external.AbstractExternalP7Signer;
import cfca.sadk.seal.base.util.MethodCostTimeUtil;
import cfca.sadk.seal.base.util.PDFUtil;
import cfca.sadk.seal.base.util.ParamsCheckUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Holds no state besides the logger, so its methods can be called from any thread without sharing
 * data between calls.
 */
public class AsyncSignatureUtil {

	/**
	 * Shared by every method; the begin and end info lines bracket each call in the log.
	 */
	private static Logger businessLog = LoggerFactory.getLogger(AsyncSignatureUtil.class);

	/**
	 * Chooses the signing routine by the runtime type of appearance: graphic, blank or text. Any
	 * other appearance type matches no branch, and the method returns null.
	 */
	public static SealResultInfo createBlankSignature(byte[] sourceData, AbstractAppearance appearance,
			SignInfoConfig signatureConfig) throws SealException {

		businessLog.info("createBlankSignature begin...");
		// The name returned here is what recordEndTime needs, and the finally block passes it back
		// on success and on failure.
		String methodName = MethodCostTimeUtil.recordStartTime("createBlankSignature");

		// Runs before the try, so a rejection here reaches the caller directly and is not written
		// to the error log by the catch blocks below.
		ParamsCheckUtil.checkSignParams(sourceData, appearance, signatureConfig);

		try {
			SealResultInfo result = null;
			if (appearance instanceof GraphicAppearance) {
				result = SealSignatureUtil.signGraphic(sourceData, (GraphicAppearance) appearance, signatureConfig);
			} else if (appearance instanceof BlankAppearance) {
				result = SealSignatureUtil.signBlank(sourceData, (BlankAppearance) appearance, signatureConfig);
			} else if (appearance instanceof TextAppearance) {
				result = SealSignatureUtil.signText(sourceData, (TextAppearance) appearance, signatureConfig);
			}
			return result;
		} catch (SealException e) {
			businessLog.error("createBlankSignature: signatureConfig info:{}\n appearance info:{}", signatureConfig,
					appearance, e);
			throw e;
		} catch (Exception e) {
			businessLog.error("createBlankSignature: signatureConfig info:{}\n appearance info:{}", signatureConfig,
					appearance, e);
			throw new SealException("createBlankSignature failed:", e);
		} finally {
			MethodCostTimeUtil.recordEndTime(methodName);
			businessLog.info("createBlankSignature end...");
		}

	}

	/**
	 * 普通关键字图片签章
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @param appearance
	 * @param signInfo
	 * @param keyword
	 * @param replaceSpace
	 * @return
	 * @throws SealException
	 */
	public static SealResultInfo signKeyword(InputStream inputStream, OutputStream outputStream,
			GraphicAppearance appearance, SignInfoConfig signInfo, String keyword, boolean replaceSpace)
			throws SealException {
		// The method owns both streams and closes them in the finally block, even when signing
		// fails.
		businessLog.info("signKeyword begin...");
		String methodName = MethodCostTimeUtil.recordStartTime("signKeyword");

		try {
			// This exception is thrown inside the try, so the generic catch below wraps it again
			// as "signKeyword failed:" with this one as its cause.
			if (null == inputStream) {
				throw new SealException("inputStream is null!");
			}
			if (null == outputStream) {
				throw new SealException("outputStream is null!");
			}

			// Reads the input stream to its end and buffers the whole PDF in memory before any
			// signing starts.
			byte[] sourceData = IOUtils.toByteArray(inputStream);
			// replaceSpace goes through unchanged. This overload differs from the five-argument
			// graphic one only by this flag.
			SealResultInfo sealResultInfo = SealSignatureUtil.signKeyword(sourceData, appearance, signInfo, keyword,
					replaceSpace);
			// The signed PDF comes back inside the result. It is copied to outputStream, and the
			// same result object is returned to the caller.
			byte[] signedData = sealResultInfo.getSignedPDFData();

			IOUtils.write(signedData, outputStream);

			businessLog.info("signKeyword end...");
			return sealResultInfo;
		} catch (IOException e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		} catch (Exception e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		} finally {
			// closeQuietly drops any error from closing, so a failed close cannot hide the real
			// outcome. Callers must not reuse either stream after this method returns.
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
			businessLog.info("signKeyword: in and out stream closed.");
			MethodCostTimeUtil.recordEndTime(methodName);
		}
	}

	/**
	 * 普通关键字图片签章
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @param appearance
	 * @param signInfo
	 * @param keyword
	 * @return
	 * @throws SealException
	 */
	public static SealResultInfo signKeyword(InputStream inputStream, OutputStream outputStream,
			GraphicAppearance appearance, SignInfoConfig signInfo, String keyword) throws SealException {
		// Works like the graphic overload with replaceSpace, but calls the SealSignatureUtil
		// variant that takes no flag. Read, sign, write, close and time happen in the same order.
		businessLog.info("signKeyword begin...");
		String methodName = MethodCostTimeUtil.recordStartTime("signKeyword");

		try {
			if (null == inputStream) {
				throw new SealException("inputStream is null!");
			}
			if (null == outputStream) {
				throw new SealException("outputStream is null!");
			}

			byte[] sourceData = IOUtils.toByteArray(inputStream);
			SealResultInfo sealResultInfo = SealSignatureUtil.signKeyword(sourceData, appearance, signInfo, keyword);
			byte[] signedData = sealResultInfo.getSignedPDFData();

			IOUtils.write(signedData, outputStream);

			businessLog.info("signKeyword end...");
			return sealResultInfo;
		} catch (IOException e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		} catch (Exception e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
			businessLog.info("signKeyword: in and out stream closed.");
			MethodCostTimeUtil.recordEndTime(methodName);
		}
	}

	/**
	 * 文字关键字文字签章
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @param appearance
	 * @param signInfo
	 * @param keyword
	 * @return
	 * @throws SealException
	 */
	public static SealResultInfo signKeyword(InputStream inputStream, OutputStream outputStream,
			TextAppearance appearance, SignInfoConfig signInfo, String keyword) throws SealException {
		// Text-appearance form of the keyword seal. The stream handling, wrapping of errors and
		// closing rules match the graphic overloads.
		businessLog.info("signKeyword begin...");
		String methodName = MethodCostTimeUtil.recordStartTime("signKeyword");

		try {
			if (null == inputStream) {
				throw new SealException("inputStream is null!");
			}
			if (null == outputStream) {
				throw new SealException("outputStream is null!");
			}

			byte[] sourceData = IOUtils.toByteArray(inputStream);
			SealResultInfo sealResultInfo = SealSignatureUtil.signKeyword(sourceData, appearance, signInfo, keyword);
			byte[] signedData = sealResultInfo.getSignedPDFData();

			IOUtils.write(signedData, outputStream);

			businessLog.info("signKeyword end...");
			return sealResultInfo;
		} catch (IOException e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		} catch (Exception e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
			businessLog.info("signKeyword: in and out stream closed.");
			MethodCostTimeUtil.recordEndTime(methodName);
		}
	}

	/**
	 * 文字关键字文字签章
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @param appearance
	 * @param signInfo
	 * @param keyword
	 * @param replaceSpace
	 * @return
	 * @throws SealException
	 */
	public static SealResultInfo signKeyword(InputStream inputStream, OutputStream outputStream,
			TextAppearance appearance, SignInfoConfig signInfo, String keyword, boolean replaceSpace)
			throws SealException {
		// Text-appearance keyword seal that passes replaceSpace through. Everything else follows
		// the other signKeyword overloads step for step.
		businessLog.info("signKeyword begin...");
		String methodName = MethodCostTimeUtil.recordStartTime("signKeyword");

		try {
			if (null == inputStream) {
				throw new SealException("inputStream is null!");
			}
			if (null == outputStream) {
				throw new SealException("outputStream is null!");
			}

			byte[] sourceData = IOUtils.toByteArray(inputStream);
			SealResultInfo sealResultInfo = SealSignatureUtil.signKeyword(sourceData, appearance, signInfo, keyword,
					replaceSpace);
			byte[] signedData = sealResultInfo.getSignedPDFData();

			IOUtils.write(signedData, outputStream);

			businessLog.info("signKeyword end...");
			return sealResultInfo;
		} catch (IOException e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		} catch (Exception e) {
			businessLog.error("signKeyword:", e);
			throw new SealException("signKeyword failed:", e);
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
			businessLog.info("signKeyword: in and out stream closed.");
			MethodCostTimeUtil.recordEndTime(methodName);
		}
	}

	/**
	 * 跨页骑缝章
	 * 
	 * @param inputStream
	 * @param outputStream
	 * @param appearance
	 * @param signInfo
	 * @return
	 * @throws SealException
	 */
	public static SealResultInfo signCrossPage(InputStream inputStream, OutputStream outputStream,
			GraphicAppearance appearance, SignInfoConfig signInfo) throws SealException {
		// Cross-page seal from a graphic appearance. Like signKeyword, it buffers the whole input,
		// writes the signed bytes out, and closes both streams in the finally block.
		businessLog.info("signCrossPage begin...");
		String methodName = MethodCostTimeUtil.recordStartTime("signCrossPage");

		try {
			if (null == inputStream) {
				throw new SealException("inputStream is null!");
			}
			if (null == outputStream) {
				throw new SealException("outputStream is null!");
			}

			byte[] sourceData = IOUtils.toByteArray(inputStream);
			SealResultInfo sealResultInfo = SealSignatureUtil.signCrossPage(sourceData, appearance, signInfo);
			byte[] signedData = sealResultInfo.getSignedPDFData();

			IOUtils.write(signedData, outputStream);

			businessLog.info("signCrossPage end...");
			return sealResultInfo;
		} catch (IOException e) {
			businessLog.error("signCrossPage:", e);
			throw new SealException("signCrossPage failed:", e);
		} catch (Exception e) {
			businessLog.error("signCrossPage:", e);
			throw new SealException("signCrossPage failed:", e);
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
			businessLog.info("signCrossPage: in and out stream closed.");
			MethodCostTimeUtil.recordEndTime(methodName);
		}
	}

	/**
	 * Stream form of createBlankSignature. Unlike the keyword and cross-page methods, it passes
	 * the streams straight to SealSignatureUtil and never closes them itself.
	 */
	public static SealResultInfo createBlankSignature(InputStream inputStream, OutputStream outputStream,
			AbstractAppearance appearance, SignInfoConfig signatureConfig) throws SealException {
		businessLog.info("createBlankSignature begin...");
		String methodName = MethodCostTimeUtil.recordStartTime("createBlankSignature");

		ParamsCheckUtil.checkSignParams(inputStream, outputStream, appearance, signatureConfig);

		try {
			SealResultInfo result = null;
			if (appearance instanceof GraphicAppearance) {
				result = SealSignatureUtil.signGraphic(inputStream, outputStream, (GraphicAppearance) appearance,
						signatureConfig);
			} else if (appearance instanceof BlankAppearance) {
				result = SealSignatureUtil.signBlank(inputStream, outputStream, (BlankAppearance) appearance,
						signatureConfig);
			} else if (appearance instanceof TextAppearance) {
				result = SealSignatureUtil.signText(inputStream, outputStream, (TextAppearance) appearance,
						signatureConfig);
			}
			return result;
		} catch (SealException e) {
			businessLog.error("createBlankSignature: signatureConfig info:{}\n appearance info:{}", signatureConfig,
					appearance, e);
			throw e;
		} catch (Exception e) {
			businessLog.error("createBlankSignature: signatureConfig info:{}\n appearance info:{}", signatureConfig,
					appearance, e);
			throw new SealException("createBlankSignature failed:", e);
		} finally {
			MethodCostTimeUtil.recordEndTime(methodName);
			businessLog.info("createBlankSignature end...");
		}
	}

	/**
	 * Signs one document with several appearances at once, and all of them must be of the same
	 * kind. Only text and graphic appearances are accepted; a blank appearance is rejected.
	 */
	public static SealResultInfo signCoordinates(InputStream input, OutputStream output,
			List<AbstractAppearance> appearanceList, SignInfoConfig signatureConfig) throws SealException {
		businessLog.info("signCoordinates begin...");
		String methodName = MethodCostTimeUtil.recordStartTime("signCoordinates");

		ParamsCheckUtil.checkSignParams(input, output, appearanceList, signatureConfig);

		// An empty list that reaches this point makes get(0) throw IndexOutOfBoundsException, and
		// that exception is not wrapped because it happens outside the try.
		int size = appearanceList.size();
		AbstractAppearance firstAppearance = appearanceList.get(0);

		// The first element fixes the required type, and every later element must match it.
		// Example: [Text, Text, Graphic] passes at i=1 and throws at i=2.
		if (firstAppearance instanceof TextAppearance) {
			for (int i = 1; i < size; i++) {
				AbstractAppearance tmpAppearance = appearanceList.get(i);
				if (!(tmpAppearance instanceof TextAppearance)) {
					throw new SealException("appearanceList must contain the same type!");
				}
			}
		} else if (firstAppearance instanceof GraphicAppearance) {
			for (int i = 1; i < size; i++) {
				AbstractAppearance tmpAppearance = appearanceList.get(i);
				if (!(tmpAppearance instanceof GraphicAppearance)) {
					throw new SealException("appearanceList must contain the same type!");
				}
			}
		} else {
			throw new SealException("appearanceList contains unsupported type!");
		}

		// By this point every element shares the first element's type, so the whole list can go to
		// a single SealSignatureUtil routine.
		try {
			SealResultInfo result = null;
			if (firstAppearance instanceof GraphicAppearance) {
				result = SealSignatureUtil.signGraphic(input, output, appearanceList, signatureConfig);
			} else if (firstAppearance instanceof TextAppearance) {
				result = SealSignatureUtil.signText(input, output, appearanceList, signatureConfig);
			} else {
				throw new SealException("unsupport appearance type!");
			}
			return result;
		} catch (SealException e) {
			businessLog.error("signCoordinates: signatureConfig info:{}\n appearance info:{}", signatureConfig,
					appearanceList, e);
			throw e;
		} catch (Exception e) {
			businessLog.error("signCoordinates: signatureConfig info:{}\n appearance info:{}", signatureConfig,
					appearanceList, e);
			throw new SealException("signCoordinates failed:", e);
		} finally {
			MethodCostTimeUtil.recordEndTime(methodName);
			businessLog.info("signCoordinates end...");
		}
	}

	// 异步签名接口
	public static SealResultInfo combineExternalP7Signature(byte[] sourceData, GraphicAppearance appearance,
			AbstractExternalP7Signer p7Signer) throws SealException {
		businessLog.info("combineExternalP7Signature begin...");

		ParamsCheckUtil.checkSignParams(sourceData, appearance);
		// Applies the length limit to the raw bytes before any parsing. The private worker checks
		// the length again once the reader is open.
		PDFUtil.checkLength(sourceData.length);
		PdfReader reader = null;

		try {
			reader = new PdfReader(sourceData);
			// The 8192-byte size is only the starting capacity, and the buffer grows as the signed
			// PDF is written into it.
			ByteArrayOutputStream os = new ByteArrayOutputStream(1024 * 8);
			SealResultInfo resultInfo = combineExternalP7Signature(reader, os, appearance, p7Signer);
			// Runs only when the worker returns normally, so a failed signing never attaches
			// partial bytes to a result.
			resultInfo.setSignedPDFData(os.toByteArray());
			return resultInfo;
		} catch (SealException e) {
			businessLog.error("combineExternalP7Signature failed", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("combineExternalP7Signature failed", e);
			throw new SealException("combineExternalP7Signature failed", e);
		} finally {
			businessLog.info("combineExternalP7Signature end...");
		}
	}

	/**
	 * 异步签名接口
	 * 
	 * @param inputStream       待签名文件输入流
	 * @param outputStream      已签名文件输出流
	 * @param appearance        印章外观
	 * @param p7Signer
	 * @return
	 * @throws SealException
	 */
	public static SealResultInfo combineExternalP7Signature(InputStream inputStream, OutputStream outputStream,
			AbstractAppearance appearance, AbstractExternalP7Signer p7Signer) throws SealException {
		businessLog.info("combineExternalP7Signature begin...");

		// The p7Signer is not checked here; the private worker rejects a null p7Signer with a
		// SealException.
		ParamsCheckUtil.checkSignParams(inputStream, outputStream, appearance);

		PdfReader reader = null;

		try {
			// Neither stream is closed by this method or by the worker shown below.
			reader = new PdfReader(inputStream);
			return combineExternalP7Signature(reader, outputStream, appearance, p7Signer);
		} catch (SealException e) {
			businessLog.error("combineExternalP7Signature failed", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("combineExternalP7Signature failed", e);
			throw new SealException("combineExternalP7Signature failed", e);
		} finally {
			businessLog.info("combineExternalP7Signature end...");
		}
	}

	/**
	 * 异步签名接口
	 * 
	 * @param inputStream       待签名文件输入流
	 * @param outputStream      已签名文件输出流
	 * @param appearanceList    印章外观列表，最后一个为待签名域
	 * @param p7Signer
	 * @return
	 * @throws SealException
	 */
	public static SealResultInfo combineExternalP7Signature(InputStream inputStream, OutputStream outputStream,
			List<AbstractAppearance> appearanceList, AbstractExternalP7Signer p7Signer) throws SealException {
		// Only the last appearance in the list names the field to be signed, and the earlier
		// elements are ignored. For a list of three, size-1 picks index 2.
		businessLog.info("combineExternalP7Signature begin...");

		int size = appearanceList.size();
		// An empty list gives get(-1), which throws IndexOutOfBoundsException before any
		// validation or logging of the failure.
		AbstractAppearance appearance = appearanceList.get(size - 1);

		ParamsCheckUtil.checkSignParams(inputStream, outputStream, appearance);

		PdfReader reader = null;

		try {
			reader = new PdfReader(inputStream);
			// Unlike the other public overloads, this one reads p7Signer before the worker's null
			// check. A null p7Signer therefore fails here, and the generic catch wraps that
			// failure.
			SignInfoConfig signatureConfig = p7Signer.getSignInfoConfig();
			if (null != signatureConfig) {
				byte[] openPassword = signatureConfig.getOpenPassword();
				if (null != openPassword) {
					reader.setOpenPassword(openPassword);
				}
			}
			return combineExternalP7Signature(reader, outputStream, appearance, p7Signer);
		} catch (SealException e) {
			businessLog.error("combineExternalP7Signature failed", e);
			throw e;
		} catch (Exception e) {
			businessLog.error("combineExternalP7Signature failed", e);
			throw new SealException("combineExternalP7Signature failed", e);
		} finally {
			businessLog.info("combineExternalP7Signature end...");
		}
	}

	/**
	 * Shared core of every deferred signature. It loads the document, checks it, and calls
	 * signDeferred for the field named by appearance, which must already exist in the PDF.
	 */
	private static SealResultInfo combineExternalP7Signature(PdfReader reader, OutputStream outputStream,
			AbstractAppearance appearance, AbstractExternalP7Signer p7Signer) throws SealException {
		// The status and reason fields are filled in on failure as well, but the exception is
		// always rethrown, so only successful results reach the callers.
		SealResultInfo resultInfo = new SealResultInfo();
		String methodName = MethodCostTimeUtil.recordStartTime("combineExternalP7Signature");

		if (null == p7Signer) {
			throw new SealException("p7Signer is null");
		}

		PdfDocument pdfDoc = null;
		try {
			SignInfoConfig signatureConfig = p7Signer.getSignInfoConfig();
			// The password has to be on the reader before the PdfDocument constructor parses the
			// file. Setting it after construction would be too late for an encrypted PDF.
			if (null != signatureConfig) {
				byte[] openPassword = signatureConfig.getOpenPassword();
				if (null != openPassword) {
					reader.setOpenPassword(openPassword);
				}
			}
			pdfDoc = new PdfDocument(reader);
			// Uses the length the reader reports after parsing, which covers the stream overloads
			// whose size was unknown until now.
			PDFUtil.checkLength(reader.getFileLength());
			// Checks the opened document against the appearance before any output is produced, so
			// a rejected request writes nothing to outputStream.
			ParamsCheckUtil.checkPrimaryParam(pdfDoc, appearance, false);
			String signFieldName = appearance.getSignFieldName();
			// iText copies the original bytes to outputStream. It then writes the container
			// returned by p7Signer into the space reserved for the named signature field.
			PdfSigner.signDeferred(pdfDoc, signFieldName, outputStream, p7Signer);
			resultInfo.setSignFieldName(signFieldName);
			resultInfo.setSignStatus(true);
		} catch (SealException e) {
			businessLog.error("combineExternalP7Signature: \n appearance info:{}", appearance, e);
			resultInfo.setSignStatus(false);
			resultInfo.setFailReason(e.getMessage());
			throw e;
		} catch (Exception e) {
			businessLog.error("combineExternalP7Signature: \n appearance info:{}", appearance, e);
			resultInfo.setSignStatus(false);
			resultInfo.setFailReason(e.getMessage());
			throw new SealException("combineExternalSignature:", e);
		} finally {
			// pdfDoc stays null if the constructor throws, for example on a wrong password, so
			// close is only called on a document that was actually opened.
			if (pdfDoc != null) {
				pdfDoc.close();
			}
			MethodCostTimeUtil.recordEndTime(methodName);
		}
		// Reached only on success, with signStatus true and the field name set. The signed bytes
		// themselves are not included here; they went to outputStream.
		return resultInfo;

	}

}
