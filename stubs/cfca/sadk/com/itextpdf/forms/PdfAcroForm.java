// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.forms;

import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The document's interactive form (/AcroForm) over PDFBox: lists, adds and removes fields and turns
 * fields into page content (flattening). One instance per document, so the fields' wrappers (with the
 * font, size and colour set on them) and the fields marked for flattening are kept between calls.
 */
public class PdfAcroForm {

    private static final Map<PdfDocument, PdfAcroForm> FORMS =
            Collections.synchronizedMap(new WeakHashMap<PdfDocument, PdfAcroForm>());

    private final PdfDocument document;

    private final COSDictionary dict;

    private final Map<COSDictionary, PdfFormField> wrappers = new IdentityHashMap<COSDictionary, PdfFormField>();

    private final Set<String> fieldsToFlatten = new LinkedHashSet<String>();

    private boolean generateAppearance = true;

    private PdfAcroForm(PdfDocument document, COSDictionary dict) {
        this.document = document;
        this.dict = dict;
    }

    /** The document's form; with create, an empty one is made when the document has none (else null). */
    public static PdfAcroForm getAcroForm(PdfDocument document, boolean create) {
        COSDictionary catalog = document.getPDDocument().getDocumentCatalog().getCOSObject();
        COSDictionary form = catalog.getCOSDictionary(COSName.ACRO_FORM);
        if (form == null) {
            if (!create) {
                return null;
            }
            form = new COSDictionary();
            form.setItem(COSName.FIELDS, new COSArray());
            catalog.setItem(COSName.ACRO_FORM, form);
        }
        synchronized (FORMS) {
            PdfAcroForm acroForm = FORMS.get(document);
            if (acroForm == null || acroForm.dict != form) {
                acroForm = new PdfAcroForm(document, form);
                FORMS.put(document, acroForm);
            }
            return acroForm;
        }
    }

    public PdfDictionary getPdfObject() {
        return new PdfDictionary(dict);
    }

    private COSArray fieldsArray() {
        COSArray fields = dict.getCOSArray(COSName.FIELDS);
        if (fields == null) {
            fields = new COSArray();
            dict.setItem(COSName.FIELDS, fields);
        }
        return fields;
    }

    private PdfFormField wrap(COSDictionary field) {
        PdfFormField wrapper = wrappers.get(field);
        if (wrapper == null) {
            wrapper = PdfFormField.makeFormField(field, document);
            wrappers.put(field, wrapper);
        }
        return wrapper;
    }

    /** Every field of the form (parents and their kid fields), by fully qualified name. */
    public Map<String, PdfFormField> getFormFields() {
        Map<String, PdfFormField> result = new LinkedHashMap<String, PdfFormField>();
        collect(fieldsArray(), null, result, 0);
        return result;
    }

