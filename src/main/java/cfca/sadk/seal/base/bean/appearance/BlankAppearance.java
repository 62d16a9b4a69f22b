package cfca.sadk.seal.base.bean.appearance;

import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.io.image.ImageDataFactory;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.layout.property.VerticalAlignment;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.system.SADKDebugger;

/**
 * 文字形成印章外观绑定的属性（子类）
 * 文字形成印章，印章提供者可以直接操作此类中的属性来定制印章效果
 */
public class BlankAppearance extends TextAppearance{
	
	/**印章图片（签章用）定义.*/
	private byte[] stamperSr;

	/** 0为使用的按照图片原有大小,如果图片过大就会占用整个页面,1为使用按照长宽比例计算得到的最合适尺寸,不拉伸及扭曲,2为拉伸以适应文字,3为按照长宽16:24的比例进行调整,4为拉伸以适应设定的尺寸.*/
	private int imageScale = 0;
	/** 签名类型 . */
	private int signType = -1;
	
	/** 文字印章矩形的高度. */
	private float textRectHeight;
	
	/** 文字印章矩形的高度百分比[0-1]. */
	private float textRectHeightPercent;
	
	/** 图片印章矩形高度. */
	private float imageRectHeight;

	/** 文字印章左右排列方式. */
	private TextAlignment alignmentH = TextAlignment.CENTER;

	/** 文字印章上下排列方式. */
	private VerticalAlignment alignmentV = VerticalAlignment.MIDDLE;
	
	/** 图片印章上下排列方式. */
	private VerticalAlignment graphicAlignmentV = VerticalAlignment.MIDDLE;
	
	/** 是否自动计算图片印章的高度（如果为false，则图片印章不会变形）. */
	private boolean changeImageHeight = true;
	
	/** 是否交换pdf文件等待签章矩形（rectangle）的宽度和高度,true 交换 false 不交换. */
	private boolean reverseRectangle = false;
	
	/**
	 * Set only by setStamperSr when signType is 3; there is no setter.
	 */
	private ImageData imageData;

	@Override
	public byte[] getStamperSr() {
		// Returns the bytes as stored, which may not have been checked as an image.
		return stamperSr;
	}

	/**
	 * 设置印章的图像.
	 * @param stamperSr 印章的图像数据（二进制数组）
	 * @throws SealException
	 */
	public void setStamperSr(byte[] stamperSr) throws SealException {
		// Stored after the check, so an unsupported image leaves stamperSr as it was.
		// The bytes are checked and decoded only when signType is already 3, so call
		// setSignType(3) first. For any other type they are stored unchecked, and imageData keeps
		// its earlier value.
		if(null != stamperSr && this.signType == 3) {
			boolean isSupportImageType = ImageDataFactory.isSupportedType(stamperSr);
			if (!isSupportImageType) {
				throw new SealException("imageType is not support!");
			}

			this.imageData = ImageDataFactory.create(stamperSr);
		}
		this.stamperSr = stamperSr;
	}

	/**
	 * 选择使用不同方式的图片大小调整方式.
	 * @return int 选择使用不同方式的图片大小调整方式
	 */
	public int getImageScale() {
		return imageScale;
	}

	/**
	 * 获取文字印章矩形的高度
	 * @return float 文字印章矩形的高度
	 */
	public float getTextRectHeight() {
		return textRectHeight;
	}

	/**
	 * 设置文字印章矩形的高度
	 * @param textRectHeight 文字印章矩形的高度
	 */
	public void setTextRectHeight(float textRectHeight) {
		this.textRectHeight = textRectHeight;
	}
	
	/**
	 * 设置文字高度百分比[0-1].
	 *
	 * @param textRectHeightPercent 文字高度百分比[0-1]
	 * @throws SealException
	 */
	public void setTextRectHeightPercent(float textRectHeightPercent)
			throws SealException {

		// Allowed range is above 0 up to 1: 0 is rejected and 1 is accepted. The field stays 0
		// until this succeeds.
		if (textRectHeightPercent <= 0 || textRectHeightPercent > 1) {
			throw new SealException("The value of textRectHeightPercent must "
					+ "be greater than 0 and less than or equal to 1 ");
		}

		this.textRectHeightPercent = textRectHeightPercent;
	}
	
	/**
	 * 获取文字高度百分比[0-1].
	 *
	 * @return float 文字高度百分比[0-1]
	 */
	public float getTextRectHeightPercent() {
		return textRectHeightPercent;
	}

	/**
	 * 获取图片印章矩形的高度
	 * @return float 图片印章矩形的高度
	 */
	public float getImageRectHeight() {
		return imageRectHeight;
	}

	/**
	 * 设置图片印章矩形的高度
	 * @param imageRectHeight 图片印章矩形的高度
	 */
	public void setImageRectHeight(float imageRectHeight) {
		this.imageRectHeight = imageRectHeight;
	}

