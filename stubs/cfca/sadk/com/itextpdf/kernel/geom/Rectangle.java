// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.geom;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** A rectangle (lower-left corner, width, height), plus the page number a keyword hit was found on. */
public class Rectangle {

    private static final float EPS = 1e-4f;

    protected float x;
    protected float y;
    protected float width;
    protected float height;
    /**
     * iText's Rectangle has no page number; this stub adds one. It stays 0 until setPageNum is
     * called, and only the copy constructor carries it over. The other constructors, fromPD and
     * PageSize leave it at 0.
     */
    private int pageNum;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle(float width, float height) {
        this(0, 0, width, height);
    }

    public Rectangle(Rectangle rect) {
        this(rect.x, rect.y, rect.width, rect.height);
        this.pageNum = rect.pageNum;
    }

    public static Rectangle fromPD(PDRectangle r) {
        return r == null ? null : new Rectangle(r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight());
    }

    public PDRectangle toPDRectangle() {
        return new PDRectangle(x, y, width, height);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getLeft() {
        return x;
    }

    public float getRight() {
        return x + width;
    }

    public float getTop() {
        return y + height;
    }

    public float getBottom() {
        return y;
    }

    public Rectangle setX(float x) {
        this.x = x;
        return this;
    }

    public Rectangle setY(float y) {
        this.y = y;
        return this;
    }

    public Rectangle setWidth(float width) {
        this.width = width;
        return this;
    }

    public Rectangle setHeight(float height) {
        this.height = height;
        return this;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /** Shrinks (or with reverse grows) the rectangle by the margins. */
    public Rectangle applyMargins(float top, float right, float bottom, float left, boolean reverse) {
        int s = reverse ? -1 : 1;
        x += s * left;
        y += s * bottom;
        width -= s * (left + right);
        height -= s * (top + bottom);
        return this;
    }

    public boolean equalsWithEpsilon(Rectangle that) {
        return that != null && Math.abs(x - that.x) < EPS && Math.abs(y - that.y) < EPS
                && Math.abs(width - that.width) < EPS && Math.abs(height - that.height) < EPS;
    }

    @Override
    public String toString() {
        return "Rectangle: " + width + "x" + height + " at (" + x + "," + y + ")";
    }
}