    private void collect(COSArray fields, String prefix, Map<String, PdfFormField> result, int depth) {
        if (fields == null || depth > 32) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            COSBase item = fields.getObject(i);
            if (!(item instanceof COSDictionary)) {
                continue;
            }
            COSDictionary field = (COSDictionary) item;
            COSBase t = field.getDictionaryObject(COSName.T);
            if (!(t instanceof COSString)) {
                continue;
            }
            String name = prefix == null ? ((COSString) t).getString() : prefix + "." + ((COSString) t).getString();
            result.put(name, wrap(field));
            collect(field.getCOSArray(COSName.KIDS), name, result, depth + 1);
        }
    }

    public PdfFormField getField(String name) {
        return getFormFields().get(name);
    }

    /**
     * Adds a field to the form (when it has no parent) and its widgets to the page's annotations (a
     * widget already placed on a page stays there).
     */
    public void addField(PdfFormField field, PdfPage page) {
        COSDictionary fieldDict = field.getPdfObject().getCOSObject();
        if (fieldDict.getDictionaryObject(COSName.PARENT) == null && !contains(fieldsArray(), fieldDict)) {
            fieldsArray().add(fieldDict);
        }
        wrappers.put(fieldDict, field);
        COSDictionary pageDict = page.getPDPage().getCOSObject();
        for (COSDictionary widget : widgets(fieldDict)) {
            COSDictionary target = widget.getCOSDictionary(COSName.P);
            if (target == null) {
                target = pageDict;
                widget.setItem(COSName.P, pageDict);
            }
            COSArray annots = target.getCOSArray(COSName.ANNOTS);
            if (annots == null) {
                annots = new COSArray();
                target.setItem(COSName.ANNOTS, annots);
            }
            if (!contains(annots, widget)) {
                annots.add(widget);
            }
        }
        if (COSName.SIG.equals(fieldDict.getDictionaryObject(COSName.FT))) {
            dict.setInt(COSName.SIG_FLAGS, dict.getInt(COSName.SIG_FLAGS, 0) | 1);
        }
    }

    /** Places the field's widgets on the page and makes it a field of the form. */
    public void addFieldAppearanceToPage(PdfFormField field, PdfPage page) {
        addField(field, page);
    }

    /** Removes the field (with its kids) from the form and its widgets from the pages. */
    public boolean removeField(String name) {
        PdfFormField field = getField(name);
        if (field == null) {
            return false;
        }
        COSDictionary fieldDict = field.getPdfObject().getCOSObject();
        COSDictionary parent = fieldDict.getCOSDictionary(COSName.PARENT);
        COSArray owner = parent == null ? fieldsArray() : parent.getCOSArray(COSName.KIDS);
        remove(owner, fieldDict);
        List<COSDictionary> all = new ArrayList<COSDictionary>();
        descendants(fieldDict, all, 0);
        PDDocument pdDocument = document.getPDDocument();
        for (COSDictionary d : all) {
            wrappers.remove(d);
            if (!COSName.WIDGET.equals(d.getCOSName(COSName.SUBTYPE))) {
                continue;
            }
            COSDictionary pageDict = d.getCOSDictionary(COSName.P);
            if (pageDict != null) {
                remove(pageDict.getCOSArray(COSName.ANNOTS), d);
            } else {
                for (PDPage p : pdDocument.getPages()) {
                    remove(p.getCOSObject().getCOSArray(COSName.ANNOTS), d);
                }
            }
        }
        return true;
    }

    /** Marks a field (by fully qualified name) for flattening; marks stay, so a later call flattens no more. */
    public void partialFormFlattening(String fieldName) {
        fieldsToFlatten.add(fieldName);
    }

    /** Whether flattening first draws appearances for fields that have none. */
    public void setGenerateAppearance(boolean generateAppearance) {
        this.generateAppearance = generateAppearance;
    }

    /** Flattens the marked fields, or every field when none was ever marked. */
    public void flattenFields() {
        flattenFields(true);
    }

    /**
     * Draws the marked fields' appearances into their pages' content and removes the fields and their
     * widgets; with no field marked, flattenAllWhenNoneMarked decides between every field and none.
     */
    public void flattenFields(boolean flattenAllWhenNoneMarked) {
        boolean all = fieldsToFlatten.isEmpty();
        if (all && !flattenAllWhenNoneMarked) {
            return;
        }
        PDAcroForm pdForm = new PDAcroForm(document.getPDDocument(), dict);
        List<PDField> selected = new ArrayList<PDField>();
        for (PDField f : pdForm.getFieldTree()) {
            if (f instanceof PDTerminalField && (all || marked(f))) {
                selected.add(f);
            }
        }
        try {
            if (generateAppearance) {
                for (PDField f : selected) {
                    if (((PDTerminalField) f).getWidgets().stream()
                            .anyMatch(w -> w.getCOSObject().getDictionaryObject(COSName.AP) == null)) {
                        wrap(f.getCOSObject()).setValue(f.getValueAsString());
                    }
                }
            }
            pdForm.flatten(selected, false);
        } catch (IOException e) {
            throw new PdfException(e);
        }
        for (PDField f : selected) {
            wrappers.remove(f.getCOSObject());
        }
    }

    private boolean marked(PDField field) {
        for (PDField f = field; f != null; f = f.getParent()) {
            if (fieldsToFlatten.contains(f.getFullyQualifiedName())) {
                return true;
            }
        }
        return false;
    }

    private static List<COSDictionary> widgets(COSDictionary field) {
        List<COSDictionary> all = new ArrayList<COSDictionary>();
        descendants(field, all, 0);
        List<COSDictionary> result = new ArrayList<COSDictionary>();
        for (COSDictionary d : all) {
            if (COSName.WIDGET.equals(d.getCOSName(COSName.SUBTYPE)) || !d.containsKey(COSName.KIDS)) {
                result.add(d);
            }
        }
        return result;
    }

    private static void descendants(COSDictionary d, List<COSDictionary> out, int depth) {
        out.add(d);
        COSArray kids = d.getCOSArray(COSName.KIDS);
        if (kids == null || depth > 32) {
            return;
        }
        for (int i = 0; i < kids.size(); i++) {
            COSBase kid = kids.getObject(i);
            if (kid instanceof COSDictionary) {
                descendants((COSDictionary) kid, out, depth + 1);
            }
        }
    }

    private static boolean contains(COSArray array, COSDictionary d) {
        for (int i = 0; i < array.size(); i++) {
            if (array.getObject(i) == d) {
                return true;
            }
        }
        return false;
    }

    private static void remove(COSArray array, COSDictionary d) {
        if (array == null) {
            return;
        }
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.getObject(i) == d) {
                array.remove(i);
            }
        }
    }
}
