/*
 * Adds, fills, removes and lists the form fields of PDF documents, working through PdfDocument,
 * PdfAcroForm and the layout Document and Table classes. Most public methods take either a byte
 * array or an input/output stream pair, check their arguments, wrap the input in a PdfReader and
 * pass it to a private overload. That overload opens one PdfDocument, does the work and closes the
 * document in a finally block. Closing the document is what writes the output, so the byte-array
 * variants read their buffer only after that call returns. The list-based add and remove paths and
 * addTextFormField refuse documents that already carry signatures. Filling sets text values,
 * fonts, check-box states, radio selections and button images, and can then flatten chosen fields;
 * failures are generally logged and wrapped in SealException.
 */
package cfca.sadk.seal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.forms.fields.PdfButtonFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfSignatureFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfTextFormField;
import cfca.sadk.com.itextpdf.io.source.ByteArrayOutputStream;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfIndirectReference;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfNumber;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfObject;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfString;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.StampingProperties;
import cfca.sadk.com.itextpdf.kernel.pdf.annot.PdfAnnotation;
import cfca.sadk.com.itextpdf.kernel.pdf.annot.PdfWidgetAnnotation;
import cfca.sadk.com.itextpdf.layout.Document;
import cfca.sadk.com.itextpdf.layout.border.Border;
import cfca.sadk.com.itextpdf.layout.element.Cell;
import cfca.sadk.com.itextpdf.layout.element.Paragraph;
import cfca.sadk.com.itextpdf.layout.element.Table;
import cfca.sadk.com.itextpdf.layout.property.UnitValue;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import cfca.sadk.com.itextpdf.signatures.SignatureUtil;
import cfca.sadk.seal.base.bean.form.CheckBoxCellRender;
import cfca.sadk.seal.base.bean.form.FormFieldInfo;
import cfca.sadk.seal.base.bean.form.RadioCellRenderer;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.CoordinateUtil;
import cfca.sadk.seal.base.util.FontUtil;
import cfca.sadk.seal.base.util.FontsFactory;
import cfca.sadk.seal.base.util.MethodCostTimeUtil;
import cfca.sadk.seal.base.util.PDFUtil;
import cfca.sadk.seal.base.util.ParamsCheckUtil;
import cfca.sadk.seal.base.util.StringUtil;
import cfca.sadk.seal.base.util.UCS4FontUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Stateless holder of static helpers: no method keeps a document or form between calls, so each
 * call reads its whole input and writes a complete new PDF to the given output.
 */
public class FormFieldUtil {

    /**
     * Shared logger for removal notices, start and end markers, and the error trail written before
     * each exception is rethrown or wrapped.
     */
    private static Logger businessLog = LoggerFactory.getLogger(FormFieldUtil.class);

    /**
     * 复选框的选中状态-选中
     */
    public static final String CHECKBOXSTATE_ON = "Yes";

    /**
     * 复选框的选中状态-不选中
     */
    public static final String CHECKBOXSTATE_OFF = "Off";

    /**
     * 页码 <br/>
     * getTextFormFieldsInfo方法返回Map中的key值，value为Integer类型
     */
    public static final String PAGENUM = "pageNum";

    /**
     * 矩形 <br/>
     * getTextFormFieldsInfo方法返回Map中的key值，value为{@link Rectangle}类型
     */
    public static final String RECTANGLE = "rectangle";

    /**
     * 域名称 <br/>
     * getTextFormFieldsInfo方法返回Map中的key值，value为String类型
     */
    public static final String FIELDNAME = "fieldName";

    /**
     * 页面高度 <br/>
     * getTextFormFieldsInfo方法返回Map中的key值，value为float类型
     */
    public static final String PAGEHEIGHT = "pageHeight";

    /**
     * Map key under which getTextFormFieldsInfo stores a field's current value, read with
     * getValueAsString, next to the page, rectangle and name entries that getOneEntry fills.
     */
    public static final String FIELDVALUE = "fieldValue";

    // ------------------------- remove fields
    // start----------------------------------------------
    /**
     * 清除PDF文档中指定类型的所有表单域，适用于未电子签名的PDF文档
     *
     * @param pdfData 原始PDF
     * @param fieldType 类型，可通过{@link FormFieldType#TEXT}  {@link FormFieldType#BUTTON}  {@link FormFieldType#BLANK_SIGNATURE}进行确定，可以进行组合
     * @param isThrowException 如果输入的表单域不存在是否抛错，true为抛，false为不抛
     * @return PDF文档字节流
     * @throws SealException SealException
     * @throws IOException IOException
     */
    public static byte[] removeAllFields(byte[] pdfData, int fieldType, boolean isThrowException)
            throws SealException, IOException {
        // A null or zero-length array is rejected here, before PdfReader would fail on it with a
        // library exception.
        if (pdfData == null || pdfData.length == 0) {
            throw new SealException("pdfData is null");
        }
        // The result is collected in memory; the private overload closes the document in its
        // finally block, which flushes everything into this buffer before toByteArray runs.
        PdfReader pdfReader = new PdfReader(pdfData);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        removeAllFields(pdfReader, output, fieldType, isThrowException);
        return output.toByteArray();
    }

    /**
     * 清除PDF文档中指定类型的所有表单域，适用于未电子签名的PDF文档
     *
     * @param inputStream 原始PDF输入流
     * @param outputStream 输出流
     * @param fieldType 类型，可通过{@link FormFieldType#TEXT}  {@link FormFieldType#BUTTON}  {@link FormFieldType#BLANK_SIGNATURE}进行确定，可以进行组合
     * @param isThrowException 如果输入的表单域不存在是否抛错，true为抛，false为不抛
     * @throws SealException SealException
     * @throws IOException IOException
     */
    public static void removeAllFields(InputStream inputStream, OutputStream outputStream, int fieldType,
                                       boolean isThrowException) throws SealException, IOException {
        // Both streams are checked up front because the private overload passes the output stream
        // straight into PdfWriter and would fail later with a less clear error.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }

        if (outputStream == null) {
            throw new SealException("outputStream is null");
        }

        // Reading the stream can throw IOException, which reaches the caller unwrapped, unlike
        // failures inside the private overload.
        PdfReader pdfReader = new PdfReader(inputStream);
        removeAllFields(pdfReader, outputStream, fieldType, isThrowException);
    }

