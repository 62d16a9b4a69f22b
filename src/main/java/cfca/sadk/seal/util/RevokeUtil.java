/*
 * Removes signatures from PDF documents and writes the result to a caller-supplied stream or file.
 * The byte array and input stream overloads of revokeLastSignature open a PdfReader and hand it to
 * the reader overload. That overload either deletes the only signature field through the form API
 * or copies the raw bytes up to the end of the second-to-last %%EOF, dropping the last incremental
 * update. revokeAllSignature removes every signed and blank signature field, and its file overload
 * opens the destination and delegates to the stream version. revokeBlankSignature deletes only
 * requested blank fields; results come back in RevokeResultInfo, and null arguments raise
 * SealException.
 */
package cfca.sadk.seal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.io.source.RandomAccessFileOrArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.StampingProperties;
import cfca.sadk.com.itextpdf.signatures.SignatureUtil;
import cfca.sadk.seal.base.bean.sign.RevokeResultInfo;
import cfca.sadk.seal.base.exception.SealException;
import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class RevokeUtil {
	private static Logger businessLog = LoggerFactory.getLogger(RevokeUtil.class);
	/**
	 * Byte values of the %%EOF marker that closes each PDF revision, compared one by one against
	 * the bytes read in the scan.
	 */
	private static final int[] MARK_OF_EOF = new int[]{'%', '%', 'E', 'O', 'F'};
	/**
	 * Carriage return; after a marker it is treated as the first byte of a CR LF pair.
	 */
	private static final int ENTER = 13;
	
	private static final long END_OF_FILE_FLAG_LENGTH = MARK_OF_EOF.length + 1;
	private static final long FILE_START_POSITION = 0;
	/**
	 * Distance the scan seeks back after six reads, so that each window starts one byte after the
	 * previous one.
	 */
	private static final long BACK_LENGTH = 5;
	
	/**
	 * 撤销PDF最后一个签章
	 *
	 * @param is 待撤销的PDF文档inputStream
	 * @param os 撤销后的PDF文档 outputStream
	 * @return 撤单结果信息
	 * @throws SealException
	 * @throws IOException
	 */
	public static RevokeResultInfo revokeLastSignature(InputStream is, OutputStream os) 
			throws SealException, IOException{
		PdfReader reader = null;
		if(is == null){
			throw new SealException("inputStream is null");
		}
		if(os == null){
			throw new SealException("outputStream is null");
		}
		
		// Building the reader can throw IOException, which propagates to the caller rather than
		// being recorded in the result.
		reader = new PdfReader(is);
		return revokeLastSignature(reader, os);
	}
	
	
	public static RevokeResultInfo revokeLastSignature(byte[] pdfData, OutputStream os) 
			throws SealException, IOException{

		PdfReader reader = null;
		if(pdfData == null){
			throw new SealException("pdfData is null");
		}
		if(os == null){
			throw new SealException("outputStream is null");
		}
		
		reader = new PdfReader(pdfData);
		return revokeLastSignature(reader, os);
	}
	
	
	public static RevokeResultInfo revokeLastSignature(PdfReader reader, OutputStream os) 
			throws SealException, IOException{
	   businessLog.info("revokeLastSignature begin...");
	   RevokeResultInfo result =  new RevokeResultInfo();
	   PdfWriter writer = null;
	   
	   if(reader == null){
		   throw new SealException("reader is null");
	   }
	   if(os == null){
		   throw new SealException("outputStream is null");
	   }
	   PdfDocument pdfDoc = null;
	   
	   try{
			writer = new PdfWriter(os);
			// Stamping mode without append makes the whole document be rewritten to os when it is
			// closed.
			pdfDoc = new PdfDocument(reader, writer, new StampingProperties(), false);
			SignatureUtil signatureUtil = new SignatureUtil(pdfDoc);
			List<String> sigNames = signatureUtil.getSignatureNames();
			
			PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);
			// With exactly one signature the field is deleted and closing the document writes the
			// result; every other count, including zero, takes the byte-level truncation path.
			if(sigNames.size() == 1) {
				String sigName = sigNames.get(0);
				form.removeField(sigName);
				pdfDoc.close();
			} else {
				// 文件总长度
				long fileLength = reader.getFileLength();
				// 获取文件流的引用，可以在reader中使用它定位到文件的指定位置
				RandomAccessFileOrArray rafa = reader.getSafeFile();
				
				// 第一个%%EOF的位置
				long p1 = FILE_START_POSITION;
				// p1 holds the position just after the latest marker and its line ending, and p2
				// holds the one before it; after the first marker both equal that position, so a
				// file with a single marker yields p2 at its end.
				long p2 = FILE_START_POSITION;
				// Scans the whole file one byte at a time for every %%EOF marker. The bound keeps
				// the five marker bytes available; the sixth read gives -1 after a marker that ends the file.
				while(rafa.getPosition() <= fileLength - MARK_OF_EOF.length) {
					int m0 = rafa.read();
					int m1 = rafa.read();
					int m2 = rafa.read();
					int m3 = rafa.read();
					int m4 = rafa.read();
					int m5 = rafa.read();
					
					//如果读取的前5个字节是%%EOF
					if (m0 == MARK_OF_EOF[0] && m1 == MARK_OF_EOF[1] && 
							m2 == MARK_OF_EOF[2] && m3 == MARK_OF_EOF[3] && m4 == MARK_OF_EOF[4]) {
						if (p1 == FILE_START_POSITION) {
							if(m5 == ENTER) {
								// 跳过回车后的一个字节
								rafa.read();
							}
							
							p1 = rafa.getPosition();
						}
						
						// For markers ending at offsets 1000, 2000 and 3000, p2 finishes at 2000,
						// the end of the second-to-last revision.
						p2 = p1;// 表示前一次的pdf文档的eof
						// A carriage return after the marker is taken as the start of a two-byte
						// line ending, so one more byte is consumed to land past it, unless the branch above did.
						if(m5 == ENTER && rafa.getPosition() != p1) {
							// 跳过回车后的一个字节
							rafa.read();
						}
						
						p1 = rafa.getPosition();// 下一个 eof位置
					}
					// Each pass reads six bytes and steps back five, so the window advances by
					// exactly one byte. With the window at offset 100, it reads offsets 100 to 105
					// and the next pass starts at 101. A read past the end does not move the position.
					rafa.seek(rafa.getPosition() - (m5 < 0 ? BACK_LENGTH - 1 : BACK_LENGTH));
				}
				
				// 复制原文件流到复制流
				rafa.seek(FILE_START_POSITION);
				// Copies bytes from offset 0 up to but not including p2, so the output is the file
				// as it stood before the last update, ending with that revision's %%EOF and line
				// ending.
				while(rafa.getPosition() < p2) {
					int readInt = rafa.read();
					os.write(readInt);
				}
			}
			
			result.setRevoked(true);
	   }catch(IOException e){
		   // An IOException leaves revoked unset and stores its message as the fail reason instead
		   // of being thrown.
		   result.setFailReason(e.getMessage());
		   businessLog.error("revokeLastSignature:", e);
		   
	   } finally {
		   if(reader != null) {
			   try {
				   reader.close();
			   } catch (IOException e) {
			   }
		   }
		   // The caller's stream is closed on every path, and an exception from this close
		   // propagates; failures closing the reader, writer or document are ignored.
		   if(os != null) {
			   os.close();
		   }
		   if(writer != null) {
			   try {
				   writer.close();
			   } catch (IOException e) {
			   }
		   }
		   if(pdfDoc != null) {
			   try{
				   pdfDoc.close();
			   } catch (Exception e) {				   
			   }
		   }
		   businessLog.info("revokeLastSignature end...");
	   }
	   return result;
  }
	
	/**
	 * 撤销PDF所有签章
	 *
	 * @param sourceData 待撤销的PDF文档数据
	 * @param destFile   撤销后的PDF文档路径
	 * @return 撤单结果信息
	 * @throws SealException
	 */
	public static RevokeResultInfo revokeAllSignature(byte[] sourceData, final String destFile) 
			throws SealException{
		businessLog.info("revokeAllSignature begin...");
		RevokeResultInfo result = new RevokeResultInfo();
		if(sourceData == null || sourceData.length == 0){
			throw new SealException("sourceData is null");
		}
		businessLog.info("sourceData length = " + sourceData.length);
		businessLog.info("destFile = " + destFile);
		FileOutputStream destStream = null;
		try {
			// The stream is assigned inside the call so the finally block can close it; if the
			// file cannot be opened, the constructor's exception is recorded in the fresh result,
			// and closeQuietly skips the null stream.
			result = revokeAllSignature(new ByteArrayInputStream(sourceData), 
					destStream = new FileOutputStream(destFile));
		} catch(IOException e) {
			result.setFailReason(e.getMessage());
			businessLog.error("revokeAllSignature:", e);
		} finally {
			IOUtils.closeQuietly(destStream);
		}
		businessLog.info("revokeAllSignature end...");
		return result;
	}
	
	/**
	 * 撤销PDF所有签章
	 *
	 * @param inputStream  待撤销的PDF文档数据
	 * @param outputStream 撤销后的PDF文档输出流
	 * @return 撤单结果信息
	 * @throws SealException
	 */
	public static RevokeResultInfo revokeAllSignature(InputStream inputStream,
													  OutputStream outputStream) throws SealException {
		businessLog.info("revokeAllSignature begin...");
		RevokeResultInfo result = new RevokeResultInfo();
		if(inputStream == null){
			throw new SealException("inputStream is null");
		}
		if(outputStream == null){
			throw new SealException("outputStream is null");
		}
		PdfDocument pdfDoc = null;
		try {
			PdfReader reader = new PdfReader(inputStream);
			PdfWriter writer = new PdfWriter(outputStream);
			pdfDoc = new PdfDocument(reader, writer, new StampingProperties(), false);
			SignatureUtil signatureUtil = new SignatureUtil(pdfDoc);
			List<String> sigNames = signatureUtil.getSignatureNames();
			PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);
			// Signed fields are removed first, then fields with no signature value, so no
			// signature field reported by SignatureUtil remains in the output.
			for (int i = 0; i < sigNames.size(); i++) {
				String sigName = sigNames.get(i);
				form.removeField(sigName);
			}
			// 删除空白签名域
			List<String> blankSigNames = signatureUtil.getBlankSignatureNames();
			for (int i = 0; i < blankSigNames.size(); i++) {
				String sigName = blankSigNames.get(i);
				form.removeField(sigName);
			}
			// Revoked is set before closing, and the close writes the changed document to
			// outputStream.
			result.setRevoked(true);
			pdfDoc.close();
		} catch(IOException e) {
			result.setFailReason(e.getMessage());
			businessLog.error("revokeAllSignature:", e);
		} finally{
			if(pdfDoc != null) {
				pdfDoc.close();
			}
		}
		businessLog.info("revokeAllSignature end...");
		return result;
	}
	
	
	/**
	 * 
	 * @param inputStream   待撤销签名域的PDF文档数据流
	 * @param outputStream	撤销后的PDF文档数据流
	 * @param fieldNames	签名域的全限定域名集合
	 * @return 撤销结果信息
	 * @throws SealException
	 */
	public static RevokeResultInfo revokeBlankSignature(InputStream inputStream,
			OutputStream outputStream, List<String> fieldNames) throws SealException {
		businessLog.info("revokeBlankSignature begin...");
		RevokeResultInfo result = new RevokeResultInfo();
		PdfDocument pdfDoc  = null;
		
		if(fieldNames == null || fieldNames.isEmpty()) {
			throw new SealException("List of fieldNames is null");
		}
		if(inputStream == null){
			throw new SealException("inputStream is null");
		}
		if(outputStream == null){
			throw new SealException("outputStream is null");
		}
		try{
			PdfReader reader = new PdfReader(inputStream);
			PdfWriter writer = new PdfWriter(outputStream);
			pdfDoc = new PdfDocument(reader, writer, new StampingProperties(), false);
			SignatureUtil signatureUtil = new SignatureUtil(pdfDoc);
			PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);
			List<String> blankSigNames = signatureUtil.getBlankSignatureNames();
			int removeFieldNums = 0;
			for(int i = 0; i < blankSigNames.size(); i++) {
				String sigName = blankSigNames.get(i);
				// Only names that are both requested and blank are removed; a requested name that
				// is signed or absent is left alone.
				if(fieldNames.contains(sigName)) {
					form.removeField(sigName);
					removeFieldNums++;
				}
			}
			// Success needs one removal per requested name: for [A, B] with only A blank, A is
			// still removed and written on close but revoked stays false, and a list such as [A,
			// A] also fails because A is removed once.
			if(removeFieldNums == fieldNames.size()) {
				result.setRevoked(true);
			}
		} catch (IOException e) {
			result.setFailReason(e.getMessage());
			businessLog.error("revokeAllSignature:", e);
		} finally {
			if(pdfDoc != null) {
				// Closing the document writes the edits to outputStream even when revoked is
				// false.
				pdfDoc.close();
			}
		}
		businessLog.info("revokeBlankSignature end...");
		return result;
	}
}
