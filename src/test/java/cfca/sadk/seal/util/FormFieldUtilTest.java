/*
 * Exercises FormFieldUtil from end to end on byte-array PDFs. Fields are described by
 * FormFieldInfo beans and added to a fixture PDF, then read back through getAllFields, a map from
 * field name to iText form-field objects. field and formPdf are shared builders, and
 * FlattenUtilTest.pdfWithTextFields supplies a PDFBox-made form for the listing and filling tests.
 * Each call takes a PDF and returns or writes a new one, so tests chain outputs as inputs. Removal
 * by type flags and by name is covered too, along with the inputs that raise SealException.
 */
package cfca.sadk.seal.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.jupiter.api.Test;

import cfca.sadk.com.itextpdf.forms.fields.PdfButtonFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfTextFormField;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.Fixtures;
import cfca.sadk.seal.base.bean.form.FormFieldInfo;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.ExtractionUtil;
import cfca.sadk.seal.util.FormFieldUtil.FormFieldType;

class FormFieldUtilTest {

    /**
     * Every field lands on page 1 in a rectangle with x 100, width 300 and height 40, with its
     * bottom at y. Callers step y down by 100 (700, 600, 500, 400), so fields on one page never
     * overlap.
     */
    static FormFieldInfo field(String type, String name, float y) {
        FormFieldInfo info = new FormFieldInfo();
        info.setFieldType(type);
        info.setFieldName(name);
        info.setPageNum(1);
        info.setRect(new Rectangle(100, y, 300, 40));
        return info;
    }

    /** A text field "name", a check-box group "agree", a radio group "choice" and an image button "photo". */
    static byte[] formPdf() throws Exception {
        FormFieldInfo text = field(FormFieldInfo.FieldType.TEXT_FIELD, "name", 700);
        text.setTextValue("initial");
        text.setFontSize(12);
        FormFieldInfo boxes = field(FormFieldInfo.FieldType.CHECKBOX_FIELD, null, 600);
        boxes.setGroupName("agree");
        boxes.setCheckBoxList(Arrays.asList("Yes", "No"));
        FormFieldInfo radios = field(FormFieldInfo.FieldType.RADIO_FIELD, null, 500);
        radios.setGroupName("choice");
        radios.setGroupStyle(FormFieldInfo.GroupStyle.ALIGN_HORIZONTAL);
        radios.setRadioList(Arrays.asList("A", "B", "C"));
        radios.setDefaultRadioSelectIndex("0");
        FormFieldInfo image = field(FormFieldInfo.FieldType.IMAGE_FIELD, "photo", 400);
        return FormFieldUtil.addFieldList(Fixtures.pdf(), Arrays.asList(text, boxes, radios, image));
    }

    static void assertFields(byte[] pdf, String... expected) throws Exception {
        // Both sides become TreeSets, so key order does not matter, but the match is exact: one
        // extra or missing field fails.
        assertEquals(new TreeSet<>(Arrays.asList(expected)), new TreeSet<>(FormFieldUtil.getAllFields(pdf).keySet()));
    }

    @Test
    void addFieldListAddsEveryKindAndListingReadsThemBack() throws Exception {
        byte[] pdf = formPdf();
        // The radio group is a single field "choice", unlike the check boxes, which become one
        // field each.
        assertFields(pdf, "name", "agree0", "agree1", "choice", "photo");
        Map<String, PdfFormField> fields = FormFieldUtil.getAllFields(pdf);
        assertInstanceOf(PdfTextFormField.class, fields.get("name"));
        assertEquals("initial", fields.get("name").getValueAsString());
        assertInstanceOf(PdfButtonFormField.class, fields.get("agree1"));
        // One kid widget per radio option: three for A, B and C.
        assertEquals(3, fields.get("choice").getKids().size());
        assertEquals("0", fields.get("choice").getValueAsString());
        // The image field is stored as a button field.
        assertInstanceOf(PdfButtonFormField.class, fields.get("photo"));

        assertEquals(Collections.singletonList("name"), FormFieldUtil.getTextFormFields(pdf));
        // The plain fixture has no form, and asking it for text fields throws rather than giving
        // an empty list.
        assertThrows(SealException.class, () -> FormFieldUtil.getTextFormFields(Fixtures.pdf()));
        assertArrayEquals(new boolean[] {true, false, true},
                FormFieldUtil.haveFields(pdf, new String[] {"choice", "nope", "photo"}));
        List<Map<String, Object>> info = FormFieldUtil.getTextFormFieldsWithKids(pdf);
        // Only the text field "name" is listed; the button fields are left out.
        assertEquals(1, info.size());
        assertEquals("name", info.get(0).get(FormFieldUtil.FIELDNAME));
        assertEquals(1, info.get(0).get(FormFieldUtil.PAGENUM));
        Rectangle rect = (Rectangle) info.get(0).get(FormFieldUtil.RECTANGLE);
        assertEquals(300, rect.getWidth(), 0.01);
        // getY is the rectangle's bottom edge; the field was placed with y 700 and width 300, so
        // both come back within rounding.
        assertEquals(700, rect.getY(), 0.5);
    }

