/*
 * Checks FlattenUtil.flattenFields on a PDF built in memory with PDFBox. pdfWithTextFields makes
 * one A4 page with two filled text fields. The tests reload the flattened bytes to see which
 * fields are still in the AcroForm and which text now sits in the page content. One test flattens
 * only "a"; the other passes a list that holds an unknown name and expects a SealException.
 */
package cfca.sadk.seal.util;

import cfca.sadk.seal.base.exception.SealException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlattenUtilTest {

    /** A one-page PDF with filled text fields "a" and "b". */
    static byte[] pdfWithTextFields() throws Exception {
        // try-with-resources closes the document only after save has written every byte to the
        // stream.
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDResources dr = new PDResources();
            // The default resources map the name /Helv to Helvetica, and each field's default
            // appearance refers to that name, so setting a value can draw its text.
            dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(dr);
            String[][] fields = {{"a", "Alpha text"}, {"b", "Beta text"}};
            for (int i = 0; i < fields.length; i++) {
                PDTextField field = new PDTextField(form);
                field.setPartialName(fields[i][0]);
                // 12-point /Helv text, filled with gray level 0, which is black.
                field.setDefaultAppearance("/Helv 12 Tf 0 g");
                form.getFields().add(field);
                PDAnnotationWidget widget = field.getWidgets().get(0);
                // Each widget is 200 wide and 24 high, and y drops by 60 per field: "a" sits at y
                // 700 and "b" at y 640, so they never overlap.
                widget.setRectangle(new PDRectangle(50, 700 - 60 * i, 200, 24));
                widget.setPage(page);
                widget.setPrinted(true);
                // Both widgets are in the page's annotation list; the first test counts this list
                // after flattening.
                page.getAnnotations().add(widget);
                // The value is set last, after the widget has its rectangle and page.
                field.setValue(fields[i][1]);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    void flattensTheNamedFieldIntoPageContent() throws Exception {
        // Only "a" is named, so "b" must stay an interactive field.
        byte[] result = FlattenUtil.flattenFields(pdfWithTextFields(), new String[] {"a"});
        try (PDDocument doc = Loader.loadPDF(result)) {
            PDAcroForm form = doc.getDocumentCatalog().getAcroForm(null);
            assertNull(form.getField("a"));
            assertNotNull(form.getField("b"));
            // The page started with two widgets, so one left means only b's widget remains.
            assertEquals(1, doc.getPage(0).getAnnotations().size());
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text.contains("Alpha text"), text);
            // PDFTextStripper reads page content but not widget appearances, so a's flattened
            // value is found while b's value, still inside its annotation, is not.
            assertTrue(!text.contains("Beta text"), text);
        }
    }

    @Test
    void unknownFieldNameAborts() throws Exception {
        byte[] pdf = pdfWithTextFields();
        // One valid name next to an unknown one still makes the whole call fail.
        assertThrows(SealException.class, () -> FlattenUtil.flattenFields(pdf, new String[] {"a", "nope"}));
    }
}
