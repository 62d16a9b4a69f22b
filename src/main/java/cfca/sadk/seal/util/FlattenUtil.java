package cfca.sadk.seal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.StampingProperties;
import cfca.sadk.seal.base.exception.SealException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for flattening form fields in PDF.<br/>
 */
public class FlattenUtil {

    private static Logger businessLog = LoggerFactory.getLogger(FlattenUtil.class);


    /**
     * Flatten specified form fields.
     *
     * @param pdfData            [PDF file]
     * @param fieldNameList      [Name of the form field. If it is empty, it means flatten all fields]
     * @return                   [PDF document which is modified]
     * @throws SealException     [SealException]
     */
    public static byte[] flattenFields(byte[] pdfData, String[] fieldNameList) throws SealException {
        businessLog.info("flattenFields begin...");
        try {
            PdfReader reader = new PdfReader(pdfData);
            // The byte overload collects the result in memory. It returns the bytes only after the
            // private method has closed the document.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            flattenFields(reader, output, fieldNameList);
            return output.toByteArray();
        } catch (SealException se) {
            throw se;
        } catch (Exception e) {
            businessLog.error("flattenAll failed", e);
            throw new SealException("flattenAll failed", e);
        } finally {
            businessLog.info("flattenFields end...");
        }
    }

    /**
     * Flatten specified form fields.
     *
     * @param inputSteam            [Input source{@link java.io.InputStream}]
     * @param outputStream          [Operation result {@link java.io.OutputStream}]
     * @param fieldNameList         [Name of the form field. If it is empty, it means flatten all fields]
     * @throws SealException        [SealException]
     */
    public static void flattenFields(InputStream inputSteam, OutputStream outputStream, String[] fieldNameList) throws SealException {
        businessLog.info("flattenFields begin...");
        try {
            PdfReader reader = new PdfReader(inputSteam);
            flattenFields(reader, outputStream, fieldNameList);
        } catch (SealException se) {
            throw se;
        } catch (Exception e) {
            businessLog.error("flattenAll failed", e);
            throw new SealException("flattenAll failed", e);
        } finally {
            businessLog.info("flattenFields end...");
        }
    }

    /**
     * Flatten specified form fields.
     *
     * @param pdfReader          [PDF document{@link cfca.sadk.com.itextpdf.kernel.pdf.PdfReader}]
     * @param outputStream       [the Operation result{@link java.io.OutputStream}]
     * @param fieldNameList      [Name of the form field. If it is empty, it means flatten all fields]
     * @throws SealException     [SealException]
     */
    private static void flattenFields(PdfReader pdfReader, OutputStream outputStream, String[] fieldNameList) throws SealException {
        PdfDocument doc = null;
        try {
            StampingProperties prop = new StampingProperties();
            PdfWriter writer = new PdfWriter(outputStream);
            doc = new PdfDocument(pdfReader, writer, prop, false);
            // Passing true creates an AcroForm when none exists, so a document without form fields
            // does not fail here.
            PdfAcroForm form = PdfAcroForm.getAcroForm(doc,true);
            // Appearance streams are not regenerated. Fields flatten using the appearances already
            // stored in the document.
            form.setGenerateAppearance(false);
            // A null or empty list marks no field, and flattenFields below then flattens every
            // field. When names are given, only the marked fields are flattened.
            if (null != fieldNameList && fieldNameList.length > 0) {
                for (String fieldName : fieldNameList) {
                    PdfFormField field = form.getField(fieldName);
                    if(field == null){
                        // An unknown name aborts the whole call before any flattening; names
                        // earlier in the list have only been marked.
                        throw new SealException("fieldName = " + fieldName + " is not exists!");
                    }
                    form.partialFormFlattening(fieldName);
                }
            }
            form.flattenFields(true);
            // Closing writes the flattened document to outputStream.
            doc.close();
        } catch (SealException se) {
            businessLog.error("flattenAll failed", se);
            throw se;
        } catch (Exception e) {
            businessLog.error("flattenAll failed", e);
            throw new SealException("flattenAll failed", e);
        } finally {
            if(null != doc){
                doc.close();
            }
        }
    }
}
