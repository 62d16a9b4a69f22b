// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout;

import cfca.sadk.com.itextpdf.layout.element.AbstractElement;

/** A set of properties applied to an element with addStyle; also the root properties of a canvas. */
public class Style extends AbstractElement<Style> {
}