    @Test
    void listingFieldsFindsAWidgetWithoutPageEntryAndRefusesABrokenPdf() throws Exception {
        byte[] pdf;
        try (PDDocument doc = Loader.loadPDF(FlattenUtilTest.pdfWithTextFields())) {
            for (PDAnnotation widget : doc.getPage(0).getAnnotations()) {
                widget.getCOSObject().removeItem(COSName.P);
            }
            doc.getPages().insertBefore(new PDPage(), doc.getPage(0));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            pdf = out.toByteArray();
        }
        List<Map<String, Object>> info = FormFieldUtil.getTextFormFieldsWithKids(pdf);
        // Both text fields, "a" and "b", are listed, and the first entry reports page 2.
        assertEquals(2, info.size());
        assertEquals(2, info.get(0).get(FormFieldUtil.PAGENUM));

        // Bytes that are not a PDF are refused with a SealException.
        assertThrows(SealException.class, () -> FormFieldUtil.getAllFields("not a pdf".getBytes()));
    }

    @Test
    void addFieldListRejectsADuplicateNameAndAPageOutOfRange() throws Exception {
        byte[] pdf = formPdf();
        // The name "name" already exists in formPdf, so adding it again fails with a message that
        // contains "existed".
        FormFieldInfo again = field(FormFieldInfo.FieldType.TEXT_FIELD, "name", 300);
        again.setTextValue("x");
        SealException e = assertThrows(SealException.class,
                () -> FormFieldUtil.addFieldList(pdf, Collections.singletonList(again)));
        assertTrue(e.getMessage().contains("existed"), e.getMessage());
        FormFieldInfo far = field(FormFieldInfo.FieldType.IMAGE_FIELD, "far", 300);
        // The form PDF has no page 2, so this add is refused.
        far.setPageNum(2);
        assertThrows(SealException.class, () -> FormFieldUtil.addFieldList(pdf, Collections.singletonList(far)));
    }

    @Test
    void addTextRadioAndCheckBoxFormFieldOneByOne() throws Exception {
        FormFieldInfo text = field(FormFieldInfo.FieldType.TEXT_FIELD, "city", 700);
        text.setTextValue("Paris");
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        // Each add method reads an input stream and writes an output stream. The chain feeds each
        // output into the next call, so the third PDF holds all three fields.
        FormFieldUtil.addTextFormField(new ByteArrayInputStream(Fixtures.pdf()), first, text);
        FormFieldInfo radios = field(FormFieldInfo.FieldType.RADIO_FIELD, null, 500);
        radios.setGroupName("size");
        radios.setRadioList(Arrays.asList("S", "M"));
        radios.setDefaultRadioSelectIndex("M");
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        FormFieldUtil.addRadioFormField(new ByteArrayInputStream(first.toByteArray()), second, radios);

        // a check-box group without a group name: one field per entry, named checkbox0, checkbox1, ...
        FormFieldInfo boxes = field(FormFieldInfo.FieldType.CHECKBOX_FIELD, null, 400);
        // Three entries with no group name give checkbox0, checkbox1 and checkbox2.
        boxes.setCheckBoxList(Arrays.asList("Yes", "No", "Maybe"));
        ByteArrayOutputStream third = new ByteArrayOutputStream();
        FormFieldUtil.addCheckBoxFormField(new ByteArrayInputStream(second.toByteArray()), third, boxes);

        Map<String, PdfFormField> fields = FormFieldUtil.getAllFields(third.toByteArray());
        assertFields(third.toByteArray(), "city", "size", "checkbox0", "checkbox1", "checkbox2");
        assertEquals("Paris", fields.get("city").getValueAsString());
        assertEquals(2, fields.get("size").getKids().size());
        assertEquals("M", fields.get("size").getValueAsString());

        // A text field with no name is refused.
        FormFieldInfo unnamed = field(FormFieldInfo.FieldType.TEXT_FIELD, null, 300);
        unnamed.setTextValue("x");
        assertThrows(SealException.class, () -> FormFieldUtil.addTextFormField(
                new ByteArrayInputStream(Fixtures.pdf()), new ByteArrayOutputStream(), unnamed));
    }

