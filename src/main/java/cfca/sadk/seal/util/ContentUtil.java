/*
 * Stamps text or images onto chosen pages of an existing PDF and streams the result out. The
 * public overloads wrap a byte array or input stream in a PdfReader and delegate to the two
 * private PdfReader-based methods. For each appearance entry, those methods look up its page and
 * adjust its rectangle. Upper-left coordinates are converted when flagged, the rectangle is
 * shifted by the media box origin, and it is then mapped into the page's transformed space. Each
 * entry is drawn between a saved and restored canvas state that carries its fill opacity. Closing
 * the layout Document writes the output, and failures surface as SealException.
 */
package cfca.sadk.seal.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.PageSize;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfPage;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfReader;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfWriter;
import cfca.sadk.com.itextpdf.kernel.pdf.StampingProperties;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfImageXObject;
import cfca.sadk.com.itextpdf.layout.Document;
import cfca.sadk.com.itextpdf.layout.element.Paragraph;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import cfca.sadk.seal.base.bean.appearance.GraphicAppearance;
import cfca.sadk.seal.base.bean.appearance.TextAppearance;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.CoordinateUtil;
import cfca.sadk.seal.base.util.FontUtil;
import cfca.sadk.seal.base.util.PDFUtil;
import cfca.sadk.seal.base.util.ParamsCheckUtil;
import cfca.sadk.seal.base.util.UCS4FontUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Utility class for adding text or images in the PDF document<br/>
 */
public class ContentUtil {
    private static Logger businessLog = LoggerFactory.getLogger(FontUtil.class);

    /**
     * Add text in the PDF document
     *
     * @param pdfData            [PDF document bytes]
     * @param outputStream       [{@link java.io.OutputStream}]
     * @param textAppearanceList [Collect of adding text information]
     * @throws SealException
     * @throws IOException
     */
    public static void addTextToPdf(byte[] pdfData, OutputStream outputStream, List<TextAppearance> textAppearanceList) throws SealException, IOException {
        // Wraps the bytes in a reader and leaves all checks, drawing and closing to the PdfReader
        // overload.
        addTextToPdf(new PdfReader(pdfData), outputStream, textAppearanceList);
    }

    /**
     * Add image in the PDF document
     *
     * @param pdfData                   [PDF document bytes]
     * @param outputStream              [{@link java.io.OutputStream}]
     * @param graphicAppearanceList     [Collect of adding graphic information]
     * @throws SealException
     * @throws IOException
     */
    public static void addImageToPdf(byte[] pdfData, OutputStream outputStream, List<GraphicAppearance> graphicAppearanceList) throws SealException, IOException {
        // Passes isSameImage as false, so every entry's image is drawn from its own ImageData.
        addImageToPdf(new PdfReader(pdfData), outputStream, graphicAppearanceList, false);
    }

    /**
     * Add image in the PDF document
     *
     * @param pdfData                   [PDF document bytes]
     * @param outputStream              [{@link java.io.OutputStream}]
     * @param graphicAppearanceList     [Collect of adding graphic information]
     * @param isSameImage               [Whether you add the same image]
     * @throws SealException
     * @throws IOException
     */
    public static void addImageToPdf(byte[] pdfData, OutputStream outputStream, List<GraphicAppearance> graphicAppearanceList, boolean isSameImage) throws SealException, IOException {
        // With isSameImage true, the image object is built once from the first entry and reused
        // for every later entry.
        addImageToPdf(new PdfReader(pdfData), outputStream, graphicAppearanceList, isSameImage);
    }

    /**
     * Add text in the PDF document
     *
     * @param inputStream        [PDF document {@link java.io.InputStream}]
     * @param outputStream       [{@link java.io.OutputStream}]
     * @param textAppearanceList [Collect of adding text information]
     * @throws SealException
     * @throws IOException
     */
    public static void addTextToPdf(InputStream inputStream, OutputStream outputStream, List<TextAppearance> textAppearanceList) throws SealException, IOException {
        addTextToPdf(new PdfReader(inputStream), outputStream, textAppearanceList);
    }

    /**
     * Add image in the PDF document
     *
     * @param inputStream               [PDF document {@link java.io.InputStream}]
     * @param outputStream              [{@link java.io.OutputStream}]
     * @param graphicAppearanceList     [Collect of adding graphic information]
     * @throws SealException
     * @throws IOException
     */
    public static void addImageToPdf(InputStream inputStream, OutputStream outputStream, List<GraphicAppearance> graphicAppearanceList) throws SealException, IOException {
        addImageToPdf(new PdfReader(inputStream), outputStream, graphicAppearanceList, false);
    }

