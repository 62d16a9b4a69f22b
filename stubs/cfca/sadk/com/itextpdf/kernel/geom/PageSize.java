// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.geom;

/** A page size: a rectangle. */
public class PageSize extends Rectangle {

    public PageSize(Rectangle rect) {
        super(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public PageSize(float width, float height) {
        super(0, 0, width, height);
    }

    /** The same page turned by 90 degrees. */
    public PageSize rotate() {
        return new PageSize(new Rectangle(getY(), getX(), getHeight(), getWidth()));
    }
}
