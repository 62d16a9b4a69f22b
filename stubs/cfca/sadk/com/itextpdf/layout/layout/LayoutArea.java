// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.layout;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;

/** The box an element took on a page. */
public class LayoutArea {

    private final int pageNumber;

    private final Rectangle bBox;

    public LayoutArea(int pageNumber, Rectangle bBox) {
        this.pageNumber = pageNumber;
        this.bBox = bBox;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public Rectangle getBBox() {
        return bBox;
    }
}
