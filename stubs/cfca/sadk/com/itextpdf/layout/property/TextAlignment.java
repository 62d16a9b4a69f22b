// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.property;

/** Horizontal alignment of text lines inside their box. */
public enum TextAlignment {
    LEFT, CENTER, RIGHT, JUSTIFIED
}