    @Test
    void addRadioFormFieldDrawsItsLabelsOnTheFieldsPage() throws Exception {
        FormFieldInfo radios = field(FormFieldInfo.FieldType.RADIO_FIELD, null, 500);
        // The field goes on page 2 of a two-page fixture.
        radios.setPageNum(2);
        radios.setGroupName("colour");
        radios.setRadioList(Arrays.asList("Red", "Green"));
        radios.setDefaultRadioSelectIndex("Red");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FormFieldUtil.addRadioFormField(new ByteArrayInputStream(Fixtures.pdf(2)), out, radios);
        // The option labels are drawn as page text, so extracting page 2 must find both names.
        String second = ExtractionUtil.simpleTextExtraction(new ByteArrayInputStream(out.toByteArray()), 2);
        assertTrue(second.contains("Red") && second.contains("Green"), second);
    }

    @Test
    void fillFieldListFillsTextCheckBoxAndRadio() throws Exception {
        // A fill bean only needs a field name and a value; the field must already exist in the
        // PDF.
        FormFieldInfo fill = new FormFieldInfo();
        fill.setFieldName("name");
        fill.setTextValue("Alice");
        // Turns agree1 on; it reads back as "Yes", while agree0, which is not in the map, reads
        // "Off".
        Map<String, String> boxes = Collections.singletonMap("agree1", FormFieldUtil.CHECKBOXSTATE_ON);
        Map<String, Integer> radios = Collections.singletonMap("choice", 3);
        FormFieldInfo photo = new FormFieldInfo();
        photo.setFieldName("photo");
        photo.setImageBytes(Fixtures.png());
        // "photo" is named for flattening, so after its image is filled it leaves the form and the
        // page holds one image.
        byte[] pdf = FormFieldUtil.fillFieldList(formPdf(), Arrays.asList(fill, photo), new String[] {"photo"},
                true, false, null, boxes, 1, radios);
        Map<String, PdfFormField> fields = FormFieldUtil.getAllFields(pdf);
        assertFalse(fields.containsKey("photo"));
        assertEquals(1, ContentUtilTest.images(pdf));
        assertEquals("Alice", fields.get("name").getValueAsString());
        assertEquals("Yes", fields.get("agree1").getValueAsString());
        assertEquals("Off", fields.get("agree0").getValueAsString());
        assertEquals("2", fields.get("choice").getValueAsString());

        byte[] form = formPdf();
        assertThrows(SealException.class, () -> FormFieldUtil.fillFieldList(form, null, null, true, false, null,
                null, 1, Collections.singletonMap("choice", 4)));
    }

    @Test
    void fillTextFormFieldWritesCjkTextAndFlattensIt() throws Exception {
        FormFieldInfo fill = new FormFieldInfo();
        fill.setFieldName("a");
        // The value is CJK text; reading it back unchanged shows it is kept as Unicode.
        fill.setTextValue("张三丰");
        List<FormFieldInfo> list = Collections.singletonList(fill);
        byte[] kept = FormFieldUtil.fillTextFormField(FlattenUtilTest.pdfWithTextFields(), list, null, true);
        assertEquals("张三丰", FormFieldUtil.getAllFields(kept).get("a").getValueAsString());

        byte[] flat = FormFieldUtil.fillTextFormField(FlattenUtilTest.pdfWithTextFields(), list,
                new String[] {"FLATTEN_LEFTOVER_FORMFIELD"}, true);
        assertTrue(FormFieldUtil.getAllFields(flat).isEmpty());
        String pageText = ExtractionUtil.simpleTextExtraction(new ByteArrayInputStream(flat));
        assertTrue(pageText.contains("张三丰") && pageText.contains("Beta text"), pageText);

        // The list holds this same bean, so renaming it makes the fill target a field that does
        // not exist, and the call throws.
        fill.setFieldName("missing");
        assertThrows(SealException.class,
                () -> FormFieldUtil.fillTextFormField(FlattenUtilTest.pdfWithTextFields(), list, null, true));
    }

