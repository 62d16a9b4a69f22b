package cfca.sadk.seal.base.bean.appearance;

import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;

/**
 * 文字形成印章外观绑定的属性（子类）
 * 文字形成印章，印章提供者可以直接操作此类中的属性来定制印章效果
 */
public class TextAppearance extends AbstractAppearance {

	/** 印章文字. */
	private String signText;

	/** 字体，为空时使用默认字体（按文字子集化）. */
	private PdfFont font;

	/** 字体大小，0为按矩形自动计算. */
	private float fontSize = 0;

	/** 字体颜色，为空时使用默认颜色. */
	private Color fontColor;

	/** 文字印章左右排列方式. */
	private TextAlignment alignmentH = TextAlignment.CENTER;

	/** 文字印章上下排列方式. */
	private VerticalAlignment alignmentV = VerticalAlignment.MIDDLE;

	/** 边框宽度，0为无边框. */
	private float borderWidth = 0;

	/** 边框颜色. */
	private Color borderColor;

	/** 是否加粗. */
	private boolean isBold = false;

	/** 是否斜体（字号按0.8缩小）. */
	private boolean isItalic = false;

	/** 指定生效的页码范围的开始页数. */
	private int startPageNum;

	/** 指定生效的页码范围的结束页数. */
	private int endPageNum;

	/** 指定生效的页码数组. */
	private int[] pageArray = null;

	/** 是否通过范围盖章页面（true 是 false 否）. */
	private boolean isPageRange = false;

	public String getSignText() {
		return signText;
	}

	public void setSignText(String signText) {
		this.signText = signText;
	}

	public PdfFont getFont() {
		return font;
	}

	public void setFont(PdfFont font) {
		this.font = font;
	}

	/**
	 * 0 means the size is computed to fit the rectangle.
	 */
	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * 获取文字印章左右排列方式
	 */
	public TextAlignment getAlignmentH() {
		return alignmentH;
	}

	/**
	 * 设置文字印章左右排列方式.
	 * <li>TextAlignment.LEFT 为左部对齐</li>
	 * <li>TextAlignment.CENTER 为居中对齐</li>
	 * <li>TextAlignment.RIGHT 为右对齐</li>
	 * <li>TextAlignment.JUSTIFIED 为两端对齐</li>
	 */
	public void setAlignmentH(TextAlignment alignmentH) {
		this.alignmentH = alignmentH;
	}

	/**
	 * 获取文字印章上下排列方式
	 */
	public VerticalAlignment getAlignmentV() {
		return alignmentV;
	}

	/**
	 * 设置文字印章上下排列方式.
	 * <li>VerticalAlignment.TOP 为顶部对齐</li>
	 * <li>VerticalAlignment.MIDDLE 为居中对齐</li>
	 * <li>VerticalAlignment.BOTTOM 为底部对齐</li>
	 */
	public void setAlignmentV(VerticalAlignment alignmentV) {
		this.alignmentV = alignmentV;
	}

	/**
	 * 0 means no border; a border shrinks the text box by twice its width.
	 */
	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	public boolean isItalic() {
		return isItalic;
	}

	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
	}

	public int getStartPageNum() {
		return startPageNum;
	}

	public void setStartPageNum(int startPageNum) {
		// Setting either bound marks a page range, as in GraphicAppearance.
		this.isPageRange = true;
		this.startPageNum = startPageNum;
	}

	public int getEndPageNum() {
		return endPageNum;
	}

	public void setEndPageNum(int endPageNum) {
		this.isPageRange = true;
		this.endPageNum = endPageNum;
	}

	public int[] getPageArray() {
		return pageArray;
	}

	public void setPageArray(int[] pageArray) {
		this.pageArray = pageArray;
	}

	public boolean isPageRange() {
		return isPageRange;
	}

	@Override
	public String toString() {

		StringBuilder buffer = new StringBuilder();
		buffer.append("TextAppearance>>>>>>Running");

		buffer.append("\n signText: ");
		buffer.append(signText);

		buffer.append("\n fontSize : float: ");
		buffer.append(fontSize);

		buffer.append("\n borderWidth : float: ");
		buffer.append(borderWidth);

		return buffer.toString() + "\n" + super.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Widens the base's protected clone to public; the copy is shallow.
		return super.clone();
	}
}
