package cfca.sadk.seal.base.bean.form;

import cfca.sadk.com.itextpdf.forms.fields.PdfButtonFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.layout.element.Cell;
import cfca.sadk.com.itextpdf.layout.renderer.CellRenderer;
import cfca.sadk.com.itextpdf.layout.renderer.DrawContext;

/**
 * Cell renderer that adds a radio button of the given group where the cell is drawn, with the
 * given value as the button's on-state.
 */
public class RadioCellRenderer extends CellRenderer {

    protected PdfButtonFormField radioGroup;

    protected String value;

    public RadioCellRenderer(Cell modelElement, PdfButtonFormField radioGroup, String value) {
        super(modelElement);
        this.radioGroup = radioGroup;
        this.value = value;
    }

    /**
     * Places a radio button over the box this cell occupied, as a kid of the radio group. The
     * caller adds the group to the AcroForm.
     */
    @Override
    public void draw(DrawContext drawContext) {
        PdfDocument document = drawContext.getDocument();
        PdfFormField.createRadioButton(document, this.getOccupiedArea().getBBox(), radioGroup, value);
    }
}