    /**
     * Add text in the PDF document
     *
     * @param reader             [PDF document {@link cfca.sadk.com.itextpdf.kernel.pdf.PdfReader}]
     * @param outputStream       [{@link java.io.OutputStream}]
     * @param textAppearanceList [Collect of adding text information]
     * @throws SealException
     */
    private static void addTextToPdf(PdfReader reader, OutputStream outputStream, List<TextAppearance> textAppearanceList) throws SealException {
        // Opens the source in stamping mode over the output stream. ParamsCheckUtil.checkSignature
        // runs before any layout Document exists, so a failure there leaves only pdfDocument to
        // close in the finally block.
        businessLog.info("addTextToPdf begin...");
        Document document = null;
        PdfDocument pdfDocument = null;
        try {
            pdfDocument = new PdfDocument(reader, new PdfWriter(outputStream), new StampingProperties(), false);
            ParamsCheckUtil.checkSignature(pdfDocument);
            document = new Document(pdfDocument);

            // A null list is not an error: the document is still opened, checked and closed, so
            // the output receives the unmodified pages.
            if (null != textAppearanceList) {
                for (int i = 0; i < textAppearanceList.size(); i++) {
                    TextAppearance appearance = textAppearanceList.get(i);
                    String text = appearance.getSignText();
                    Color color = appearance.getFontColor();
                    float fontSize = appearance.getFontSize();
                    int page = appearance.getPageNum();
                    Rectangle rect = appearance.getRectangle();
                    // Font size, text and rectangle are validated before the page is looked up, so
                    // a rejected entry throws before anything is drawn for it.
                    ParamsCheckUtil.checkFontSize(fontSize, text, rect);

                    // Page numbers are 1-based, as iText's getPage expects.
                    PdfPage currentPage = pdfDocument.getPage(page);
                    PageSize currentPageSize = new PageSize(currentPage.getPageSize());
                    Rectangle mediaBox = currentPage.getMediaBox();

                    // Conversion from upper-left coordinates applies only when the entry asks for
                    // it and y is zero or positive; a negative y is used as given.
                    if (appearance.isUpperLeftCoordinate() && rect.getY() >= 0) {
                        rect = CoordinateUtil.convert(currentPageSize, rect);
                    }

                    // Pages whose media box does not start at the origin need the rectangle moved
                    // by that origin, for example media box at (10, 20) and rect (100, 200, 50,
                    // 30) gives (110, 220, 50, 30). At (0, 0) the rectangle is kept.
                    if (!((mediaBox.getX() == 0.0F) && (mediaBox.getY() == 0.0F))) {
                        rect = new Rectangle(rect.getX() + mediaBox.getX(),
                                rect.getY() + mediaBox.getY(),
                                rect.getWidth(),
                                rect.getHeight());
                    }

                    // Set the transparency
                    PdfExtGState gs1 = new PdfExtGState();
                    gs1.setFillOpacity(appearance.getTransparency());

                    // Get the paragraph
                    Paragraph paragraph = new Paragraph(text);

                    // The entry's own font is the default. Text containing supplementary (UCS-4)
                    // characters first tries a UCS4FontUtil subset, and a failure there is logged,
                    // keeping the entry's font.
                    PdfFont pdfFont = appearance.getFont();
                    // Font processing for supplementary characters
                    if (PDFUtil.containsUCS4Glyph(text)) {
                        try {
                            // Get pdfFont
                            pdfFont = UCS4FontUtil.getInstance().subsetFont(text);
                        } catch (SealException e) {
                            businessLog.error("UCS4FontUtil.subsetFont failed", e);
                        }
                    }
                    // FontUtil's subset is consulted only when no font is set after the previous
                    // step; its failure is logged, not thrown.
                    if (null == pdfFont) {
                        try {
                            // Get pdfFont
                            pdfFont = FontUtil.getInstance().subsetFont(text);
                        } catch (SealException e) {
                            businessLog.error("FontUtil.subsetFont failed", e);
                        }
                    }

                    paragraph.setFont(pdfFont).setFontColor(color).setFontSize(fontSize);
                    // Set the text transparency
                    PdfCanvas pdfCanvas = new PdfCanvas(currentPage);
                    // Saving before setting the graphics state and restoring after drawing keeps
                    // this entry's opacity from carrying into later content on the canvas.
                    pdfCanvas.saveState();
                    pdfCanvas.setExtGState(gs1);

                    // The rectangle is mapped into the page's transformed coordinates so placement
                    // matches what the page shows.
                    Rectangle docRect = CoordinateUtil.rectangleToTransformedCoordinate(currentPage, rect);
                    // The paragraph is anchored at the rectangle's lower-left corner with left
                    // alignment, bottom vertical alignment and no rotation; only x and y of
                    // docRect are used here.
                    document.showTextAligned(paragraph, docRect.getX(), docRect.getY(), page,
                            TextAlignment.LEFT, VerticalAlignment.BOTTOM, 0);
                    // Restore the saved graphics state
                    pdfCanvas.restoreState();
                }
            }
        } catch (SealException se) {
            // SealException passes through unchanged; any other exception is wrapped with its
            // cause kept.
            businessLog.error("addTextToPdf failed", se);
            throw se;
        } catch (Exception e) {
            businessLog.error("addTextToPdf failed", e);
            throw new SealException("addTextToPdf failed", e);
        } finally {
            // Closing the Document also closes the PdfDocument beneath it, so the else branch only
            // covers failures before the Document was built.
            if (null != document) {
                document.close();
            } else if (null != pdfDocument) {
                pdfDocument.close();
            }
            businessLog.info("addTextToPdf end...");
        }
    }

