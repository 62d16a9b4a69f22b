package cfca.sadk.seal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.StampingProperties;
import cfca.sadk.com.itextpdf.kernel.pdf.filespec.PdfFileSpec;
import cfca.sadk.seal.base.bean.annotation.Annotation;
import cfca.sadk.seal.base.bean.annotation.AnnotationList;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.ParamsCheckUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Utility class for embedding file attachments into PDF.<br/>
 */
public class FileAttachmentUtil {

    private static Logger businessLog = LoggerFactory.getLogger(FileAttachmentUtil.class);

    /**
     * Add a list of attached files
     *
     * @param pdfData           [PDF file]
     * @param outputStream      [Operation result {@link java.io.OutputStream}]
     * @param annotationList    [Attachment attribute list{@link cfca.sadk.seal.base.bean.annotation.AnnotationList}]
     * @throws IOException      [IOException]
     * @throws SealException    [SealException]
     */
    public static void addAttachmentList(byte[] pdfData, OutputStream outputStream, AnnotationList annotationList) throws IOException, SealException {
        if (null == pdfData) {
            throw new SealException("pdfData is null");
        }
        try {
            PdfReader pdfReader = new PdfReader(pdfData);
            addAttachmentList(pdfReader, outputStream, annotationList);
        } catch (SealException se) {
            businessLog.error("addAttachmentList failed", se);
            throw se;
        }
    }

    /**
     * Add a list of attached files
     *
     * @param inputStream       [Input source{@link java.io.InputStream}]
     * @param outputStream      [Operation result {@link java.io.OutputStream}]
     * @param annotationList    [Attachment attribute list{@link cfca.sadk.seal.base.bean.annotation.AnnotationList}]
     * @throws IOException      [IOException]
     * @throws SealException    [SealException]
     */
    public static void addAttachmentList(InputStream inputStream, OutputStream outputStream, AnnotationList annotationList) throws IOException, SealException {
        if (null == inputStream) {
            throw new SealException("inputStream is null");
        }
        try {
            PdfReader pdfReader = new PdfReader(inputStream);
            addAttachmentList(pdfReader, outputStream, annotationList);
        } catch (SealException se) {
            businessLog.error("addAttachmentList failed", se);
            throw se;
        }
    }

    /**
     * Add a list of attached files
     *
     * @param pdfReader         [PDF document{@link cfca.sadk.com.itextpdf.kernel.pdf.PdfReader}]
     * @param outputStream      [Operation result {@link java.io.OutputStream}]
     * @param annotationList    [Attachment attribute list{@link cfca.sadk.seal.base.bean.annotation.AnnotationList}]
     * @throws IOException      [IOException]
     * @throws SealException    [SealException]
     */
    public static void addAttachmentList(PdfReader pdfReader, OutputStream outputStream, AnnotationList annotationList) throws SealException, IOException {
        PdfDocument pdfDoc = null;
        long t1 = System.currentTimeMillis();
        // outputStream is checked before annotationList. An empty list is rejected with the same
        // message as a null one.
        if (null == outputStream) {
            throw new SealException("outputStream is null");
        } else {
            if (null == annotationList || annotationList.size() == 0) {
                throw new SealException("annotationList is null");
            }
        }
        try {
            PdfWriter pdfWriter = new PdfWriter(outputStream);
            StampingProperties properties = new StampingProperties();
            pdfDoc = new PdfDocument(pdfReader, pdfWriter, properties, true);

            ParamsCheckUtil.checkSignature(pdfDoc);

            for (int i = 0; i < annotationList.size(); i++) {
                Annotation annotation = annotationList.get(i);
                String filePath = annotation.getFilePath();
                byte[] fileData = annotation.getFileData();
                // Each annotation needs filePath or fileData. fileData wins when both are set, and
                // the file is read only when fileData is null.
                if (null == filePath && fileData == null) {
                    businessLog.error("parameter filePath or fileData is required!");
                    throw new SealException("parameter filePath or fileData is required!");
                }

                if ( null == fileData) {
                    // The whole file is read into memory. A missing file throws IOException, which
                    // is wrapped into SealException below.
                    fileData = FileUtils.readFileToByteArray(new File(filePath));
                }

                // fileDisplay is checked only after the file is read, so a missing file is
                // reported before a missing display name.
                String fileDisplay = annotation.getFileDisplay();
                if (null == fileDisplay) {
                    businessLog.error("parameter fileDisplay is required!");
                    throw new SealException("parameter fileDisplay is required!");
                }
                // The attachment is embedded with an empty description and fileDisplay as its file
                // name.
                PdfFileSpec fileSpec = PdfFileSpec.createEmbeddedFileSpec(pdfDoc, fileData, "", fileDisplay, null, null, PdfName.Unspecified, true);

                // The name-tree key is a random UUID, so attachments sharing a fileDisplay are all
                // kept. The display name is not unique.
                pdfDoc.addFileAttachment(UUID.randomUUID().toString(), fileSpec);
            }
        } catch (SealException se) {
            businessLog.error("addAttachmentList failed:", se);
            throw se;
        } catch (Exception e) {
            businessLog.error("addAttachmentList failed:", e);
            throw new SealException("addAttachmentList failed:", e);
        } finally {
            if (null != pdfDoc) {
                pdfDoc.close();
            }
            long t2 = System.currentTimeMillis();
            businessLog.info("addAttachmentList end...cost=" + (t2 - t1) + "ms");
        }
    }

