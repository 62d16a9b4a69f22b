/*
 * Validates inputs before a PDF is sealed or a seal is verified, throwing SealException (or
 * IllegalArgumentException for raw PDF bytes) at the first rule that fails. checkPrimaryParam
 * splits the work in two. A document/appearance check looks up signed and blank field names
 * through SignatureUtil, then checks the page number and the rectangle bounds. A signing-config
 * check requires a private key, a certificate chain whose first certificate has the
 * digitalSignature key-usage bit set, and a signing algorithm. Certificate checks compare validity
 * dates and, when SysEnv reports CRLs or trust anchors loaded, consult CrlManager and
 * CertVerifyUtil; the byte-level PDF checks share header and trailer markers built once at class
 * load.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.signatures.SignatureUtil;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.Extension;
import cfca.sadk.seal.base.bean.appearance.AbstractAppearance;
import cfca.sadk.seal.base.bean.appearance.BlankAppearance;
import cfca.sadk.seal.base.bean.sign.SignInfoConfig;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.timestamp.exception.TSAException;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.util.Date;
import java.util.List;

public class ParamsCheckUtil {
    
    private static final Logger logger = LoggerFactory.getLogger(ParamsCheckUtil.class);
    
    /**
     * UTF-8 bytes of the header and trailer markers, filled by the static block; their summed
     * length (4 + 5 = 9) is the minimum data size that both byte-level PDF checks accept.
     */
    private static byte pdfFlagBytes[] = null;
    private static byte pdfEndFlagBytes[] = null;    
    
    private static final String PDF_FILE_FLAG = "%PDF";//pdf文件头标志
    private static final String PDF_FILE_END_FLAG = "%%EOF";//pdf文件结束标志
    
    static {
        try {
            // 统一转化成UTF8字节进行数组判断
            pdfFlagBytes = PDF_FILE_FLAG.getBytes("UTF8");
            pdfEndFlagBytes = PDF_FILE_END_FLAG.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            logger.error("ParamsCheckUtil init failed:", e);
        }
        
    }
    
    /**
     * 盖章和验章时 参数校验
     * 
     * @param pdfDocument 源PdfDocument
     * @param appearance 配置签章外观类
     * @param signatureConfig 配置签章证书信息
     * @param isCreate 做校验时是否是盖章
     * @param isCheckCert   是否校验证书
     * @throws SealException
     * 
     */
    public final static void checkPrimaryParam(PdfDocument pdfDocument, AbstractAppearance appearance,
            SignInfoConfig signatureConfig, boolean isCreate, boolean isCheckCert)
            throws SealException {
        // Runs the document checks before the certificate checks, so a missing or duplicate field
        // is reported even when the key or chain is also wrong.
        checkPrimaryParam(pdfDocument, appearance, isCreate);
        checkPrimaryParam(signatureConfig, isCheckCert);
    }
    
    /**
     * 盖章和验章时 参数校验
     * 
     * @param signatureConfig 配置签章证书信息
     * @param isCheckCert 是否校验证书
     * @throws SealException
     * 
     */
    public final static void checkPrimaryParam(SignInfoConfig signatureConfig, boolean isCheckCert)
            throws SealException {
        // With isCheckCert false only the signing algorithm at the end is required; the key, chain
        // and key-usage checks are skipped.
        if (isCheckCert) {
            PrivateKey privateKey = signatureConfig.getPrivateKey();
            if (privateKey == null) {
                throw new SealException("privateKey is null!");
            }
            
            X509Cert[] certs = signatureConfig.getCerts();
            if (certs == null || certs.length == 0) {
                throw new SealException("X509Cert[] certs is null!");
            }
            
            //校验签名证书的keyusage
            try {
                // Only the first element of the chain is treated as the signing certificate; the
                // other certificates are not inspected here.
                boolean isContainDS = verifyKeyUsageForDS(certs[0]);
                if(!isContainDS)
                    throw new SealException("signCert keyUsage is wrong,SN is " + certs[0].getStringSerialNumber());
            } catch (SealException e1) {
                // Rethrown as is so the key-usage message is not wrapped; the generic handler
                // below turns DER parsing failures into a SealException with the cause attached.
                throw e1;
            } catch (Exception e1) {
                throw new SealException("checkPrimaryParam failed", e1);
            }
        }
        
        // Checked on both paths, whatever the value of isCheckCert.
        Mechanism signAlg = signatureConfig.getSignAlg();
        
        if (signAlg == null) {
            throw new SealException("signAlg is null!");
        }
    }

    /**
     * 盖章和验章时 参数校验
     * 
     * @param pdfDocument 源pdfDocument
     * @param appearance 配置签章外观类
     * @param isCreate 做校验时是否是盖章
     * @throws SealException
     * 
     */
    public final static void checkPrimaryParam(PdfDocument pdfDocument, AbstractAppearance appearance,
            boolean isCreate) throws SealException {
        
        String signFieldName = appearance.getSignFieldName();
        
        if (signFieldName == null) {
            throw new SealException("signFieldName is null!");
        }
        // Sealing needs a fresh field name on a real page with the rectangle inside the page box;
        // verifying only needs the field to already carry a signature.
        if (isCreate) {
        	checkSignFieldNotExists(pdfDocument, signFieldName);
        	
        	int pageNum = appearance.getPageNum();
        	// The page must be validated before checkRectangle, which fetches the page by this
        	// number.
        	checkPageNum(pdfDocument, appearance.getPageNum());
        	
        	Rectangle rect = appearance.getRectangle();
        	
        	if (rect == null) {
        		throw new SealException("Rectangle is null!");
        	}
        	
            // The bounds check can be switched off per appearance, but a null rectangle is
            // rejected either way.
            if (appearance.isCheckRectangle()) {
                checkRectangle(pdfDocument, pageNum, rect);
            }
        }
        else {
        	checkSignFieldExists(pdfDocument, signFieldName);
        }
        
    }

    /**
     * 盖章和验章时 参数校验
     * 
     * @param pdfDocument  源pdfDocument
     * @param appearance 配置签章外观类
     * @param isCreate 做校验时是否是盖章
     * @throws SealException
     * 
     */
    public final static void checkBlankPrimaryParam(PdfDocument pdfDocument, BlankAppearance appearance, boolean isCreate)
            throws SealException {
        
        String signFieldName = appearance.getSignFieldName();
        
        if (signFieldName == null) {
            throw new SealException("signFieldName is null!");
        }
        // Unlike the signed-field variant, the page and rectangle are checked before the field
        // name, and verification looks among blank fields rather than signed ones.
        if (isCreate) {
        	int pageNum = appearance.getPageNum();
        	checkPageNum(pdfDocument, pageNum);
        	
        	Rectangle rect = appearance.getRectangle();
        	
        	if (rect == null) {
        		throw new SealException("Rectangle is null!");
        	}
        	
            checkSignFieldNotExists(pdfDocument, signFieldName);
            if (appearance.isCheckRectangle()) {
                checkRectangle(pdfDocument, pageNum, rect);
            }
        } else {
            checkBlankSignFieldExists(pdfDocument, signFieldName);
        }
        
    }

    /**
     * 校验该域名的数字签名是否存在
     * 
     * @param pdfDocument 源pdfDocument
     * @param signFieldName 域名
     * @throws SealException 数字签名域名不存在
     * 
     */
    public final static void checkSignFieldExists(PdfDocument pdfDocument, String signFieldName)
            throws SealException {
    	
        // Starts true and is cleared only on an exact, case-sensitive name match, so an empty list
        // or a null SignatureUtil ends in the not-exists exception.
        boolean isNotExists = true;

        SignatureUtil signatureUtil = null;
        try {
        	signatureUtil = new SignatureUtil(pdfDocument);
		} catch (PdfException e) {
			// Only this message is mapped to a no-signature error; any other PdfException is
			// swallowed and leaves signatureUtil null, which this method then treats as field not
			// found.
			if(null != e && null != e.getMessage() && e.getMessage().contains("There is no associate PdfWriter for making indirects")){
				// 未发现签章
				throw new SealException("signFieldName error:no signature found!");
			}
		}
        if (signatureUtil != null) {
        	
        	//已签章的名字列表
        	List<String> signedNames = signatureUtil.getSignatureNames();
        	if (signedNames != null && !signedNames.isEmpty()) {
        		
            	for (String name : signedNames) {
                    if (name.equals(signFieldName)) {
                        isNotExists = false;
                        break;
                    }
                }
            }else {
            	isNotExists = true;
            }
        }
        
        if (isNotExists) {
            throw new SealException("signFieldName error:" + signFieldName + " not exists!");
        }
        
    }
    /**
     * 校验该域名的空白域数字签名是否存在
     * 
     * @param pdfDocument 源pdfDocument
     * @param signFieldName 域名
     * 
     */
    public final static void checkBlankSignFieldExists(PdfDocument pdfDocument, String signFieldName)
    		throws SealException {
    	// isNotExists stays true until a matching blank name is found, so true at the end means the
    	// field is missing.
    	boolean isNotExists = true;
    	
    	SignatureUtil signatureUtil = null;
    	try {
        	signatureUtil = new SignatureUtil(pdfDocument);
		} catch (PdfException e) {
			if(null != e && null != e.getMessage() && e.getMessage().contains("There is no associate PdfWriter for making indirects")){
				// 未发现签章
				throw new SealException("signFieldName error:no signature found!");
			}
		}
        if (signatureUtil != null) {
        	// 空白域的名字列表
        	List<String> blankNames = signatureUtil.getBlankSignatureNames();
        	// Only blank (unsigned) fields are considered, so a field that already holds a
        	// signature under this name does not satisfy the check.
        	if (blankNames != null && !blankNames.isEmpty()) {
	        	
	        	for (String name : blankNames) {
	        		if (name.equals(signFieldName)) {
	        			isNotExists = false;
	        			break;
	        		}
	        	}
	        }
        }
        
        if (isNotExists) {
        	throw new SealException("signFieldName error:" + signFieldName + " not exists!");
        }
        
    }

    /**
     * 校验该域名的数字签名是否已存在
     * 
     * @param pdfDocument 源pdfDocument
     * @param signFieldName 域名
     * @throws SealException 数字签名域名已经存在
     * 
     */
    public final static void checkSignFieldNotExists(PdfDocument pdfDocument, String signFieldName)
            throws SealException {
        // A name clashes if it matches either a signed field or a blank field; blank names are
        // consulted only when no signed name matched.
        boolean isExists = false;
        
        SignatureUtil signatureUtil = null;
        try {
        	signatureUtil = new SignatureUtil(pdfDocument);
		} catch (PdfException e) {
			// Any other PdfException leaves signatureUtil null, which skips both lookups and lets
			// the name pass as new.
			if(null != e && null != e.getMessage() && e.getMessage().contains("There is no associate PdfWriter for making indirects")){
				// 未发现签章
				throw new SealException("signFieldName error:no signature found!");
			}
		}
        if (signatureUtil != null) {
        	
        	//已签章的名字列表
        	List<String> signedNames = signatureUtil.getSignatureNames();
        	if (signedNames != null && !signedNames.isEmpty()) {
        		
        		for (String name : signedNames) {
        			if (name.equals(signFieldName)) {
        				isExists = true;
        				break;
        			}
        		}
        	}
        	
        	if (!isExists) {
        		// 空白域的名字列表
        		List<String> blankNames = signatureUtil.getBlankSignatureNames();
        		for (String name : blankNames) {
        			if (name.equals(signFieldName)) {
        				isExists = true;
        				break;
        			}
        		}
        	}
        }
        if (isExists) {
            throw new SealException("signFieldName error:" + signFieldName + " is exists!");
        }
    }

    /**
     * 校验盖章页码
     * 
     * @param pdfDocument 源pdfDocument
     * @param pageNum 盖章页
     * @throws SealException
     * 
     */
    public final static void checkPageNum(PdfDocument pdfDocument, int pageNum) throws SealException {
    	
    	int totalPages = pdfDocument.getNumberOfPages();
        // Pages are numbered from 1, so in a 3-page document only 1, 2 and 3 pass, while 0 and 4
        // throw.
        if (pageNum < 1 || pageNum > totalPages) {
            throw new SealException("pageNum error:pageNum =" + pageNum + ", totalPages=" + totalPages);
        }
        
    }

    /**
     * 校验盖章页码
     * 
     * @param pdfDocument 源pdfDocument
     * @param begin 盖章开始页pageNum
     * @param end 盖章最终页pageNum
     * @throws SealException
     * 
     */
    public final static void checkPageNum(PdfDocument pdfDocument, int begin, int end)
            throws SealException {
    	
        int totalPages = pdfDocument.getNumberOfPages();
        // A single-page range such as begin = end = 2 is accepted; end < begin is rejected even
        // when both values lie inside the document.
        if (begin < 1 || begin > totalPages || end < 1 || end > totalPages
                || end < begin) {
            throw new SealException("pageNum error: beginPageNum =" + begin + " endPageNum="
                    + end + " totalPages=" + totalPages);
        }
        
    }

    /**
     * 校验盖章页码
     * 
     * @param pageArray 盖章页数组
     * @throws SealException
     * 
     */
    public final static void checkPageNum(PdfDocument pdfDocument, int[] pageArray)
            throws SealException {
    	
    	int totalPages = pdfDocument.getNumberOfPages();
        // Stops at the first out-of-range entry; an empty array passes, and duplicate entries are
        // not rejected.
        for (int i = 0; i < pageArray.length; i++) {
            int onePageNum = pageArray[i];

            if (onePageNum < 1 || onePageNum > totalPages) {
                throw new SealException("pageNum error: PageNum =" + onePageNum
                        + " totalPages=" + totalPages);
            }
        }
        
    }

    /**
     * 校验盖章页码
     * 
     * @param pdfNo 源pdf序号
     * @param pdfDocument 源pdfDocument
     * @param begin 盖章开始页pageNum
     * @param end 盖章最终页pageNum
     * @throws SealException
     * 
     */
    public final static void checkPageNum(int pdfNo, PdfDocument pdfDocument,
            int begin, int end) throws SealException {
    	
        // Applies the same range rule as the three-argument overload; pdfNo only labels the
        // message so that a caller handling several documents can tell which one failed.
        int totalPages = pdfDocument.getNumberOfPages();

        if (begin < 1 || begin > totalPages || end < 1 || end > totalPages
                || end < begin) {

            throw new SealException("pageNum error: pdfNo = " + pdfNo + " beginPageNum =" + begin
                    + " endPageNum=" + end + " totalPages=" + totalPages);

        }
        
    }

    /**
     * 校验坐标
     * 
     * @param pdfDocument 源pdfDocument
     * @param pageNum 盖章页
     * @param rect 签章坐标点Rectangle
     * @throws SealException
     * 
     */
    public final static void checkRectangle(PdfDocument pdfDocument, int pageNum, Rectangle rect)
            throws SealException {
        
        PdfPage page = pdfDocument.getPage(pageNum);
        Rectangle pageRect = page.getPageSize();
        float height = pageRect.getHeight();
        float width = pageRect.getWidth();

        // The far corner of the rectangle is its origin plus its width and height, and both
        // corners are compared against the page's width and height.
        float x = rect.getX();
        float y = rect.getY();
        float rlx = x + rect.getWidth();
        float rly = y + rect.getHeight();

        // For example, on a 595 x 842 page a rectangle at x = 500 with width 100 reaches 600 and
        // fails, while x = 495 reaches exactly 595 and passes because equality is allowed.
        if (x < 0 || x > width || y < 0 || y > height || rlx > width || rly > height) {
            throw new SealException("Rectangle error:(x,y)=(" + x + "," + y + ")" + rect.toString()
                    + " is out of range");
        }
    }

    /**
     * 校验证书是否有效
     * 
     * @param x509Cert 证书
     * @throws SealException
     * 
     */
    public static void checkCertValidity(X509Cert x509Cert)
            throws SealException {
        
        // Evaluates validity at the moment of the call.
        Date currentDate = new Date();
        
        checkCertValidity(x509Cert, currentDate);
        
    }

    /**
     * 校验证书是否有效
     * 
     * @param x509Cert 证书
     * @throws SealException
     * 
     */
    public static void checkCertValidity(X509Cert x509Cert, Date currentDate)
            throws SealException {
    	
    	// A null certificate passes every check without error.
    	if (null != x509Cert) {
    		
    		Date notBefore = x509Cert.getNotBefore();
    		Date notAfter = x509Cert.getNotAfter();
    		
    		// The comparison is made at whole-second precision: with notBefore = 5800 ms and now =
    		// 5300 ms, both divide to 5 s, so the certificate is accepted even though now is
    		// earlier.
    		if (currentDate.before(notBefore) && notBefore.getTime()/1000 != currentDate.getTime()/1000) {
    			throw new SealException("x509Cert is not valid,DN=" + x509Cert.getSubject());
    		}
    		
    		// No such tolerance applies to notAfter; any instant after it fails.
    		if (currentDate.after(notAfter)) {
    			throw new SealException("x509Cert is expired,DN=" + x509Cert.getSubject());
    		}
    		
    		if (SysEnv.isCrlLoaded()) {
    			
    			//crl校验
    			// 只根据issuer 和 serialnumber 校验crl
    			String issuerKey = x509Cert.getIssuer();
    			// Revocation is looked up by issuer name and by the serial number in lowercase
    			// hexadecimal from BigInteger.toString(16), so serial 255 becomes "ff".
    			boolean isRevoked = CrlManager.isRevoked(issuerKey, x509Cert.getSerialNumber().toString(16));
    			
    			if (isRevoked) {
    				String errorInfo = "x509Cert is revoked,DN=" + x509Cert.getSubject();
    				logger.error(errorInfo);
    				throw new SealException(errorInfo);
    			}
    			
    		}
    		
    		if (SysEnv.isTrustCertLoaded()) {
    			
    			//CA证书验签
    			boolean isTrusted = false;
    			// Any exception from chain verification is discarded and leaves isTrusted false,
    			// so the certificate is reported as untrusted instead of the error propagating.
    			try {
    				isTrusted = CertVerifyUtil.verifyCertSign(x509Cert);
    			} catch (Exception e) {
    				
    			}
    			
    			if (!isTrusted) {
    				String errorInfo = "x509Cert is not trusted,DN=" + x509Cert.getSubject()
    						+ ",Issuer=" + x509Cert.getIssuer();
    				logger.error(errorInfo);
    				throw new SealException(errorInfo);
    			}
    			
    		}
    		
    	}
        
    }
    
 /**
     * 获取证书的keyusage
     * 
     * @param userCert 证书
     * @throws Exception
     * 
     */
    public static boolean[] getCertKeyUsage(X509Cert userCert) throws Exception{
    	// Stays null when the certificate has no keyUsage extension, which verifyKeyUsageForDS
    	// treats as a failure.
    	boolean[]  ketUsage = null;
    	byte[] _keyUsage = userCert.getExtensionByteData(Extension.keyUsage);
        if (_keyUsage != null) {
        	ASN1BitString bits = DERBitString.getInstance(ASN1Primitive
					.fromByteArray(_keyUsage));

            _keyUsage = bits.getBytes();
            // The usable bit count is the byte count times 8 minus the DER pad bits; for example,
            // one content byte 0x80 with 7 pad bits gives length 1.
            int length = _keyUsage.length * 8 - bits.getPadBits();

            // Holds at least 9 entries so every RFC 5280 key-usage position, from digitalSignature
            // at 0 to decipherOnly at 8, can be indexed even when trailing zero bits were omitted;
            // unset positions stay false.
            ketUsage = new boolean[(length < 9) ? 9 : length];
            for (int i = 0; i != length; i++) {
            	// Bits are read most-significant first: index i tests mask 0x80 >>> (i % 8) in
            	// byte i / 8, so index 0 is the 0x80 bit of the first byte.
            	ketUsage[i] = (_keyUsage[i / 8] & (0x80 >>> (i % 8))) != 0;
            }
        }
        return ketUsage;
    }

 /**
     * 验证证书的keyusage，针对签名证书检查digitalSignature位是否置位
     * 
     * @param userCert 证书
     * @throws Exception
     * 
     */
    public static boolean verifyKeyUsageForDS(X509Cert userCert) throws Exception{
    	boolean bRet = false;
    	
    	boolean[] keyUsage = getCertKeyUsage(userCert);
    	// Index 0 is the digitalSignature bit; a certificate without the extension fails here.
    	if(null != keyUsage && keyUsage[0]){
    		bRet = true;
    	}else {
    		logger.error("signCert keyUsage is wrong,SN is " + userCert.getStringSerialNumber());
    	}	
    	return bRet;
    }


    /**
     * 验证签名时间戳中签名时间的有效性
     * NotBefore < signTime < NotAfter 有效
     * @param signTime
     * @param signCert
     * @throws SealException
     */
    public static void checkTimestampValidity(Date signTime, X509Cert signCert)
			throws SealException, TSAException, GeneralSecurityException {
		// A null signing time skips the check; the bounds are inclusive, since before and after
		// reject only strictly earlier or later instants.
		if (null != signTime) {
			if (signTime.before(signCert.getNotBefore())) {
				throw new GeneralSecurityException("NotBefore time of Certificate is later than timestamp time!");
			}
			if (signTime.after(signCert.getNotAfter())) {
				throw new GeneralSecurityException("NotAfter time of Certificate is earlier than timestamp time!");
			}
		}
	}

    /**
     * The null checks run before checkPdfHeader, so that method never receives null from here; a
     * bad header surfaces as IllegalArgumentException rather than SealException.
     */
    public static void checkSignParams(byte[] sourceData, AbstractAppearance appearance,
            SignInfoConfig signInfo) throws SealException {
        if (sourceData == null) {
            throw new SealException("sourceData is null");
        }
        
        if (appearance == null) {
            throw new SealException("appearance is null");
        }
        
        if (signInfo == null) {
            throw new SealException("signInfo is null");
        }
        
        checkPdfHeader(sourceData);
    }

	/**
	 * Stream variants check only for null; no PDF header is inspected.
	 */
	public static void checkSignParams(InputStream sourceStream, OutputStream outputStream, AbstractAppearance appearance,
									   SignInfoConfig signInfo) throws SealException {
		if (sourceStream == null) {
			throw new SealException("InputStream is null");
		}

		if (outputStream == null) {
			throw new SealException("OutputStream is null");
		}

		if (appearance == null) {
			throw new SealException("appearance is null");
		}

		if (signInfo == null) {
			throw new SealException("signInfo is null");
		}
	}

    public static void checkSignParams(byte[] sourceData, AbstractAppearance appearance) throws SealException {
        if (sourceData == null) {
            throw new SealException("sourceData is null");
        }
        
        if (appearance == null) {
            throw new SealException("appearance is null");
        }
        
        checkPdfHeader(sourceData);
    }

    public static void checkSignParams(InputStream sourceStream, OutputStream outputStream,
                                       AbstractAppearance appearance) throws SealException {
        if (sourceStream == null) {
            throw new SealException("InputStream is null");
        }
        
        if (outputStream == null) {
            throw new SealException("OutputStream is null");
        }
        
        if (appearance == null) {
            throw new SealException("appearance is null");
        }
    }
    
    /**
     * 判断某数是否为负数，如果为负数抛出无效参数异常或者返回boolean类型 
     * @param number 需要判断的数
     * @param exceptForNumber 例外标志：为-1时不把负数视为无效
     * @param throwException 为true时为负数则抛出异常，否则直接返回判断结果
     * @return 是否为负数（例外标志为-1时恒为false）
     * @throws InvalidParameterException
     */
    public static boolean negativeException(float number, float exceptForNumber, boolean throwException) throws InvalidParameterException{
    	
    	// With throwException true the result is always false, because any negative case throws;
    	// with it false the same condition is returned. An exceptForNumber of -1 disables the
    	// check: (-5, -1, true) returns false while (-5, 0, true) throws.
    	if(throwException){
            if(number < 0 && exceptForNumber != -1){
        		String errString = "parameter number can not be negative!";
        		throw new InvalidParameterException(errString);
        	}
            return false;
		}else{
			return number < 0 && exceptForNumber != -1;
		}
    	
    }
	public static void checkFontSize(float fontSize,String signText ,Rectangle rect) throws SealException {
		// Runs only when SysEnv enables it, fontSize is non-zero and text is present. The text
		// width is estimated as character count times font size, so 4 characters at size 12 need a
		// rectangle at least 48 wide and 12 high.
		if(SysEnv.isCheckFontSizeOverflow() && fontSize != 0f && null != signText){
			if (rect.getHeight() < fontSize) {
				throw new SealException("rectangle height less than fontSize , fontSize should be smaller!signText is " + signText
						+ ", Rectangle is " + rect);
			}
			
			if ((signText.length()*fontSize) > rect.getWidth()) {
				throw new SealException("rectangle width is less than text width , fontSize should be smaller!signText is " + signText
						+ ", Rectangle is " + rect);
			}
		}
	}

    /**
     * 验证签名参数
     * @param sourceStream 签章文件输入流
     * @param outputStream 签章结果写入流
     * @param appearanceList 签章外观列表
     * @param signInfo 签名信息
     * @throws SealException
     */
    public static void checkSignParams(InputStream sourceStream, OutputStream outputStream,
        List<AbstractAppearance> appearanceList, SignInfoConfig signInfo) throws SealException {
        if (sourceStream == null) {
            throw new SealException("InputStream is null");
        }
        if (outputStream == null) {
            throw new SealException("OutputStream is null");
        }
        if (appearanceList == null) {
            throw new SealException("appearanceList is null");
        }
        if (signInfo == null) {
            throw new SealException("signInfo is null");
        }   
    }

    /**
    * 盖章时 参数校验
    *
    *
    * @param signatureConfig 配置签章证书信息
    * @throws SealException
    *
    */
    public static void checkPrimaryParam(SignInfoConfig signatureConfig)
            throws SealException {
        // Convenience form that always validates the key, the chain and the key usage.
        checkPrimaryParam(signatureConfig, true);
    }
    
    /**
     * 校验pdf数据是否合法，通过验证文件头进行判断，时间更快
     *
     * @param pdfData
     */
    public static void checkPdfHeader(byte[] pdfData){
        
        boolean isValid = true;
        String errorMsgString = null;
                
        // Requires at least 9 bytes, the header plus trailer marker lengths, though only the
        // header is compared here; the length check also keeps the loop below within bounds.
        if (null == pdfData
                || pdfData.length < pdfFlagBytes.length + pdfEndFlagBytes.length) {
            errorMsgString = "pdf is null ";
            isValid = false;
        }
        
        // 文件头不是pdf标志时直接抛出异常，因为一定是无效文件
        for (int i = 0; isValid && i < pdfFlagBytes.length; i++) {
            if (pdfFlagBytes[i] != pdfData[i]) {
                errorMsgString = "the file is not pdf format";
                isValid = false;
            }
        }

        // Throws an unchecked exception, so callers that only handle SealException will not catch
        // it.
        if (!isValid) {
            throw new IllegalArgumentException(
                    errorMsgString);
        }
    }
    
    /**
     * 校验pdf数据是否合法，
     *
     * @param pdfData
     * @param isThrowException
     *            是否抛出异常,false时当返回错误时返回校验结果，true时直接抛出异常
     *
     */
    public static String checkIsValidPdfFile(byte[] pdfData, boolean isThrowException) {
        
        boolean isValid = true;
        String errorMsgString = null;
        
        // The same 9-byte minimum keeps the trailer reads below in bounds: after up to two
        // line-ending bytes are skipped, the copy starts at index 2 or later.
        if (null == pdfData
                || pdfData.length < pdfFlagBytes.length + pdfEndFlagBytes.length) {
            errorMsgString = "pdf is null ";
            if (isThrowException) {
                throw new IllegalArgumentException(errorMsgString);
            }
            return errorMsgString;
        }
        
        //pdf文件头标志，只记录错误信息，不影响校验结果
        for (int i = 0; i < pdfFlagBytes.length; i++) {
            // Scanning continues, and a later trailer failure overwrites this message; a file with
            // a good trailer but a bad header returns this message while isValid stays true, so
            // nothing is thrown even when isThrowException is set.
            if (pdfFlagBytes[i] != pdfData[i]) {
                errorMsgString = "the file is not pdf format";
            }
        }
        
        //截取%%EOF标志对比
        int totalLength = pdfData.length;
        int destArrayLength = pdfEndFlagBytes.length;
        
        // 从倒数第N个位置开始截取N个字节组成endBytes，跳过末尾最多两个回车换行
        int srcPos = totalLength - destArrayLength;

        byte[] endBytes = new byte[destArrayLength];

        byte newLine = '\n';
        byte enter = '\r';
        //排除第一个回车换行 0x0D 0x0A   13 10
        if (pdfData[totalLength - 1] == newLine
                || pdfData[totalLength - 1] == enter) {
            // Each of the last two bytes is tested on its own, so "\r\n", "\n\n" or a single line
            // ending are all skipped. For example, a 100-byte file ending in "%%EOF\r\n" starts at
            // 95, steps back to 93 and copies bytes 93..97.
            srcPos--;
        }
        //排除第二个回车换行
        if (pdfData[totalLength - 2] == newLine
                || pdfData[totalLength - 2] == enter) {
            srcPos--;
        }

        System.arraycopy(pdfData, srcPos, endBytes, 0, destArrayLength);
        
        // Stops at the first byte that differs.
        for (int i = 0; i < destArrayLength; i++) {
            if (pdfEndFlagBytes[i] != endBytes[i]) {
                errorMsgString = "the file is not end width %%EOF";
                isValid = false;
                break;
            }
        }
        
        if (!isValid) {
        	
			String realText = null;
			try {
				// The message is rebuilt with the actual trailing bytes for both the log and the
				// return value.
				realText = new String(endBytes, "UTF8");
				
				errorMsgString = "the file is not end width %%EOF,end width:[" + realText + "]";
				logger.error(errorMsgString);
			} catch (UnsupportedEncodingException e) {
				logger.error("checkIsValidPdfFile failed:", e);
			}
            if (isThrowException) {
                throw new IllegalArgumentException(
                        errorMsgString);
            }
        }
        
        // Returns null only when both the header and the trailer match; otherwise it returns the
        // last recorded message.
        return errorMsgString;
        
    }
    
    /**
     * 检测pdf是否已有数字签名，已签章的pdf不能恢复，存在签章时报错
     *
     * @param pdfDoc
     * @throws SealException
     *
     */
    public static void checkSignature(PdfDocument pdfDoc) throws SealException{
    	// 获取已签章名称
    	SignatureUtil signatureUtil = new SignatureUtil(pdfDoc, true);
    	// 已签章的名字列表
    	List<String> sigNames = signatureUtil.getSignatureNames();
    	// 当该pdf已存在数字签名的时候抛出异常
    	if (sigNames != null && sigNames.size() > 0) {
    		// Any signed field blocks restoring; blank signature fields are not looked at.
    		throw new SealException("pdfDocument is signed,can not restore!");
    	}
    	
    }
}
