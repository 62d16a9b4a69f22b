// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.PDEncryption;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.crypto.BadPasswordException;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.PageSize;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.kernel.pdf.filespec.PdfFileSpec;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

/**
 * A PDF document opened from a reader. Without a writer it is read only; with a writer, close()
 * writes it: in append mode as an incremental update after the unchanged original bytes, otherwise
 * as a whole new file.
 */
public class PdfDocument {

    private final PdfReader reader;
    private final PdfWriter writer;
    private final boolean appendMode;
    private final PDDocument document;
    private final Map<COSDictionary, PdfPage> pages = new IdentityHashMap<COSDictionary, PdfPage>();
    private final List<PdfCanvas> canvases = new ArrayList<PdfCanvas>();
    private boolean closed;

    /** Read only. */
    public PdfDocument(PdfReader reader) {
        this(reader, null, null, true);
    }

    /**
     * Read only. ignorePermissions: read even when an encrypted file was opened without its owner
     * password (a read-only document never needs it here, so both values behave alike).
     */
    public PdfDocument(PdfReader reader, boolean ignorePermissions) {
        this(reader, null, null, ignorePermissions);
    }

    /** Read and write the whole document again at close. */
    public PdfDocument(PdfReader reader, PdfWriter writer) {
        this(reader, writer, null, false);
    }

    /**
     * Read and write; with StampingProperties.useAppendMode() as an incremental update.
     * ignorePermissions: allow changing an encrypted file opened without its owner password
     * (otherwise BadPasswordException).
     */
    public PdfDocument(PdfReader reader, PdfWriter writer, StampingProperties properties,
            boolean ignorePermissions) {
        this.reader = reader;
        this.writer = writer;
        this.appendMode = writer != null && properties != null && properties.isAppendMode();
        this.document = open(reader);
        if (writer != null && !ignorePermissions && document.isEncrypted()
                && !document.getCurrentAccessPermission().isOwnerPermission()) {
            closeQuietly();
            throw new BadPasswordException("PdfReader is not opened with owner password");
        }
    }