    /**
     * Obtain the attachment content which has been designated
     *
     * @param pdfData               [PDF file]
     * @param attachFileDisplay     [The name of the attachment]
     * @return                      [Operation result]
     * @throws IOException          [IOException]
     * @throws SealException        [SealException]
     */
    public static byte[] getFileAttachment(byte[] pdfData, String attachFileDisplay) throws IOException, SealException {
        long t1 = System.currentTimeMillis();
        if (null == pdfData) {
            throw new SealException("pdfData is null");
        } else if (null == attachFileDisplay || attachFileDisplay.length() == 0){
            throw new SealException("attachFileDisplay is null");
        }
        PdfReader reader;
        PdfDocument pdfDoc = null;
        byte[] attachBytes =null;
        try {
            reader = new PdfReader(pdfData);

            pdfDoc = new PdfDocument(reader, true);
            PdfDictionary catalog = pdfDoc.getCatalog().getPdfObject();

            PdfDictionary names = catalog.getAsDictionary(PdfName.Names);
            // A document without a name dictionary has no embedded files
            PdfDictionary embeddedFiles = names == null ? null : names.getAsDictionary(PdfName.EmbeddedFiles);
            if (embeddedFiles != null) {
                // Only a flat Names array directly under EmbeddedFiles is scanned. Attachments
                // held in Kids of the name tree are not visited, and the result is then null.
                PdfArray fileArray = embeddedFiles.getAsArray(PdfName.Names);
                if (fileArray != null) {
                    // The Names array alternates key strings and file specification dictionaries.
                    // Key entries are not dictionaries and are skipped here.
                    for (int i = 0, size = fileArray.size(); i < size; i++) {
                        PdfDictionary nameDictionary = fileArray.getAsDictionary(i);
                        if (nameDictionary == null) {
                            continue;
                        }
                        String key = nameDictionary.getAsString(nameDictionary.getAsString(PdfName.UF) != null ? PdfName.UF : PdfName.F).toUnicodeString();
                        // The loop has no break, so when several attachments share the name, the
                        // last match's bytes are returned. If nothing matches, the result is null.
                        if (attachFileDisplay.equals(key)) {
                            PdfDictionary valueDictionary = nameDictionary.getAsDictionary(PdfName.EF);
                            if (valueDictionary != null) {
                                attachBytes = valueDictionary.getAsStream(valueDictionary.getAsStream(PdfName.UF) != null ? PdfName.UF : PdfName.F).getBytes();

                            }
                        }
                    }
                    pdfDoc.close();
                }
            }
        } catch (Exception e) {
            businessLog.error("getFileAttachment:", e);
            throw new SealException("getFileAttachment:", e);
        } finally {
            if (null != pdfDoc) {
                pdfDoc.close();
            }
            long t2 = System.currentTimeMillis();
            businessLog.info("getFileAttachment end...cost=" + (t2 - t1) + "ms");
        }
        return attachBytes;
    }

