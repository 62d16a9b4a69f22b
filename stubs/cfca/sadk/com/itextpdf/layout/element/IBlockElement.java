// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.element;

/** A block that takes a box of its own: a table, a cell or a paragraph. */
public interface IBlockElement {
}
