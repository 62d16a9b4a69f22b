// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.signatures;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.awt.geom.AffineTransform;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDJavascriptNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureInterface;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

import cfca.sadk.com.itextpdf.forms.PdfSigFieldLockDictionary;
import cfca.sadk.com.itextpdf.io.source.RASInputStream;
import cfca.sadk.com.itextpdf.io.source.RandomAccessSourceFactory;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.StampingProperties;

/**
 * Signs a document in an incremental update (the earlier revisions stay byte for byte, so earlier
 * signatures stay valid): adds the signature field(s) with the widget appearance(s), reserves
 * /Contents, writes the revision and fills /Contents with what an external container returns for
 * the signed byte ranges. signDeferred fills the /Contents of a placeholder signature in place.
 */
public class PdfSigner {

    /** The kind of signature container. */
    public enum CryptoStandard {
        CMS
    }

    private static final COSName LOCK = COSName.getPDFName("Lock");

    private final PdfDocument document;
    private PdfSignatureAppearance appearance;
    private String fieldName;
    private PdfSigFieldLockDictionary fieldLock;
    private String encryptionAlgorithm;
    private int signatureVersion;
    private String javaScript;
    private boolean signatureOnce;
    /** Fields added by addAppearanceToDocument, by name. */
    private final Map<String, PDSignatureField> addedFields = new LinkedHashMap<String, PDSignatureField>();
    private boolean closed;

    /** The temporary file is not needed: the revision is made in memory. */
    public PdfSigner(PdfReader reader, OutputStream outputStream, String tempFile, boolean append, boolean flag) {
        this(reader, outputStream, append, flag);
    }

    /**
     * The signed document is written to outputStream, which is left open. The update is always
     * incremental: a full rewrite would break the signatures already there.
     */
    public PdfSigner(PdfReader reader, OutputStream outputStream, boolean append, boolean flag) {
        // The append argument is not read here: append mode is used even when it is false, whereas
        // iText's PdfSigner rewrites the whole document when append is false.
        this.document = new PdfDocument(reader, new PdfWriter(new KeepOpen(outputStream)),
                new StampingProperties().useAppendMode(), false);
    }

    public PdfDocument getDocument() {
        return document;
    }

    public void setAppearance(PdfSignatureAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * The name of the field to sign. When it names a blank signature field of the document, the
     * current appearance takes that widget's rectangle and page.
     */
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        if (appearance == null || fieldName == null) {
            return;
        }
        // A name that contains a dot, a field of another type, or a signature field that already
        // has a /V is passed over silently in this stub. iText's PdfSigner throws an
        // IllegalArgumentException for each of these cases.
        PDSignatureField field = documentField(fieldName);
        if (field != null && field.getCOSObject().getDictionaryObject(COSName.V) == null
                && !field.getWidgets().isEmpty()) {
            PDAnnotationWidget widget = field.getWidgets().get(0);
            int page = pageIndex(widget);
            if (page >= 0) {
                appearance.setPageNumber(page + 1);
                appearance.setPageRect(toView(document.getPDDocument().getPage(page), widget.getRectangle()));
            } else {
                appearance.setPageRect(Rectangle.fromPD(widget.getRectangle()));
            }
        }
    }

    public void setFieldLockDict(PdfSigFieldLockDictionary fieldLock) {
        this.fieldLock = fieldLock;
    }