    /**
     * Get all attachment content, it is stored with the attachment name as the key and the attachment content as the value
     *
     * @param pdfData       [PDF file]
     * @return              [Operation result]
     * @throws IOException  [IOException]
     * @throws SealException [SealException]
     */
    public static HashMap<String, byte[]> getFileAttachment(byte[] pdfData) throws IOException, SealException {
        if (null == pdfData) {
            throw new SealException("pdfData is null");
        }
        PdfReader pdfReader;
        try {
            pdfReader = new PdfReader(pdfData);
            return getFileAttachment(pdfReader);
        } catch (SealException se) {
            businessLog.error("getFileAttachment failed", se);
            throw se;
        }
    }

    /**
     * Get all attachment content, it is stored with the attachment name as the key and the attachment content as the value
     *
     * @param inputStream   [Input source{@link java.io.InputStream}]
     * @return              [Operation result]
     * @throws IOException  [IOException]
     * @throws SealException [SealException]
     */
    public static HashMap<String, byte[]> getFileAttachment(InputStream inputStream) throws IOException, SealException {
        if (null == inputStream) {
            throw new SealException("inputStream is null");
        }
        PdfReader pdfReader;
        try {
            pdfReader = new PdfReader(inputStream);
            return getFileAttachment(pdfReader);
        } catch (SealException se) {
            businessLog.error("getFileAttachment failed", se);
            throw se;
        }
    }

    /**
     * Get all attachment content, it is stored with the attachment name as the key and the attachment content as the value
     *
     * @param pdfReader [PDF document{@link cfca.sadk.com.itextpdf.kernel.pdf.PdfReader}]
     * @return          [Operation result]
     * @throws IOException          [IOException]
     * @throws SealException        [SealException]
     */
    public static HashMap<String, byte[]> getFileAttachment(PdfReader pdfReader) throws IOException, SealException {
        // Entries are keyed by display name, and a repeated name overwrites the earlier entry. No
        // embedded files gives an empty map.
        HashMap<String,byte[]> result = new HashMap<String,byte[]>();
        long t1 = System.currentTimeMillis();
        PdfDocument pdfDoc = null;
        try {
            pdfDoc = new PdfDocument(pdfReader, true);
            PdfDictionary catalog = pdfDoc.getCatalog().getPdfObject();

            PdfDictionary names = catalog.getAsDictionary(PdfName.Names);
            // A document without a name dictionary has no embedded files
            PdfDictionary embeddedFiles = names == null ? null : names.getAsDictionary(PdfName.EmbeddedFiles);
            if(embeddedFiles != null) {
                PdfArray fileArray = embeddedFiles.getAsArray(PdfName.Names);
                if (fileArray != null) {
                    for (int i = 0, size = fileArray.size(); i < size; i++) {
                        byte[] attachBytes =null;
                        PdfDictionary nameDictionary = fileArray.getAsDictionary(i);
                        if (nameDictionary == null) {
                            continue;
                        }
                        String key = nameDictionary.getAsString(nameDictionary.getAsString(PdfName.UF) != null ? PdfName.UF : PdfName.F).toUnicodeString();
                        PdfDictionary valueDictionary = nameDictionary.getAsDictionary(PdfName.EF);
                        if (valueDictionary != null) {
                            // If EF is missing, attachBytes stays null and the key is still added
                            // with a null value.
                            attachBytes = valueDictionary.getAsStream(valueDictionary.getAsStream(PdfName.UF) != null ? PdfName.UF : PdfName.F).getBytes();
                        }

                        // A blank name becomes a random UUID, so blank-named attachments do not
                        // overwrite each other. A null key is kept as null.
                        if(key != null && key.trim().equals("")){
                            key = UUID.randomUUID().toString();
                        }

                        result.put(key, attachBytes);
                    }
                    pdfDoc.close();
                }
            }

        } catch (Exception e) {
            businessLog.error("getFileAttachment:", e);
            throw new SealException("getFileAttachment:", e);
        } finally {
            if (null != pdfDoc) {
                pdfDoc.close();
            }
            long t2 = System.currentTimeMillis();
            businessLog.info("getFileAttachment end...cost=" + (t2 - t1) + "ms");
        }
        return result;
    }

}