    @Test
    void fillTextFormFieldKeepsTheColourTheFieldWasMadeWith() throws Exception {
        FormFieldInfo red = field(FormFieldInfo.FieldType.TEXT_FIELD, "red", 700);
        // The field is created empty and red, and the fill below gives no colour.
        red.setTextValue("");
        red.setFontColor(Color.RED);
        FormFieldInfo fill = new FormFieldInfo();
        fill.setFieldName("red");
        fill.setTextValue("filled");
        byte[] pdf = FormFieldUtil.fillTextFormField(FormFieldUtil.addFieldList(Fixtures.pdf(),
                Collections.singletonList(red)), Collections.singletonList(fill), null, true);
        String da = FormFieldUtil.getAllFields(pdf).get("red").getDefaultAppearance().toUnicodeString();
        // The default appearance still ends in "1 0 0 rg", an RGB red fill, so filling keeps the
        // colour set at creation.
        assertTrue(da.endsWith(" 1 0 0 rg"), da);
    }

    @Test
    void fillAndCheckTextFormFieldNeedsEveryRequiredField() throws Exception {
        byte[] pdf;
        try (PDDocument doc = Loader.loadPDF(FlattenUtilTest.pdfWithTextFields())) {
            // Field "b" is marked required through PDFBox before the check runs.
            doc.getDocumentCatalog().getAcroForm(null).getField("b").setRequired(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            pdf = out.toByteArray();
        }
        FormFieldInfo a = new FormFieldInfo();
        a.setFieldName("a");
        a.setTextValue("one");
        SealException e = assertThrows(SealException.class, () -> FormFieldUtil.fillAndCheckTextFormField(pdf,
                Collections.singletonList(a), null, true, true));
        assertTrue(e.getMessage().contains("[b]"), e.getMessage());

        FormFieldInfo b = new FormFieldInfo();
        b.setFieldName("b");
        b.setTextValue("two");
        byte[] filled = FormFieldUtil.fillAndCheckTextFormField(pdf, Arrays.asList(a, b), null, true, true);
        assertEquals("two", FormFieldUtil.getAllFields(filled).get("b").getValueAsString());
    }

    @Test
    void fillCheckBoxChecksAndFlattensTheBox() throws Exception {
        // agree0 is checked and flattened, so it leaves the form while agree1 stays "Off".
        byte[] pdf = FormFieldUtil.fillCheckBox(formPdf(),
                Collections.singletonMap("agree0", FormFieldUtil.CHECKBOXSTATE_ON), true);
        Map<String, PdfFormField> fields = FormFieldUtil.getAllFields(pdf);
        assertFalse(fields.containsKey("agree0"));
        assertEquals("Off", fields.get("agree1").getValueAsString());

        byte[] form = formPdf();
        assertThrows(SealException.class,
                () -> FormFieldUtil.fillCheckBox(form, Collections.singletonMap("agree0", "On"), true));
    }

    @Test
    void removeAllFieldsByTypeAndRemoveFieldsByName() throws Exception {
        // FormFieldType values are bit flags combined with |; TEXT alone removes only "name".
        byte[] noText = FormFieldUtil.removeAllFields(formPdf(), FormFieldType.TEXT, true);
        assertFields(noText, "agree0", "agree1", "choice", "photo");
        byte[] none = FormFieldUtil.removeAllFields(formPdf(), FormFieldType.TEXT | FormFieldType.BUTTON, true);
        assertFields(none);
        try (PDDocument doc = Loader.loadPDF(none)) {
            // Removing the fields also removed their widgets from the page.
            assertEquals(0, doc.getPage(0).getAnnotations().size());
        }

        byte[] pdf = formPdf();
        // The page held 7 widgets: name 1, agree 2, choice 3 (one per option) and photo 1.
        // Dropping choice and name leaves 3.
        byte[] lessTwo = FormFieldUtil.removeFields(pdf, Arrays.asList("choice", "name"), true);
        assertFields(lessTwo, "agree0", "agree1", "photo");
        try (PDDocument doc = Loader.loadPDF(lessTwo)) {
            assertEquals(3, doc.getPage(0).getAnnotations().size());
        }
        // One unknown name makes the whole removal fail.
        assertThrows(SealException.class,
                () -> FormFieldUtil.removeFields(pdf, Arrays.asList("photo", "nope"), true));
    }
}