    public void setEncryptionAlgorithm(String encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public void setSignatureVersion(int signatureVersion) {
        this.signatureVersion = signatureVersion;
    }

    /** Document JavaScript, written for signature version 1 with SM2. */
    public void setJavaScript(String javaScript) {
        this.javaScript = javaScript;
    }

    /** With several appearances added, one signature covers all of their fields. */
    public void setSignatureOnce(boolean signatureOnce) {
        this.signatureOnce = signatureOnce;
    }

    /** Adds a signature field named fieldName with the appearance's widget; it is signed later. */
    public void addAppearanceToDocument(PdfSignatureAppearance appearance, String fieldName) {
        checkOpen();
        addedFields.put(fieldName, createField(fieldName, appearance));
    }

    /**
     * Adds the signature (and its field, unless it already exists), reserves estimatedSize bytes
     * for /Contents, writes the revision and places what the container returns for the signed
     * byte ranges in /Contents. The document is closed afterwards.
     */
    public void signExternalContainer(IExternalSignatureContainer container, int estimatedSize)
            throws IOException, GeneralSecurityException {
        checkOpen();
        if (appearance == null) {
            throw new PdfException("no signature appearance set");
        }
        PDDocument pd = document.getPDDocument();
        PDSignature signature = new PDSignature();
        container.modifySigningDictionary(new PdfDictionary(signature.getCOSObject()));
        if (appearance.getReason() != null) {
            signature.setReason(appearance.getReason());
        }
        if (appearance.getLocation() != null) {
            signature.setLocation(appearance.getLocation());
        }
        signature.setSignDate(Calendar.getInstance());
        if (appearance.getSignatureCreator() != null) {
            COSDictionary app = new COSDictionary();
            app.setString(COSName.NAME, appearance.getSignatureCreator());
            COSDictionary build = new COSDictionary();
            build.setItem(COSName.getPDFName("App"), app);
            signature.getCOSObject().setItem(COSName.getPDFName("Prop_Build"), build);
        }

        PDSignatureField field = addedFields.get(fieldName);
        if (field == null) {
            field = documentField(fieldName);
            if (field != null) {
                setAppearance(field.getWidgets().get(0), appearance,
                        document.getPage(appearance.getPageNumber()).getPDPage());
            } else {
                field = createField(fieldName, appearance);
            }
        }
        field.getCOSObject().setItem(COSName.V, signature);
        if (fieldLock != null) {
            field.getCOSObject().setItem(LOCK, fieldLock.getPdfObject().getCOSObject());
        }
        if (javaScript != null && signatureVersion == 1 && "SM2".equals(encryptionAlgorithm)) {
            addJavaScript(pd, javaScript);
        }

        PDAnnotationWidget widget = field.getWidgets().get(0);
        PDRectangle rect = widget.getRectangle();
        COSBase ap = widget.getCOSObject().getItem(COSName.AP);
        int size = estimatedSize > 0 ? estimatedSize : SignatureOptions.DEFAULT_SIGNATURE_SIZE;
        ContainerSignature signer = new ContainerSignature(container, size);
        SignatureOptions options = new SignatureOptions();
        options.setPreferredSignatureSize(size);
        options.setPage(Math.max(0, pageIndex(widget)));
        pd.addSignature(signature, signer, options);
        // addSignature treats a field without a visual template as invisible: give the widget back
        widget.setRectangle(rect);
        widget.getCOSObject().setItem(COSName.AP, ap);
        if (signatureOnce) {
            for (PDSignatureField other : addedFields.values()) {
                other.getCOSObject().setItem(COSName.V, signature);
                if (fieldLock != null) {
                    other.getCOSObject().setItem(LOCK, fieldLock.getPdfObject().getCOSObject());
                }
            }
        }
        closed = true;
        try {
            document.close();
        } catch (PdfException e) {
            signer.rethrow();
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
        signer.rethrow();
    }

    /**
     * Fills the /Contents of the signed field fieldName (a placeholder left by an earlier
     * signExternalContainer) with what the container returns for its byte ranges, and writes the
     * document, otherwise unchanged, to outs.
     */
    public static void signDeferred(PdfDocument document, String fieldName, OutputStream outs,
            IExternalSignatureContainer externalSignature) throws IOException, GeneralSecurityException {
        SignatureUtil util = new SignatureUtil(document);
        PdfDictionary sig = util.getSignatureDictionary(fieldName);
        if (sig == null) {
            throw new PdfException("There is no signature field named " + fieldName);
        }
        PdfArray byteRange = sig.getAsArray(PdfName.ByteRange);
        long[] ranges = SignatureUtil.asLongArray(byteRange);
        byte[] bytes = document.getReader().getBytes();
        if (ranges.length != 4 || ranges[0] != 0 || ranges[2] + ranges[3] > bytes.length) {
            throw new PdfException("Wrong /ByteRange of signature " + fieldName);
        }
        int start = (int) (ranges[0] + ranges[1]);
        int end = (int) ranges[2];
        if (bytes[start] != '<' || bytes[end - 1] != '>') {
            throw new PdfException("The /ByteRange of signature " + fieldName + " does not frame its /Contents");
        }
        RandomAccessSourceFactory factory = new RandomAccessSourceFactory();
        byte[] signed = externalSignature.sign(
                new RASInputStream(factory.createRanged(factory.createSource(bytes), ranges)));
        int room = (end - start - 2) / 2;
        if (signed.length > room) {
            throw new PdfException("Not enough space for the signature: " + signed.length + " > " + room);
        }
        byte[] out = bytes.clone();
        byte[] hex = hex(signed);
        System.arraycopy(hex, 0, out, start + 1, hex.length);
        for (int i = start + 1 + hex.length; i < end - 1; i++) {
            out[i] = '0';
        }
        outs.write(out);
        outs.flush();
    }

    private static byte[] hex(byte[] b) {
        final byte[] digits = "0123456789ABCDEF".getBytes();
        byte[] h = new byte[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            h[2 * i] = digits[(b[i] >> 4) & 0xf];
            h[2 * i + 1] = digits[b[i] & 0xf];
        }
        return h;
    }

    private void checkOpen() {
        if (closed) {
            throw new PdfException("This instance of PdfSigner has been already closed.");
        }
    }

    private PDAcroForm acroForm() {
        PDDocumentCatalog catalog = document.getPDDocument().getDocumentCatalog();
        PDAcroForm form = catalog.getAcroForm(null);
        if (form == null) {
            form = new PDAcroForm(document.getPDDocument());
            catalog.setAcroForm(form);
        }
        if (form.getCOSObject().getCOSArray(COSName.FIELDS) == null) {
            form.getCOSObject().setItem(COSName.FIELDS, new COSArray());
        }
        return form;
    }

    /** The signature field of the document (not one added by this signer) with that name. */
    private PDSignatureField documentField(String name) {
        PDAcroForm form = document.getPDDocument().getDocumentCatalog().getAcroForm(null);
        if (form == null) {
            return null;
        }
        PDField field = form.getField(name);
        return field instanceof PDSignatureField ? (PDSignatureField) field : null;
    }

    /** A new signature field with one widget on the appearance's page, listed in /Fields and /Annots. */
    private PDSignatureField createField(String name, PdfSignatureAppearance appearance) {
        PDAcroForm form = acroForm();
        PDSignatureField field = new PDSignatureField(form);
        field.setPartialName(name);
        PDAnnotationWidget widget = field.getWidgets().get(0);
        PDPage page = document.getPage(appearance.getPageNumber()).getPDPage();
        widget.setRectangle(toUser(page, appearance.getPageRect()));
        widget.setPage(page);
        widget.setPrinted(true);
        setAppearance(widget, appearance, page);
        COSArray fields = form.getCOSObject().getCOSArray(COSName.FIELDS);
        fields.add(field.getCOSObject());
        fields.setNeedToBeUpdated(true);
        form.getCOSObject().setNeedToBeUpdated(true);
        try {
            List<PDAnnotation> annotations = new ArrayList<PDAnnotation>(page.getAnnotations());
            annotations.add(widget);
            page.setAnnotations(annotations);
        } catch (IOException e) {
            throw new PdfException(e);
        }
        page.getCOSObject().setNeedToBeUpdated(true);
        return field;
    }

    /** The appearance, turned against the page rotation so that it shows upright. */
    private void setAppearance(PDAnnotationWidget widget, PdfSignatureAppearance appearance, PDPage page) {
        PDAppearanceStream stream = appearance.getAppearance();
        float w = appearance.getPageRect().getWidth();
        float h = appearance.getPageRect().getHeight();
        switch (rotation(page)) {
            case 90:
                stream.setMatrix(new AffineTransform(0, 1, -1, 0, h, 0));
                break;
            case 180:
                stream.setMatrix(new AffineTransform(-1, 0, 0, -1, w, h));
                break;
            case 270:
                stream.setMatrix(new AffineTransform(0, -1, 1, 0, 0, w));
                break;
            default:
                break;
        }
        PDAppearanceDictionary ap = new PDAppearanceDictionary();
        ap.setNormalAppearance(stream);
        widget.setAppearance(ap);
        widget.getCOSObject().setNeedToBeUpdated(true);
    }

    private static int rotation(PDPage page) {
        int r = page.getRotation() % 360;
        return r < 0 ? r + 360 : r;
    }

    /** The rectangle in default user space of one given as the rotated page is shown. */
    private static PDRectangle toUser(PDPage page, Rectangle r) {
        PDRectangle box = page.getMediaBox();
        float x = r.getX() - box.getLowerLeftX();
        float y = r.getY() - box.getLowerLeftY();
        float w = r.getWidth();
        float h = r.getHeight();
        switch (rotation(page)) {
            case 90:
                return rect(box, box.getWidth() - y - h, x, h, w);
            case 180:
                return rect(box, box.getWidth() - x - w, box.getHeight() - y - h, w, h);
            case 270:
                return rect(box, y, box.getHeight() - x - w, h, w);
            default:
                return r.toPDRectangle();
        }
    }

    /** The rectangle as the rotated page is shown of one in default user space. */
    private static Rectangle toView(PDPage page, PDRectangle r) {
        PDRectangle box = page.getMediaBox();
        float x = r.getLowerLeftX() - box.getLowerLeftX();
        float y = r.getLowerLeftY() - box.getLowerLeftY();
        float w = r.getWidth();
        float h = r.getHeight();
        switch (rotation(page)) {
            case 90:
                return Rectangle.fromPD(rect(box, y, box.getWidth() - x - w, h, w));
            case 180:
                return Rectangle.fromPD(rect(box, box.getWidth() - x - w, box.getHeight() - y - h, w, h));
            case 270:
                return Rectangle.fromPD(rect(box, box.getHeight() - y - h, x, h, w));
            default:
                return Rectangle.fromPD(r);
        }
    }

    private static PDRectangle rect(PDRectangle box, float x, float y, float w, float h) {
        return new PDRectangle(box.getLowerLeftX() + x, box.getLowerLeftY() + y, w, h);
    }

    /** 0-based index of the widget's page, -1 when it is on none. */
    private int pageIndex(PDAnnotationWidget widget) {
        PDDocument pd = document.getPDDocument();
        PDPage page = widget.getPage();
        if (page != null) {
            int i = pd.getPages().indexOf(page);
            if (i >= 0) {
                return i;
            }
        }
        for (int i = 0; i < pd.getNumberOfPages(); i++) {
            COSArray annots = pd.getPage(i).getCOSObject().getCOSArray(COSName.ANNOTS);
            if (annots != null) {
                for (int j = 0; j < annots.size(); j++) {
                    if (annots.getObject(j) == widget.getCOSObject()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /** Adds the script to the document-level JavaScript (/Names /JavaScript). */
    private void addJavaScript(PDDocument pd, String script) throws IOException {
        PDDocumentCatalog catalog = pd.getDocumentCatalog();
        PDDocumentNameDictionary names = catalog.getNames();
        if (names == null) {
            names = new PDDocumentNameDictionary(catalog);
            catalog.setNames(names);
        }
        PDJavascriptNameTreeNode tree = names.getJavaScript();
        if (tree == null || tree.getKids() != null) {
            PDJavascriptNameTreeNode leaf = new PDJavascriptNameTreeNode();
            leaf.setNames(java.util.Collections.singletonMap(fieldName, new PDActionJavaScript(script)));
            if (tree == null) {
                tree = leaf;
            } else {
                List<org.apache.pdfbox.pdmodel.common.PDNameTreeNode<PDActionJavaScript>> kids =
                        new ArrayList<org.apache.pdfbox.pdmodel.common.PDNameTreeNode<PDActionJavaScript>>(tree.getKids());
                kids.add(leaf);
                tree.setKids(kids);
            }
        } else {
            Map<String, PDActionJavaScript> entries = new java.util.TreeMap<String, PDActionJavaScript>();
            if (tree.getNames() != null) {
                entries.putAll(tree.getNames());
            }
            entries.put(fieldName, new PDActionJavaScript(script));
            tree.setNames(entries);
        }
        names.setJavascript(tree);
        names.getCOSObject().setNeedToBeUpdated(true);
        catalog.getCOSObject().setNeedToBeUpdated(true);
    }

    /** Hands the signed bytes to the container as a RASInputStream and checks what it returns fits. */
    private static final class ContainerSignature implements SignatureInterface {
        private final IExternalSignatureContainer container;
        private final int estimatedSize;
        private GeneralSecurityException securityFailure;
        private IOException ioFailure;

        ContainerSignature(IExternalSignatureContainer container, int estimatedSize) {
            this.container = container;
            this.estimatedSize = estimatedSize;
        }

        @Override
        public byte[] sign(InputStream content) throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            for (int n; (n = content.read(buf)) > 0;) {
                data.write(buf, 0, n);
            }
            RandomAccessSourceFactory factory = new RandomAccessSourceFactory();
            byte[] signed;
            try {
                signed = container.sign(new RASInputStream(factory.createSource(data.toByteArray())));
            } catch (GeneralSecurityException e) {
                securityFailure = e;
                throw new IOException(e);
            }
            if (signed == null || signed.length > estimatedSize) {
                ioFailure = new IOException("Not enough space for the signature: "
                        + (signed == null ? "none" : signed.length + " > " + estimatedSize));
                throw ioFailure;
            }
            return signed;
        }

        void rethrow() throws IOException, GeneralSecurityException {
            if (securityFailure != null) {
                throw securityFailure;
            }
            if (ioFailure != null) {
                throw ioFailure;
            }
        }
    }

    /** Leaves the caller's stream open when the document is closed. */
    private static final class KeepOpen extends FilterOutputStream {
        KeepOpen(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            out.flush();
        }
    }
}
