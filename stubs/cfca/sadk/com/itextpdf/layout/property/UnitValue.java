// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.property;

/** A length in points or in percent of the available width. */
public class UnitValue {

    public static final int POINT = 1;

    public static final int PERCENT = 2;

    private final int unitType;

    private final float value;

    public UnitValue(int unitType, float value) {
        this.unitType = unitType;
        this.value = value;
    }

    public static UnitValue[] createPercentArray(float[] values) {
        UnitValue[] result = new UnitValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = new UnitValue(PERCENT, values[i]);
        }
        return result;
    }

    public float getValue() {
        return value;
    }

}
