// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.layout.element;

import cfca.sadk.com.itextpdf.layout.property.UnitValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells in rows of fixed column widths (percentages of the table width), drawn at a fixed position:
 * the bottom-left corner and width given to setFixedPosition, on the page given to setPageNumber.
 */
public class Table extends AbstractElement<Table> implements IBlockElement {

    private final float[] columnWeights;

    private final List<Cell> cells = new ArrayList<Cell>();

    private float fixedLeft;

    private float fixedBottom;

    private float fixedWidth = -1;

    private int pageNumber = 1;

    private float widthPercent = 100f;

    public Table(UnitValue[] columnWidths) {
        columnWeights = new float[columnWidths.length];
        for (int i = 0; i < columnWidths.length; i++) {
            columnWeights[i] = columnWidths[i].getValue();
        }
    }

    public Table(int numColumns) {
        columnWeights = new float[numColumns];
        java.util.Arrays.fill(columnWeights, 1f);
    }

    public Table addCell(Cell cell) {
        cell.setParent(this);
        cells.add(cell);
        return this;
    }

    public Table setFixedPosition(float left, float bottom, float width) {
        this.fixedLeft = left;
        this.fixedBottom = bottom;
        this.fixedWidth = width;
        return this;
    }

    public Table setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    /** The fixed width given to setFixedPosition wins; the percentage applies without it. */
    public Table setWidthPercent(float percent) {
        this.widthPercent = percent;
        return this;
    }

    public Table useAllAvailableWidth() {
        return setWidthPercent(100f);
    }

    public float[] getColumnWeights() {
        return columnWeights;
    }

    public List<Cell> getCells() {
        return cells;
    }

    public float getFixedLeft() {
        return fixedLeft;
    }

    public float getFixedBottom() {
        return fixedBottom;
    }

    public float getFixedWidth() {
        return fixedWidth;
    }

    public float getWidthPercent() {
        return widthPercent;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