    /**
     * Removes every field whose type bit is set in fieldType, first from the AcroForm field tree
     * and then from each page's annotation array, so no orphan widget stays visible. The input
     * must carry no signatures. The output is written when pdfDoc is closed.
     */
    private static void removeAllFields(PdfReader pdfReader, OutputStream outputStream, int fieldType, boolean isThrowException) throws SealException {
        PdfDocument pdfDoc = null;
        Document doc = null;
        try {
            // A PdfDocument built from a reader and a writer works in stamping mode: the source is
            // read, the edits are applied, and the whole document is written to outputStream on
            // close.
            pdfDoc = new PdfDocument(pdfReader, new PdfWriter(outputStream));
            SignatureUtil sigUtil = new SignatureUtil(pdfDoc);
            // Any signature name at all aborts the call, because removing fields would change
            // content covered by the signature. The message speaks of adding because it is shared
            // with the add path.
            List<String> sigNames = sigUtil.getSignatureNames();
            int size = sigNames.size();
            if (size > 0) {
                throw new SealException(
                        "document has been signed! can not add field! ");
            }
            doc = new Document(pdfDoc);
            // Passing true makes the library create an empty AcroForm when the document has none,
            // so form is never null here and an unsigned document without fields just produces an
            // unchanged copy.
            PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);
            Map<String, PdfFormField> fieldMap = form.getFormFields();
            // Matching names are first gathered into a list and removed only after the loop ends,
            // so the field map is never changed while it is being iterated.
            Iterator<Entry<String, PdfFormField>> iterator = fieldMap.entrySet().iterator();
            List<String> fieldNameList = new ArrayList<String>();
            while (iterator.hasNext()) {
                Entry<String, PdfFormField> field = iterator.next();
                String fieldName = field.getKey();
                PdfFormField formField = field.getValue();
                // fieldType is a bit mask built from FormFieldType. For example, fieldType 3 (TEXT
                // | BUTTON) gives 3 & 2 == 2, so text fields match; 3 & 1 == 1, so buttons match;
                // and 3 & 4 == 0, so blank signature fields are kept.
                if ((fieldType & FormFieldType.TEXT) == FormFieldType.TEXT
                        && formField instanceof PdfTextFormField) {
                    fieldNameList.add(fieldName);
                } else if ((fieldType & FormFieldType.BUTTON) == FormFieldType.BUTTON
                        && formField instanceof PdfButtonFormField) {
                    fieldNameList.add(fieldName);
                } else if ((fieldType & FormFieldType.BLANK_SIGNATURE) == FormFieldType.BLANK_SIGNATURE
                        && formField instanceof PdfSignatureFormField) {
                    fieldNameList.add(fieldName);
                }
            }

            // Each name came from the form's own map, so removeField should succeed. If it reports
            // false and isThrowException is true, the loop stops with a SealException and the
            // finally block still closes the document.
            for (int i = 0; i < fieldNameList.size(); i++) {
                boolean removeState = false;
                String fieldName = fieldNameList.get(i);
                removeState = form.removeField(fieldName);
                if (removeState) {
                    businessLog.info(fieldName + " is removed");
                } else {
                    if (isThrowException) {
                        throw new SealException(fieldName + " is not found!");
                    }
                }
            }
            // Second pass over every page, numbered from 1, to drop widget annotations of the
            // chosen types that are still listed in the page's /Annots array.
            for (int i = 1; i <= pdfDoc.getNumberOfPages(); i++) {
                PdfPage page = pdfDoc.getPage(i);
                PdfArray annots = page.getPdfObject().getAsArray(PdfName.Annots);
                if (annots != null) {
                    int annotSize = annots.size();
                    // The array is walked from the last index down, so removing entry j never
                    // shifts the entries at lower indices that are still to be visited. With three
                    // entries, removing index 2 and then index 0 leaves the middle one in place.
                    for (int j = annotSize - 1; j >= 0; j--) {
                        PdfDictionary annot = annots.getAsDictionary(j);
                        // When a field has a single widget, the field and widget share one
                        // dictionary that holds /FT itself; otherwise the widget is a kid and its
                        // type has to be read from /Parent.
                        PdfObject annotFT = annot.get(PdfName.FT);
                        if (annotFT != null) {
                            if ((fieldType & FormFieldType.TEXT) == FormFieldType.TEXT
                                    && annotFT.equals(PdfName.Tx)) {
                                annots.remove(j);
                            } else if ((fieldType & FormFieldType.BUTTON) == FormFieldType.BUTTON
                                    && annotFT.equals(PdfName.Btn)) {
                                annots.remove(j);
                            } else if ((fieldType & FormFieldType.BLANK_SIGNATURE) == FormFieldType.BLANK_SIGNATURE
                                    && annotFT.equals(PdfName.Sig)) {
                                annots.remove(j);
                            }
                        } else {
                            // Only one parent level is checked, so a widget whose /FT is inherited
                            // from a grandparent is left untouched by this pass.
                            PdfDictionary parentAnnot = annot.getAsDictionary(PdfName.Parent);
                            if (parentAnnot != null) {
                                PdfObject parentFT = parentAnnot.get(PdfName.FT);
                                if (parentFT != null) {
                                    if ((fieldType & FormFieldType.TEXT) == FormFieldType.TEXT
                                            && parentFT.equals(PdfName.Tx)) {
                                        annots.remove(j);
                                    } else if ((fieldType & FormFieldType.BUTTON) == FormFieldType.BUTTON
                                            && parentFT.equals(PdfName.Btn)) {
                                        annots.remove(j);
                                    } else if ((fieldType & FormFieldType.BLANK_SIGNATURE) == FormFieldType.BLANK_SIGNATURE
                                            && parentFT.equals(PdfName.Sig)) {
                                        annots.remove(j);
                                    }
                                }
                            }
                        }

                    }
                }
                // Marks the page dictionary as changed so that the edited /Annots array is written
                // out when the document closes.
                page.setModified();
            }
        }catch(SealException e) {
            businessLog.error("removeAllFields failed:", e);
            throw e;
        }catch (Exception e) {
            businessLog.error("removeAllFields failed:", e);
            throw new SealException("removeAllFields failed", e);
        } finally {
            // Closing pdfDoc is what writes the output; on failure it also releases the reader and
            // writer.
            if (pdfDoc != null) {
                pdfDoc.close();
            }
            if (doc != null) {
                doc.close();
            }
        }
    }

    /**
     * 清除PDF文档中指定名称的表单域，适用于未电子签名的PDF文档
     *
     * @param pdfData PDF原文
     * @param fieldNameList 需要清除的表单域名称列表
     * @param isThrowException 如果输入的表单域不存在是否抛错，true为抛，false为不抛
     * @return PDF文档字节流
     * @throws SealException SealException
     * @throws IOException IOException
     */
    public static byte[] removeFields(byte[] pdfData, List<String> fieldNameList, boolean isThrowException)
            throws SealException, IOException {
        // Wrapper over the stream-free path. Unlike the stream overload, it passes fieldNameList
        // to the private method without checking it for null or emptiness.
        if (pdfData == null || pdfData.length == 0) {
            throw new SealException("pdfData is null");
        }
        PdfReader pdfReader = new PdfReader(pdfData);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        removeFields(pdfReader, output, fieldNameList, isThrowException);
        return output.toByteArray();

    }

    /**
     * 清除PDF文档中指定名称的表单域，适用于未电子签名的PDF文档
     *
     * @param inputStream PDF原文输入流
     * @param outputStream 输出流
     * @param fieldNameList 需要清除的表单域名称列表
     * @param isThrowException 如果输入的表单域不存在是否抛错，true为抛，false为不抛
     * @throws SealException SealException
     * @throws IOException IOException
     */
    public static void removeFields(InputStream inputStream, OutputStream outputStream, List<String> fieldNameList, boolean isThrowException)
            throws SealException, IOException {
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }

        if (outputStream == null) {
            throw new SealException("outputStream is null");
        }

        // A null or empty name list is refused here, since otherwise the call would only copy the
        // document.
        if (fieldNameList == null || fieldNameList.isEmpty()) {
            throw new SealException("fieldNameList is null");
        }

        PdfReader pdfReader = new PdfReader(inputStream);
        removeFields(pdfReader, outputStream, fieldNameList, isThrowException);
    }

    /**
     * Removes fields by exact name: first from the AcroForm, then any page widget whose /T, or
     * whose parent's /T, equals one of the names. The same signed-document refusal as
     * removeAllFields applies.
     */
    private static void removeFields(PdfReader pdfReader, OutputStream outputStream, List<String> fieldNameList, boolean isThrowException)
            throws SealException {
        PdfDocument pdfDoc = null;
        Document doc = null;
        try {
            pdfDoc = new PdfDocument(pdfReader, new PdfWriter(outputStream));
            SignatureUtil sigUtil = new SignatureUtil(pdfDoc);
            List<String> sigNames = sigUtil.getSignatureNames();
            int size = sigNames.size();
            if (size > 0) {
                throw new SealException(
                        "document has been signed! can not add field! ");
            }
            doc = new Document(pdfDoc);
            PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);

            // A name the form does not know is only a failure when isThrowException is true;
            // otherwise it is skipped silently and the annotation sweep below still runs for it.
            for (int k = 0; k < fieldNameList.size(); k++) {
                String fieldName = fieldNameList.get(k);
                boolean removeState = form.removeField(fieldName);
                if (removeState) {
                    businessLog.info(fieldName + " is removed");
                } else {
                    if (isThrowException) {
                        throw new SealException(fieldName + " is not found!");
                    }
                }
            }

            // The sweep loops over names, then pages, then annotations, so the cost grows as names
            // × pages × annotations. Each page is marked modified whether or not anything was
            // removed from it.
            for (int k = 0; k < fieldNameList.size(); k++) {
                String fieldName = fieldNameList.get(k);
                for (int i = 1; i <= pdfDoc.getNumberOfPages(); i++) {
                    PdfPage page = pdfDoc.getPage(i);
                    PdfArray annots = page.getPdfObject().getAsArray(PdfName.Annots);
                    if (annots != null) {
                        int annotSize = annots.size();
                        for (int j = annotSize - 1; j >= 0; j--) {
                            PdfDictionary annot = annots.getAsDictionary(j);
                            // /T holds a field's partial name, so only a name that equals a
                            // widget's own /T, or its direct parent's /T, matches. A dotted full
                            // name such as "a.b" is not split here.
                            PdfString annotName = annot.getAsString(PdfName.T);
                            if (annotName != null) {
                                if (annotName.getValue().equals(fieldName)) {
                                    annots.remove(j);
                                }
                            } else {
                                PdfDictionary parentAnnot = annot.getAsDictionary(PdfName.Parent);
                                if (parentAnnot != null) {
                                    PdfString parentAnnotName = parentAnnot.getAsString(PdfName.T);
                                    if (parentAnnotName != null) {
                                        if (parentAnnotName.getValue().equals(fieldName)) {
                                            annots.remove(j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Marking the page as modified makes the changed /Annots array part of the
                    // output.
                    page.setModified();
                }

            }

        }catch(SealException e) {
            businessLog.error("removeFields failed:", e);
            throw e;
        }catch (Exception e) {
            businessLog.error("removeFields failed:", e);
            throw new SealException("removeFields failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
            if (doc != null) {
                doc.close();
            }
        }
    }

    // ------------------------- remove fields end----------------------------------------------

    // ------------------------- add field start----------------------------------------------

    /**
     * 向未电子签名文档中添加文本域、复选框、单选按钮组合框或图片按钮域，需指定所在页码，添加失败会抛错
     * <br><br>
     * 添加文本域时必须需要如下方法设置信息：<br>
     * {@link FormFieldInfo#setFieldName(String)}<br>
     * {@link FormFieldInfo#setTextValue(String)}<br>
     * {@link FormFieldInfo#setRect(Rectangle)}<br>
     * <br><br>
     * 添加单选按钮组合框时必须需要如下方法设置信息：<br>
     * {@link FormFieldInfo#setRadioList(List)}<br>
     * {@link FormFieldInfo#setRect(Rectangle)}<br>
     * {@link FormFieldInfo#setDefaultRadioSelectIndex(String)}<br><br>
     * 添加复选框组合时必须需要如下方法设置信息：<br>
     * {@link FormFieldInfo#setCheckBoxList(List)}<br>
     * {@link FormFieldInfo#setRect(Rectangle)}<br>
     * 添加图片按钮域需要如下方法设置信息：<br>
     * {@link FormFieldInfo#setFieldName(String)}<br>
     * {@link FormFieldInfo#setRect(Rectangle)}<br>
     *
     *
     * @param inputStream 输入流
     * @param outputStream 输出流
     * @param formFieldInfoList 待添加的表单域对象集合
     * @throws SealException SealException
     * @throws IOException IOException
     */
    public static void addFieldList(InputStream inputStream, OutputStream outputStream, List<FormFieldInfo> formFieldInfoList)
            throws SealException, IOException {
        // Stream entry point. The three checks give clear messages for missing streams and an
        // empty request list before any PDF parsing starts.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }

        if (outputStream == null) {
            throw new SealException("outputStream is null");
        }

        if (formFieldInfoList == null || formFieldInfoList.isEmpty()) {
            throw new SealException("formFieldInfoList is null");
        }

        PdfReader pdfReader = new PdfReader(inputStream);
        addFieldList(pdfReader, outputStream, formFieldInfoList);
    }

    /**
     * 向未电子签名文档中添加文本域、复选框、单选按钮组合框或图片按钮域，需指定所在页码，添加失败会抛错
     * <br><br>
     * 添加文本域时必须需要如下方法设置信息：<br>
     * {@link FormFieldInfo#setFieldName(String)}<br>
     * {@link FormFieldInfo#setTextValue(String)}<br>
     * {@link FormFieldInfo#setRect(Rectangle)}<br>
     * <br><br>
     * 添加单选按钮组合框时必须需要如下方法设置信息：<br>
     * {@link FormFieldInfo#setRadioList(List)}<br>
     * {@link FormFieldInfo#setRect(Rectangle)}<br>
     * {@link FormFieldInfo#setDefaultRadioSelectIndex(String)}<br><br>
     * 添加复选框组合时必须需要如下方法设置信息：<br>
     * {@link FormFieldInfo#setCheckBoxList(List)}<br>
     * {@link FormFieldInfo#setRect(Rectangle)}<br>
     * 添加图片按钮域需要如下方法设置信息：<br>
     * {@link FormFieldInfo#setFieldName(String)}<br>
     * {@link FormFieldInfo#setRect(Rectangle)}<br>
     *
     *
     * @param pdfData 原始PDF数据字节数组
     * @param formFieldInfoList 待添加的表单域对象集合
     * @return PDF文档字节数组
     * @throws SealException SealException
     * @throws IOException IOException
     */
    public static byte[] addFieldList(byte[] pdfData, List<FormFieldInfo> formFieldInfoList)
            throws SealException, IOException {
        // This variant checks only the PDF bytes. A null formFieldInfoList reaches the private
        // overload, where the resulting exception is wrapped in SealException.
        if (pdfData == null || pdfData.length == 0) {
            throw new SealException("pdfData is null");
        }
        PdfReader pdfReader = new PdfReader(pdfData);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        addFieldList(pdfReader, output, formFieldInfoList);
        return output.toByteArray();
    }

    /**
     * Adds each FormFieldInfo in list order, choosing the branch by the exact getFieldType string:
     * "TextField", "CheckBoxField", "RadioField" or "ImageField". Any other value aborts the whole
     * call. Fields and tables go into one PdfDocument, so a failure part-way means no successful
     * output is produced for the request.
     */
    private static void addFieldList(PdfReader reader, OutputStream outputStream, List<FormFieldInfo> formFieldInfoList)
            throws SealException {
        PdfDocument pdfDoc = null;
        Document doc = null;
        try {
            pdfDoc = new PdfDocument(reader, new PdfWriter(outputStream));
            SignatureUtil sigUtil = new SignatureUtil(pdfDoc);
            List<String> sigNames = sigUtil.getSignatureNames();
            int size = sigNames.size();
            if (size > 0) {
                throw new SealException(
                        "document has been signed! can not add field! ");
            }
            doc = new Document(pdfDoc);
            // Created if absent, so text and image fields can be attached even to a document that
            // had no form yet.
            PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);
            FormFieldInfo formFieldInfo = null;
            String fieldType = null;
            // Collects the check-box and radio group names used in this call. checkGroupName
            // rejects a repeat, for example two unnamed check-box groups that both fall back to
            // "checkbox". It does not compare against fields that already exist in the document.
            HashSet<String> groupNameSet = new HashSet<String>();
            for (int k = 0; k < formFieldInfoList.size(); k++) {
                formFieldInfo = formFieldInfoList.get(k);
                fieldType = formFieldInfo.getFieldType();
                if ("TextField".equals(fieldType)) {
                    Rectangle rect = formFieldInfo.getRect();
                    String fieldName = formFieldInfo.getFieldName();
                    // The duplicate check against existing fields runs before the null checks
                    // below, so a null name is looked up first and only then rejected.
                    PdfFormField formField = form.getField(fieldName);
                    if (null != formField) {
                        throw new SealException(
                                "form \"" + fieldName + "\" has been existed! use different field name.");
                    }
                    String defaultValue = formFieldInfo.getTextValue();
                    int pageNum = formFieldInfo.getPageNum();
                    PdfFont font = formFieldInfo.getFont();
                    float fontSize = formFieldInfo.getFontSize();
                    boolean multiline = formFieldInfo.isMultiline();
                    Color color = formFieldInfo.getFontColor();
                    if (null == rect) {
                        throw new SealException("field rectangle can not be null!");
                    }
                    if (null == defaultValue) {
                        throw new SealException("text value can not be null!");
                    }
                    if (null == fieldName) {
                        throw new SealException("field name can not be null!");
                    }
                    // The page number is validated before getPage is called, so an out-of-range
                    // page fails through this shared check rather than deep inside the library.
                    ParamsCheckUtil.checkPageNum(pdfDoc, pageNum);
                    PdfPage pdfPage = pdfDoc.getPage(pageNum);
                    // The caller's rectangle is converted against the target page by
                    // CoordinateUtil before the field is created. The named check-box branch below
                    // passes its rectangle unconverted.
                    Rectangle pageRect = CoordinateUtil.rectangleToTransformedCoordinate(pdfPage, rect);
                    PdfTextFormField field = PdfFormField.createText(
                            pdfDoc, pageRect, fieldName, defaultValue,
                            font, fontSize, multiline, color);
                    int justification = formFieldInfo.getJustification();

                    // Rotation is reduced modulo 360, so a page rotated by 450 is treated as 90.
                    // An unrotated page, or one rotated by 360, gets no /MK rotation entry.
                    int rotation = pdfPage.getRotation();
                    rotation %= 360;
                    if (rotation > 0) {
                        PdfDictionary mkDict = field.getPdfObject().getAsDictionary(PdfName.MK);
                        // When the widget has no /MK dictionary, a new one is made and attached by
                        // the put after this if/else. /MK /R tells viewers to rotate the widget's
                        // contents together with the page.
                        if (null == mkDict) {
                            mkDict = new PdfDictionary();
                            mkDict.put(PdfName.R, new PdfNumber(rotation));
                        } else {
                            mkDict.put(PdfName.R, new PdfNumber(rotation));
                        }
                        field.put(PdfName.MK, mkDict);
                    }
                    // Justification is applied after the rotation entry, and addField attaches the
                    // field's widget to the /Annots of the chosen page.
                    field.setJustification(justification);
                    form.addField(field, pdfPage);
                } else if ("CheckBoxField".equals(fieldType)) {
                    // Two modes. Without a field name, a whole group of boxes is laid out as a
                    // borderless table whose cell renderers produce the boxes. With a field name,
                    // a single check-box field is created.
                    Rectangle rect = formFieldInfo.getRect();
                    int pageNum = formFieldInfo.getPageNum();
                    ParamsCheckUtil.checkPageNum(pdfDoc, pageNum);
                    float checkboxWidth = formFieldInfo.getCheckBoxWidth();
                    List<String> descList = formFieldInfo.getCheckBoxList();

                    String checkBoxName = formFieldInfo.getFieldName();
                    if (StringUtil.isEmpty(checkBoxName)) {
                        String groupName = formFieldInfo.getGroupName();
                        // A blank or missing group name falls back to "checkbox", so several
                        // unnamed groups in one call must be given distinct group names or
                        // checkGroupName will throw.
                        if (null == groupName || "".equals(groupName.trim())) {
                            groupName = "checkbox";
                        }
                        checkGroupName(groupName, groupNameSet);

                        if (null == descList) {
                            throw new IllegalArgumentException("CheckBoxList is null");
                        }
                        // Each entry of the list is one option; a null list is rejected just
                        // above, before the table is sized.
                        int columns = descList.size();

                        Table table = null;
                        int gpStyle = formFieldInfo.getGroupStyle();
                        // 水平对齐
                        if (FormFieldInfo.GroupStyle.ALIGN_HORIZONTAL == gpStyle) {
                            table = new Table(UnitValue.createPercentArray(getFieldTableArray(columns)))
                                    .setWidthPercent(100f);
                        } else if (FormFieldInfo.GroupStyle.ALIGN_VERTICAL == gpStyle) {// 垂直对齐
                            table = new Table(UnitValue.createPercentArray(new float[]{checkboxWidth, rect.getWidth() - checkboxWidth}))
                                    .setWidthPercent(100f);
                        } else {
                            throw new IllegalArgumentException("group style is unsupported:"
                                    + "either GroupStyle.ALIGN_HORIZONTAL or GroupStyle.ALIGN_VERTICAL");
                        }
                        for (int i = 0; i < columns; i++) {
                            String cellValue = descList.get(i);
                            Cell cell = new Cell();
                            cell.setBorder(Border.NO_BORDER);
                            // Each box cell gets a renderer built with the name groupName + index,
                            // for example "checkbox0" and "checkbox1". Those are the names that
                            // fill calls must later use as check-box keys.
                            cell.setNextRenderer(new CheckBoxCellRender(cell, groupName + i, cellValue));
                            table.addCell(cell);
                            // A label cell is added only for a non-empty option text, so an empty
                            // entry contributes just its box cell to the table.
                            if (StringUtil.isNotEmpty(cellValue)) {
                                cell = new Cell().add(new Paragraph(cellValue));
                                cell.setBorder(Border.NO_BORDER);
                                table.addCell(cell);
                            }

                        }
                        table.setMargin(0);

                        // The group's text uses the font from FontUtil rather than the
                        // FormFieldInfo font, while the colour still comes from the request.
                        table.setFont(FontUtil.getInstance().createPdfFont());
                        table.setFontColor(formFieldInfo.getFontColor());
                        // A fixed position places the table's lower-left corner at the rect's x
                        // and y and fixes its width. setPageNumber sends it to the requested page,
                        // and doc.add lays it out there at once.
                        table.setFixedPosition(rect.getX(), rect.getY(), rect.getWidth());
                        table.setPageNumber(pageNum);
                        table.setVerticalAlignment(VerticalAlignment.MIDDLE);
                        doc.add(table);
                    } else {
                        // The single-box path registers its name in the same set as the group
                        // names, starts the box in the Off state, and uses the caller's rectangle
                        // directly.
                        checkGroupName(checkBoxName, groupNameSet);
                        PdfButtonFormField checkBox = PdfFormField.createCheckBox(pdfDoc, rect, checkBoxName, CHECKBOXSTATE_OFF, PdfFormField.TYPE_CHECK);
                        PdfPage pdfPage = pdfDoc.getPage(pageNum);
                        checkBox.setBorderWidth(formFieldInfo.getCheckBoxBorderWidth());
                        form.addField(checkBox, pdfPage);
                    }
                } else if ("RadioField".equals(fieldType)) {
                    // A radio group is one parent field whose kids are created by the cell
                    // renderers. The page is checked first, then the group name is defaulted and
                    // checked for repeats within this call.
                    Rectangle rect = formFieldInfo.getRect();
                    int pageNum = formFieldInfo.getPageNum();
                    ParamsCheckUtil.checkPageNum(pdfDoc, pageNum);
                    float radioWidth = formFieldInfo.getRadioWidth();
                    String groupName = formFieldInfo.getGroupName();
                    if (null == groupName || "".equals(groupName.trim())) {
                        groupName = "radioGroup";
                    }
                    checkGroupName(groupName, groupNameSet);
                    String defaultRadioSelectIdx = formFieldInfo.getDefaultRadioSelectIndex();
                    List<String> radioList = formFieldInfo.getRadioList();
                    // The default selection is passed as the group's value. Options get the values
                    // "0", "1", and so on below, so a default index must use the same 0-based
                    // strings to match.
                    PdfButtonFormField radioGroup = PdfFormField.createRadioGroup(
                            pdfDoc, groupName, defaultRadioSelectIdx);
                    int columns = radioList.size();
                    Table table = null;
                    int gpStyle = formFieldInfo.getGroupStyle();
                    // 水平对齐
                    if (FormFieldInfo.GroupStyle.ALIGN_HORIZONTAL == gpStyle) {
                        // Unlike the check-box table, the radio table takes all available width
                        // through useAllAvailableWidth; its actual width is then fixed by
                        // setFixedPosition.
                        table = new Table(UnitValue.createPercentArray(getFieldTableArray(columns)))
                                .useAllAvailableWidth();
                    } else if (FormFieldInfo.GroupStyle.ALIGN_VERTICAL == gpStyle) {// 垂直对齐
                        table = new Table(
                                UnitValue.createPercentArray(new float[]{radioWidth, rect.getWidth() - radioWidth}))
                                .useAllAvailableWidth();
                    } else {
                        throw new IllegalArgumentException("group style is unsupported:"
                                + "either GroupStyle.ALIGN_HORIZONTAL or GroupStyle.ALIGN_VERTICAL");
                    }

                    for (int i = 0; i < columns; i++) {
                        String cellValue = radioList.get(i);
                        Cell cell = new Cell();
                        cell.setBorder(Border.NO_BORDER);
                        // The option's export value is its 0-based position as a string, not its
                        // label. This is why fillFieldList subtracts one from the 1-based index it
                        // is given.
                        cell.setNextRenderer(new RadioCellRenderer(cell, radioGroup, String.valueOf(i)));
                        table.addCell(cell);
                        cell = new Cell().add(new Paragraph(cellValue));
                        cell.setBorder(Border.NO_BORDER);
                        table.addCell(cell);
                    }
                    table.setMargin(0);
                    table.setFont(formFieldInfo.getFont());
                    table.setFixedPosition(rect.getX(), rect.getY(), rect.getWidth());
                    table.setPageNumber(pageNum);
                    doc.add(table);
                    // The group is attached to the form only after the table, and with it each
                    // renderer, has been laid out on the page.
                    PdfAcroForm.getAcroForm(pdfDoc, true).addField(radioGroup, pdfDoc.getPage(pageNum));
                } else if ("ImageField".equals(fieldType)) {
                    // Adds a push-button field used as an image placeholder. It needs a name and a
                    // rectangle, and fillFieldList later replaces its image with setImage.
                    String fieldName = formFieldInfo.getFieldName();
                    int pageNum = formFieldInfo.getPageNum();
                    PdfFormField formField = form.getField(fieldName);
                    if (null != formField) {
                        throw new SealException(
                                "form \"" + fieldName + "\" has been existed! use different field name.");
                    }

                    Rectangle rect = formFieldInfo.getRect();
                    if (null == rect) {
                        throw new SealException("field rectangle can not be null!");
                    }
                    if (null == fieldName) {
                        throw new SealException("field name can not be null!");
                    }
                    ParamsCheckUtil.checkPageNum(pdfDoc, pageNum);
                    PdfPage pdfPage = pdfDoc.getPage(pageNum);
                    Rectangle pageRect = CoordinateUtil.rectangleToTransformedCoordinate(pdfPage, rect);
                    // 65536：按钮域的push button标志位
                    PdfButtonFormField buttonField = PdfFormField.createButton(pdfDoc, pageRect, 65536);
                    // createButton takes no name argument, so the name is set afterwards; without
                    // it the field could not be found by later fill calls.
                    buttonField.setFieldName(fieldName);
                    form.addField(buttonField, pdfPage);
                } else {
                    // The exact, case-sensitive type string decides the branch; null or anything
                    // else ends the call with this exception, which is wrapped as SealException
                    // below.
                    throw new IllegalArgumentException("FieldType is unsupported:"+fieldType);
                }
            }
            // Both documents are closed inside the try so that errors raised while writing are
            // caught and wrapped here. The finally block closes them again on any path.
            doc.close();
            pdfDoc.close();
        } catch(SealException e) {
            businessLog.error("formFieldInfoList failed:", e);
            throw e;
        }catch (Exception e) {
            businessLog.error("formFieldInfoList failed:", e);
            throw new SealException("formFieldInfoList failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
            if (doc != null) {
                doc.close();
            }
        }
    }

    // ------------------------- add field end----------------------------------------------

    // ------------------------- fill form start----------------------------------------------

    /**
     * 填充文本域、图片按钮域、复选框或单选按钮组合框<br>
     * <br>
     * <font color="red">注意：<br>FormFieldInfo类中需要通过fieldName填写文本域名称，通过formFieldInfo.setTextValue(text)方法填写文本域值<br>
     * checkBoxMap的key需要设置复选框名称，值设置{@link FormFieldUtil#CHECKBOXSTATE_ON}或{@link FormFieldUtil#CHECKBOXSTATE_OFF}，分别对应选中与不选中<br>
     * radioButtonMap的key需要设置单选按钮组合框名称，值为选中项的序号，从1开始</font>
     *
     * @param inputStream PDF原文输入流
     * @param outputStream 输出流
     * @param formFieldInfoList 待填充的表单域对象集合
     * @param flattenFields 需要平滑化的域名称<br>
     *                      FLATTEN_LEFTOVER_FORMFIELD：所有文本域均做平滑化<br>
     *                      FLATTEN_LEFTOVER_TEXT_BUTTON_FORMFIELD：文本域与按钮域均做平滑化
     * @param isThrowException 如果输入的表单域不存在是否抛错，true为抛，false为不抛
     * @param checkRequired 是否检验必填文本域，true为检查，false为不检查<br>
     * @param allFont 统一字体，输入时文本域统一使用该字体
     * @param checkBoxMap 复选框名称与选中状态
     * @param checkBoxBorderWidth 复选框边框宽度
     * @param radioButtonMap 单选按钮组合框名称与选中项序号
     * @throws SealException SealException
     * @throws IOException
     *
     */
    public static void fillFieldList(InputStream inputStream, OutputStream outputStream, List<FormFieldInfo> formFieldInfoList,
            String[] flattenFields, boolean isThrowException, boolean checkRequired,
            PdfFont allFont, Map<String, String> checkBoxMap, int checkBoxBorderWidth, 
            Map<String, Integer> radioButtonMap)
            throws SealException, IOException {
        // Stream entry point for the combined fill. Only the streams are checked here; the
        // requests and maps are validated inside the private overload.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }

        if (outputStream == null) {
            throw new SealException("outputStream is null");
        }

        PdfReader pdfReader = new PdfReader(inputStream);
        fillFieldList(pdfReader, outputStream, formFieldInfoList, flattenFields, isThrowException, checkRequired,
                allFont, checkBoxMap, checkBoxBorderWidth, radioButtonMap);
    }

    /**
     * 填充文本域、图片按钮域、复选框或单选按钮组合框<br>
     * <br>
     * <font color="red">注意：<br>FormFieldInfo类中需要通过fieldName填写文本域名称，通过formFieldInfo.setTextValue(text)方法填写文本域值<br>
     * checkBoxMap的key需要设置复选框名称，值设置{@link FormFieldUtil#CHECKBOXSTATE_ON}或{@link FormFieldUtil#CHECKBOXSTATE_OFF}，分别对应选中与不选中<br>
     * radioButtonMap的key需要设置单选按钮组合框名称，值为选中项的序号，从1开始</font>
     *
     * @param pdfData PDF原文字节数组
     * @param formFieldInfoList 待填充的表单域对象集合
     * @param flattenFields 需要平滑化的域名称<br>
     *                      FLATTEN_LEFTOVER_FORMFIELD：所有文本域均做平滑化<br>
     *                      FLATTEN_LEFTOVER_TEXT_BUTTON_FORMFIELD：文本域与按钮域均做平滑化
     * @param isThrowException 如果输入的表单域不存在是否抛错，true为抛，false为不抛
     * @param checkRequired 是否检验必填文本域，true为检查，false为不检查<br>
     * @param allFont 统一字体，输入时文本域统一使用该字体
     * @param checkBoxMap 复选框名称与选中状态
     * @param checkBoxBorderWidth 复选框边框宽度
     * @param radioButtonMap 单选按钮组合框名称与选中项序号
     * @return PDF文档字节数组
     * @throws SealException SealException
     * @throws IOException
     */
    public static byte[] fillFieldList(byte[] pdfData, List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowException, boolean checkRequired, PdfFont allFont,
            Map<String, String> checkBoxMap, int checkBoxBorderWidth, Map<String, Integer> radioButtonMap)
            throws SealException, IOException {
        // Byte variant of the combined fill. The filled PDF is read from the buffer only after the
        // private overload has closed its document.
        if (pdfData == null || pdfData.length == 0) {
            throw new SealException("pdfData is null");
        }
        PdfReader pdfReader = new PdfReader(pdfData);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        fillFieldList(pdfReader, output, formFieldInfoList, flattenFields, isThrowException, checkRequired,
                allFont, checkBoxMap, checkBoxBorderWidth, radioButtonMap);
        return output.toByteArray();
    }

    /**
     * Fills, in this order: text fields and image buttons from formFieldInfoList, the
     * required-field check, check boxes from checkBoxMap, radio groups from radioButtonMap, and
     * finally the flattening pass. At least one request of any kind must be given, or the call
     * fails with "no fieldInfo found!".
     */
    private static void fillFieldList(PdfReader reader, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowException, boolean checkRequired, PdfFont allFont,
            Map<String, String> checkBoxMap, int checkBoxBorderWidth, Map<String, Integer> radioButtonMap)
            throws SealException {
        String methodPrex = "fillFieldList";
        // Timing starts here and is recorded in the finally block, so failed calls are timed too.
        String methodid = MethodCostTimeUtil.recordStartTime(methodPrex);
        PdfDocument doc = null;
        // useFileFont records that allFont was added and overrides per-field fonts. isValidInvoke
        // becomes true as soon as any request entry is seen, even one whose field is missing.
        // isflattenFields notes whether any partial flattening was queued.
        boolean useFileFont = false;
        boolean isValidInvoke = false;
        boolean isflattenFields = false;
        try {

            StampingProperties properties = new StampingProperties();

            doc = new PdfDocument(reader, new PdfWriter(outputStream), properties, false);
            ParamsCheckUtil.checkSignature(doc);

            // allFont is added to the document once so every text field using it shares one font
            // resource.
            if (null != allFont) {
                doc.addFont(allFont);
                useFileFont = true;
            }

            PdfAcroForm form = PdfAcroForm.getAcroForm(doc, true);
            HashMap<String, String> requiredFieldsMap = new HashMap<>();
            // When checking is on, the name of every required text field is recorded. Each filled
            // field removes its name, and any name still left after the list loop fails the call.
            if (checkRequired) {
                Map<String, PdfFormField> formFieldInfoMap = form.getFormFields();
                Iterator<Entry<String, PdfFormField>> iterator = formFieldInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, PdfFormField> singleEntry = iterator.next();
                    PdfFormField field = singleEntry.getValue();
                    if (field instanceof PdfTextFormField && field.isRequired()) {
                        String fieldName = field.getFieldName().toUnicodeString();
                        requiredFieldsMap.put(fieldName, null);
                    }
                }
            }


            if (formFieldInfoList != null && formFieldInfoList.size() > 0) {
                for (int i = 0; i < formFieldInfoList.size(); i++) {
                    isValidInvoke = true;
                    FormFieldInfo formFieldInfo = formFieldInfoList.get(i);
                    String fieldName = formFieldInfo.getFieldName();
                    // A missing or empty name is a hard error, even when isThrowException is
                    // false, because no lookup could match it.
                    if (null == fieldName || fieldName.isEmpty()) {
                        throw new SealException("fieldName is null");
                    }
                    PdfFormField field = form.getField(fieldName);
                    //填充文本域
                    if (field != null && field instanceof PdfTextFormField) {
                        PdfTextFormField textField = (PdfTextFormField) field;
                        boolean isAutoScale = false;
                        String text = formFieldInfo.getTextValue();

                        if (null == text || text.isEmpty()) {
                            throw new SealException("textValue is null");
                        }
                        // The field's default appearance string is split into font name and size.
                        // For a DA such as "/Helv 0 Tf 0 g", splits[0] gives "Helv" and splits[1]
                        // gives 0, which in PDF means automatic font size.
                        PdfString pdfString = textField.getDefaultAppearance();
                        Object[] splits = null;
                        String fontName = null;
                        if (null != pdfString) {
                            splits = PdfTextFormField.splitDAelements(pdfString.toUnicodeString());
                            fontName = String.valueOf(splits[0]);
                        }

                        // Font choice runs in this order: text containing UCS-4 glyphs always gets
                        // a UCS4FontUtil subset; otherwise allFont when given; otherwise the
                        // request's font; otherwise a subset of the font named in the DA; and
                        // finally the default subset from FontUtil.
                        PdfFont font = formFieldInfo.getFont();
                        if (PDFUtil.containsUCS4Glyph(text)) {
                            font = UCS4FontUtil.getInstance().subsetFont(text);
                            textField.setFont(font, false);
                        } else if (useFileFont) {
                            textField.setFont(allFont, false);
                        } else {
                            if (null != fontName && null == font) {
                                font = FontsFactory.getInstance().getSubSetFont(fontName, text, false);
                            }
                            if (null == font) {
                                //使用默认字体
                                font = FontUtil.getInstance().subsetFont(text);
                            }
                            textField.setFont(font, false);
                        }

                        Color color = formFieldInfo.getFontColor();
                        if (null != color) {
                            textField.setColor(color, false);
                        }
                        // An explicit positive size also applies the bold and italic flags;
                        // without one, the DA size is kept, and a DA size of 0 marks the field for
                        // automatic scaling.
                        float fontSize = formFieldInfo.getFontSize();
                        if (fontSize > 0) {
                            textField.setBold(formFieldInfo.isBold());
                            textField.setItalic(formFieldInfo.isItalic());
                            textField.setFontSize(fontSize, false);
                        } else if (splits != null && (float) splits[1] == 0) {
                            isAutoScale = true;
                        }
                        // Justification is changed only when the request asks for it, so by
                        // default the field keeps its existing alignment.
                        if (formFieldInfo.isUseParamJustfication()) {
                            int justification = formFieldInfo.getJustification();
                            textField.setJustification(justification, false);
                        }
                        textField.setValue(text);

                        // A filled field is made read-only, so viewers will not let its value be
                        // edited afterwards.
                        textField.setReadOnly(true);
                        if (isAutoScale) {
                            //自适应调整方法放在设置文本的方法之后
                            textField.setFontSizeAutoScale();
                        }
                        //清除必填文本域集合中对应的key值
                        requiredFieldsMap.remove(fieldName);
                    } else if (field != null && field instanceof PdfButtonFormField) {
                        //替换图片
                        byte[] imageBytes = formFieldInfo.getImageBytes();
                        // A button request without image bytes is rejected; this
                        // IllegalArgumentException is wrapped into SealException by the generic
                        // catch.
                        if (null == imageBytes) {
                            throw new IllegalArgumentException("imageBytes is null");
                        }
                        PdfButtonFormField buttonField = (PdfButtonFormField) field;

                        // The button's /A action is removed before the image is set, so the filled
                        // field no longer carries the action it had.
                        buttonField.getPdfObject().remove(PdfName.A);
                        buttonField.setImage(imageBytes);
                        // The button is queued for flattening when any entry of flattenFields
                        // equals its name; the actual flattening happens in a later flattenFields
                        // call.
                        if (flattenFields != null) {
                            for (int k = 0; k < flattenFields.length; k++) {
                                String flattenName = flattenFields[k];
                                PdfFormField flattenField = form.getField(fieldName);
                                if (flattenField != null && fieldName.equals(flattenName)) {
                                    form.partialFormFlattening(fieldName);
                                    isflattenFields = true;
                                }
                            }
                        }
                    } else {
                        // A name that matches neither a text field nor a button is ignored unless
                        // isThrowException is set. Check-box and radio names therefore do not
                        // belong in formFieldInfoList.
                        if (isThrowException) {
                            throw new SealException("no textField found fieldName=" + fieldName);
                        }
                    }
                }
            }

            // The required-field check runs before any check box or radio is touched, so a missing
            // required text value aborts the call before those are filled.
            if (checkRequired && requiredFieldsMap.size() > 0) {
                throw new SealException("textField must be filled, fieldName is" + requiredFieldsMap.keySet());
            }

            //填充复选框
            Map<String, PdfFormField> formFields = form.getFormFields();
            // formFields was read once before this loop, so every key is looked up against the
            // same field map. Only "Yes" and "Off" are accepted as states; any other value stops
            // the call.
            if (checkBoxMap != null && checkBoxMap.size() > 0) {
                for (String key : checkBoxMap.keySet()) {
                    isValidInvoke = true;
                    PdfFormField pdfFormField = formFields.get(key);
                    if (null != pdfFormField && pdfFormField instanceof PdfButtonFormField) {
                        String state = checkBoxMap.get(key);
                        if (!CHECKBOXSTATE_ON.equals(state)
                                && !CHECKBOXSTATE_OFF.equals(state)) {
                            throw new SealException("checkBox key=" + key + " value=" + state
                                    + " is wrong," +
                                    "please use FormFieldUtil.CHECKBOXSTATE_ON or FormFieldUtil.CHECKBOXSTATE_OFF for value");
                        }
                        ((PdfButtonFormField) pdfFormField).setValue(state);
                        ((PdfButtonFormField) pdfFormField).setBorderWidth(checkBoxBorderWidth);

                        // Queues this check box for flattening when one of flattenFields equals
                        // its key; the queued fields are flattened at the end of the loop.
                        if (flattenFields != null) {
                            for (int k = 0; k < flattenFields.length; k++) {
                                String fieldName = flattenFields[k];
                                PdfFormField checkedField = form.getField(fieldName);
                                if (checkedField != null && fieldName.equals(key)) {
                                    form.partialFormFlattening(fieldName);
                                    isflattenFields = true;
                                }
                            }
                        }
                    } else {
                        if (isThrowException) {
                            throw new SealException("checkBox key=" + key + " is not exists");
                        }
                    }
                }
                // If anything was queued, whether buttons, text or check boxes, it is flattened
                // now, before radio groups are processed.
                if (isflattenFields) { //判断是否有需要做平滑化处理
                    form.flattenFields();
                }
            }

            //填充单选按钮组合框
            if (radioButtonMap != null && radioButtonMap.size() > 0) {
                // Radio values are 1-based. With three kids, 2 selects the kid with value "1",
                // while 0 or 4 is rejected. When the group has no kids array, no range check is
                // possible and the value is used as given.
                for (String key : radioButtonMap.keySet()) {
                    isValidInvoke = true;
                    PdfFormField pdfFormField = formFields.get(key);
                    if (null != pdfFormField && pdfFormField instanceof PdfButtonFormField) {
                        Integer state = radioButtonMap.get(key);
                        if (null == state) {
                            throw new IllegalArgumentException("radio group " + key + " is null");
                        }
                        int intState = state.intValue();
                        PdfArray kids = pdfFormField.getKids();
                        if (kids != null) {
                            int radioSize = kids.size();
                            if (intState <= 0 || intState > radioSize) {
                                throw new IllegalArgumentException("radio index is wrong,input index is "
                                        + state + " , total index is " + radioSize);
                            }
                        }
                        intState--;
                        ((PdfButtonFormField) pdfFormField).setValue(String.valueOf(intState));
                        ((PdfButtonFormField) pdfFormField).setBorderWidth(1f);

                        //做平滑化处理
                        if (flattenFields != null) {
                            for (int k = 0; k < flattenFields.length; k++) {
                                String fieldName = flattenFields[k];
                                PdfFormField checkedField = form.getField(fieldName);
                                if (checkedField != null && fieldName.equals(key)) {
                                    form.partialFormFlattening(fieldName);
                                    isflattenFields = true;
                                }
                            }
                        }
                    } else {
                        if (isThrowException) {
                            throw new SealException("radio group key=" + key + " is not exists");
                        }
                    }
                }
                if (isflattenFields) { //判断是否有需要做平滑化处理
                    form.flattenFields();
                }
            }

            // Fails only when nothing at all was requested: no FormFieldInfo, no check-box keys
            // and no radio keys.
            if (!isValidInvoke) {
                throw new SealException("no fieldInfo found!");
            }

            //平滑化处理
            if (flattenFields != null && flattenFields.length > 0) {
                // Appearance generation is switched off before this last flattening pass, after
                // all values have been set.
                form.setGenerateAppearance(false);
                // A single keyword entry selects fields by type. "FLATTEN_LEFTOVER_FORMFIELD"
                // means every text field, and "FLATTEN_LEFTOVER_TEXT_BUTTON_FORMFIELD" means every
                // text and button field. In any other array, even one that contains a keyword
                // among other entries, each entry is treated as a field name.
                boolean flattenAll = "FLATTEN_LEFTOVER_TEXT_BUTTON_FORMFIELD".equals(flattenFields[0]);
                if (flattenFields.length == 1 && (flattenAll || "FLATTEN_LEFTOVER_FORMFIELD".equals(flattenFields[0]))) {
                    Map<String, PdfFormField> formFieldInfoMap = form.getFormFields();
                    Iterator<Entry<String, PdfFormField>> iterator = formFieldInfoMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry<String, PdfFormField> singleEntry = iterator.next();
                        PdfFormField field = singleEntry.getValue();
                        if (field != null && (field instanceof PdfTextFormField
                                || (field instanceof PdfButtonFormField && flattenAll))) {
                            PdfString flattenFieldName = field.getFieldName();
                            if (flattenFieldName != null) {
                                // Fields that are not text or button fields, and entries that name
                                // no field, are skipped. Queuing alone changes nothing until
                                // flattenFields runs.
                                form.partialFormFlattening(flattenFieldName.getValue());
                                isflattenFields = true;
                            }
                        }
                    }
                } else {
                    for (int k = 0; k < flattenFields.length; k++) {
                        String fieldName = flattenFields[k];
                        PdfFormField field = form.getField(fieldName);
                        if (field != null) {
                            form.partialFormFlattening(fieldName);
                            isflattenFields = true;
                        }
                    }
                }

                if (isflattenFields) { //判断是否有需要做平滑化处理
                    form.flattenFields();
                }

            }

        }catch(SealException e) {
            businessLog.error("fillTextFormField failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("fillTextFormField failed:", e);
            throw new SealException("fillTextFormField failed", e);
        } finally {
            // Closing the document writes the filled PDF to the output stream, both after success
            // and after a failure that happened once the document was open.
            if (doc != null) {
                doc.close();
            }
            MethodCostTimeUtil.recordEndTime(methodid);
        }
    }

    // ------------------------- fill form end----------------------------------------------

    // ------------------------- getAllFields start----------------------------------------------

    /**
     * 获取所有表单域名称、类型等相关信息
     *
     * @param sourceData PDF原文
     * @return Map<String, PdfFormField> 获取表单域后返回字段信息对象，String为表单名称，PdfFormField为表单类型对象
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static Map<String, PdfFormField> getAllFields(byte[] sourceData) throws SealException {
        // Read-only listing: the map's keys are field names as the form reports them, and its
        // values are the field objects of the form.
        if (sourceData == null || sourceData.length == 0) {
            throw new SealException("pdfData is null");
        }
        try {
            // Any failure while opening the bytes is logged and wrapped, while SealExceptions from
            // the private overload pass through as they are.
            PdfReader reader = new PdfReader(sourceData);
            return getAllFields(reader);
        } catch (SealException e) {
            throw e;
        } catch (Exception e) {
            businessLog.error("getAllFields failed", e);
            throw new SealException("getAllFields failed", e);
        }
    }

    /**
     * 获取所有表单域名称、类型等相关信息
     *
     * @param inputStream PDF原文输入流
     * @return Map<String, PdfFormField> 获取表单域后返回字段信息对象，String为表单名称，PdfFormField为表单类型对象
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static Map<String, PdfFormField> getAllFields(InputStream inputStream) throws SealException {
        // Same listing from a stream; the stream is only read, and it is not closed by this method
        // itself.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }

        try {
            PdfReader reader = new PdfReader(inputStream);
            return getAllFields(reader);
        } catch (SealException e) {
            throw e;
        } catch (Exception e) {
            businessLog.error("getAllFields failed:", e);
            throw new SealException("getAllFields failed", e);
        }
    }

    /**
     * 获取所有的文本域域名称，如果需要获取到除域名字以外的信息，需要使用PdfFormField进行过滤判断，也可以使用FormFieldUtil.getAllFields方法。
     *
     * @param pdfData PDF原文
     * @return List<String> 文本域域名列表
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static List<String> getTextFormFields(byte[] pdfData) throws SealException {
        // Returns only the names of text fields, in map order. A document without any text field
        // makes this call throw rather than return an empty list.
        if (pdfData == null || pdfData.length == 0) {
            throw new SealException("pdfData is null");
        }
        try {
            List<String> resultList = getTextFormFields(new PdfReader(pdfData));
            return resultList;
        } catch (SealException e) {
            businessLog.error("getTextFormFields failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("getTextFormFields failed:", e);
            throw new SealException("getTextFormFields failed", e);
        }
    }

    /**
     * 获取所有的文本域信息，包括子域
     *
     * @param pdfData PDF原文
     * @return List<Map<String, Object>>，key为{@link FormFieldUtil#PAGENUM}、{@link FormFieldUtil#PAGEHEIGHT}、{@link FormFieldUtil#RECTANGLE}、
     * {@link FormFieldUtil#FIELDNAME}、{@link FormFieldUtil#FIELDVALUE}。<br>
     * 注意，子域的名称为 父域名称#子域序号，比如父域名称为B，第一个子域的名称为B#0
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static List<Map<String, Object>> getTextFormFieldsWithKids(byte[] pdfData) throws SealException {
        // Kid widgets are reported one by one under names such as "B#0" and "B#1", each with its
        // own page, rectangle and value, so one logical field can yield several entries.
        if (pdfData == null || pdfData.length == 0) {
            throw new SealException("pdfData is null");
        }
        try {
            List<Map<String, Object>> resultList = getTextFormFieldsInfo(new PdfReader(pdfData));
            return resultList;
        } catch (SealException e) {
            businessLog.error("getTextFormFields failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("getTextFormFields failed:", e);
            throw new SealException("getTextFormFields failed", e);
        }
    }

    /**
     * 获取所有的文本域域名称，如果需要获取到除域名字以外的信息，需要使用PdfFormField进行过滤判断，也可以使用FormFieldUtil.getAllFields方法。
     *
     * @param inputStream PDF原文-输入流
     * @return List<String> 文本域域名称列表
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static List<String> getTextFormFields(InputStream inputStream) throws SealException {
        // Stream variant of the text-field name list, with the same rule that an empty result is
        // an error.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }
        try {
            List<String> resultList = getTextFormFields(new PdfReader(inputStream));
            return resultList;
        } catch (SealException e) {
            businessLog.error("getTextFormFields failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("getTextFormFields failed:", e);
            throw new SealException("getTextFormFields failed", e);
        }
    }

    // ------------------------- getAllFields end----------------------------------------------

    /**
     * 填充文本域
     *
     * @param inputStream              PDF输入流
     * @param outputStream             PDF输出流
     * @param formFieldInfoList        填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException  如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @param flattenFields            需要做平滑化的域名称
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static void fillTextFormField(InputStream inputStream, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields, boolean isThrowNoFieldException, boolean checkRequired, PdfFont allFont) throws SealException {
        // Delegates with no open password; the request list, flattening, required check and shared
        // font are passed on unchanged.
        fillTextFormField(inputStream, null, outputStream, formFieldInfoList, flattenFields, isThrowNoFieldException, checkRequired, allFont);
    }

    /**
     * * 填充文本域
     *
     * @param inputStream:             PDF输入流
     * @param outputStream:            PDF输出流
     * @param formFieldInfoList:       填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                                 通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException: 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static void fillTextFormField(InputStream inputStream, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields, boolean isThrowNoFieldException) throws SealException {
        // Short form: no required-field check and no shared font, so each field gets its font from
        // the request, the DA or the default.
        fillTextFormField(inputStream, null, outputStream, formFieldInfoList, flattenFields, isThrowNoFieldException, false, null);
    }

    /**
     * * 填充文本域
     *
     * @param inputStream:             PDF输入流
     * @param outputStream:            PDF输出流
     * @param formFieldInfoList:       填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                                 通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException: 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static void fillTextFormField(InputStream inputStream, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields, boolean isThrowNoFieldException, PdfFont allFont) throws SealException {
        // Same as above but with a shared font that overrides the fonts of all filled text fields.
        fillTextFormField(inputStream, null, outputStream, formFieldInfoList, flattenFields, isThrowNoFieldException, false, allFont);
    }

    /**
     * 填充文本域
     *
     * @param pdfData:                 PDF字节数组
     * @param formFieldInfoList:       填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                                 通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException: 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @return: PDF字节数组
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static byte[] fillTextFormField(byte[] pdfData, List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowNoFieldException) throws SealException {
        // Byte-array form with neither the required check nor a shared font; the output buffer is
        // sized from the input length.
        return fillTextFormField(pdfData, null, formFieldInfoList, flattenFields, isThrowNoFieldException, false, null);
    }

    /**
     * 填充文本域
     *
     * @param pdfData:                 PDF字节数组
     * @param formFieldInfoList:       填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                                 通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException: 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @return: PDF字节数组
     * @throws SealException
     */
    public static byte[] fillTextFormField(byte[] pdfData, List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowNoFieldException, PdfFont allFont) throws SealException {
        // Byte-array form that adds a shared font; it takes the same path through the
        // password-aware private overload.
        return fillTextFormField(pdfData, null, formFieldInfoList, flattenFields, isThrowNoFieldException, false, allFont);
    }

    /**
     * 填充文本域
     *
     * @param inputStream:             PDF输入流
     * @param outputStream:            PDF输出流
     * @param formFieldInfoList:       填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                                 通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException: 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     * @throws IOException
     */
    public static void fillAndCheckTextFormField(InputStream inputStream, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowNoFieldException, boolean checkRequired) throws SealException, IOException {
        // The output stream is not checked here; a null one is rejected by the core overload, so
        // both paths fail with SealException.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }
        PdfReader reader = new PdfReader(inputStream);
        fillTextFormField(reader, outputStream, formFieldInfoList, flattenFields, isThrowNoFieldException,
                checkRequired, null);
    }

    /**
     * * 填充文本域
     *
     * @param inputStream:             PDF输入流
     * @param outputStream:            PDF输出流
     * @param formFieldInfoList:       填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                                 通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException: 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     * @throws IOException
     */
    public static void fillAndCheckTextFormField(InputStream inputStream, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields, boolean isThrowNoFieldException,
            boolean checkRequired, PdfFont allFont) throws SealException, IOException {
        // Combines the required-field check with a shared font; reading the stream can throw
        // IOException before the fill starts.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }
        PdfReader reader = new PdfReader(inputStream);
        fillTextFormField(reader, outputStream, formFieldInfoList, flattenFields, isThrowNoFieldException,
                checkRequired, allFont);
    }

    /**
     * 填充文本域并检查必填文本域
     *
     * @param pdfData                 PDF字节数组
     * @param formFieldInfoList       填充文本域相关信息列表
     * @param flattenFields           需要做平滑化的域名称
     * @param isThrowNoFieldException 如果输入的文本域名称不存在是否抛错，true为抛，false为不抛
     * @param checkRequired           是否检验必填文本域，true为检查，false为不检查
     * @return PDF字节数组
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static byte[] fillAndCheckTextFormField(byte[] pdfData, List<FormFieldInfo> formFieldInfoList,
            String[] flattenFields, boolean isThrowNoFieldException,
            boolean checkRequired) throws SealException {
        // Rejects null or empty bytes, then fills through a byte-returning overload and returns
        // the complete PDF.
        if (pdfData == null || pdfData.length == 0) {
            throw new SealException("pdfData is null");
        }
        try {
            PdfReader reader = new PdfReader(pdfData);
            return fillTextFormField(reader, formFieldInfoList, flattenFields, isThrowNoFieldException, checkRequired);
        } catch (SealException e) {
            throw e;
        } catch (Exception e) {
            businessLog.error("getAllFields failed", e);
            throw new SealException("getAllFields failed", e);
        }
    }

    /**
     * 填充复选框
     *
     * @param sourceData              原始PDF数据字节数组
     * @param checkBoxMap             填充复选框相关信息列表，key为复选框名称，value为{@link FormFieldUtil#CHECKBOXSTATE_ON}或{@link FormFieldUtil#CHECKBOXSTATE_OFF}
     * @param isThrowException        复选框不存在是否抛错，true为抛错，false为不抛错
     * @return PDF字节数组
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static byte[] fillCheckBox(byte[] sourceData, Map<String, String> checkBoxMap,
            boolean isThrowException) throws SealException {
        // Uses a border width of 1 for every box that is set.
        return fillCheckBox(sourceData, checkBoxMap, isThrowException, 1);
    }

    /**
     * 填充复选框
     *
     * @param sourceData              原始PDF数据字节数组
     * @param checkBoxMap             填充复选框相关信息列表，key为复选框名称，value为{@link FormFieldUtil#CHECKBOXSTATE_ON}或{@link FormFieldUtil#CHECKBOXSTATE_OFF}
     * @param isThrowException        复选框不存在是否抛错，true为抛错，false为不抛错
     * @param borderWidth             复选框边框宽度
     * @return PDF字节数组
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static byte[] fillCheckBox(byte[] sourceData, Map<String, String> checkBoxMap,
            boolean isThrowException, int borderWidth) throws SealException {
        // Sets each named check box to "Yes" or "Off" and then flattens every box it set, so the
        // boxes become fixed page content. Unlike the list-based fill, this method does no
        // signature check and has no flattening option.
        businessLog.info("fillCheckBox begin...");
        byte[] resultPdf = null;
        PdfDocument pdfDoc = null;
        boolean isflattenFields = false;
        try {
            PdfReader reader = new PdfReader(sourceData);
            // The buffer starts at the input size plus 8192 bytes, since the output is expected to
            // be a little larger than the source.
            ByteArrayOutputStream os = new ByteArrayOutputStream(sourceData.length + 8192);
            pdfDoc = new PdfDocument(reader, new PdfWriter(os), new StampingProperties(), false);
            PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);
            Map<String, PdfFormField> formFields = form.getFormFields();
            if (checkBoxMap != null && checkBoxMap.size() > 0) {

                for (String key : checkBoxMap.keySet()) {
                    PdfFormField pdfFormField = formFields.get(key);
                    if (null != pdfFormField && pdfFormField instanceof PdfButtonFormField) {
                        String state = checkBoxMap.get(key);
                        if (!CHECKBOXSTATE_ON.equals(state)
                                && !CHECKBOXSTATE_OFF.equals(state)) {
                            throw new SealException("checkBox key=" + key + " value=" + state
                                    + " is wrong," +
                                    "please use FormFieldUtil.CHECKBOXSTATE_ON or FormFieldUtil.CHECKBOXSTATE_OFF for value");
                        }
                        ((PdfButtonFormField) pdfFormField).setValue(state);
                        ((PdfButtonFormField) pdfFormField).setBorderWidth(borderWidth);
                        // Every box that was set is queued for flattening without condition; a
                        // single flattenFields call after the loop processes them all.
                        form.partialFormFlattening(key);
                        isflattenFields = true;
                    } else {
                        if (isThrowException) {
                            throw new SealException("checkBox key=" + key + " is not exists");
                        }
                    }
                }
                if (isflattenFields) { //判断是否有需要做平滑化处理
                    form.flattenFields();
                }
            }
            // The document must be closed before the buffer is read, because closing is what
            // writes the PDF; the second close in the finally block covers the failure path.
            pdfDoc.close();
            resultPdf = os.toByteArray();
        }catch (SealException e) {
            businessLog.error("fillCheckBox failed", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("fillCheckBox failed", e);
            throw new SealException("fillCheckBox failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
            businessLog.info("fillCheckBox end...");
        }
        return resultPdf;
    }

    /**
     * 检查表单域是否存在，如果需要获取到除域名字以外的信息，需要使用PdfFormField进行过滤判断，也可以使用FormFieldUtil.getAllFields方法。
     *
     * @param inputStream PDF输入流
     * @param fields      表单名称
     * @return 存在为true，不存在为false
     * @throws IOException IOException
     * @throws SealException SealException
     */
    public static boolean[] haveFields(InputStream inputStream, String[] fields) throws IOException, SealException {
        // Only null arguments are refused. An empty names array gives an empty result, and a
        // document without a form makes the private overload throw IOException.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }
        if (fields == null) {
            throw new SealException("fields is null");
        }
        return haveFields(new PdfReader(inputStream), fields);
    }

    /**
     * 检查表单域是否存在，如果需要获取到除域名字以外的信息，需要使用PdfFormField进行过滤判断，也可以使用FormFieldUtil.getAllFields方法。
     *
     * @param pdfData PDF字节数组
     * @param fields  表单名称
     * @return 存在为true，不存在为false
     * @throws IOException IOException
     * @throws SealException SealException
     */
    public static boolean[] haveFields(byte[] pdfData, String[] fields) throws IOException, SealException {
        // An empty byte array passes this check and fails inside PdfReader; the private overload
        // reports such failures as IOException.
        if (pdfData == null) {
            throw new SealException("pdfData is null");
        }
        if (fields == null) {
            throw new SealException("fields is null");
        }
        return haveFields(new PdfReader(pdfData), fields);
    }

    /**
     * 向未电子签名文档中添加文本域，添加失败会抛错
     *
     * @param inputStream   输入流
     * @param outputStream  输出流
     * @param formFieldInfo 待添加的表单域对象
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    public static void addTextFormField(InputStream inputStream, OutputStream outputStream,
            FormFieldInfo formFieldInfo) throws SealException {
        // Single-field form of the text branch of addFieldList, but without the page-number check;
        // an out-of-range page fails inside getPage.
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }

        if (outputStream == null) {
            throw new SealException("outputStream is null");
        }

        if (formFieldInfo == null) {
            throw new SealException("formFieldInfo is null");
        }
        PdfDocument pdfDoc = null;
        try {
            pdfDoc = new PdfDocument(new PdfReader(inputStream), new PdfWriter(outputStream));
            SignatureUtil sigUtil = new SignatureUtil(pdfDoc);
            List<String> sigNames = sigUtil.getSignatureNames();
            int size = sigNames.size();
            // The name is read before the signature check so that the refusal message can name the
            // field.
            String fieldName = formFieldInfo.getFieldName();
            if (size > 0) {
                throw new SealException("document has been signed! can not add form '" + fieldName + "'.");
            }
            PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);
            Rectangle rect = formFieldInfo.getRect();
            PdfFormField formField = form.getField(fieldName);
            if (null != formField) {
                throw new SealException("form \"" + fieldName + "\" has been existed! use different field name.");
            }
            String defaultValue = formFieldInfo.getTextValue();
            int pageNum = formFieldInfo.getPageNum();
            PdfFont font = formFieldInfo.getFont();
            float fontSize = formFieldInfo.getFontSize();
            boolean multiline = formFieldInfo.isMultiline();
            Color color = formFieldInfo.getFontColor();
            if (null == rect) {
                throw new SealException("field rectangle can not be null!");
            }
            if (null == defaultValue) {
                throw new SealException("text value can not be null!");
            }
            if (null == fieldName) {
                throw new SealException("field name can not be null!");
            }
            // The field is placed in the page's coordinate space in the same way as addFieldList
            // does it.
            PdfPage pdfPage = pdfDoc.getPage(pageNum);
            Rectangle pageRect = CoordinateUtil.rectangleToTransformedCoordinate(pdfPage, rect);
            PdfTextFormField field = PdfFormField.createText(
                    pdfDoc, pageRect, fieldName, defaultValue,
                    font, fontSize, multiline, color);
            int justification = formFieldInfo.getJustification();

            // Reduced modulo 360 so that, for example, 450 becomes 90; only a non-zero result adds
            // /MK /R.
            int rotation = pdfPage.getRotation();
            rotation %= 360;
            if (rotation > 0) {
                PdfDictionary mkDict = field.getPdfObject().getAsDictionary(PdfName.MK);
                if (null == mkDict) {
                    mkDict = new PdfDictionary();
                    mkDict.put(PdfName.R, new PdfNumber(rotation));
                } else {
                    mkDict.put(PdfName.R, new PdfNumber(rotation));
                }
                field.put(PdfName.MK, mkDict);
            }
            field.setJustification(justification);
            form.addField(field, pdfPage);
            // Only IOException is wrapped here; a SealException from the checks, or a runtime
            // exception, reaches the caller as it was thrown. The finally block closes the
            // document in every case.
            pdfDoc.close();
        } catch (IOException e) {
            businessLog.error("addTextFormField failed:" + formFieldInfo.toString());
            throw new SealException("addTextFormField failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
    }

    /**
     * 向文档中添加一组复选框
     *
     * @param inputStream   输入流
     * @param outputStream  输出流
     * @param formFieldInfo 待添加的表单域对象
     */
    public static void addCheckBoxFormField(InputStream inputStream, OutputStream outputStream,
            FormFieldInfo formFieldInfo) throws SealException {
        // Lays out a row of check boxes named "checkbox0", "checkbox1", and so on, as a table at
        // the given rectangle on the given page. There are no argument checks, and no signature
        // check.
        PdfDocument pdfDoc = null;
        try {
            pdfDoc = new PdfDocument(new PdfReader(inputStream), new PdfWriter(outputStream));
            Document doc = new Document(pdfDoc);
            Rectangle rect = formFieldInfo.getRect();
            int pageNum = formFieldInfo.getPageNum();
            List<String> descList = formFieldInfo.getCheckBoxList();
            int columns = descList.size();
            // Each option takes two columns, box and label, so the table has twice as many columns
            // as there are options.
            Table table = new Table(columns * 2);
            for (int i = 0; i < columns; i++) {
                String cellValue = descList.get(i);
                Cell cell = new Cell();
                cell.setBorder(Border.NO_BORDER);
                cell.setNextRenderer(new CheckBoxCellRender(cell, "checkbox" + i, cellValue));
                table.addCell(cell);
                cell = new Cell().add(new Paragraph(cellValue));
                cell.setBorder(Border.NO_BORDER);
                table.addCell(cell);
            }
            // The table height is set to half the rectangle's height, and the text is drawn in red
            // with the font from FontUtil.
            table.setHeight(rect.getHeight() / 2f);
            table.setMargin(0);
            table.setFont(FontUtil.getInstance().createPdfFont());
            table.setFontColor(Color.RED);
            table.setFixedPosition(rect.getX(), rect.getY(), rect.getWidth());
            table.setPageNumber(pageNum);
            table.setVerticalAlignment(VerticalAlignment.MIDDLE);
            doc.add(table);
            doc.close();
        }catch (SealException e) {
            businessLog.error("addCheckBoxFormField failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("addCheckBoxFormField failed:" + formFieldInfo.toString());
            throw new SealException("addCheckBoxFormField failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
    }

    /**
     * 向文档中添加单选按钮组合框，添加失败会抛错
     *
     * @param inputStream   PDF的输入流
     * @param outputStream  PDF的输出流
     * @param formFieldInfo 待添加的表单域对象
     */
    public static void addRadioFormField(InputStream inputStream, OutputStream outputStream,
            FormFieldInfo formFieldInfo) throws SealException {
        // Creates a radio group whose option values are the option texts, unlike addFieldList,
        // which uses 0-based indices. Its border and colours are set explicitly before the table
        // of option cells is laid out.
        PdfDocument pdfDoc = null;
        try {
            pdfDoc = new PdfDocument(new PdfReader(inputStream), new PdfWriter(outputStream));
            Document doc = new Document(pdfDoc);
            Rectangle rect = formFieldInfo.getRect();
            int pageNum = formFieldInfo.getPageNum();
            String groupName = formFieldInfo.getGroupName();
            String defaultSelectName = formFieldInfo.getDefaultRadioSelectIndex();
            List<String> descList = formFieldInfo.getRadioList();
            PdfButtonFormField radioGroup = PdfFormField.createRadioGroup(pdfDoc, groupName, defaultSelectName);
            // /BS with style /I (inset) and width 1 sets the border drawn around each option.
            PdfDictionary BSDict = new PdfDictionary();
            BSDict.put(PdfName.S, PdfName.I);
            BSDict.put(PdfName.W, new PdfNumber(1));
            radioGroup.put(PdfName.BS, BSDict);
            // /MK /BC [0] and /BG [1] are DeviceGray colours: a black border and a white
            // background.
            PdfDictionary MKDict = new PdfDictionary();
            MKDict.put(PdfName.BC, new PdfArray(new float[]{0f}));
            MKDict.put(PdfName.BG, new PdfArray(new float[]{1f}));
            radioGroup.put(PdfName.MK, MKDict);
            int columns = descList.size();
            Table table = new Table(columns * 2);
            for (int i = 0; i < columns; i++) {
                String cellValue = descList.get(i);
                Cell cell = new Cell();
                cell.setBorder(Border.NO_BORDER);
                // The renderer gets the group and the option text as its value, so a selection
                // must later be made by text when this method created the group.
                cell.setNextRenderer(new RadioCellRenderer(cell, radioGroup, cellValue));
                table.addCell(cell);
                cell = new Cell().add(new Paragraph(cellValue));
                cell.setBorder(Border.NO_BORDER);
                table.addCell(cell);
            }
            table.setHeight(rect.getHeight() / 2f);
            table.setMargin(0);
            table.setFont(formFieldInfo.getFont());
            table.setFixedPosition(rect.getX(), rect.getY(), rect.getWidth());
            table.setPageNumber(pageNum);
            doc.add(table);
            // The group is registered with the form after the table is laid out, then doc.close
            // writes the document.
            PdfAcroForm.getAcroForm(pdfDoc, true).addField(radioGroup, pdfDoc.getPage(pageNum));
            doc.close();
        } catch (Exception e) {
            businessLog.error("addRadioFormField failed:" + formFieldInfo.toString());
            throw new SealException("addRadioFormField failed", e);
        } finally {
            if (pdfDoc != null) {
                pdfDoc.close();
            }
        }
    }

    /**
     * 填充文本域
     *
     * @param inputStream              PDF输入流
     * @param openPassword             密码保护
     * @param outputStream             PDF输出流
     * @param formFieldInfoList        填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException  如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    private static void fillTextFormField(InputStream inputStream, byte[] openPassword, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields, boolean isThrowNoFieldException, boolean checkRequired, PdfFont allFont) throws SealException {
        // Opens the stream, applies the open password when one is given, and delegates. Only
        // SealException and IOException are caught here, so runtime errors from the core overload
        // propagate as they are.
        businessLog.info("fillTextFormField begin...");
        if (inputStream == null) {
            throw new SealException("inputStream is null");
        }
        try {
            PdfReader reader = new PdfReader(inputStream);
            if (null != openPassword) {
                reader.setOpenPassword(openPassword);
            }
            fillTextFormField(reader, outputStream, formFieldInfoList, flattenFields, isThrowNoFieldException, checkRequired, allFont);
        }catch(SealException e) {
            businessLog.error("fillTextFormField failed:", e);
            throw e;
        } catch (IOException e) {
            businessLog.error("fillTextFormField failed:", e);
            throw new SealException("fillTextFormField failed", e);
        } finally {
            businessLog.info("fillTextFormField end...");
        }
    }

    /**
     * 填充文本域
     *
     * @param pdfData                  PDF字节数组
     * @param openPassword             密码保护
     * @param formFieldInfoList        填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException  如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @return PDF字节数组
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    private static byte[] fillTextFormField(byte[] pdfData, byte[] openPassword, List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowNoFieldException, boolean checkRequired, PdfFont allFont) throws SealException {
        // Byte-array form with an optional open password. The output buffer starts at the input
        // size plus 8192 bytes.
        businessLog.info("fillTextFormField begin...");
        if (pdfData == null) {
            throw new SealException("pdfData is null");
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(pdfData.length + 8192);
        byte[] distPdfData = null;
        try {
            PdfReader reader = new PdfReader(pdfData);
            if (null != openPassword) {
                reader.setOpenPassword(openPassword);
            }
            fillTextFormField(reader, outputStream, formFieldInfoList, flattenFields, isThrowNoFieldException, checkRequired, allFont);
            // The bytes are taken before the finally block resets and closes the buffer, so the
            // value returned is not affected by that reset.
            distPdfData = outputStream.toByteArray();
            return distPdfData;
        }catch(SealException e) {
            businessLog.error("fillTextFormField failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("fillTextFormField failed:", e);
            throw new SealException("fillTextFormField failed", e);
        } finally {
            try {
                outputStream.reset();
                outputStream.close();
                outputStream = null;
            } catch (IOException e) {
                businessLog.error("fillTextFormField failed:", e);
            }
            businessLog.info("fillTextFormField end...");
        }

    }

    /**
     * 获取所有的文本域名称
     *
     * @param reader PDF读取对象
     * @return 文本域名称列表
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    private static List<String> getTextFormFields(PdfReader reader) throws SealException {
        // Opens the document read-only from the reader alone and collects the keys of all text
        // fields. An empty result is raised as a SealException, logged here and then rethrown.
        if (reader == null) {
            throw new SealException("PdfReader is null");
        }
        String methodPrex = "getTextFormFields";
        String methodid = MethodCostTimeUtil.recordStartTime(methodPrex);
        PdfDocument doc = null;
        List<String> resultList = new ArrayList<String>();
        try {
            doc = new PdfDocument(reader);
            PdfAcroForm form = PdfAcroForm.getAcroForm(doc, true);
            Map<String, PdfFormField> formFieldInfoMap = form.getFormFields();
            Iterator<Entry<String, PdfFormField>> iterator = formFieldInfoMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, PdfFormField> singleEntry = iterator.next();
                PdfFormField field = singleEntry.getValue();
                if (field instanceof PdfTextFormField) {
                    resultList.add(singleEntry.getKey());
                }
            }
            if (resultList.size() == 0) {
                throw new SealException("no textField found");
            }
            return resultList;
        }catch (SealException e) {
            businessLog.error("getTextFormFields failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("getTextFormFields failed:", e);
            throw new SealException("getTextFormFields failed", e);
        } finally {
            if (doc != null) {
                doc.close();
            }
            MethodCostTimeUtil.recordEndTime(methodid);
        }
    }

    /**
     * Builds one map per text widget. A field with kids yields one entry per kid under the name
     * "field#index"; a field without kids yields one entry under its plain name. Each entry holds
     * page number, page height, rectangle, name and value.
     */
    private static List<Map<String, Object>> getTextFormFieldsInfo(PdfReader reader) throws SealException {
        if (reader == null) {
            throw new SealException("PdfReader is null");
        }
        String methodPrex = "getTextFormFieldsInfo";
        String methodid = MethodCostTimeUtil.recordStartTime(methodPrex);
        PdfDocument doc = null;
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        try {
            doc = new PdfDocument(reader);
            // false means no form is created; a null result falls through to the empty-result
            // error below.
            PdfAcroForm form = PdfAcroForm.getAcroForm(doc, false);
            if (null != form) {
                Map<String, PdfFormField> formFieldInfoMap = form.getFormFields();
                Iterator<Entry<String, PdfFormField>> iterator = formFieldInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, PdfFormField> singleEntry = iterator.next();
                    PdfFormField field = singleEntry.getValue();
                    if (field instanceof PdfTextFormField) {
                        PdfArray kids = field.getKids();
                        if (kids != null) {
                            for (int i = 0; i < kids.size(); i++) {
                                PdfObject kid = kids.get(i);
                                // A kids entry may be an indirect reference, which is resolved to
                                // its dictionary so that it can be wrapped as a form field.
                                if (kid.isIndirectReference()) {
                                    kid = ((PdfIndirectReference) kid).getRefersTo();
                                }
                                PdfFormField subField = new PdfFormField((PdfDictionary) kid);
                                PdfWidgetAnnotation oneWidget =
                                        subField.getWidgets().get(0);
                                HashMap<String, Object> oneEntry = getOneEntry(doc, oneWidget, singleEntry.getKey(), i);
                                String value = subField.getValueAsString();
                                oneEntry.put(FIELDVALUE, value);
                                resultList.add(oneEntry);
                            }
                        } else {
                            // Index -1 tells getOneEntry to keep the field name without a "#"
                            // suffix.
                            PdfWidgetAnnotation widget = singleEntry.getValue().getWidgets().get(0);
                            HashMap<String, Object> oneEntry = getOneEntry(doc, widget, singleEntry.getKey(), -1);
                            String value = field.getValueAsString();
                            oneEntry.put(FIELDVALUE, value);
                            resultList.add(oneEntry);
                        }
                    }
                }
            }
            if (resultList.size() == 0) {
                throw new SealException("no textField found");
            }
            return resultList;
        }catch (SealException e) {
            businessLog.error("getTextFormFieldsInfo failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("getTextFormFieldsInfo failed:", e);
            throw new SealException("getTextFormFieldsInfo failed", e);
        } finally {
            if (doc != null) {
                doc.close();
            }
            MethodCostTimeUtil.recordEndTime(methodid);
        }
    }
    
    /**
     * 填充文本域
     *
     * @param reader PDF输入流
     * @param formFieldInfoList 填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                          通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @return PDF字节数组
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    private static byte[] fillTextFormField(PdfReader reader, List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
                                            boolean isThrowNoFieldException, boolean checkRequired, PdfFont allFont) throws SealException {
        // Fills into a fresh buffer and returns its bytes; the core overload has closed the
        // document before toByteArray runs.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        fillTextFormField(reader, output, formFieldInfoList, flattenFields, isThrowNoFieldException, checkRequired, allFont);
        return output.toByteArray();
    }

    /**
     * 填充文本域
     *
     * @param reader PDF输入流
     * @param formFieldInfoList 填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                          通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @return PDF字节数组
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    private static byte[] fillTextFormField(PdfReader reader,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowNoFieldException, boolean checkRequired) throws SealException {
        // Variant without a shared font, used by the byte-array fillAndCheckTextFormField.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        fillTextFormField(reader, output, formFieldInfoList, flattenFields, isThrowNoFieldException,
                checkRequired, null);
        return output.toByteArray();
    }

    /**
     * 填充文本域
     *
     * @param reader                  PDF输入流
     * @param outputStream             输出流
     * @param formFieldInfoList       填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                                通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @throws SealException 通过 {@link SealException#getCause()}获取具体异常
     */
    private static void fillTextFormField(PdfReader reader, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowNoFieldException, boolean checkRequired, PdfFont allFont) throws SealException {
        // Core text-only fill: sets value, font, colour, size and justification of the named text
        // fields, makes them read-only, enforces required fields, then optionally flattens. Check
        // boxes and radio groups are not handled here.
        if (reader == null) {
            throw new SealException("PdfReader is null");
        }
        if (outputStream == null) {
            throw new SealException("outputStream is null");
        }
        String methodPrex = "fillTextFormField-Stream";
        String methodid = MethodCostTimeUtil.recordStartTime(methodPrex);
        PdfDocument doc = null;
        // Without a flattening request the document is written in append mode, as an incremental
        // update after the original bytes. Any flattening request writes the whole document anew.
        boolean isAppend = (flattenFields == null) ? true : false;
        boolean useFileFont = false;
        try {

            StampingProperties properties = new StampingProperties();
            if (isAppend) {
                properties.useAppendMode();
            }

            doc = new PdfDocument(reader, new PdfWriter(outputStream), properties, false);
            ParamsCheckUtil.checkSignature(doc);
            if (null != allFont) {
                doc.addFont(allFont);
                useFileFont = true;
            }
            PdfAcroForm form = PdfAcroForm.getAcroForm(doc, true);
            HashMap<String, String> requiredFieldsMap = new HashMap<>();
            if (checkRequired) {
                Map<String, PdfFormField> formFieldInfoMap = form.getFormFields();
                Iterator<Entry<String, PdfFormField>> iterator = formFieldInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, PdfFormField> singleEntry = iterator.next();
                    PdfFormField field = singleEntry.getValue();
                    if (field instanceof PdfTextFormField && field.isRequired()) {
                        String fieldName = field.getFieldName().toUnicodeString();
                        requiredFieldsMap.put(fieldName, null);
                    }
                }
            }
            // A null request list is refused only after the required fields have been collected;
            // the exception is wrapped as SealException below.
            if (formFieldInfoList == null) {
                throw new IllegalArgumentException("formFieldInfoList is null!");
            }
            for (int i = 0; i < formFieldInfoList.size(); i++) {
                FormFieldInfo formFieldInfo = formFieldInfoList.get(i);
                String fieldName = formFieldInfo.getFieldName();
                if (null == fieldName || fieldName.isEmpty()) {
                    throw new SealException("fieldName is null");
                }
                PdfFormField field = form.getField(fieldName);
                if (field != null && field instanceof PdfTextFormField) {
                    PdfTextFormField textField = (PdfTextFormField) field;
                    boolean isAutoScale = false;
                    String text = formFieldInfo.getTextValue();

                    if (null == text || text.isEmpty()) {
                        throw new SealException("textValue is null");
                    }
                    PdfString pdfString = textField.getDefaultAppearance();
                    Object[] splits = null;
                    String fontName = null;
                    if (null != pdfString) {
                        splits = PdfTextFormField.splitDAelements(pdfString.toUnicodeString());
                        fontName = String.valueOf(splits[0]);
                    }

                    PdfFont font = formFieldInfo.getFont();
                    if (PDFUtil.containsUCS4Glyph(text)) {
                        font = UCS4FontUtil.getInstance().subsetFont(text);
                        textField.setFont(font, false);
                    } else if (useFileFont) {
                        textField.setFont(allFont, false);
                    } else {
                        if (null != fontName && null == font) {
                            font = FontsFactory.getInstance().getSubSetFont(fontName, text, false);
                        }
                        if (null == font) {
                            //使用默认字体
                            font = FontUtil.getInstance().subsetFont(text);
                        }
                        textField.setFont(font, false);
                    }

                    Color color = formFieldInfo.getFontColor();
                    if (null != color) {
                        textField.setColor(color, false);
                    }
                    float fontSize = formFieldInfo.getFontSize();
                    // Here the size is set before bold and italic; as in the combined fill, both
                    // flags are applied only when a positive size is given.
                    if (fontSize > 0) {
                        textField.setFontSize(fontSize, false);
                        textField.setBold(formFieldInfo.isBold());
                        textField.setItalic(formFieldInfo.isItalic());
                    } else if (splits != null && (float) splits[1] == 0) {
                        isAutoScale = true;
                    }
                    if (formFieldInfo.isUseParamJustfication()) {
                        int justification = formFieldInfo.getJustification();
                        textField.setJustification(justification, false);
                    }
                    textField.setValue(text);

                    textField.setReadOnly(true);
                    if (isAutoScale) {
                        //自适应调整方法放在设置文本的方法之后
                        textField.setFontSizeAutoScale();
                    }
                    //清除必填文本域集合中对应的key值
                    requiredFieldsMap.remove(fieldName);
                } else {
                    if (isThrowNoFieldException) {
                        throw new SealException("no textField found fieldName=" + fieldName);
                    }
                }
            }
            if (checkRequired && requiredFieldsMap.size() > 0) {
                throw new SealException("textField must be filled, fieldName is" + requiredFieldsMap.keySet());
            }
            // Only the "FLATTEN_LEFTOVER_FORMFIELD" keyword is known here;
            // "FLATTEN_LEFTOVER_TEXT_BUTTON_FORMFIELD" is looked up as an ordinary field name.
            boolean isflattenFields = false;
            if (flattenFields != null && flattenFields.length > 0) {
                form.setGenerateAppearance(false);
                if (flattenFields.length == 1 && "FLATTEN_LEFTOVER_FORMFIELD".equals(flattenFields[0])) {
                    Map<String, PdfFormField> formFieldInfoMap = form.getFormFields();
                    Iterator<Entry<String, PdfFormField>> iterator = formFieldInfoMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry<String, PdfFormField> singleEntry = iterator.next();
                        PdfFormField field = singleEntry.getValue();
                        if (field != null && (field instanceof PdfTextFormField)) {
                            // Each text field is queued by its own name; one flattenFields call
                            // after the loop then flattens everything queued.
                            form.partialFormFlattening(field.getFieldName().getValue());
                            isflattenFields = true;
                        }
                    }
                } else {
                    for (int k = 0; k < flattenFields.length; k++) {
                        String fieldName = flattenFields[k];
                        PdfFormField field = form.getField(fieldName);
                        if (field != null) {
                            form.partialFormFlattening(fieldName);
                            isflattenFields = true;
                        }
                    }
                }

                if (isflattenFields) { //判断是否有需要做平滑化处理
                    form.flattenFields();
                }
            }
        }catch(SealException e) {
            businessLog.error("fillTextFormField failed:", e);
            throw e;
        } catch (Exception e) {
            businessLog.error("fillTextFormField failed:", e);
            throw new SealException("fillTextFormField failed", e);
        } finally {
            // Closing the document writes the filled PDF, and the elapsed time is recorded whether
            // the fill succeeded or not.
            if (doc != null) {
                doc.close();
            }
            MethodCostTimeUtil.recordEndTime(methodid);
        }
    }

    /**
     * 填充文本域
     *
     * @param reader PDF输入流
     * @param outputStream 输出流
     * @param formFieldInfoList 填充文本域相关信息列表，FormFieldInfo类中需要通过fieldName填写测试文本域名称,
     *                          通过formFieldInfo.setTextValue(text)方法填写测试文本域值
     * @param isThrowNoFieldException 如果输入的测试文本域名称不存在是否抛错，true为抛，false为不抛
     * @throws SealException
     */
    private static void fillTextFormField(PdfReader reader, OutputStream outputStream,
            List<FormFieldInfo> formFieldInfoList, String[] flattenFields,
            boolean isThrowNoFieldException, PdfFont allFont) throws SealException {
        // Overload without the required-field check; it passes false and the shared font on to the
        // core fill.
        fillTextFormField(reader, outputStream, formFieldInfoList, flattenFields, isThrowNoFieldException, false, allFont);
    }

    /**
     * Returns one flag per requested name in the same order. For example, {"a","b"} against a form
     * that holds only "b" gives {false, true}. A document with no form, or any other failure, is
     * reported as IOException carrying only the message.
     */
    private static boolean[] haveFields(PdfReader reader, String[] fields) throws IOException {
        PdfDocument doc = null;
        boolean[] haveFields = null;
        try {
            doc = new PdfDocument(reader);
            PdfAcroForm form = PdfAcroForm.getAcroForm(doc, false);
            if (null == form) {
                throw new IOException("no field found!");
            }
            Map<String, PdfFormField> fieldsMap = form.getFormFields();
            int fieldsLength = fields.length;
            haveFields = new boolean[fieldsLength];
            for (int i = 0; i < fieldsLength; i++) {
                haveFields[i] = fieldsMap.containsKey(fields[i]);
            }
            doc.close();
            return haveFields;
        } catch (Exception e) {
            businessLog.error("process haveFields() failed", e);
            throw new IOException(e.getMessage());
        } finally {
            if (doc != null) {
                doc.close();
            }
        }
    }

    /**
     * Opens the document, creating an empty form if none exists, so a PDF without fields gives an
     * empty map rather than an error.
     */
    private static Map<String, PdfFormField> getAllFields(PdfReader reader) throws SealException {
        PdfDocument pdfDoc = null;
        try {
            pdfDoc = new PdfDocument(reader, false);
            PdfAcroForm form = PdfAcroForm.getAcroForm(pdfDoc, true);
            Map<String, PdfFormField> formFields = form.getFormFields();
            return formFields;
        } catch (Exception e) {
            businessLog.error("getAllFields failed", e);
            throw new SealException("getAllFields failed", e);
        } finally {
            if (null != pdfDoc) {
                pdfDoc.close();
            }
        }
    }

    /**
     * Describes one widget for getTextFormFieldsInfo: its 1-based page number, that page's height,
     * its rectangle and its name, with "#index" appended unless index is -1.
     */
    private static HashMap<String, Object> getOneEntry(PdfDocument doc,
            PdfAnnotation oneWidget, String fieldName, int index) {
        HashMap<String, Object> oneEntry = new HashMap<String, Object>();
        PdfObject pageDictionary = oneWidget.getPageObject();
        // The page comes from the widget's /P entry when present; otherwise the page is looked up
        // through a PdfWidgetAnnotation made from the same dictionary.
        PdfPage page = pageDictionary != null ? doc.getPage((PdfDictionary) pageDictionary) : new PdfWidgetAnnotation(oneWidget.getPdfObject(), doc).getPage();
        int pageNum = doc.getPageNumber(page);

        // /Rect holds lower-left and upper-right corners. For [100 200 300 250] the entry becomes
        // Rectangle(100, 200, 200, 50): x, y, width and height.
        PdfArray rect = oneWidget.getRectangle();
        float lx = rect.getAsNumber(0).floatValue();
        float ly = rect.getAsNumber(1).floatValue();

        float rx = rect.getAsNumber(2).floatValue();
        float ry = rect.getAsNumber(3).floatValue();
        oneEntry.put(PAGENUM, pageNum);
        oneEntry.put(PAGEHEIGHT, page.getPageSize().getHeight());
        oneEntry.put(RECTANGLE, new Rectangle(lx, ly, rx - lx, ry - ly));
        // The suffix keeps kids of one field apart in the result, for example "B#0" and "B#1" for
        // the kids of field B.
        if (index != -1) {
            oneEntry.put(FIELDNAME, fieldName + "#" + index);
        } else {
            oneEntry.put(FIELDNAME, fieldName);
        }
        return oneEntry;
    }

    /**
     * Builds percent widths for one row of box and label pairs. Each option gets a fifth of its
     * share for the box and four fifths for the label. A columns value of zero or less is refused.
     */
    private static float[] getFieldTableArray(int columns) {
        if (columns <= 0) {
            throw new IllegalArgumentException("columns is less than zero!");
        }
        // 每组按1:4分配按钮与描述文字的宽度百分比
        float onepercent = 100f / (columns * 5);
        // For 2 options the unit is 100 / 10 = 10, giving {10, 40, 10, 40}, which adds up to 100.
        float[] percentArray = new float[columns * 2];
        int position = 0;
        for (int i = 0; i < columns; i++) {
            percentArray[position] = onepercent;
            percentArray[position + 1] = 4 * onepercent;
            position += 2;
        }
        return percentArray;
    }

    /**
     * Adds the name to the per-call set and throws IllegalArgumentException when it is already
     * there; addFieldList wraps that exception in SealException.
     */
    private static void checkGroupName(String fieldName, HashSet<String> hashSet) {
        boolean isExists = hashSet.contains(fieldName);
        if (isExists) {
            throw new IllegalArgumentException("fieldName = " + fieldName
                    + " is exists!");
        }
        hashSet.add(fieldName);
    }

    /**
     * Bit flags for the removeAllFields type mask. They can be combined with OR: BUTTON | TEXT is
     * 3, and all three flags together are 7.
     */
    public interface FormFieldType {

        /**
         * 按钮类型表单域（勾选框、单选按钮等）
         */
        int BUTTON = 0x00000001;

        /**
         * 文本类型表单域
         */
        int TEXT = 0x00000002;

        /**
         * 空白签名域
         */
        int BLANK_SIGNATURE = 0x00000004;
    }
}
