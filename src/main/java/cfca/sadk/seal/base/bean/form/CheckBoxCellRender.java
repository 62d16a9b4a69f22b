/*
 * Draws a table cell as a PDF check box form field placed over the area the cell occupies after
 * layout.
 */
package cfca.sadk.seal.base.bean.form;

import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.forms.fields.PdfButtonFormField;
import cfca.sadk.com.itextpdf.forms.fields.PdfFormField;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.layout.element.Cell;
import cfca.sadk.com.itextpdf.layout.renderer.CellRenderer;
import cfca.sadk.com.itextpdf.layout.renderer.DrawContext;

public class CheckBoxCellRender extends CellRenderer {

    protected String name;

    protected String value;

    public CheckBoxCellRender(Cell modelElement, String name, String value) {
        super(modelElement);
        this.value = value;
        this.name = name;
    }

    @Override
    public void draw(DrawContext drawContext) {
        PdfDocument document = drawContext.getDocument();
        PdfButtonFormField checkBox = PdfFormField.createCheckBox(document, this.getOccupiedArea().getBBox(),
                name,
                "Off", PdfFormField.TYPE_CHECK);
        PdfAcroForm.getAcroForm(document, true)
                .addFieldAppearanceToPage(checkBox, document.getPage(this.getOccupiedArea().getPageNumber()));
    }
}
