// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.forms.fields;

import cfca.sadk.com.itextpdf.forms.PdfAcroForm;
import cfca.sadk.com.itextpdf.kernel.PdfException;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfArray;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDictionary;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfName;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfObject;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfString;
import cfca.sadk.com.itextpdf.kernel.pdf.annot.PdfWidgetAnnotation;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import cfca.sadk.com.itextpdf.layout.renderer.BlockPainter;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An AcroForm field over its PDFBox dictionary (a view: changes go straight into the document), with
 * its widgets and the appearance streams this class draws for them: text with the field's font, size,
 * colour, alignment, simulated bold and italic; check boxes and radio buttons in their on and off
 * states; push buttons showing an image.
 */
public class PdfFormField {

    public static final int TYPE_CHECK = 1;

    static final int FF_READ_ONLY = 1;
    static final int FF_REQUIRED = 1 << 1;
    static final int FF_MULTILINE = 1 << 12;
    static final int FF_NO_TOGGLE_TO_OFF = 1 << 14;
    static final int FF_RADIO = 1 << 15;
    static final int FF_PUSH_BUTTON = 1 << 16;

    /** Widget flag "print". */
    static final int PRINT = 4;

    static final COSName OFF = COSName.getPDFName("Off");

    private static final PDFont HELVETICA = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

    protected final PdfDictionary pdfObject;

    protected PdfDocument document;

    protected PdfFont font;

    /** Negative: take the size from the default appearance; 0: fit the text to the box. */
    protected float fontSize = -1;

    protected Color color;

    protected boolean bold;

    protected boolean italic;

    public PdfFormField(PdfDictionary pdfObject) {
        this.pdfObject = pdfObject;
    }

    protected PdfFormField(PdfDictionary pdfObject, PdfDocument document) {
        this.pdfObject = pdfObject;
        this.document = document;
    }

    /** Wraps a field dictionary in the class for its type (text, button, signature, other). */
    public static PdfFormField makeFormField(COSDictionary dict, PdfDocument document) {
        COSBase type = inherited(dict, COSName.FT);
        PdfDictionary wrapped = new PdfDictionary(dict);
        if (COSName.TX.equals(type)) {
            return new PdfTextFormField(wrapped, document);
        } else if (COSName.BTN.equals(type)) {
            return new PdfButtonFormField(wrapped, document);
        } else if (COSName.SIG.equals(type)) {
            return new PdfSignatureFormField(wrapped, document);
        }
        return new PdfFormField(wrapped, document);
    }

    // ------------------------------------------------------------------ creation

    private static COSDictionary newWidgetField(Rectangle rect) {
        COSDictionary d = new COSDictionary();
        d.setItem(COSName.TYPE, COSName.ANNOT);
        d.setItem(COSName.SUBTYPE, COSName.WIDGET);
        d.setItem(COSName.RECT, rect.toPDRectangle().getCOSArray());
        d.setInt(COSName.F, PRINT);
        return d;
    }

    public static PdfTextFormField createText(PdfDocument doc, Rectangle rect, String name, String value,
                                              PdfFont font, float fontSize, boolean multiline, Color color) {
        COSDictionary d = newWidgetField(rect);
        d.setItem(COSName.FT, COSName.TX);
        d.setString(COSName.T, name);
        d.setString(COSName.V, value == null ? "" : value);
        if (multiline) {
            d.setInt(COSName.FF, FF_MULTILINE);
        }
        PdfTextFormField field = new PdfTextFormField(new PdfDictionary(d), doc);
        field.font = font;
        field.fontSize = fontSize;
        field.color = color;
        field.writeDefaultAppearance();
        field.regenerateField();
        return field;
    }

