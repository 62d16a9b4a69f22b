// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.signatures;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDFormContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.blend.BlendMode;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;

import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import cfca.sadk.com.itextpdf.kernel.pdf.xobject.PdfImageXObject;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;

/**
 * The visible side of a signature: its page and rectangle, the texts of the signature dictionary,
 * and the widget appearance. The appearance is the layer-2 form XObject: what callers draw into
 * getLayer2() is what the seal shows. When layer 2 was dropped (setN2(null)) with
 * GRAPHIC_AND_DESCRIPTION, it is made from the graphic and the layer-2 text settings.
 */
public class PdfSignatureAppearance {

    /** What a generated layer 2 shows. */
    public enum RenderingMode {
        DESCRIPTION, GRAPHIC_AND_DESCRIPTION, GRAPHIC
    }

    private final PdfDocument document;
    private Rectangle pageRect;
    private int pageNumber;
    private String reason;
    private String location;
    private String signatureCreator;
    private RenderingMode renderingMode = RenderingMode.DESCRIPTION;
    private ImageData signatureGraphic;
    private PdfFont layer2Font;
    private float layer2FontSize;
    private Color layer2FontColor;
    private String layer2Text;
    private float transparency = 1;
    private int gsBlendMode;
    private boolean changeImageHeight = true;
    private TextAlignment alignmentH = TextAlignment.CENTER;
    private VerticalAlignment alignmentV = VerticalAlignment.TOP;
    private VerticalAlignment graphicAlignmentV = VerticalAlignment.MIDDLE;
    private boolean reverseRect;
    private float timeRectHeight;
    private float imageRectHeight;
    private PdfName imageName;
    private PdfImageXObject imageXObject;
    private PdfFormXObject n0;
    private PdfFormXObject n2;
    private PDAppearanceStream appearance;

    public PdfSignatureAppearance(PdfDocument document, Rectangle pageRect, int pageNumber) {
        this.document = document;
        this.pageRect = new Rectangle(pageRect);
        this.pageNumber = pageNumber;
    }

    public Rectangle getPageRect() {
        return pageRect;
    }