    /**
     * Add image in the PDF document
     *
     * @param reader                    [PDF document {@link cfca.sadk.com.itextpdf.kernel.pdf.PdfReader}]
     * @param outputStream              [{@link java.io.OutputStream}]
     * @param graphicAppearanceList     [Collect of adding graphic information]
     * @throws SealException
     */
    private static void addImageToPdf(PdfReader reader, OutputStream outputStream, List<GraphicAppearance> graphicAppearanceList, boolean isSameImage) throws SealException {
        businessLog.info("addImageToPdf begin...");
        Document document = null;
        PdfImageXObject imageXObject = null;
        PdfName pdfName = null;
        PdfDocument pdfDocument = null;
        try {
            pdfDocument = new PdfDocument(reader, new PdfWriter(outputStream), new StampingProperties(), false);
            ParamsCheckUtil.checkSignature(pdfDocument);
            document = new Document(pdfDocument);

            if (null != graphicAppearanceList) {
                for (int i = 0; i < graphicAppearanceList.size(); i++) {
                    GraphicAppearance appearance = graphicAppearanceList.get(i);
                    int page = appearance.getPageNum();
                    Rectangle rect = appearance.getRectangle();

                    PdfPage currentPage = pdfDocument.getPage(page);
                    PageSize currentPageSize = new PageSize(currentPage.getPageSize());
                    Rectangle mediaBox = currentPage.getMediaBox();

                    // Same coordinate handling as the text path: optional upper-left conversion,
                    // then a shift by a non-zero media box origin.
                    if (appearance.isUpperLeftCoordinate() && rect.getY() >= 0) {
                        rect = CoordinateUtil.convert(currentPageSize, rect);
                    }

                    if (!((mediaBox.getX() == 0.0F) && (mediaBox.getY() == 0.0F))) {
                        rect = new Rectangle(rect.getX() + mediaBox.getX(),
                                rect.getY() + mediaBox.getY(),
                                rect.getWidth(),
                                rect.getHeight());
                    }

                    ImageData imageData = appearance.getImageData();
                    // In shared-image mode only the first entry's ImageData builds the XObject;
                    // image data of later entries is not read.
                    if (isSameImage && null == imageXObject) {
                        imageXObject = new PdfImageXObject(imageData);
                    }
                    // Set the transparency
                    PdfExtGState gs1 = new PdfExtGState();
                    // Each entry carries its own fill opacity, applied through the saved canvas
                    // state below.
                    gs1.setFillOpacity(appearance.getTransparency());

                    PdfPage pdfPage = pdfDocument.getPage(page);
                    // Set the image transparency
                    PdfCanvas pdfCanvas = new PdfCanvas(pdfPage);
                    pdfCanvas.saveState();
                    pdfCanvas.setExtGState(gs1);

                    Rectangle docRect = CoordinateUtil.rectangleToTransformedCoordinate(pdfPage, rect);
                    if (isSameImage) {
                        // The matrix (width, 0, 0, height, x, y) scales the unit-sized image to
                        // the rectangle and places its lower-left corner. The name returned by one
                        // call is passed into the next, so later placements reuse the same
                        // resource name.
                        pdfName = pdfCanvas.addImage(imageXObject, docRect.getWidth(), 0, 0, docRect.getHeight(),
                                docRect.getX(), docRect.getY(), pdfName);
                    } else {
                        // Without sharing, each entry's image is added fitted to docRect as a
                        // separate image.
                        pdfCanvas.addImage(imageData, docRect, false);
                    }

                    pdfCanvas.restoreState();
                }
            }
        } catch (SealException se) {
            businessLog.error("addTextToPdf failed", se);
            // SealException is rethrown as is; other exceptions become SealException with the
            // original as cause.
            throw se;
        } catch (Exception e) {
            businessLog.error("addImageToPdf failed", e);
            throw new SealException("addImageToPdf failed", e);
        } finally {
            // Same close order as the text path: the Document when built, otherwise the
            // PdfDocument.
            if (null != document) {
                document.close();
            } else if (null != pdfDocument) {
                pdfDocument.close();
            }
            businessLog.info("addImageToPdf end...");
        }
    }
}