    /**
     * checkType is ignored in this stub: every check box gets a drawn check mark, unlike iText,
     * which draws the ZapfDingbats glyph for the chosen check type.
     */
    public static PdfButtonFormField createCheckBox(PdfDocument doc, Rectangle rect, String name, String value,
                                                    int checkType) {
        COSDictionary d = newWidgetField(rect);
        d.setItem(COSName.FT, COSName.BTN);
        d.setString(COSName.T, name);
        COSName state = value == null || value.isEmpty() ? OFF : COSName.getPDFName(value);
        d.setItem(COSName.V, state);
        d.setItem(COSName.AS, state);
        COSDictionary mk = new COSDictionary();
        mk.setString(COSName.CA, "4");
        d.setItem(COSName.MK, mk);
        COSDictionary bs = new COSDictionary();
        bs.setInt(COSName.W, 1);
        d.setItem(COSName.BS, bs);
        d.setString(COSName.DA, "/ZaDb 0 Tf 0 g");
        PdfButtonFormField field = new PdfButtonFormField(new PdfDictionary(d), doc);
        field.regenerateField();
        return field;
    }

    public static PdfButtonFormField createButton(PdfDocument doc, Rectangle rect, int flags) {
        COSDictionary d = newWidgetField(rect);
        d.setItem(COSName.FT, COSName.BTN);
        d.setInt(COSName.FF, flags);
        PdfButtonFormField field = new PdfButtonFormField(new PdfDictionary(d), doc);
        field.regenerateField();
        return field;
    }

    /** A radio group without buttons; value is the name of the button that starts selected. */
    public static PdfButtonFormField createRadioGroup(PdfDocument doc, String name, String value) {
        COSDictionary d = new COSDictionary();
        d.setItem(COSName.FT, COSName.BTN);
        d.setInt(COSName.FF, FF_RADIO | FF_NO_TOGGLE_TO_OFF);
        d.setString(COSName.T, name);
        d.setItem(COSName.KIDS, new COSArray());
        if (value != null && !value.isEmpty()) {
            d.setItem(COSName.V, COSName.getPDFName(value));
        }
        return new PdfButtonFormField(new PdfDictionary(d), doc);
    }

    /** A button of the radio group whose on state is value; it is added to the group's kids. */
    public static PdfFormField createRadioButton(PdfDocument doc, Rectangle rect, PdfButtonFormField radioGroup,
                                                 String value) {
        COSDictionary group = radioGroup.getPdfObject().getCOSObject();
        COSDictionary w = newWidgetField(rect);
        w.setItem(COSName.PARENT, group);
        COSName on = COSName.getPDFName(value);
        w.setItem(COSName.AS, on.equals(group.getDictionaryObject(COSName.V)) ? on : OFF);
        COSDictionary mk = new COSDictionary();
        mk.setString(COSName.CA, "l");
        w.setItem(COSName.MK, mk);
        COSArray kids = group.getCOSArray(COSName.KIDS);
        if (kids == null) {
            kids = new COSArray();
            group.setItem(COSName.KIDS, kids);
        }
        kids.add(w);
        PdfFormField button = new PdfFormField(new PdfDictionary(w), doc);
        try {
            radioGroup.drawButtonAppearance(w, on, true);
        } catch (IOException e) {
            throw new PdfException(e);
        }
        return button;
    }

    public static PdfSignatureFormField createSignature(PdfDocument doc, Rectangle rect) {
        COSDictionary d = newWidgetField(rect);
        d.setItem(COSName.FT, COSName.SIG);
        PdfSignatureFormField field = new PdfSignatureFormField(new PdfDictionary(d), doc);
        try {
            PDAppearanceStream as = field.newAppearance(d);
            new PDPageContentStream(field.pdDocument(), as).close();
            d.setItem(COSName.AP, normal(as));
        } catch (IOException e) {
            throw new PdfException(e);
        }
        return field;
    }

    // ------------------------------------------------------------------ reading

    public PdfDictionary getPdfObject() {
        return pdfObject;
    }

    COSDictionary dict() {
        return pdfObject.getCOSObject();
    }

    static COSBase inherited(COSDictionary dict, COSName key) {
        COSDictionary d = dict;
        for (int depth = 0; d != null && depth < 32; depth++) {
            COSBase value = d.getDictionaryObject(key);
            if (value != null) {
                return value;
            }
            d = d.getCOSDictionary(COSName.PARENT);
        }
        return null;
    }

    int getFieldFlags() {
        COSBase ff = inherited(dict(), COSName.FF);
        return ff instanceof COSNumber ? ((COSNumber) ff).intValue() : 0;
    }