    /** The widget rectangle in page coordinates. */
    public PdfSignatureAppearance setPageRect(Rectangle pageRect) {
        this.pageRect = new Rectangle(pageRect);
        return this;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public PdfSignatureAppearance setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public PdfSignatureAppearance setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public PdfSignatureAppearance setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getSignatureCreator() {
        return signatureCreator;
    }

    public PdfSignatureAppearance setSignatureCreator(String signatureCreator) {
        this.signatureCreator = signatureCreator;
        return this;
    }

    /** The appearance is always made for this signature; nothing is reused. */
    public PdfSignatureAppearance setReuseAppearance(boolean reuseAppearance) {
        return this;
    }

    public PdfSignatureAppearance setRenderingMode(RenderingMode renderingMode) {
        this.renderingMode = renderingMode;
        return this;
    }

    public PdfSignatureAppearance setSignatureGraphic(ImageData signatureGraphic) {
        this.signatureGraphic = signatureGraphic;
        return this;
    }

    public PdfSignatureAppearance setLayer2Font(PdfFont layer2Font) {
        this.layer2Font = layer2Font;
        return this;
    }

    public PdfSignatureAppearance setLayer2FontSize(float layer2FontSize) {
        this.layer2FontSize = layer2FontSize;
        return this;
    }

    public PdfSignatureAppearance setLayer2FontColor(Color layer2FontColor) {
        this.layer2FontColor = layer2FontColor;
        return this;
    }

    public PdfSignatureAppearance setLayer2Text(String layer2Text) {
        this.layer2Text = layer2Text;
        return this;
    }

    /** Fill opacity (0..1) of a generated layer 2. */
    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    /** 1: multiply, otherwise normal blending of a generated layer 2. */
    public void setGsBlendMode(int gsBlendMode) {
        this.gsBlendMode = gsBlendMode;
    }

    /** True: the image box height follows the image's aspect ratio at the full width. */
    public void setChangeImageHeight(boolean changeImageHeight) {
        this.changeImageHeight = changeImageHeight;
    }

    /** Horizontal alignment of the layer-2 text. */
    public void setAlignmentH(TextAlignment alignmentH) {
        this.alignmentH = alignmentH;
    }

    /** Vertical alignment of the layer-2 text in its box. */
    public void setAlignmentV(VerticalAlignment alignmentV) {
        this.alignmentV = alignmentV;
    }

    /** Vertical alignment of the graphic in its box. */
    public void setGraphicAlignmentV(VerticalAlignment graphicAlignmentV) {
        this.graphicAlignmentV = graphicAlignmentV;
    }

    /** False: graphic box at the top, text box at the bottom; true: the other way round. */
    public void setReverseRect(boolean reverseRect) {
        this.reverseRect = reverseRect;
    }

    /** Height of the text box. */
    public void setTimeRectHeight(float timeRectHeight) {
        this.timeRectHeight = timeRectHeight;
    }

    /** Height of the graphic box (used when the height does not follow the image). */
    public void setImageRectHeight(float imageRectHeight) {
        this.imageRectHeight = imageRectHeight;
    }

    /** Resource name of the graphic in a generated layer 2 (null before one is made). */
    public PdfName getImageName() {
        return imageName;
    }

    /** Draw the graphic under this resource name (shared with an earlier seal). */
    public void setImageName(PdfName imageName) {
        this.imageName = imageName;
    }

    public PdfImageXObject getImageXObject() {
        return imageXObject;
    }

    /** Draw this image XObject (shared with an earlier seal) instead of a new one. */
    public void setImageXObject(PdfImageXObject imageXObject) {
        this.imageXObject = imageXObject;
    }

    /** The background layer (kept for callers; the widget shows layer 2). */
    public PdfFormXObject getLayer0() {
        if (n0 == null) {
            n0 = new PdfFormXObject(box());
        }
        return n0;
    }

    /** The form XObject callers draw the seal into, as large as the page rectangle. */
    public PdfFormXObject getLayer2() {
        if (n2 == null) {
            n2 = new PdfFormXObject(box());
        }
        return n2;
    }

    public void setN2(PdfFormXObject n2) {
        this.n2 = n2;
    }

    private Rectangle box() {
        return new Rectangle(0, 0, pageRect.getWidth(), pageRect.getHeight());
    }

    /** The widget's normal appearance: layer 2 (made from the settings when it was dropped). */
    PDAppearanceStream getAppearance() {
        if (appearance == null) {
            if (n2 == null) {
                getLayer2();
                try {
                    drawLayer2(n2.getPDFormXObject());
                } catch (IOException e) {
                    throw new PdfException(e);
                }
            }
            appearance = new PDAppearanceStream(n2.getPDFormXObject().getCOSObject());
        }
        return appearance;
    }

    private void drawLayer2(PDFormXObject form) throws IOException {
        if (form.getResources() == null) {
            form.setResources(new PDResources());
        }
        float w = pageRect.getWidth();
        float h = pageRect.getHeight();
        boolean graphic = renderingMode != RenderingMode.DESCRIPTION && signatureGraphic != null;
        boolean text = renderingMode != RenderingMode.GRAPHIC && layer2Text != null && !layer2Text.isEmpty();
        float textH = !text ? 0 : timeRectHeight > 0 ? Math.min(timeRectHeight, h) : (graphic ? h * 0.3f : h);
        try (PDFormContentStream cs = new PDFormContentStream(form)) {
            if (transparency < 1 || gsBlendMode == 1) {
                PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                gs.setNonStrokingAlphaConstant(transparency);
                gs.setStrokingAlphaConstant(transparency);
                if (gsBlendMode == 1) {
                    gs.setBlendMode(BlendMode.MULTIPLY);
                }
                cs.setGraphicsStateParameters(gs);
            }
            if (graphic) {
                drawGraphic(cs, form.getResources(), w, h, textH);
            }
            if (text) {
                drawText(cs, w, h, textH);
            }
        }
    }

    private void drawGraphic(PDFormContentStream cs, PDResources resources, float w, float h, float textH)
            throws IOException {
        PDImageXObject image;
        if (imageXObject != null) {
            image = imageXObject.getPDImageXObject();
        } else {
            image = signatureGraphic.toPDImage(document);
            imageXObject = new PdfImageXObject(image);
        }
        float iw = signatureGraphic.getWidth();
        float ih = signatureGraphic.getHeight();
        float boxH = changeImageHeight || imageRectHeight <= 0
                ? Math.min(imageRectHeight > 0 ? h : h - textH, w * ih / iw) : Math.min(h, imageRectHeight);
        float boxY = reverseRect ? 0 : h - boxH;
        float scale = Math.min(w / iw, boxH / ih);
        float dw = iw * scale;
        float dh = ih * scale;
        float y = graphicAlignmentV == VerticalAlignment.TOP ? boxY + boxH - dh
                : graphicAlignmentV == VerticalAlignment.BOTTOM ? boxY : boxY + (boxH - dh) / 2;
        // drawImage keeps the name the image already has in the resources
        if (imageName != null) {
            resources.put(imageName.getCOSObject(), image);
        } else {
            imageName = new PdfName(resources.add(image));
        }
        cs.drawImage(image, new Matrix(dw, 0, 0, dh, (w - dw) / 2, y));
    }

    private void drawText(PDFormContentStream cs, float w, float h, float textH) throws IOException {
        PDFont font = layer2Font != null ? layer2Font.getPDFont(document)
                : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        String[] lines = layer2Text.split("\r?\n");
        float maxWidth = 0;
        for (String line : lines) {
            maxWidth = Math.max(maxWidth, font.getStringWidth(line) / 1000);
        }
        float size = layer2FontSize;
        if (size <= 0) {
            size = textH / lines.length / 1.2f;
            if (maxWidth > 0) {
                size = Math.min(size, w / maxWidth);
            }
        }
        PDFontDescriptor fd = font.getFontDescriptor();
        float ascent = fd != null && fd.getAscent() > 0 ? fd.getAscent() / 1000 : 0.8f;
        float descent = fd != null && fd.getDescent() < 0 ? -fd.getDescent() / 1000 : 0.2f;
        float leading = size * (ascent + descent);
        float blockH = leading * lines.length;
        float boxY = reverseRect ? h - textH : 0;
        float top = alignmentV == VerticalAlignment.BOTTOM ? boxY + blockH
                : alignmentV == VerticalAlignment.MIDDLE ? boxY + (textH + blockH) / 2 : boxY + textH;
        float[] rgb = layer2FontColor != null ? layer2FontColor.getColorValue() : new float[] {0, 0, 0};
        cs.setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
        cs.beginText();
        cs.setFont(font, size);
        float prevX = 0;
        float prevY = 0;
        for (int i = 0; i < lines.length; i++) {
            float lw = font.getStringWidth(lines[i]) / 1000 * size;
            float x = alignmentH == TextAlignment.RIGHT ? w - lw
                    : alignmentH == TextAlignment.LEFT ? 0 : (w - lw) / 2;
            float y = top - i * leading - ascent * size;
            cs.newLineAtOffset(x - prevX, y - prevY);
            cs.showText(lines[i]);
            prevX = x;
            prevY = y;
        }
        cs.endText();
    }
}
