// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.geom;

/** A three-component vector (x, y, 1 for points). */
public class Vector {

    private final float[] vals;

    public Vector(float x, float y, float z) {
        this.vals = new float[] {x, y, z};
    }

    public float get(int index) {
        return vals[index];
    }

    public Vector add(Vector v) {
        return new Vector(vals[0] + v.vals[0], vals[1] + v.vals[1], vals[2] + v.vals[2]);
    }

    public float dot(Vector v) {
        return vals[0] * v.vals[0] + vals[1] * v.vals[1] + vals[2] * v.vals[2];
    }

    @Override
    public String toString() {
        return vals[0] + "," + vals[1] + "," + vals[2];
    }
}