    public PdfString getFieldName() {
        COSBase t = dict().getDictionaryObject(COSName.T);
        return t instanceof COSString ? new PdfString((COSString) t) : null;
    }

    public PdfArray getKids() {
        COSArray kids = dict().getCOSArray(COSName.KIDS);
        return kids == null ? null : new PdfArray(kids);
    }

    public boolean isRequired() {
        return (getFieldFlags() & FF_REQUIRED) != 0;
    }

    /** The value (/V, inherited), a text string or a state name; "" when there is none. */
    public String getValueAsString() {
        COSBase v = inherited(dict(), COSName.V);
        if (v instanceof COSString) {
            return ((COSString) v).getString();
        } else if (v instanceof COSName) {
            return ((COSName) v).getName();
        }
        return "";
    }

    /** The default appearance string (/DA) of the field, its parents or the form. */
    public PdfString getDefaultAppearance() {
        COSBase da = inherited(dict(), COSName.DA);
        if (da == null) {
            COSDictionary form = acroFormDictionary(false);
            da = form == null ? null : form.getDictionaryObject(COSName.DA);
        }
        return da instanceof COSString ? new PdfString((COSString) da) : null;
    }

    /** The widget dictionaries: the field itself when merged with its widget, otherwise its widget kids. */
    List<COSDictionary> widgetDictionaries() {
        List<COSDictionary> result = new ArrayList<COSDictionary>();
        COSDictionary d = dict();
        if (COSName.WIDGET.equals(d.getCOSName(COSName.SUBTYPE))) {
            result.add(d);
        }
        COSArray kids = d.getCOSArray(COSName.KIDS);
        if (kids != null) {
            for (int i = 0; i < kids.size(); i++) {
                COSBase kid = kids.getObject(i);
                if (kid instanceof COSDictionary && !((COSDictionary) kid).containsKey(COSName.T)
                        && (COSName.WIDGET.equals(((COSDictionary) kid).getCOSName(COSName.SUBTYPE))
                        || !((COSDictionary) kid).containsKey(COSName.KIDS))) {
                    result.add((COSDictionary) kid);
                }
            }
        }
        return result;
    }

    public List<PdfWidgetAnnotation> getWidgets() {
        List<PdfWidgetAnnotation> widgets = new ArrayList<PdfWidgetAnnotation>();
        for (COSDictionary w : widgetDictionaries()) {
            widgets.add(new PdfWidgetAnnotation(new PdfDictionary(w), document));
        }
        return widgets;
    }

    // ------------------------------------------------------------------ changing

    public PdfFormField put(PdfName key, PdfObject value) {
        dict().setItem(key.getCOSObject(), value.getCOSObject());
        return this;
    }

    public PdfFormField setFieldName(String name) {
        dict().setString(COSName.T, name);
        return this;
    }

    public PdfFormField setReadOnly(boolean readOnly) {
        return setFlag(FF_READ_ONLY, readOnly);
    }

    PdfFormField setFlag(int flag, boolean on) {
        int flags = getFieldFlags();
        dict().setInt(COSName.FF, on ? flags | flag : flags & ~flag);
        return this;
    }

    /** Puts the widgets on the page with that number (their /P). */
    public PdfFormField setPage(int pageNum) {
        COSDictionary page = document.getPage(pageNum).getPDPage().getCOSObject();
        for (COSDictionary w : widgetDictionaries()) {
            w.setItem(COSName.P, page);
        }
        return this;
    }

    public PdfFormField setFont(PdfFont font, boolean regenerate) {
        this.font = font;
        return changed(regenerate);
    }

    public PdfFormField setFontSize(float fontSize, boolean regenerate) {
        this.fontSize = fontSize;
        return changed(regenerate);
    }

    public PdfFormField setColor(Color color, boolean regenerate) {
        this.color = color;
        return changed(regenerate);
    }

    public PdfFormField setJustification(int justification) {
        return setJustification(justification, true);
    }

    public PdfFormField setJustification(int justification, boolean regenerate) {
        dict().setInt(COSName.Q, justification);
        return changed(regenerate);
    }

