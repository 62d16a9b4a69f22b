// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;

/** The graphics state a canvas tracks (saved and restored with q/Q). */
public class CanvasGraphicsState {

    private Color fillColor = Color.BLACK;
    private Color strokeColor = Color.BLACK;
    private float lineWidth = 1;
    private PdfFont font;

    public CanvasGraphicsState() {
    }

    CanvasGraphicsState(CanvasGraphicsState source) {
        this.fillColor = source.fillColor;
        this.strokeColor = source.strokeColor;
        this.lineWidth = source.lineWidth;
        this.font = source.font;
    }

    public Color getFillColor() {
        return fillColor;
    }

    void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    void setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
    }

    void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public PdfFont getFont() {
        return font;
    }

    void setFont(PdfFont font) {
        this.font = font;
    }
}
