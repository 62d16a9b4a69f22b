package cfca.sadk.seal.util;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RevokeUtilTest {

    /** A one-page PDF with the blank signature fields s1 and s2. */
    private static byte[] pdfWithBlankSignatureFields() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            for (int i = 1; i <= 2; i++) {
                PDSignatureField field = new PDSignatureField(form);
                field.setPartialName("s" + i);
                form.getFields().add(field);
                PDAnnotationWidget widget = field.getWidgets().get(0);
                widget.setRectangle(new PDRectangle(50, 600 + 80 * i, 120, 60));
                widget.setPage(page);
                page.getAnnotations().add(widget);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    void removesTheNamedBlankField() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(RevokeUtil.revokeBlankSignature(new ByteArrayInputStream(pdfWithBlankSignatureFields()), out,
                Collections.singletonList("s1")).isRevoked());
        try (PDDocument doc = Loader.loadPDF(out.toByteArray())) {
            PDAcroForm form = doc.getDocumentCatalog().getAcroForm(null);
            assertNull(form.getField("s1"));
            assertNotNull(form.getField("s2"));
            assertEquals(1, doc.getPage(0).getAnnotations().size());
        }
    }

    @Test
    void notRevokedWhenANameIsNoBlankField() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertFalse(RevokeUtil.revokeBlankSignature(new ByteArrayInputStream(pdfWithBlankSignatureFields()), out,
                Arrays.asList("s1", "missing")).isRevoked());
    }
}