    /** Bold is simulated (glyphs filled and stroked) when the appearance is next drawn. */
    public PdfFormField setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    /** Italic is simulated (glyphs sheared) when the appearance is next drawn. */
    public PdfFormField setItalic(boolean italic) {
        this.italic = italic;
        return this;
    }

    /** Font size 0: the text is fitted to the box. */
    public PdfFormField setFontSizeAutoScale() {
        this.fontSize = 0;
        return changed(true);
    }

    public PdfFormField setBorderWidth(float width) {
        for (COSDictionary w : widgetDictionaries()) {
            COSDictionary bs = w.getCOSDictionary(COSName.BS);
            if (bs == null) {
                bs = new COSDictionary();
                w.setItem(COSName.BS, bs);
            }
            bs.setFloat(COSName.W, width);
        }
        return changed(true);
    }

    /**
     * Sets the value and redraws the appearances: the text of a text field; the state name of a check
     * box or of the radio button to select (the others go Off).
     */
    public PdfFormField setValue(String value) {
        COSDictionary d = dict();
        if (COSName.BTN.equals(inherited(d, COSName.FT))) {
            COSName state = value == null || value.isEmpty() ? OFF : COSName.getPDFName(value);
            d.setItem(COSName.V, state);
            for (COSDictionary w : widgetDictionaries()) {
                w.setItem(COSName.AS, onStates(w).contains(state) ? state : OFF);
            }
        } else {
            d.setString(COSName.V, value == null ? "" : value);
        }
        return changed(true);
    }

    /** Shows the image (PNG, JPEG, ...) fitted and centred in the button's box. */
    public PdfFormField setImage(byte[] image) {
        try {
            PDImageXObject img = PDImageXObject.createFromByteArray(pdDocument(), image, "image");
            for (COSDictionary w : widgetDictionaries()) {
                PDAppearanceStream as = newAppearance(w);
                PDRectangle box = as.getBBox();
                float scale = Math.min(box.getWidth() / img.getWidth(), box.getHeight() / img.getHeight());
                float iw = img.getWidth() * scale;
                float ih = img.getHeight() * scale;
                try (PDPageContentStream cs = new PDPageContentStream(pdDocument(), as)) {
                    cs.drawImage(img, (box.getWidth() - iw) / 2, (box.getHeight() - ih) / 2, iw, ih);
                }
                w.setItem(COSName.AP, normal(as));
            }
        } catch (IOException e) {
            throw new PdfException(e);
        }
        return this;
    }

    private PdfFormField changed(boolean regenerate) {
        writeDefaultAppearance();
        if (regenerate) {
            regenerateField();
        }
        return this;
    }

    // ------------------------------------------------------------------ default appearance

    PDDocument pdDocument() {
        return document.getPDDocument();
    }

