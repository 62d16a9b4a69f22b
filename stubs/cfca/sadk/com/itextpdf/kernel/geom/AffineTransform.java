// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.geom;

/** A 2D affine matrix [a b c d e f] as in the PDF cm operator. */
public class AffineTransform {

    private final double a, b, c, d, e, f;

    public AffineTransform(double a, double b, double c, double d, double e, double f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    /** Fills the first six entries of matrix with a, b, c, d, e, f. */
    public void getMatrix(double[] matrix) {
        matrix[0] = a;
        matrix[1] = b;
        matrix[2] = c;
        matrix[3] = d;
        matrix[4] = e;
        matrix[5] = f;
    }
}
