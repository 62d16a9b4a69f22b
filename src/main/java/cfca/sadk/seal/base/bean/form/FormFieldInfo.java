/*
 * Describes one form field to be added or filled: its kind as a FieldType string, its name, page
 * and rectangle, and settings that apply by kind. Text fields use the value and font options,
 * check boxes and radio groups use label lists and widths, and image buttons use the image bytes.
 * The nested interfaces hold only constants, and all state lives in plain mutable fields behind
 * getters and setters. No setter validates or copies its argument. The defaults are vertical
 * grouping, page 1, font size 0, left justification, box widths of 20 and a check box border width
 * of 1.
 */
package cfca.sadk.seal.base.bean.form;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;

import java.util.List;

/**
 * 表单域信息类：待添加或填充的文本域、复选框、单选按钮组合框或图片按钮域
 */
public class FormFieldInfo {

    /**
     * 表单域类型
     */
    public interface FieldType {
        /** 文本域 */
        String TEXT_FIELD = "TextField";
        /** 复选框 */
        String CHECKBOX_FIELD = "CheckBoxField";
        /** 单选按钮组合框 */
        String RADIO_FIELD = "RadioField";
        /** 图片按钮域 */
        String IMAGE_FIELD = "ImageField";
    }

    /**
     * 复选框/单选按钮组合的排列方式
     */
    public interface GroupStyle {
        /** 垂直排列 */
        int ALIGN_VERTICAL = 0;
        /** 水平排列 */
        int ALIGN_HORIZONTAL = 1;
    }

    /** 表单域类型，取值见 FieldType */
    private String fieldType;

    /** 表单域名称 */
    private String fieldName;

    /** 复选框/单选按钮组名称 */
    private String groupName;

    /** 组合排列方式，取值见 GroupStyle */
    private int groupStyle = GroupStyle.ALIGN_VERTICAL;

    /** 表单域矩形 */
    private Rectangle rect;

    /** 所在页码 */
    private int pageNum = 1;

    /** 文本域的值 */
    private String textValue;

    /** 字体 */
    private PdfFont font;

    /** 字体大小，0为自动 */
    private float fontSize = 0;

    /** 字体颜色 */
    private Color fontColor;

    /** 文本域是否多行 */
    private boolean multiline = false;

    /** 对齐方式（0 左，1 居中，2 右） */
    private int justification = 0;

    /** 填充时是否使用justification */
    private boolean useParamJustfication = false;

    /** 是否加粗 */
    private boolean bold = false;

    /** 是否斜体 */
    private boolean italic = false;

    /** 复选框说明文字列表 */
    private List<String> checkBoxList;

    /** 复选框宽度 */
    private float checkBoxWidth = 20;

    /** 复选框边框宽度 */
    private float checkBoxBorderWidth = 1;

    /** 单选按钮说明文字列表 */
    private List<String> radioList;

    /** 单选按钮宽度 */
    private float radioWidth = 20;

    /** 默认选中的单选按钮（值） */
    private String defaultRadioSelectIndex;

    /** 图片按钮域的图片 */
    private byte[] imageBytes;

    public String getFieldType() {
        return fieldType;
    }

    /**
     * Any string is accepted; nothing compares it to the FieldType constants.
     */
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupStyle() {
        return groupStyle;
    }

    /**
     * Any int is stored; only 0 (vertical, the default) and 1 (horizontal) are named in
     * GroupStyle.
     */
    public void setGroupStyle(int groupStyle) {
        this.groupStyle = groupStyle;
    }

    public Rectangle getRect() {
        return rect;
    }

    /**
     * The Rectangle is kept by reference, so changing it afterwards changes this field's position
     * too.
     */
    public void setRect(Rectangle rect) {
        this.rect = rect;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * Defaults to 1; zero or negative numbers are stored unchecked.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public PdfFont getFont() {
        return font;
    }

    public void setFont(PdfFont font) {
        this.font = font;
    }

    public float getFontSize() {
        return fontSize;
    }

    /**
     * The default of 0 is documented as automatic sizing, so a deliberate size must be positive.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public int getJustification() {
        return justification;
    }

    /**
     * Per the field comments, 0, 1 and 2 mean left, centre and right, and the value is paired with
     * useParamJustfication for filling; other ints are stored as given.
     */
    public void setJustification(int justification) {
        this.justification = justification;
    }

    public boolean isUseParamJustfication() {
        return useParamJustfication;
    }

    public void setUseParamJustfication(boolean useParamJustfication) {
        this.useParamJustfication = useParamJustfication;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public List<String> getCheckBoxList() {
        return checkBoxList;
    }

    /**
     * The list is shared with the caller, not copied.
     */
    public void setCheckBoxList(List<String> checkBoxList) {
        this.checkBoxList = checkBoxList;
    }

    public float getCheckBoxWidth() {
        return checkBoxWidth;
    }

    public void setCheckBoxWidth(float checkBoxWidth) {
        this.checkBoxWidth = checkBoxWidth;
    }

    public float getCheckBoxBorderWidth() {
        return checkBoxBorderWidth;
    }

    public void setCheckBoxBorderWidth(float checkBoxBorderWidth) {
        this.checkBoxBorderWidth = checkBoxBorderWidth;
    }

    public List<String> getRadioList() {
        return radioList;
    }

    public void setRadioList(List<String> radioList) {
        this.radioList = radioList;
    }

    public float getRadioWidth() {
        return radioWidth;
    }

    public void setRadioWidth(float radioWidth) {
        this.radioWidth = radioWidth;
    }

    public String getDefaultRadioSelectIndex() {
        return defaultRadioSelectIndex;
    }

    /**
     * The field comment says it holds the value of the button to select, despite the name.
     */
    public void setDefaultRadioSelectIndex(String defaultRadioSelectIndex) {
        this.defaultRadioSelectIndex = defaultRadioSelectIndex;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    /**
     * The array is stored as passed, so later edits by the caller show through.
     */
    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    /**
     * The rectangle prints as x,y,width,height, so a 100 by 30 box at (10, 20) gives
     * "rect=10.0,20.0,100.0,30.0", and a null rectangle prints "null". Fonts, colours, image
     * bytes, widths and style flags are left out.
     */
    @Override
    public String toString() {
        return "FormFieldInfo [fieldType=" + fieldType + ", fieldName=" + fieldName + ", groupName=" + groupName
                + ", pageNum=" + pageNum + ", rect=" + (rect == null ? null
                        : rect.getX() + "," + rect.getY() + "," + rect.getWidth() + "," + rect.getHeight())
                + ", textValue=" + textValue + ", fontSize=" + fontSize + ", checkBoxList=" + checkBoxList
                + ", radioList=" + radioList + ", defaultRadioSelectIndex=" + defaultRadioSelectIndex + "]";
    }
}