    /** Loads the reader's bytes with its password; a wrong or missing password gives BadPasswordException. */
    static PDDocument open(PdfReader reader) {
        byte[] pwd = reader.getOpenPassword();
        try {
            return Loader.loadPDF(reader.getBytes(), pwd == null ? "" : new String(pwd, StandardCharsets.ISO_8859_1));
        } catch (InvalidPasswordException e) {
            throw new BadPasswordException("Bad user password. Password is not provided or wrong password provided.", e);
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }

    public PDDocument getPDDocument() {
        return document;
    }

    public PdfReader getReader() {
        return reader;
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    /** The page with the 1-based number. */
    public PdfPage getPage(int pageNum) {
        if (pageNum < 1 || pageNum > getNumberOfPages()) {
            throw new PdfException("Requested page number " + pageNum + " is out of bounds.");
        }
        return view(document.getPage(pageNum - 1));
    }

    /** The page of a page dictionary. */
    public PdfPage getPage(PdfDictionary pageDictionary) {
        return pageDictionary == null ? null : view(new PDPage(pageDictionary.getCOSObject()));
    }

    private PdfPage view(PDPage page) {
        PdfPage p = pages.get(page.getCOSObject());
        if (p == null) {
            p = new PdfPage(page, this);
            pages.put(page.getCOSObject(), p);
        }
        return p;
    }

    /** 1-based number of the page, -1 if it is not in this document. */
    public int getPageNumber(PdfPage page) {
        int i = document.getPages().indexOf(page.getPDPage());
        return i < 0 ? -1 : i + 1;
    }

    public PdfCatalog getCatalog() {
        return new PdfCatalog(document.getDocumentCatalog());
    }

    public PdfFont addFont(PdfFont font) {
        font.getPDFont(this);
        return font;
    }

    /** Nothing here makes new pages, so no operation uses a default page size. */
    public void setDefaultPageSize(PageSize pageSize) {
    }

    /** Adds the file spec under key to the catalog's flat /Names /EmbeddedFiles /Names array. */
    public void addFileAttachment(String key, PdfFileSpec fileSpec) {
        COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
        COSDictionary names = child(catalog, COSName.NAMES);
        COSDictionary embedded = child(names, COSName.EMBEDDED_FILES);
        COSArray array = embedded.getCOSArray(COSName.NAMES);
        if (array == null) {
            array = new COSArray();
            embedded.setItem(COSName.NAMES, array);
        }
        int at = array.size();
        for (int i = 0; i + 1 < array.size(); i += 2) {
            COSBase k = array.getObject(i);
            if (k instanceof COSString && ((COSString) k).getString().compareTo(key) > 0) {
                at = i;
                break;
            }
        }
        array.add(at, fileSpec.getPdfObject().getCOSObject());
        array.add(at, new COSString(key));
        array.setNeedToBeUpdated(true);
        embedded.setNeedToBeUpdated(true);
    }

    private static COSDictionary child(COSDictionary parent, COSName key) {
        COSDictionary d = parent.getCOSDictionary(key);
        if (d == null) {
            d = new COSDictionary();
            parent.setItem(key, d);
        }
        return d;
    }

    /**
     * A font loaded for subset embedding is subset just before the document is written. PDFBox
     * keeps that list itself and fills it when a font is set on one of its content streams, so the
     * font is set once on a throwaway one.
     */
    public void registerSubsetFont(PDFont font) {
        if (!font.willBeSubset()) {
            return;
        }
        PDAppearanceStream scratch = new PDAppearanceStream(new COSStream());
        scratch.setResources(new PDResources());
        try (PDPageContentStream cs = new PDPageContentStream(document, scratch, new java.io.ByteArrayOutputStream())) {
            cs.setFont(font, 1);
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }

    /** Registers a canvas to be flushed at close. */
    public void registerCanvas(PdfCanvas canvas) {
        if (!canvases.contains(canvas)) {
            canvases.add(canvas);
        }
    }

    public void unregisterCanvas(PdfCanvas canvas) {
        canvases.remove(canvas);
    }

    /** Where layout drawing on the page goes to keep call order: the last open canvas on it, else null. */
    public PDPageContentStream openCanvasStream(PdfPage page) {
        for (int i = canvases.size() - 1; i >= 0; i--) {
            PDPageContentStream cs = canvases.get(i).streamOn(page);
            if (cs != null) {
                return cs;
            }
        }
        return null;
    }

    /** Flushes the open canvases over the form, so what they hold comes before what is appended next. */
    public void releaseCanvases(PdfFormXObject form) {
        for (PdfCanvas c : new ArrayList<PdfCanvas>(canvases)) {
            if (c.isOver(form)) {
                c.release();
            }
        }
    }

    /** Flushes open canvases; with a writer, writes the document; then closes it. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            for (PdfCanvas c : new ArrayList<PdfCanvas>(canvases)) {
                c.release();
            }
            if (writer != null) {
                if (writer.isClosed()) {
                    throw new PdfException("the writer is closed: the document cannot be written");
                }
                save(writer.getOutputStream());
                writer.close();
            }
        } catch (IOException e) {
            throw new PdfException(e);
        } finally {
            closeQuietly();
        }
    }

    private void save(OutputStream out) throws IOException {
        WriterProperties props = writer.getProperties();
        if (props.isXmpMetadata()) {
            addXmp();
        }
        if (props.isStandardEncryptionUsed()) {
            document.protect(policy(props));
        } else if (document.isEncrypted() && !appendMode) {
            document.protect(samePolicy());
        }
        if (appendMode) {
            document.saveIncremental(out);
        } else {
            document.save(out);
        }
        out.flush();
    }

    private static StandardProtectionPolicy policy(WriterProperties props) {
        String user = props.getUserPassword() == null ? "" : new String(props.getUserPassword(), StandardCharsets.ISO_8859_1);
        String owner = props.getOwnerPassword() == null ? "" : new String(props.getOwnerPassword(), StandardCharsets.ISO_8859_1);
        // reserved bits of /P are 1 (ISO 32000-1, table 22)
        StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, user,
                new AccessPermission(props.getPermissions() | 0xFFFFF0C0));
        switch (props.getEncryptionType() & 7) {
            case WriterProperties.STANDARD_ENCRYPTION_40:
                policy.setEncryptionKeyLength(40);
                policy.setPreferAES(false);
                break;
            case WriterProperties.STANDARD_ENCRYPTION_128:
                policy.setEncryptionKeyLength(128);
                policy.setPreferAES(false);
                break;
            case WriterProperties.ENCRYPTION_AES_256:
                policy.setEncryptionKeyLength(256);
                break;
            default:
                policy.setEncryptionKeyLength(128);
                policy.setPreferAES(true);
                break;
        }
        return policy;
    }

    /**
     * A full rewrite of an encrypted file keeps it encrypted alike (key length, algorithm,
     * permissions). The open password is kept; the other password is recovered when the file opens
     * with "" or with the open password as user password, else the open password serves for both.
     */
    private StandardProtectionPolicy samePolicy() {
        PDEncryption enc = document.getEncryption();
        String open = reader.getOpenPassword() == null ? "" : new String(reader.getOpenPassword(), StandardCharsets.ISO_8859_1);
        String user = open;
        String owner = open;
        if (!document.getCurrentAccessPermission().isOwnerPermission()) {
            owner = UUID.randomUUID().toString();
        } else if (opensWith("")) {
            user = "";
        }
        StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, user, new AccessPermission(enc.getPermissions()));
        policy.setEncryptionKeyLength(enc.getLength() == 0 ? 40 : enc.getLength());
        policy.setPreferAES(enc.getVersion() >= 4);
        return policy;
    }

    private boolean opensWith(String userPassword) {
        try (PDDocument d = Loader.loadPDF(reader.getBytes(), userPassword)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Adds an XMP packet with the format and producer when the catalog has none. */
    private void addXmp() throws IOException {
        if (document.getDocumentCatalog().getMetadata() != null) {
            return;
        }
        String producer = document.getDocumentInformation().getProducer();
        String xmp = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"
                + "<rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\"><dc:format>application/pdf</dc:format>"
                + (producer == null ? "" : "<pdf:Producer>" + escape(producer) + "</pdf:Producer>")
                + "</rdf:Description>\n</rdf:RDF></x:xmpmeta>\n<?xpacket end=\"w\"?>";
        PDMetadata metadata = new PDMetadata(document);
        metadata.importXMPMetadata(xmp.getBytes(StandardCharsets.UTF_8));
        document.getDocumentCatalog().setMetadata(metadata);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void closeQuietly() {
        try {
            document.close();
        } catch (IOException e) {
            // nothing left to do with a document that cannot be closed
        }
    }
}
