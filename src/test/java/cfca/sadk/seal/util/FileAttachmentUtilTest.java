package cfca.sadk.seal.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

import cfca.sadk.seal.base.bean.annotation.Annotation;
import cfca.sadk.seal.base.bean.annotation.AnnotationList;

class FileAttachmentUtilTest {

    private static Annotation attachment(String display, String text) {
        Annotation a = new Annotation();
        a.setFileDisplay(display);
        a.setFileData(text.getBytes(StandardCharsets.UTF_8));
        return a;
    }

    @Test
    void attachmentsAddedAreReadBackByDisplayName() throws Exception {
        byte[] source;
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            source = out.toByteArray();
        }
        AnnotationList list = new AnnotationList();
        list.add(attachment("合同.txt", "contract text"));
        list.add(attachment("b.xml", "<b/>"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileAttachmentUtil.addAttachmentList(source, out, list);
        byte[] pdf = out.toByteArray();

        assertArrayEquals("contract text".getBytes(StandardCharsets.UTF_8), FileAttachmentUtil.getFileAttachment(pdf, "合同.txt"));
        assertNull(FileAttachmentUtil.getFileAttachment(pdf, "missing.txt"));
        Map<String, byte[]> all = FileAttachmentUtil.getFileAttachment(pdf);
        assertEquals(2, all.size());
        assertArrayEquals("<b/>".getBytes(StandardCharsets.UTF_8), all.get("b.xml"));
    }
}
