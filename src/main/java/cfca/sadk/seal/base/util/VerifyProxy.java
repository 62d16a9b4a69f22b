/*
 * Verifies the digital signatures in a loaded PDF and reports the outcome as a SealVerifyResult
 * with a numeric fail type and a reason. The constructors parse the PDF into a PdfDocument and
 * wrap it in a SignatureUtil. verifySignature then walks every signature field in turn. For each
 * one it verifies or reuses the PKCS#7 object, takes the signing time from an embedded timestamp
 * or else from the signature dictionary, checks the signer certificate at that time, checks the
 * signature itself, and for attached subfilters compares a recomputed byte-range digest. After
 * that it searches the bytes between and after the signatures for signs of later revisions.
 * verifySignature and getUncoveredBytes both close the document before returning, and
 * getUncoveredBytes loads its own document from the bytes it is given.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.algorithm.common.Mechanism;
import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.forms.PdfSigFieldLockDictionary;
import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfSignatureFormField;
import cfca.sadk.com.itextpdf.io.font.PdfEncodings;
import cfca.sadk.com.itextpdf.io.source.IRandomAccessSource;
import cfca.sadk.com.itextpdf.io.source.RASInputStream;
import cfca.sadk.com.itextpdf.io.source.RandomAccessFileOrArray;
import cfca.sadk.com.itextpdf.io.source.RandomAccessSourceFactory;
import cfca.sadk.com.itextpdf.io.source.WindowRandomAccessSource;
import cfca.sadk.com.itextpdf.io.util.StreamUtil;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDate;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfNumber;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfString;
import cfca.sadk.com.itextpdf.kernel.pdf.annot.PdfWidgetAnnotation;
import cfca.sadk.com.itextpdf.signatures.PdfPKCS7;
import cfca.sadk.com.itextpdf.signatures.PdfSignature;
import cfca.sadk.com.itextpdf.signatures.SignatureUtil;
import cfca.sadk.lib.crypto.bcsoft.BCSoftLib;
import org.bouncycastle.asn1.cms.ContentInfo;
import cfca.sadk.org.bouncycastle.asn1.sm2.ASN1SM2Signature;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampToken;
import cfca.sadk.paperless.util.PaperlessP7Util;
import cfca.sadk.seal.base.bean.sign.SealVerifyResult;
import cfca.sadk.seal.base.bean.sign.VerifyConfig;
import cfca.sadk.seal.base.bean.sign.VerifyInfo;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.system.Mechanisms;
import cfca.sadk.util.HashUtil;
import cfca.sadk.x509.certificate.X509Cert;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyProxy {
    /**
     * Set together with pdfDocument by every constructor except the no-argument one; every
     * signature lookup in verifySignature goes through it.
     */
    private SignatureUtil signatureUtil = null;
    private PdfDocument pdfDocument = null;
    /**
     * One provider instance shared by all instances; only its name is passed to
     * SignatureUtil.verifySignature.
     */
    public static final BouncyCastleProvider provider = new BouncyCastleProvider();
    private static Logger businessLog = LoggerFactory.getLogger(VerifyProxy.class);

    public static final String XREF = "xref";
    public static final String EOF = "%%EOF";

    /**
     * Search patterns and their KMP prefix tables, built once in the static block and handed to
     * KMPUtil.kmp by the modification check in verifySignature. If the encoding lookup throws, all
     * four stay null.
     */
    private static byte[] xrefBytes = null;
    private static byte[] eofBytes = null;
    private static int[] xrefNext = null;
    private static int[] eofNext = null;

    static {
        try {
            // The pattern bytes and their tables must be built from the same array, because
            // KMPUtil.kmp receives both and matches with them together.
            xrefBytes = XREF.getBytes("UTF8");
            eofBytes = EOF.getBytes("UTF8");
            xrefNext = KMPUtil.kmpnext(xrefBytes);
            eofNext = KMPUtil.kmpnext(eofBytes);
        } catch (UnsupportedEncodingException e) {
            businessLog.error("VerifyProxy init failed!", e);
        }
    }

    /**
     * Message from the PDF file check in the byte-array and stream constructors. It is not thrown
     * there; verifySignature reports it as fail type 9, but only when the file has at least one
     * signature.
     */
    private String errorMessage = null;
    /**
     * Null behaves like a config whose isCheckUnknownSig is true: an error in any single signature
     * aborts the whole verification.
     */
    private VerifyConfig config = null;

    /**
     * Leaves document, signatureUtil and config null. getUncoveredBytes fills them in itself,
     * while verifySignature and getSignatureNames need a document from one of the other
     * constructors.
     */
    public VerifyProxy() {
    }

    /**
     * Wraps a document that is already open. No file check runs, so errorMessage and config stay
     * null.
     */
    public VerifyProxy(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
        this.signatureUtil = new SignatureUtil(pdfDocument, true);
    }

    /**
     * Records the result of the file check but carries on parsing whatever it says. A PDF the
     * reader cannot parse surfaces as an IOException from the PdfReader or PdfDocument
     * constructor.
     */
    public VerifyProxy(byte[] sourceData) throws IOException {
        // The id returned here must be handed to recordEndTime so the two timing calls are paired.
        String methodid = MethodCostTimeUtil.recordStartTime("VerifyProxy construct");
        errorMessage = ParamsCheckUtil.checkIsValidPdfFile(sourceData, false);
        businessLog.info("verify pdf, file length is:" + sourceData.length);
        PdfReader pdfReader = new PdfReader(sourceData);
        this.pdfDocument = new PdfDocument(pdfReader);
        this.signatureUtil = new SignatureUtil(pdfDocument, true);
        MethodCostTimeUtil.recordEndTime(methodid);
    }

    /**
     * Reads the whole stream into memory first, because the file check and the PdfReader both work
     * on the complete byte array.
     */
    public VerifyProxy(InputStream inputStream, byte[] openPassword,
                       VerifyConfig config) throws IOException {
        String methodid = MethodCostTimeUtil.recordStartTime("VerifyProxy construct");
        byte[] sourceData = StreamUtil.inputStreamToArray(inputStream);
        errorMessage = ParamsCheckUtil.checkIsValidPdfFile(sourceData, false);
        businessLog.info("verify pdf, file length is:" + sourceData.length);
        PdfReader pdfReader = new PdfReader(sourceData);
        // The password has to be set on the reader before the PdfDocument is built, since opening
        // the document is what reads and decrypts it. A null password leaves the reader unchanged.
        if (null != openPassword) {
            pdfReader.setOpenPassword(openPassword);
        }
        this.pdfDocument = new PdfDocument(pdfReader);
        this.signatureUtil = new SignatureUtil(pdfDocument, true);
        this.config = config;
        MethodCostTimeUtil.recordEndTime(methodid);
    }


    /**
     * Takes a reader built elsewhere, so no file check runs and errorMessage stays null. The
     * password is still applied before the document opens.
     */
    public VerifyProxy(PdfReader pdfReader, byte[] openPassword,
                       VerifyConfig config) throws IOException {
        String methodid = MethodCostTimeUtil.recordStartTime("VerifyProxy construct");
        if (null != openPassword) {
            pdfReader.setOpenPassword(openPassword);
        }
        this.pdfDocument = new PdfDocument(pdfReader);
        this.signatureUtil = new SignatureUtil(pdfDocument, true);
        this.config = config;
        MethodCostTimeUtil.recordEndTime(methodid);
    }


    /**
     * Same steps as the stream constructor, but timed with the system clock and logged directly
     * rather than through MethodCostTimeUtil.
     */
    public VerifyProxy(byte[] sourceData, byte[] openPassword, VerifyConfig config) throws IOException {
        long start = System.currentTimeMillis();
        errorMessage = ParamsCheckUtil.checkIsValidPdfFile(sourceData, false);
        businessLog.info("verify pdf, file length is:" + sourceData.length);
        PdfReader pdfReader = new PdfReader(sourceData);
        if (null != openPassword) {
            pdfReader.setOpenPassword(openPassword);
        }
        this.pdfDocument = new PdfDocument(pdfReader);
        this.signatureUtil = new SignatureUtil(pdfDocument, true);
        this.config = config;
        long end = System.currentTimeMillis();
        businessLog.info("VerifyProxy load pdf file cost = " + (end - start) + " ms");
    }

    /**
     * Names come back in the order SignatureUtil returns them. verifySignature uses this order
     * both for signOrder and for pairing neighbouring signatures in the modification check.
     */
    public List<String> getSignatureNames() {
        return signatureUtil.getSignatureNames();
    }

    public SealVerifyResult verifySignature() throws GeneralSecurityException {
        return this.verifySignature(true, true);
    }

    /**
     * isCheckSignature switches the per-signature certificate, signature and digest checks;
     * isCheckModified switches the search for bytes added after signing. With both false, a signed
     * file only gets past the errorMessage check and returns with verifyResult unset.
     */
    public SealVerifyResult verifySignature(boolean isCheckSignature, boolean isCheckModified) throws GeneralSecurityException {
        long start = System.currentTimeMillis();
        SealVerifyResult verifyResult = new SealVerifyResult();
        // This map comes from the result object, is filled as signatures are processed, and is set
        // back on the result just before the normal return.
        HashMap<String, VerifyInfo> resultMap = verifyResult.getVerifyInfos();
        try {
            List<String> signedNames = this.signatureUtil.getSignatureNames();
            // Keyed by the object number of the signature dictionary, because several form fields
            // can point at one dictionary. Only the first field that refers to a dictionary
            // triggers cryptographic verification; later fields reuse that result.
            HashMap<Integer, PdfPKCS7> valuePkcs7Map = new HashMap<Integer, PdfPKCS7>();
            if (signedNames.size() > 0) {
                // A failed file check takes priority over every signature check. With no
                // signatures, fail type 1 is reported instead and this message is ignored.
                if (this.errorMessage != null) {
                    verifyResult.setFailReason(this.errorMessage);
                    verifyResult.setFailType(9);
                    return verifyResult;
                }

                if (isCheckSignature) {
                    for (int i = 0; i < signedNames.size(); i++) {
                        VerifyInfo verifyInfo = new VerifyInfo();
                        String name = signedNames.get(i);
                        try {
                            PdfDictionary tmpSigDict = this.signatureUtil.getSignatureDictionary(name);
                            int objNumber = tmpSigDict.getIndirectReference().getObjNumber();
                            // put(…, null) returns the earlier value in a single lookup, which
                            // tells whether this dictionary was seen before. The slot is
                            // overwritten on both branches below. Example: fields A and B both
                            // refer to object 12. A gets null back, verifies, and stores its
                            // pkcs7. B gets A's pkcs7 back, copies it, and renames the copy.
                            PdfPKCS7 previousPkcs7 = valuePkcs7Map.put(objNumber, null);
                            PdfPKCS7 pkcs7 = null;
                            if (null == previousPkcs7) {
                                pkcs7 = this.signatureUtil.verifySignature(name, provider.getName());
                                valuePkcs7Map.put(objNumber, pkcs7);
                            } else {
                                // The copy carries the verification already done for the shared
                                // dictionary but takes this field's name. The verify and digest
                                // steps further down are skipped for copies.
                                pkcs7 = new PdfPKCS7(previousPkcs7);
                                pkcs7.setSignName(name);
                                valuePkcs7Map.put(objNumber, pkcs7);
                            }

                            byte[] pkcs7Data = pkcs7.getContentsKey();
                            X509Certificate signCert = pkcs7.getSignCert();
                            Date signDate = null;
                            // A timestamp time, when one is present and accepted, wins over the
                            // date written in the dictionary. A SealException here ends the whole
                            // run as fail type 11.
                            try {
                                signDate = getTimeStampTime(pkcs7Data, pkcs7.getDigest());
                            } catch (SealException e) {
                                verifyResult.setFailType(11);
                                verifyResult.setFailReason(e.getMessage());
                                return verifyResult;
                            }
                            // getTimeStampTime returns null when the contents hold no usable
                            // timestamp. In that case the PDF date string stored in the signature
                            // dictionary is decoded instead.
                            if (null == signDate) {
                                String signDateString = this.signatureUtil.getSignature(name).getDate()
                                        .getValue();
                                signDate = PdfDate.decode(signDateString).getTime();
                            }
                            X509Cert x509SignCert = new X509Cert(signCert.getEncoded());
                            try {
                                // Validity is checked at the signing time found above, not at the
                                // current time.
                                ParamsCheckUtil.checkCertValidity(x509SignCert, signDate);
                            } catch (Exception e1) {
                                String errorMessage = e1.getMessage();
                                verifyResult.setVerifyResult(false);
                                verifyResult.setFailReason(errorMessage);
                                // The exception message text is mapped to a fail type: not valid
                                // 5, expired 6, revoked 7, not trusted or missing issuer 8. Any
                                // other message still returns a failure, with the reason set and
                                // the type left as it was.
                                if (errorMessage.contains("x509Cert is not valid")) {
                                    verifyResult.setFailType(5);
                                } else if (errorMessage.contains("x509Cert is expired")) {
                                    verifyResult.setFailType(6);
                                } else if (errorMessage.contains("x509Cert is not trusted")) {
                                    verifyResult.setFailType(8);
                                } else if (errorMessage.contains("x509Cert is revoked")) {
                                    verifyResult.setFailType(7);
                                } else if (errorMessage.contains("can not get the user issuer's cert")) {
                                    verifyResult.setFailType(8);
                                }
                                return verifyResult;
                            }

                            try {
                                // A false result fails the run with type 10. An exception thrown
                                // by the check is only logged, and verification continues.
                                boolean isContainDS = ParamsCheckUtil.verifyKeyUsageForDS(x509SignCert);
                                if (!isContainDS) {
                                    verifyResult.setFailReason("signCert keyUsage is wrong,SN is " + x509SignCert.getStringSerialNumber());
                                    verifyResult.setFailType(10);
                                    return verifyResult;
                                }
                            } catch (Exception e) {
                                businessLog.error("keyUsage is wrong!", e);
                            }

                            verifyInfo.setPdfPKCS7(pkcs7);
                            // The first certificate in the chain is stored as the signer
                            // certificate for this entry.
                            java.security.cert.X509Certificate x509Certificate = (java.security.cert.X509Certificate) pkcs7
                                    .getSignCertificateChain()[0];
                            verifyInfo.setX509Certificate(x509Certificate);
                            verifyInfo.setSignatureName(name);
                            // signOrder is 1-based: the first name returned gets 1.
                            verifyInfo.setSignOrder(i + 1);
                            long end = System.currentTimeMillis();
                            businessLog.info("verifySignature before getPageNum cost= " + (end - start)
                                    + " ms");
                            // Position and page are taken from the field's first widget. The page
                            // number is looked up in the same PdfDocument.
                            PdfFormField form = signatureUtil.getAcroForm().getField(name);
                            PdfWidgetAnnotation widget = form.getWidgets().get(0);
                            Rectangle rectangle = widget.getRectangle().toRectangle();
                            verifyInfo.setRect(rectangle);
                            PdfPage page = widget.getPage();
                            int pageNum = pdfDocument.getPageNumber(page);
                            verifyInfo.setPageNum(pageNum);
                            // The entry is stored before the cryptographic check below runs, so a
                            // failing signature already has its certificate, page and rectangle
                            // recorded.
                            resultMap.put(name, verifyInfo);

                            // Only the field that first reached a given dictionary checks the
                            // signature value and the attached digest.
                            if (null == previousPkcs7) {
                                if (!pkcs7.verify()) {
                                    verifyResult.setFailReason("verifySignature for " + name
                                            + " failed!");
                                    verifyResult.setFailType(2);
                                    return verifyResult;
                                } else {
                                    PdfName filterSubtype = pkcs7.getFilterSubtype();
                                    // For these three subfilters the signed content holds a digest
                                    // of the signed byte ranges, read back with getRsaData. This
                                    // branch recomputes that digest from the file and compares the
                                    // two.
                                    if (filterSubtype.equals(PdfName.Adbe_pkcs7_sha1)
                                            || filterSubtype.equals(Constants.CFCA_SM2_ATTACH_FILTER)
                                            || filterSubtype.equals(Constants.SM2_ATTACH_FILTER)) {
                                        Map<String, PdfArray> sigByteRanges = this.signatureUtil.getSigByteRanges();
                                        PdfArray byteRange = sigByteRanges.get(name);
                                        // The ByteRange pairs (offset, length) are read from the
                                        // reader's file as one continuous stream, leaving out the
                                        // Contents gap between them.
                                        RandomAccessFileOrArray raf = this.pdfDocument.getReader().getSafeFile();
                                        RASInputStream inputStream =
                                                new RASInputStream(new RandomAccessSourceFactory().createRanged
                                                        (raf.createSourceView(),
                                                                SignatureUtil.asLongArray(byteRange)
                                                        ));
                                        Mechanism hashAlg = null;
                                        // The mechanism only selects the hash for
                                        // calculateHashOfSourceData: SHA-1 for the adbe.pkcs7.sha1
                                        // subfilter and SM3 for either SM2 attach subfilter.
                                        if (filterSubtype.equals(PdfName.Adbe_pkcs7_sha1)) {
                                            hashAlg = Mechanisms.M_SHA1_RSA;
                                        } else if (filterSubtype.equals(Constants.CFCA_SM2_ATTACH_FILTER)
                                                || filterSubtype.equals(Constants.SM2_ATTACH_FILTER)
                                        ) {
                                            hashAlg = Mechanisms.M_SM3_SM2;
                                        }
                                        byte[] digest = PdfHashUtil.calculateHashOfSourceData(inputStream, hashAlg, null);
                                        // A mismatch means the stored digest does not cover the
                                        // bytes actually in the file, and the run fails with type
                                        // 4.
                                        boolean verifyDigest = Arrays.equals(digest, pkcs7.getRsaData());
                                        if (!verifyDigest) {
                                            verifyResult.setVerifyResult(verifyDigest);
                                            verifyResult.setFailReason("P7Attach signature verify hashData failed");
                                            verifyResult.setFailType(4);
                                            return verifyResult;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // With no config, or with isCheckUnknownSig set, the error is rethrown
                            // to the outer handlers, which map it to fail type 12, 2 or a
                            // certificate type. Otherwise this one signature is recorded with its
                            // raw Contents bytes and error type 12, and the loop moves on.
                            if (config == null || config.isCheckUnknownSig()) {
                                businessLog.error("verify " + name + " failed", e);
                                throw e;
                            } else {
                                PdfSignature signature = this.signatureUtil.getSignature(name);
                                PdfString contents = signature.getContents();
                                byte[] originSigData = PdfEncodings.convertToBytes(contents.getValue(), null);
                                verifyInfo.setOriginSigData(originSigData);
                                verifyInfo.setSignatureName(name);
                                verifyInfo.setSingleSigErrorInfo(e.getMessage());
                                verifyInfo.setSingleSigErrorType(12);
                                resultMap.put(name, verifyInfo);
                            }
                        }
                    }
                    // Reached only when no signature returned early, and set true even if some
                    // signatures were recorded with a per-signature error.
                    verifyResult.setVerifyResult(true);
                }
                long end = System.currentTimeMillis();
                businessLog.info("verifySignature check all signature cost= "
                        + (end - start) + " ms");

                // Uses the ByteRange of each signature to find data written after it. The last
                // signature decides which of the two branches runs.
                if (isCheckModified) {
                int signatureNums = signedNames.size();
                String lastSignature = signedNames.get(signatureNums - 1);
                // When the last signature covers the whole file, only the gaps between consecutive
                // signatures are searched. Otherwise the run fails straight away with type 3, and
                // the trailing bytes are attached.
                if (this.signatureUtil.signatureCoversWholeDocument(lastSignature)) {
                    boolean changedFlag = false;
                    Map<String, PdfArray> sigByteRanges = this.signatureUtil.getSigByteRanges();
                    // Runs over each neighbouring pair (i, i+1) in signature-name order.
                    for (int i = 0; i < signatureNums - 1; i++) {
                        String firstSigName = signedNames.get(i);
                        PdfArray firstByteRange = sigByteRanges.get(firstSigName);
                        if (i + 1 <= signatureNums - 1) {
                            String secondSigName = signedNames.get(i + 1);
                            PdfArray secondByteRange = sigByteRanges.get(secondSigName);
                            // Identical ranges mean two fields share one dictionary, so there is
                            // no gap to examine.
                            if (!firstByteRange.equals(secondByteRange)) {
                                // The gap runs from the end of the first signature's coverage
                                // (offset + length of its second range) to the point where the
                                // next signature's Contents begins (the length of its first
                                // range). Example: first [0,1000,5000,200] ends at 5200, second
                                // [0,9000,…] gives a gap of 3800 bytes starting at 5200.
                                int startPosition = firstByteRange.getAsNumber(2).intValue()
                                        + firstByteRange.getAsNumber(3).intValue();
                                int length = secondByteRange.getAsNumber(1).intValue() - startPosition;
                                RandomAccessFileOrArray raf = this.pdfDocument.getReader().getSafeFile();
                                RASInputStream inputStream = new RASInputStream(new WindowRandomAccessSource(raf.createSourceView(), startPosition, length));
                                byte[] diff = PDFUtil.getSourceData(inputStream);
                                // The gap holds the next revision's objects up to that signature's
                                // Contents. Finding "xref" or "%%EOF" in it is treated as another
                                // revision having been saved between the two signatures.
                                if (diff != null && diff.length > 0 &&
                                        (KMPUtil.kmp(diff, xrefBytes, xrefNext) != -1
                                                || KMPUtil.kmp(diff, eofBytes, eofNext) != -1)) {
                                    String detailInfo = "";
                                    try {
                                        PdfAcroForm acroForm = signatureUtil.getAcroForm();
                                        // A lock dictionary on the later field only adds text to
                                        // the reason. Any error while reading it is logged and
                                        // does not change the outcome.
                                        PdfSignatureFormField sigField = (PdfSignatureFormField) acroForm.getField(secondSigName);
                                        PdfSigFieldLockDictionary fieldLock = sigField.getSigFieldLockDictionary();
                                        if (fieldLock != null) {
                                            detailInfo = " ," + "locked by " + secondSigName;
                                        }
                                    } catch (Exception e) {
                                        businessLog.warn("check lock after signature failed", e);
                                    }

                                    changedFlag = true;
                                    verifyResult.setVerifyResult(false);
                                    verifyResult.setUnCoverageData(diff);
                                    verifyResult.setFailType(3);
                                    verifyResult.setFailReason("verify failed: changed after signature! fieldName=" + firstSigName + detailInfo);
                                    // Stops at the first gap that shows a change. The uncovered
                                    // data and reason therefore describe only that pair.
                                    break;
                                }
                            }
                        }
                    }
                    // Also true when there is just one signature, because the loop then never
                    // runs.
                    if (!changedFlag) {
                        verifyResult.setVerifyResult(true);
                    }
                } else {
                    // The last signature leaves part of the file uncovered, so the file counts as
                    // changed after signing.
                    verifyResult.setFailType(3);
                    verifyResult.setVerifyResult(false);
                    verifyResult.setFailReason("verify failed: changed after signature! fieldName="
                            + lastSignature);
                    long fileLength = this.signatureUtil.getDocument().getReader()
                            .getFileLength();
                    PdfArray maxByteArray = this.signatureUtil.getSignatureDictionary(lastSignature)
                            .getAsArray(PdfName.ByteRange);
                    // Coverage ends at the offset plus the length of the second range. Example:
                    // ByteRange [0,1000,5000,14000] ends at 19000; in a 19500-byte file, 500
                    // trailing bytes are attached.
                    long finalSigLength = maxByteArray.getAsNumber(2).longValue()
                            + maxByteArray.getAsNumber(3).longValue();
                    long unCoveredLength = fileLength - finalSigLength;
                    if (unCoveredLength > 0) {
                        RandomAccessFileOrArray raf = this.pdfDocument.getReader().getSafeFile();
                        RASInputStream inputStream = new RASInputStream(new WindowRandomAccessSource(raf.createSourceView(),
                                finalSigLength, unCoveredLength));
                        byte[] uncoveredData = PDFUtil.getSourceData(inputStream);
                        verifyResult.setUnCoverageData(uncoveredData);
                    }
                }
                }
            } else {
                // No signature fields at all. verifyResult is left unset and the reason explains
                // why.
                verifyResult.setFailType(1);
                verifyResult.setFailReason("verify failed: no signature found!");
            }
            verifyResult.setVerifyInfos(resultMap);
            // close is called again by the finally block, so the document is closed on every
            // return path.
            this.close();
            return verifyResult;
        } catch (SealException e) {
            businessLog.error("verifySignature failed ", e);
            String errorMessage = e.getMessage();
            if (errorMessage.contains("x509Cert is not valid")) {
                verifyResult.setFailType(5);
            } else if (errorMessage.contains("x509Cert is expired")) {
                verifyResult.setFailType(6);
            } else if (errorMessage.contains("x509Cert is revoked")) {
                verifyResult.setFailType(7);
            } else if (errorMessage.contains("x509Cert is not trusted")) {
                verifyResult.setFailType(8);
            }
            verifyResult.setFailReason(e.getMessage());
            return verifyResult;
        } catch (Exception e) {
            businessLog.error("verifySignature failed ", e);
            // A message naming an unknown subfilter becomes type 12; every other exception becomes
            // type 2.
            if (null != e.getMessage() && e.getMessage().contains("Unknown subfilter")) {
                verifyResult.setFailType(12);
            } else {
                verifyResult.setFailType(2);
            }
            verifyResult.setFailReason(e.getMessage());
            return verifyResult;
        } finally {
            this.close();
            long end = System.currentTimeMillis();
            businessLog.info("verifySignature cost= " + (end - start) + " ms");
        }
    }


    /**
     * Reparses the given bytes and replaces this instance's document and SignatureUtil. It
     * verifies each distinct signature dictionary once and throws GeneralSecurityException when
     * one fails. It returns the bytes after the last signature's coverage, or null when there are
     * none or on any other error.
     */
    public byte[] getUncoveredBytes(byte[] sourceData) throws GeneralSecurityException {
        try {
            PdfReader pdfReader = new PdfReader(sourceData);
            this.pdfDocument = new PdfDocument(pdfReader);
            this.signatureUtil = new SignatureUtil(pdfDocument, true);
            List<String> signedNames = this.signatureUtil.getSignatureNames();
            HashMap<Integer, PdfPKCS7> valuePkcs7Map = new HashMap<Integer, PdfPKCS7>();
            for (String name : signedNames) {
                PdfDictionary tmpSigDict = this.signatureUtil.getSignatureDictionary(name);
                int objNumber = tmpSigDict.getIndirectReference().getObjNumber();
                // Same repeat check as in verifySignature. A dictionary seen before gets its
                // earlier pkcs7 put back and is skipped.
                PdfPKCS7 previousPdfPkcs7 = valuePkcs7Map.put(objNumber, null);
                if (null != previousPdfPkcs7) {
                    valuePkcs7Map.put(objNumber, previousPdfPkcs7);
                    continue;
                }
                PdfPKCS7 pkcs7 = this.signatureUtil.verifySignature(name, provider.getName());
                valuePkcs7Map.put(objNumber, pkcs7);
                if (!pkcs7.verify()) {
                    throw new GeneralSecurityException("verify failed for signatureName:" + name);
                }
            }

            // With no signatures, get(-1) throws IndexOutOfBoundsException, which the generic
            // catch turns into a null result.
            String lastSignature = signedNames.get(signedNames.size() - 1);
            // Both revision counts are only logged and do not affect the returned range.
            int revisions = this.signatureUtil.getTotalRevisions();
            int finalRevisions = this.signatureUtil.getRevision(lastSignature);
            businessLog.info("revisions=" + revisions + " finalRevisions=" + finalRevisions);
            long[] uncoveredByteRange = new long[2];

            PdfArray maxByteArray = this.signatureUtil.getSignatureDictionary(lastSignature)
                    .getAsArray(PdfName.ByteRange);
            // Uncovered start is the offset plus the length of the last signature's second range.
            // Uncovered length is the file length minus that start. Example: range ending at 19000
            // in a 19500-byte file gives [19000, 500].
            uncoveredByteRange[0] = maxByteArray.getAsNumber(2).longValue()
                    + maxByteArray.getAsNumber(3).longValue();
            uncoveredByteRange[1] = pdfReader.getFileLength() - uncoveredByteRange[0];
            // Packs the single (offset, length) pair into a PdfArray, the form that asLongArray
            // and createRanged expect.
            PdfArray uncoveredRange = new PdfArray();
            PdfNumber pdfNumber0 = new PdfNumber(uncoveredByteRange[0]);
            PdfNumber pdfNumber1 = new PdfNumber(uncoveredByteRange[1]);
            uncoveredRange.add(pdfNumber0);
            uncoveredRange.add(pdfNumber1);
            IRandomAccessSource readerSource = this.pdfDocument.getReader().getSafeFile().createSourceView();

            RASInputStream rg = new RASInputStream(new RandomAccessSourceFactory().createRanged(
                    readerSource, SignatureUtil.asLongArray(uncoveredRange)));

            byte[] uncoveredData = PDFUtil.getSourceData(rg);
            // An empty tail (a signature that covers the whole file) becomes null rather than an
            // empty array.
            return uncoveredData.length == 0 ? null : uncoveredData;
        } catch (IOException e) {
            businessLog.error("IOException:", e);
        } catch (GeneralSecurityException e) {
            businessLog.error("GeneralSecurityException:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("Exception:", e);
        } finally {
            this.close();
        }
        return null;
    }

    /**
     * Returns the timestamp time embedded in the PKCS#7 bytes after checking the timestamp
     * certificate and matching its message imprint against a hash of the given digest. Returns
     * null when the bytes yield no usable timestamp, and throws SealException when a check
     * configured as fatal fails.
     */
    private Date getTimeStampTime(byte[] pkcs7Data, byte[] digest) throws SealException {
        long start = System.currentTimeMillis();

        Date date = null;
        try {
            PaperlessP7Util util = PaperlessP7Util.getInstance(pkcs7Data);
            Date tsaDate = util.getTSADate();
            X509Cert tsaCert = util.getTSACert();
            try {
                // The timestamp certificate is checked at the timestamp's own time. Only not valid
                // and expired are always fatal; not trusted is fatal only when
                // SysEnv.isCheckTSATrustCert is set. Every other message is ignored.
                ParamsCheckUtil.checkCertValidity(tsaCert, tsaDate);
            } catch (SealException e) {
                String errorMessage = e.getMessage();
                if (errorMessage.contains("x509Cert is not valid") ||
                        errorMessage.contains("x509Cert is expired") ||
                        (SysEnv.isCheckTSATrustCert() && (errorMessage.contains("x509Cert is not trusted")))
                ) {
                    throw e;
                }
            }
            byte[] tsaSignedData = util.getTSATimestampToken();
            ContentInfo contentInfo = ContentInfo.getInstance(tsaSignedData);
            TimeStampToken timeStampToken = new TimeStampToken(contentInfo);
            // The imprint's hash algorithm OID decides how the digest is hashed before the
            // comparison.
            String hashOID = timeStampToken.getTimeStampInfo().getMessageImprintAlgOID().getId();

            Mechanism digestAlg = MechanismUtil.getMechanism(hashOID);
            byte[] hashData = null;
            // SM3 is computed directly; any other mechanism goes through RSAHashData.
            if (digestAlg.equals(Mechanisms.M_SM3_SM2)) {
                hashData = HashUtil.SM3HashData(digest, BCSoftLib.INSTANCE());
            } else {
                hashData = HashUtil.RSAHashData(digest, digestAlg, BCSoftLib.INSTANCE(), false);
            }
            MessageImprint imprint =
                    timeStampToken.getTimeStampInfo().toASN1Structure().getMessageImprint();
            byte[] imphashed = imprint.getHashedMessage();
            boolean tsaVerifyResult = Arrays.equals(hashData, imphashed);
            if (!tsaVerifyResult) {
                // If the first comparison fails, the digest bytes are parsed as an ASN.1 SM2
                // signature. Its raw 64-byte r||s form is hashed with SM3, and then its re-encoded
                // ASN.1 form. If this parse throws, the generic catch below makes the method
                // return null.
                ASN1SM2Signature convert = new ASN1SM2Signature(digest);
                byte[] raw64Sign = convert.getRSRaw64Bytes();
                hashData = HashUtil.SM3HashData(raw64Sign, BCSoftLib.INSTANCE());
                tsaVerifyResult = Arrays.equals(hashData, imphashed);

                if (!tsaVerifyResult) {
                    byte[] asn1 = convert.getEncoded();
                    hashData = HashUtil.SM3HashData(asn1, BCSoftLib.INSTANCE());
                    tsaVerifyResult = Arrays.equals(hashData, imphashed);

                    if (!tsaVerifyResult) {
                        String errorInfo = "TSA verify failed,MessageImprint is mismatched!";
                        // A mismatch after all three attempts is fatal only when SysEnv.isCheckTSA
                        // is set; otherwise it is logged and the timestamp time is still returned.
                        if (SysEnv.isCheckTSA()) {
                            throw new SealException(errorInfo);
                        } else {
                            businessLog.warn(errorInfo);
                        }
                    }
                }
            }
            // Reached only after the imprint checks have matched or been tolerated.
            date = tsaDate;

        } catch (SealException e) {
            throw e;
        } catch (Exception e) {
            // no usable timestamp: the caller falls back to the signature date
        }
        long end = System.currentTimeMillis();
        businessLog.info("getTimeStampTime() cost= " + (end - start) + " ms");
        return date;

    }

    /**
     * Does nothing when no document was loaded. The field is not cleared, so a later call closes
     * the same document again.
     */
    public void close() {
        if (null != this.pdfDocument) {
            this.pdfDocument.close();
        }
    }

}
