// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.property;

/** A length in percent of the available width. */
public class UnitValue {

    private final float value;

    private UnitValue(float value) {
        this.value = value;
    }

    public static UnitValue[] createPercentArray(float[] values) {
        UnitValue[] result = new UnitValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = new UnitValue(values[i]);
        }
        return result;
    }

    public float getValue() {
        return value;
    }

}
