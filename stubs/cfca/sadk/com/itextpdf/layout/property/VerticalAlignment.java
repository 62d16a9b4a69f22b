// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.property;

/** Vertical placement of content inside its box. */
public enum VerticalAlignment {
    TOP, MIDDLE, BOTTOM
}
