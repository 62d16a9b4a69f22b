/*
 * Verifies that configuration loaded from disk takes effect across the library. An ini file sets
 * SysEnv flags, a directory of certificates becomes the trust list that signer checks use, and a
 * directory of fonts feeds FontsFactory so that a form field naming one of those fonts is filled
 * with it. Each test writes its inputs into a JUnit temporary directory. SysEnv is process-wide,
 * so the first two tests put back the shipped settings or clear the trust flag in finally, and
 * later tests see the defaults.
 */
package cfca.sadk.seal.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Collections;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cfca.sadk.seal.Fixtures;
import cfca.sadk.seal.base.bean.form.FormFieldInfo;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.util.FormFieldUtil;
import cfca.sadk.x509.certificate.X509Cert;

class RuntimeConfigTest {

    @TempDir
    Path dir;

    @Test
    void loadConfigFileSetsKeysAndResetsAbsentOnes() throws Exception {
        File first = dir.resolve("first.ini").toFile();
        Files.write(first.toPath(), "checkFontSizeOverflow=true\nsupportSVG=true\ndefaultDPI=150\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        // The second file leaves out checkFontSizeOverflow and supportSVG, so loading it shows
        // that missing keys go back to their defaults instead of keeping the values from the first
        // file.
        File second = dir.resolve("second.ini").toFile();
        Files.write(second.toPath(), "defaultDPI=72\nuseDPIChangeSize=false\n".getBytes(StandardCharsets.ISO_8859_1));
        try {
            SysEnv.loadConfigFile(first.getPath());
            assertTrue(SysEnv.isCheckFontSizeOverflow());
            assertTrue(SysEnv.isSupportSVG());
            assertEquals(150, SysEnv.getDefaultDPI());
            SysEnv.loadConfigFile(second.getPath());
            assertFalse(SysEnv.isCheckFontSizeOverflow());
            assertFalse(SysEnv.isSupportSVG());
            assertFalse(SysEnv.isUseDPIChangeSize());
            assertEquals(72, SysEnv.getDefaultDPI());
            // A file that does not exist is ignored, and the current values stay, here 72 dpi.
            SysEnv.loadConfigFile(dir.resolve("missing.ini").toString());
            assertEquals(72, SysEnv.getDefaultDPI());
        } finally {
            // Reloading the shipped ini restores the defaults for the rest of the suite, which the
            // asserts after the block check.
            SysEnv.loadConfigFile(new File("src/main/resources/SealSADK7.ini").getPath());
        }
        assertEquals(96, SysEnv.getDefaultDPI());
        assertTrue(SysEnv.isUseDPIChangeSize());
    }

    @Test
    void loadedTrustCertsDecideWhichSignersAreTrusted() throws Exception {
        KeyPair caKeys = Fixtures.keys(false);
        // A self-signed CA with keyCertSign. The signer certificate names it as issuer and is
        // signed with its key, so it chains to the loaded trust list.
        byte[] ca = Fixtures.cert("CN=Trust CA", caKeys.getPublic(), "CN=Trust CA", caKeys.getPrivate(), KeyUsage.keyCertSign);
        X509Cert issued = new X509Cert(Fixtures.cert("CN=Signer", Fixtures.keys(false).getPublic(), "CN=Trust CA",
                caKeys.getPrivate(), KeyUsage.digitalSignature));
        KeyPair otherKeys = Fixtures.keys(false);
        // The stranger claims the same issuer name but is signed with its own key, so only the
        // signature check can tell it apart.
        X509Cert stranger = new X509Cert(Fixtures.cert("CN=Stranger", otherKeys.getPublic(), "CN=Trust CA",
                otherKeys.getPrivate(), KeyUsage.digitalSignature));
        Files.write(dir.resolve("ca.cer"), ca);
        // A file that is not a certificate is placed in the same directory, and the load must
        // still succeed with it there.
        Files.write(dir.resolve("notes.txt"), new byte[] {1});
        // trustCertLoaded is reached by reflection so the finally block can switch trust checking
        // off again.
        Field loaded = SysEnv.class.getDeclaredField("trustCertLoaded");
        loaded.setAccessible(true);
        try {
            SysEnv.loadTrustCerts(dir.toString());
            assertTrue(SysEnv.isTrustCertLoaded());
            assertTrue(CertVerifyUtil.verifyCertSign(issued));
            ParamsCheckUtil.checkCertValidity(issued);
            SealException e = assertThrows(SealException.class, () -> ParamsCheckUtil.checkCertValidity(stranger));
            assertTrue(e.getMessage().contains("not trusted"), e.getMessage());
        } finally {
            // the trust list is process-wide: other tests sign with self-signed certificates
            loaded.setBoolean(null, false);
        }
        Path empty = Files.createDirectory(dir.resolve("empty"));
        // A directory holding no certificates is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SysEnv.loadTrustCerts(empty.toString()));
    }

    @Test
    void loadedFontIsUsedForTheFieldNamingItInItsDefaultAppearance() throws Exception {
        Path fonts = Files.createDirectory(dir.resolve("fonts"));
        // The subset of the bundled font holds only the characters of the value to be filled. The
        // CUSTOM prefix makes its name findable among the loaded fonts.
        try (TrueTypeFont ttf = new TTFParser().parse(new RandomAccessReadBufferedFile("config/simsun_new.ttf"));
             OutputStream out = new FileOutputStream(fonts.resolve("custom.ttf").toFile())) {
            TTFSubsetter subsetter = new TTFSubsetter(ttf);
            subsetter.setPrefix("CUSTOM");
            "Filed 张三".codePoints().forEach(subsetter::add);
            subsetter.writeToStream(out);
        }
        FontsFactory.getInstance().loadFonts(fonts.toString());
        String fontName = null;
        // The loop keeps the last name that starts with CUSTOM. If none does, fontName stays null
        // and the default appearance names /null.
        for (String name : FontsFactory.getInstance().getFontNames()) {
            fontName = name.startsWith("CUSTOM") ? name : fontName;
        }

        byte[] pdf;
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            form.setDefaultResources(new PDResources());
            PDTextField field = new PDTextField(form);
            field.setPartialName("who");
            // The default appearance names the loaded font, and the fill is expected to pick that
            // font up.
            field.setDefaultAppearance("/" + fontName + " 10 Tf 0 g");
            form.getFields().add(field);
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(50, 700, 200, 24));
            widget.setPage(page);
            page.getAnnotations().add(widget);
            doc.save(out);
            pdf = out.toByteArray();
        }
        FormFieldInfo fill = new FormFieldInfo();
        fill.setFieldName("who");
        fill.setTextValue("Filed 张三");
        byte[] filled = FormFieldUtil.fillTextFormField(pdf, Collections.singletonList(fill), null, true);
        try (PDDocument doc = Loader.loadPDF(filled)) {
            PDResources resources = ((PDTextField) doc.getDocumentCatalog().getAcroForm(null).getField("who"))
                    .getWidgets().get(0).getNormalAppearanceStream().getResources();
            // The names of all fonts in the appearance resources are joined, so one contains check
            // covers however many fonts were added.
            String used = "";
            for (COSName name : resources.getFontNames()) {
                used += resources.getFont(name).getName();
            }
            assertTrue(used.contains("CUSTOM"), used);
        }

        Path noFonts = Files.createDirectory(dir.resolve("none"));
        // A font directory with no fonts is rejected with SealException.
        assertThrows(SealException.class, () -> FontsFactory.getInstance().loadFonts(noFonts.toString()));
    }
}