	/**
	 * 选择使用不同方式的图片大小调整方式.
	 * <li>0 为使用的按照图片原有大小,如果图片过大就会占用整个页面</li>
	 * <li>1 为使用按照长宽比例计算得到的最合适尺寸,不拉伸及扭曲</li>
	 * <li>2 为拉伸以适应文字</li>
	 * <li>3 为按照长宽16:24的比例进行调整</li>
	 * <li>4 为拉伸以适应设定的尺寸</li>
	 */
	public void setImageScale(int imageScale) {
		// Not checked against the values 0 to 4 listed above.
		this.imageScale = imageScale;
	}

	/**
	 * 获取文字印章左右排列方式
	 * @return TextAlignment 文字印章左右排列方式
	 */
	@Override
	public TextAlignment getAlignmentH() {
		return alignmentH;
	}

	/**
	 * 设置文字印章左右排列方式.
	 * <li>TextAlignment.LEFT 为左部对齐</li>
	 * <li>TextAlignment.CENTER 为居中对齐</li>
	 * <li>TextAlignment.RIGHT 为右对齐</li>
	 * <li>TextAlignment.JUSTIFIED 为两端对齐</li>
	 * @param alignmentH 文字印章左右排列方式
	 */
	@Override
	public void setAlignmentH(TextAlignment alignmentH) {
		this.alignmentH = alignmentH;
	}

	/**
	 * 获取文字印章上下排列方式
	 */
	@Override
	public VerticalAlignment getAlignmentV() {
		return alignmentV;
	}

	/**
	 * 设置文字印章上下排列方式.
	 * <li>VerticalAlignment.TOP 为顶部对齐</li>.
	 * <li>VerticalAlignment.MIDDLE 为居中对齐</li>.
	 * <li>VerticalAlignment.BOTTOM 为底部对齐</li>.
	 */
	@Override
	public void setAlignmentV(VerticalAlignment alignmentV) {
		this.alignmentV = alignmentV;
	}

	/**
	 * 获取图片印章上下排列方式.
	 */
	public VerticalAlignment getGraphicAlignmentV() {
		return graphicAlignmentV;
	}

	/**
	 * 设置图片印章上下排列方式.
	 * <li>VerticalAlignment.TOP 为顶部对齐</li>
	 * <li>VerticalAlignment.MIDDLE 为居中对齐</li>
	 * <li>VerticalAlignment.BOTTOM 为底部对齐</li>
	 */
	public void setGraphicAlignmentV(VerticalAlignment graphicAlignmentV) {
		this.graphicAlignmentV = graphicAlignmentV;
	}

	/**
	 * 返回是否自动计算图片印章的高度（如果为false，则图片印章不会变形）.
	 * <li>如果为false，则图片印章不会变形</li>.
	 * @return true 自动计算 false 不自动计算
	 */
	public boolean isChangeImageHeight() {
		return changeImageHeight;
	}

	/**
	 * 设置是否自动计算图片印章的高度（如果为false，则图片印章不会变形）.
	 * <li>如果为false，则图片印章不会变形</li>.
	 * @param changeImageHeight true 自动计算 false 不自动计算
	 */
	public void setChangeImageHeight(boolean changeImageHeight) {
		this.changeImageHeight = changeImageHeight;
	}

	/**
	 * 获取是否交换pdf文件等待签章矩形（rectangle）的宽度和高度.
	 * <li>true 交换pdf文件等待签章矩形（rectangle）的宽度和高度</li>.
	 * <li>false 不交换pdf文件等待签章矩形（rectangle）的宽度和高度</li>.
	 */
	public boolean isReverseRectangle() {
		return reverseRectangle;
	}
	/**
	 * 设置是否交换pdf文件等待签章矩形（rectangle）的宽度和高度.
	 * <li>true 交换pdf文件等待签章矩形（rectangle）的宽度和高度</li>.
	 * <li>false 不交换pdf文件等待签章矩形（rectangle）的宽度和高度</li>.
	 * @param reverseRectangle
	 */
	public void setReverseRectangle(boolean reverseRectangle) {
		this.reverseRectangle = reverseRectangle;
	}
	
	/**
	 * 获取签名类型.
	 * @return int 签名类型 
	 */
	public int getSignType() {
		return signType;
	}

	/**
	 * 设置签名类型.
	 * @param signType 签名类型
	 */
	public void setSignType(int signType) {
		// Must be set to 3 before setStamperSr for the image to be decoded.
		this.signType = signType;
	}
	
	/**
	 * 获取图片数据.
	 * @return ImageData 图片数据
	 */
	public ImageData getImageData(){
		return this.imageData;
	}
	
	@Override
	public String toString(){
		
		StringBuilder buffer = new StringBuilder();
		buffer.append("BlankAppearance>>>>>>Running");
		
		buffer.append("\n stamperSr: ");
		buffer.append(SADKDebugger.dump(stamperSr));
		
		// This class's fields come first, then the superclass dump.
		return buffer.toString()+ "\n" + super.toString();
	}	
}
