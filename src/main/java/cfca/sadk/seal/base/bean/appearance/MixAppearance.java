/*
 * Holds the layout settings for an appearance that combines a text block with an image inside the
 * rectangle inherited from GraphicAppearance. The rectangle must be set before either height can
 * be given, because each height setter checks its value against the rectangle's height. The
 * percent setters turn a fraction of that height into an absolute height and pass it to the plain
 * setters. Font, color and alignment settings are stored as given; by default the text is centered
 * horizontally and placed at the top, and the graphic is centered vertically.
 */
package cfca.sadk.seal.base.bean.appearance;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import cfca.sadk.seal.base.exception.SealException;

/**
 * 混合显示类型
 * 
 */
public class MixAppearance extends GraphicAppearance {

    /**
     * 存储印章信息的文本
     */
    private String signText;

    /**
     * 文本所占区域的高度
     */
    private float textRectHeight;

    /**
     * 印章图片在矩形所占区域的高度
     */
    private float imageRectHeight;

    /**
     * 字体大小
     */
    private float fontSize = 0;

    /**
     * 字体颜色
     */
    private Color fontColor;

    /**
     * 字体
     */
    private PdfFont font;

    /**
     * 文本水平对齐方式,默认水平居中
     */
    private TextAlignment alignmentH = TextAlignment.CENTER;

    /**
     * 文本垂直对齐方式,默认文本在上部
     */
    private VerticalAlignment alignmentV = VerticalAlignment.TOP;

    /**
     * Vertical alignment for the graphic part, MIDDLE by default.
     */
    private VerticalAlignment graphicAlignmentV = VerticalAlignment.MIDDLE;

    /**
     * 通过矩形以及图片原始的宽高自动生成图片的显示区域的高度, 默认true
     */
    private boolean changeImageHeight = true;

    private boolean reverseRectangle = false;

    public String getSignText() {
        return signText;
    }

    public void setSignText(String signText) {
        this.signText = signText;
    }

    public float getTextRectHeight() {
        return textRectHeight;
    }

    public float getImageRectHeight() {
        return imageRectHeight;
    }

    /**
     * Stores an absolute height. Accepted values are above 10 and at most the rectangle's height,
     * so for a rectangle 200 high, 10.5 and 200 pass while 10 and 201 throw. The value is not
     * rescaled if setRectangle is later given a different rectangle.
     */
    public void setTextRectHeight(float textRectHeight) throws SealException {
        Rectangle rect = getRectangle();
        if (rect == null) {
            throw new SealException("invoke setRectangle() first!");
        }
        if (textRectHeight <= 10 || textRectHeight > rect.getHeight()) {
            throw new SealException("The value of textRectHeight must be greater than 10 and less than "
                    + rect.getHeight() + "!");
        }
        this.textRectHeight = textRectHeight;
    }

    /**
     * Same rule as the text height: the rectangle must exist and the value must lie in (10,
     * rectangle height]. The two heights are checked separately, so nothing here keeps their sum
     * within the rectangle.
     */
    public void setImageRectHeight(float imageRectHeight) throws SealException {
        Rectangle rect = getRectangle();
        if (rect == null) {
            throw new SealException("invoke setRectangle() first!");
        }
        if (imageRectHeight <= 10 || imageRectHeight > rect.getHeight()) {
            throw new SealException("The value of imageRectHeight must be greater than 10 and less than "
                    + rect.getHeight() + "!");
        }
        this.imageRectHeight = imageRectHeight;
    }

    /**
     * Converts a fraction in (0, 1] into an absolute height and delegates, so the lower limit of
     * 10 still applies. With a rectangle 200 high, 0.25 gives 50 and is stored, while 0.04 gives 8
     * and is rejected by setTextRectHeight.
     */
    public void setTextRectHeightPercent(float textRectHeightPercent) throws SealException {
        Rectangle rect = getRectangle();
        if (rect == null) {
            throw new SealException("invoke setRectangle() first!");
        }
        if (textRectHeightPercent <= 0 || textRectHeightPercent > 1) {
            throw new SealException(
                    "The value of textRectHeightPercent must be greater than 0 and less than or equal to 1 ");
        }
        setTextRectHeight(rect.getHeight() * textRectHeightPercent);
    }

    /**
     * Works like setTextRectHeightPercent but for the image height; a percent of 1 gives the full
     * rectangle height.
     */
    public void setImageRectHeightPercent(float imageRectHeightPercent) throws SealException {
        Rectangle rect = getRectangle();
        if (rect == null) {
            throw new SealException("invoke setRectangle() first!");
        }
        if (imageRectHeightPercent <= 0 || imageRectHeightPercent > 1) {
            throw new SealException(
                    "The value of imageRectHeightPercent must be greater than 0 and less than or equal to 1 ");
        }
        setImageRectHeight(rect.getHeight() * imageRectHeightPercent);
    }

    @Override
    public void setRectangle(Rectangle rectangle) {
        if (null == rectangle) {
            throw new IllegalArgumentException("rectangle is null!");
        }
        super.setRectangle(rectangle);
    }

    public float getFontSize() {
        return fontSize;
    }

    /**
     * Zero is the unset default; only positive sizes are accepted, so once set the size cannot be
     * reset to 0.
     */
    public void setFontSize(float fontSize) throws SealException {
        if (fontSize <= 0) {
            throw new SealException("fontSize must be greater than zero!");
        }
        this.fontSize = fontSize;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    public PdfFont getFont() {
        return font;
    }

    public void setFont(PdfFont font) {
        this.font = font;
    }

    public TextAlignment getAlignmentH() {
        return alignmentH;
    }

    public void setAlignmentH(TextAlignment alignmentH) {
        this.alignmentH = alignmentH;
    }

    public VerticalAlignment getAlignmentV() {
        return alignmentV;
    }

    public void setAlignmentV(VerticalAlignment alignmentV) {
        this.alignmentV = alignmentV;
    }

    public boolean isChangeImageHeight() {
        return changeImageHeight;
    }

    public void setChangeImageHeight(boolean changeImageHeight) {
        this.changeImageHeight = changeImageHeight;
    }

    public boolean isReverseRectangle() {
        return reverseRectangle;
    }

    public void setReverseRectangle(boolean reverseRectangle) {
        this.reverseRectangle = reverseRectangle;
    }

    public VerticalAlignment getGraphicAlignmentV() {
        return graphicAlignmentV;
    }

    public void setGraphicAlignmentV(VerticalAlignment graphicAlignmentV) {
        this.graphicAlignmentV = graphicAlignmentV;
    }
}