    COSDictionary acroFormDictionary(boolean create) {
        if (document == null) {
            return null;
        }
        if (create) {
            return PdfAcroForm.getAcroForm(document, true).getPdfObject().getCOSObject();
        }
        return pdDocument().getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.ACRO_FORM);
    }

    /** Font name and size of the default appearance (size null when it has none). */
    private Object[] defaultAppearanceParts() {
        PdfString da = getDefaultAppearance();
        return da == null ? new Object[] {null, null, null} : PdfTextFormField.splitDAelements(da.toUnicodeString());
    }

    /** Writes /DA from the font, size and colour set on this field (text fields only). */
    void writeDefaultAppearance() {
        if (!(this instanceof PdfTextFormField) || (font == null && fontSize < 0 && color == null)) {
            return;
        }
        Object[] parts = defaultAppearanceParts();
        String name = parts[0] == null ? "Helv" : (String) parts[0];
        if (font != null) {
            name = registerFont(font.getPDFont(document)).getName();
        } else if (parts[0] == null) {
            name = registerFont(HELVETICA).getName();
        }
        float size = fontSize >= 0 ? fontSize : parts[1] == null ? 0 : (Float) parts[1];
        float[] rgb = textColor(parts);
        dict().setString(COSName.DA, "/" + name + " " + fmt(size) + " Tf " + fmt(rgb[0]) + " " + fmt(rgb[1]) + " "
                + fmt(rgb[2]) + " rg");
    }

    /** The colour set on this field, else the one its default appearance names, else black. */
    private float[] textColor(Object[] parts) {
        return color != null ? color.getColorValue() : parts[2] != null ? (float[]) parts[2] : new float[] {0, 0, 0};
    }

    private static String fmt(float f) {
        if (f == Math.rint(f)) {
            return String.valueOf((int) f);
        }
        return String.valueOf(Math.round(f * 1000) / 1000f);
    }

    /** Puts the font in the form's default resources, named after the font where that name is free. */
    private COSName registerFont(PDFont pdFont) {
        COSDictionary form = acroFormDictionary(true);
        COSDictionary dr = form.getCOSDictionary(COSName.DR);
        if (dr == null) {
            dr = new COSDictionary();
            form.setItem(COSName.DR, dr);
        }
        PDResources resources = new PDResources(dr);
        for (COSName n : resources.getFontNames()) {
            COSDictionary fonts = dr.getCOSDictionary(COSName.FONT);
            if (fonts != null && fonts.getDictionaryObject(n) == pdFont.getCOSObject()) {
                return n;
            }
        }
        String base = pdFont.getName() == null ? "F" : pdFont.getName();
        if (base.length() > 7 && base.charAt(6) == '+') {
            base = base.substring(7);
        }
        base = base.replaceAll("[^A-Za-z0-9_-]", "");
        if (base.isEmpty()) {
            base = "F";
        }
        COSName name = COSName.getPDFName(base);
        COSDictionary fonts = dr.getCOSDictionary(COSName.FONT);
        for (int i = 1; fonts != null && fonts.containsKey(name); i++) {
            name = COSName.getPDFName(base + i);
        }
        resources.put(name, pdFont);
        return name;
    }

    private PDFont resolvePDFont() {
        if (font != null) {
            return font.getPDFont(document);
        }
        Object[] parts = defaultAppearanceParts();
        COSDictionary form = acroFormDictionary(false);
        if (parts[0] != null && form != null && form.getCOSDictionary(COSName.DR) != null) {
            try {
                PDFont f = new PDResources(form.getCOSDictionary(COSName.DR)).getFont(
                        COSName.getPDFName((String) parts[0]));
                if (f != null) {
                    return f;
                }
            } catch (IOException e) {
                // not a usable font: the default one is used
            }
        }
        return HELVETICA;
    }

    // ------------------------------------------------------------------ appearances

    private static COSDictionary normal(PDAppearanceStream as) {
        COSDictionary ap = new COSDictionary();
        ap.setItem(COSName.N, as);
        return ap;
    }

    private static int rotation(COSDictionary widget) {
        COSDictionary mk = widget.getCOSDictionary(COSName.MK);
        int r = mk == null ? 0 : mk.getInt(COSName.R, 0);
        return ((r % 360) + 360) % 360;
    }

    /** An empty appearance stream whose box is the widget's (turned by /MK /R). */
    PDAppearanceStream newAppearance(COSDictionary widget) {
        COSArray rectArray = widget.getCOSArray(COSName.RECT);
        PDRectangle rect = rectArray == null ? new PDRectangle() : new PDRectangle(rectArray);
        int rot = rotation(widget);
        boolean turned = rot == 90 || rot == 270;
        PDAppearanceStream as = new PDAppearanceStream(pdDocument());
        as.setBBox(new PDRectangle(turned ? rect.getHeight() : rect.getWidth(),
                turned ? rect.getWidth() : rect.getHeight()));
        as.setResources(new PDResources());
        if (rot != 0) {
            as.setMatrix(AffineTransform.getRotateInstance(Math.toRadians(rot)));
        }
        return as;
    }

    private static float borderWidth(COSDictionary widget, float dflt) {
        COSDictionary bs = widget.getCOSDictionary(COSName.BS);
        return bs == null ? dflt : bs.getFloat(COSName.W, dflt);
    }

    private static float[] mkColor(COSDictionary widget, COSName key) {
        COSDictionary mk = widget.getCOSDictionary(COSName.MK);
        COSArray a = mk == null ? null : mk.getCOSArray(key);
        if (a == null || a.size() == 0) {
            return null;
        }
        float[] v = a.toFloatArray();
        if (v.length == 1) {
            return new float[] {v[0], v[0], v[0]};
        } else if (v.length == 4) {
            return new float[] {(1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3])};
        }
        return v;
    }

    /** Background (/MK /BG) and border (/MK /BC, width /BS /W) of a widget box. */
    private static void drawFrame(PDPageContentStream cs, COSDictionary widget, PDRectangle box, float[] border,
                                  float dfltWidth) throws IOException {
        float[] bg = mkColor(widget, COSName.BG);
        if (bg != null) {
            cs.setNonStrokingColor(bg[0], bg[1], bg[2]);
            cs.addRect(0, 0, box.getWidth(), box.getHeight());
            cs.fill();
        }
        float bw = borderWidth(widget, dfltWidth);
        if (border != null && bw > 0) {
            cs.setStrokingColor(border[0], border[1], border[2]);
            cs.setLineWidth(bw);
            cs.addRect(bw / 2, bw / 2, box.getWidth() - bw, box.getHeight() - bw);
            cs.stroke();
        }
    }

    /** Redraws the appearance of every widget from the field's current state. */
    void regenerateField() {
        try {
            COSBase type = inherited(dict(), COSName.FT);
            int flags = getFieldFlags();
            for (COSDictionary w : widgetDictionaries()) {
                if (COSName.TX.equals(type)) {
                    drawTextAppearance(w, (flags & FF_MULTILINE) != 0);
                } else if (COSName.BTN.equals(type) && (flags & FF_PUSH_BUTTON) == 0) {
                    List<COSName> on = onStates(w);
                    COSName state = on.isEmpty() ? COSName.getPDFName("Yes") : on.get(0);
                    drawButtonAppearance(w, state, (flags & FF_RADIO) != 0);
                } else if (COSName.BTN.equals(type) && w.getDictionaryObject(COSName.AP) == null) {
                    PDAppearanceStream as = newAppearance(w);
                    try (PDPageContentStream cs = new PDPageContentStream(pdDocument(), as)) {
                        drawFrame(cs, w, as.getBBox(), mkColor(w, COSName.BC), 0);
                    }
                    w.setItem(COSName.AP, normal(as));
                }
            }
        } catch (IOException e) {
            throw new PdfException(e);
        }
    }

    /** The state names of a button widget other than Off (from its normal appearances). */
    static List<COSName> onStates(COSDictionary widget) {
        List<COSName> states = new ArrayList<COSName>();
        COSDictionary ap = widget.getCOSDictionary(COSName.AP);
        COSBase n = ap == null ? null : ap.getDictionaryObject(COSName.N);
        if (n instanceof COSDictionary && !(n instanceof org.apache.pdfbox.cos.COSStream)) {
            for (COSName key : ((COSDictionary) n).keySet()) {
                if (!OFF.equals(key)) {
                    states.add(key);
                }
            }
        }
        return states;
    }

    private void drawTextAppearance(COSDictionary widget, boolean multiline) throws IOException {
        PDAppearanceStream as = newAppearance(widget);
        PDRectangle box = as.getBBox();
        PDFont pdFont = resolvePDFont();
        Object[] parts = defaultAppearanceParts();
        float size = fontSize >= 0 ? fontSize : parts[1] == null ? 0 : (Float) parts[1];
        float[] rgb = textColor(parts);
        String value = getValueAsString();
        float pad = 2 + borderWidth(widget, 0);
        float width = box.getWidth() - 2 * pad;
        float height = box.getHeight() - 2 * pad;
        if (size <= 0) {
            size = multiline ? 12 : autoSize(pdFont, value, width, height);
        }
        COSBase q = inherited(dict(), COSName.Q);
        int justification = q instanceof COSNumber ? ((COSNumber) q).intValue() : 0;
        TextAlignment alignment = justification == 1 ? TextAlignment.CENTER
                : justification == 2 ? TextAlignment.RIGHT : TextAlignment.LEFT;
        try (PDPageContentStream cs = new PDPageContentStream(pdDocument(), as)) {
            drawFrame(cs, widget, box, mkColor(widget, COSName.BC), 1);
            cs.beginMarkedContent(COSName.TX);
            cs.saveGraphicsState();
            cs.addRect(pad, pad, width, height);
            cs.clip();
            BlockPainter.Run run = new BlockPainter.Run(value, pdFont, size, rgb, null, bold, italic, 0, null);
            BlockPainter.drawTextBox(cs, run, pad, pad, width, height, alignment,
                    multiline ? VerticalAlignment.TOP : VerticalAlignment.MIDDLE, multiline);
            cs.restoreGraphicsState();
            cs.endMarkedContent();
        }
        widget.setItem(COSName.AP, normal(as));
    }

    private static float autoSize(PDFont font, String text, float width, float height) {
        float lineHeight = BlockPainter.ascentOf(font) - BlockPainter.descentOf(font);
        float size = height / Math.max(lineHeight, 1f);
        float atOne = BlockPainter.visibleWidth(font, text, 1f);
        if (atOne > 0) {
            size = Math.min(size, width / atOne);
        }
        return Math.max(Math.min(size, 12f), 1f);
    }

    /** Draws the on (a check mark, or a dot for radio buttons) and Off appearances of a button widget. */
    void drawButtonAppearance(COSDictionary widget, COSName onState, boolean radio) throws IOException {
        COSDictionary normal = new COSDictionary();
        float[] rgb = color != null ? color.getColorValue() : new float[] {0, 0, 0};
        float[] border = mkColor(widget, COSName.BC);
        if (border == null) {
            border = new float[] {0, 0, 0};
        }
        for (int state = 0; state < 2; state++) {
            PDAppearanceStream as = newAppearance(widget);
            PDRectangle box = as.getBBox();
            float w = box.getWidth();
            float h = box.getHeight();
            float bw = borderWidth(widget, 1);
            try (PDPageContentStream cs = new PDPageContentStream(pdDocument(), as)) {
                if (radio) {
                    float r = Math.min(w, h) / 2;
                    circle(cs, w / 2, h / 2, r - bw / 2);
                    if (bw > 0) {
                        cs.setStrokingColor(border[0], border[1], border[2]);
                        cs.setLineWidth(bw);
                        cs.stroke();
                    }
                    if (state == 0) {
                        cs.setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
                        circle(cs, w / 2, h / 2, (r - bw) / 2);
                        cs.fill();
                    }
                } else {
                    drawFrame(cs, widget, box, border, 1);
                    if (state == 0) {
                        float s = Math.min(w, h) - 2 * bw;
                        float x = (w - s) / 2;
                        float y = (h - s) / 2;
                        cs.setStrokingColor(rgb[0], rgb[1], rgb[2]);
                        cs.setLineWidth(Math.max(s / 10, 0.5f));
                        cs.moveTo(x + s * 0.2f, y + s * 0.5f);
                        cs.lineTo(x + s * 0.42f, y + s * 0.25f);
                        cs.lineTo(x + s * 0.8f, y + s * 0.78f);
                        cs.stroke();
                    }
                }
            }
            normal.setItem(state == 0 ? onState : OFF, as);
        }
        COSDictionary ap = new COSDictionary();
        ap.setItem(COSName.N, normal);
        widget.setItem(COSName.AP, ap);
        if (widget.getDictionaryObject(COSName.AS) == null) {
            widget.setItem(COSName.AS, OFF);
        }
    }

    private static void circle(PDPageContentStream cs, float cx, float cy, float r) throws IOException {
        float k = 0.5523f * r;
        cs.moveTo(cx + r, cy);
        cs.curveTo(cx + r, cy + k, cx + k, cy + r, cx, cy + r);
        cs.curveTo(cx - k, cy + r, cx - r, cy + k, cx - r, cy);
        cs.curveTo(cx - r, cy - k, cx - k, cy - r, cx, cy - r);
        cs.curveTo(cx + k, cy - r, cx + r, cy - k, cx + r, cy);
        cs.closePath();
    }
}
