/*
 * Round-trips embedded files through FileAttachmentUtil. Attachments are added to a fixture PDF
 * and read back either one at a time by display name or all at once as a map keyed by that name.
 * Refusals are checked for a signed PDF and for an attachment with no display name. A document
 * built directly with PDFBox checks that lookup also works when the file specifications differ
 * from the ones the utility writes.
 */
package cfca.sadk.seal.util;

import static cfca.sadk.seal.Fixtures.config;
import static cfca.sadk.seal.Fixtures.image;
import static cfca.sadk.seal.Fixtures.pdf;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.junit.jupiter.api.Test;

import cfca.sadk.seal.base.bean.annotation.Annotation;
import cfca.sadk.seal.base.bean.annotation.AnnotationList;
import cfca.sadk.seal.base.exception.SealException;

class FileAttachmentUtilTest {

    /**
     * Arguments alternate display name and text content, and the content is stored as UTF-8 bytes.
     */
    private static AnnotationList attachments(String... displayAndText) {
        AnnotationList list = new AnnotationList();
        for (int i = 0; i < displayAndText.length; i += 2) {
            Annotation a = new Annotation();
            a.setFileDisplay(displayAndText[i]);
            a.setFileData(displayAndText[i + 1].getBytes(StandardCharsets.UTF_8));
            list.add(a);
        }
        return list;
    }

    @Test
    void attachmentsAddedAreReadBackByDisplayName() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A non-ASCII display name checks that names survive as Unicode through writing and
        // lookup.
        FileAttachmentUtil.addAttachmentList(pdf(), out, attachments("合同.txt", "contract text", "b.xml", "<b/>"));
        byte[] pdf = out.toByteArray();

        assertArrayEquals("contract text".getBytes(StandardCharsets.UTF_8), FileAttachmentUtil.getFileAttachment(pdf, "合同.txt"));
        // An unknown name gives null instead of throwing.
        assertNull(FileAttachmentUtil.getFileAttachment(pdf, "missing.txt"));
        Map<String, byte[]> all = FileAttachmentUtil.getFileAttachment(pdf);
        assertEquals(2, all.size());
        assertArrayEquals("<b/>".getBytes(StandardCharsets.UTF_8), all.get("b.xml"));
    }

    @Test
    void signedPdfAndAttachmentWithoutNameAreRefused() throws Exception {
        byte[] signed = SealSignatureUtil.signGraphic(pdf(), image("s"), config(false)).getSignedPDFData();
        SealException e = assertThrows(SealException.class,
                () -> FileAttachmentUtil.addAttachmentList(signed, new ByteArrayOutputStream(), attachments("a.txt", "a")));
        // The message and the cause are checked together, since the reason may be carried only in
        // the cause's text.
        assertTrue((e.getMessage() + e.getCause()).contains("is signed"), e.getMessage());
        SealException unnamed = assertThrows(SealException.class,
                () -> FileAttachmentUtil.addAttachmentList(pdf(), new ByteArrayOutputStream(), attachments(null, "a")));
        assertTrue((unnamed.getMessage() + unnamed.getCause()).contains("fileDisplay is required"), unnamed.getMessage());
    }

    @Test
    void attachmentsWithoutUnicodeNamesAreFound() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            // A TreeMap keeps the keys sorted, as name-tree entries list their names in order.
            Map<String, PDComplexFileSpecification> specs = new TreeMap<>();
            for (String name : new String[] {"plain.txt", "noUF.txt"}) {
                PDComplexFileSpecification spec = new PDComplexFileSpecification();
                // plain.txt gets only /F, so lookup must also work for a spec without a Unicode
                // name.
                spec.setFile(name);
                if (name.equals("noUF.txt")) {
                    spec.setFileUnicode(name); // the spec has /UF, its /EF only /F
                }
                // Each file's content is its own name, so a lookup that returns the wrong file
                // fails the asserts.
                spec.setEmbeddedFile(new PDEmbeddedFile(doc, new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8))));
                specs.put(name, spec);
            }
            PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
            tree.setNames(specs);
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
            names.setEmbeddedFiles(tree);
            doc.getDocumentCatalog().setNames(names);
            doc.save(out);
        }
        byte[] pdf = out.toByteArray();

        // Single lookup and the full map must both find each file, whether or not its spec carries
        // /UF.
        assertArrayEquals("plain.txt".getBytes(StandardCharsets.UTF_8), FileAttachmentUtil.getFileAttachment(pdf, "plain.txt"));
        assertArrayEquals("noUF.txt".getBytes(StandardCharsets.UTF_8), FileAttachmentUtil.getFileAttachment(pdf, "noUF.txt"));
        Map<String, byte[]> all = FileAttachmentUtil.getFileAttachment(pdf);
        assertEquals(2, all.size());
        assertArrayEquals("noUF.txt".getBytes(StandardCharsets.UTF_8), all.get("noUF.txt"));
    }
}
