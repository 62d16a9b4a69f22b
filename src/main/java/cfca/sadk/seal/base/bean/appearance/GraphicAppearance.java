package cfca.sadk.seal.base.bean.appearance;

import cfca.sadk.com.itextpdf.io.image.ImageData;
import cfca.sadk.com.itextpdf.io.image.ImageDataFactory;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.seal.base.config.SysEnv;
import cfca.sadk.seal.base.exception.SealException;
import cfca.sadk.seal.base.util.BytesUtil;
import cfca.sadk.system.SADKDebugger;

import java.io.IOException;

/**
 * 图形形成印章外观绑定的属性（子类）
 * 图形形成印章，印章提供者可以直接操作此类中的属性来定制印章效果
 */
public class GraphicAppearance extends AbstractAppearance {

	/**
	 * 跨页盖章类型（例如是上下跨页盖章还是左右跨页盖章）<br/>
	 * 该属性，只是表示的跨页盖章的类型。不表示是否跨页盖章。<br/>
	 * 是从上往下的顺序<br/>
	 * <li>NOT_CROSS_PAGE 不跨页</li>
	 * <li>UP_DOWN_HALF 左右分半</li>
	 * <li>LEFT_RIGHT_HALF 上下分半</li>
	 * <li>UP_DOWN_STRIPE 上下条带</li>
	 * <li>LEFT_RIGHT_STIPE 左右条带</li>
	 * <li>LEFT_STRIPE 左条带</li>
	 * <li>RIGHT_STRIPE 右条带</li>
	 * <li>UP_STRIPE 上条带</li>
	 * <li>DOWN_STRIPE 下条带</li>
	 */
	public interface CrossPageStyle {
		/**
		 * 不跨页
		 */
		int NOT_CROSS_PAGE = 0;
		/**
		 * 左右分半
		 */
		int UP_DOWN_HALF = 1;
		/**
		 * 上下分半
		 */
		int LEFT_RIGHT_HALF = 2;
		/**
		 * 上下条带
		 */
		int UP_DOWN_STRIPE = 3;
		/**
		 * 左右条带
		 */
		int LEFT_RIGHT_STRIPE = 4;
		/**
		 * 左条带(所有页数盖同样的位置)
		 */
		int LEFT_STRIPE = 5;
		/**
		 * 右条带(所有页数盖同样的位置)
		 */
		int RIGHT_STRIPE = 6;
		/**
		 * 上条带(所有页数盖同样的位置）
		 */
		int UP_STRIPE = 7;
		/**
		 * 下条带(所有页数盖同样的位置)
		 */
		int DOWN_STRIPE = 8;

	}

	/**
	 * 设置可以盖范围的页数
	 */
	public interface SubPageRangeOption {
		/**
		 * 全部页面盖章
		 */
		int ALL = 0;
		/**
		 * 只有奇数页盖章
		 */
		int ODD = 1;
		/**
		 * 只有偶数页盖章
		 */
		int EVEN = 2;
	}

	/**
	 * Searched for anywhere in the bytes. An SVG is recognised only when both this and
	 * svgImagePostFix occur.
	 */
	public static final String svgImage = "<svg";

	public static final String svgImagePostFix = "</svg>";

	/** 是否支持图片类型（true 支持 false 不支持） */
	private boolean isSupportImageType = false;

	/** 印章图片（签章用）定义. */
	private byte[] stamperSr;

	/** 指定生效的页码范围的开始页数. */
	private int startPageNum;

	/** 指定生效的页码范围的结束页数. */
	private int endPageNum;

	/** 指定生效的页码数组. */
	private int[] pageArray = null;

	/** 印章图片格式. */
	private String imageFormat;

	/** 处理图像的类，可以是PNG/JPEG. */
	private ImageData imageData = null;

	/** 是否使用中心点坐标. */
	private boolean isCenterCoordinate = false;
	/** 跨页盖章 盖章形式*/
	private int crossPageStyle = CrossPageStyle.LEFT_RIGHT_STRIPE;
	/** 跨页盖章 选择盖章的部分页数(奇/偶/全部 数) */
	private int crossPageRangeOption = SubPageRangeOption.ALL;
	/** SVG图片 */
	private boolean isSVGImage = false;
	/** DPI */
	private int dpi = 0;

	/** 是否是因为放不下了，而由使用着选择的横跨两页盖章内容，而盖章功能原则是放不下，就另起一页 */
	private boolean isMoveCrossPosition = false;

	/** 是否是添加的图片，而不是当前页的盖章 */
	private boolean isAddImage = false;

	/** 使用的印章样式，0为使用的按照图片原有大小,如果图片过大就会占用整个页面,1为使用按照长宽比例计算得到的最合适尺寸,不拉伸及扭曲,2为拉伸以适应文字,3为按照长宽16:24的比例进行调整,4为拉伸以适应设定的尺寸. */
	private int imageScale = 0;
	
	/** 跨页盖章的x轴偏移量. */
	private float crossSignOffsetX = 0;
	
	/** 跨页盖章的y轴偏移量. */
	private float crossSignOffsetY = 0;

	/** 是否通过范围盖章页面（true 是 false 否）. */
	private boolean isPageRange = false;

	/**
	 * 除了盖整页还可以盖第一页的一部分
	 */
	private float firstPagePercent = 0;

	/**
	 * 除了盖整页还可以盖最后一页的一部分
	 */
	private float lastPagePercent = 0;

	/**
	 * 获取可以盖范围的页数设置信息
	 */
	public int getCrossPageRangeOption() {
		return crossPageRangeOption;
	}

	/**
	 * 设置可以盖范围的页数设置信息
	 */
	public void setCrossPageRangeOption(int crossPageRangeOption) {
		this.crossPageRangeOption = crossPageRangeOption;
	}

	/**
	 * 获取印章的图像.
	 * @return 印章的数据（二进制数组）
	 */
	@Override
	public byte[] getStamperSr() {
		return stamperSr;
	}

	/**
	 * 设置跨页盖章类型.
	 * 跨页盖章类型（例如是上下跨页盖章还是左右跨页盖章）.
	 * @param crossPageStyle （CrossPageStyle 接口定义） 跨页盖章类型
	 */
	public void setCrossPageStyle(int crossPageStyle) {
		// Not checked against the CrossPageStyle constants.
		this.crossPageStyle = crossPageStyle;
	}

	/**
	 * 获取跨页盖章类型.
	 * @return ( CrossPageStyle 接口定义) 跨页盖章类型
	 */
	public int getCrossPageStyle() {
		return crossPageStyle;
	}

	/**
	 * 设置印章的图像.
	 * @param stamperSr 印章的数据（二进制数组）
	 * @throws IOException
	 * @throws SealException
	 */
	public void setStamperSr(byte[] stamperSr)
			throws IOException, SealException {

		// Stored after the checks, so a rejected image leaves stamperSr, imageData and isSVGImage
		// as they were. A null argument is stored and changes no flags.
		if(null != stamperSr) {
			// Raster formats are tried first. SVG detection runs only when this fails and
			// SysEnv.isSupportSVG() is true.
			this.isSupportImageType = ImageDataFactory.isSupportedType(stamperSr);
			if (isSupportImageType) {
				imageData = ImageDataFactory.create(stamperSr);

				this.isSVGImage = false;

			} else if (SysEnv.isSupportSVG()) {

				// Both markers must be present, in any position. getBytes with a charset name can
				// throw UnsupportedEncodingException, which is why the method declares
				// IOException.
				if (BytesUtil.isContainsBytes(stamperSr, svgImage.getBytes("UTF8"))
						&& BytesUtil.isContainsBytes(stamperSr, svgImagePostFix.getBytes("UTF8"))) {
					// This branch leaves imageData unchanged.
					this.isSVGImage = true;
				} else {
					throw new SealException("imageType is not support!");
				}

			} else {
				throw new SealException("imageType is not support!");
			}

		}
		this.stamperSr = stamperSr;
	}

	/**
	 * 获取指定生效的页码范围的开始页数.
	 * @return 指定生效的页码范围的开始页数.
	 */
	public int getStartPageNum() {
		return startPageNum;
	}

	/**
	 * 设置指定生效的页码范围的开始页数.
	 * @param startPageNum 指定生效的页码范围的开始页数.
	 */
	public void setStartPageNum(int startPageNum) {
		// Setting either bound marks a page range, and nothing in this class clears the flag.
		this.isPageRange = true;
		this.startPageNum = startPageNum;
	}

	/**
	 * 获取指定生效的页码范围的结束页数.
	 * @return 指定生效的页码范围的结束页数
	 */
	public int getEndPageNum() {
		return endPageNum;
	}

	/**
	 * 设置指定生效的页码范围的结束页数.
	 * @param endPageNum 指定生效的页码范围的结束页数
	 */
	public void setEndPageNum(int endPageNum) {
		this.isPageRange = true;
		this.endPageNum = endPageNum;
	}

	/**
	 * 获取处理图像的类，可以是PNG/JPEG.
	 * @return 处理图像的类
	 */
	public ImageData getImageData() {
		return imageData;
	}

	/**
	 * 设置处理图像的类，可以是PNG/JPEG.
	 * @param imageData 处理图像的类
	 */
	public void setImageData(ImageData imageData) {
		this.imageData = imageData;
	}

	/**
	 * 获取印章图片格式.
	 * @return 印章图片格式
	 */
	public String getImageFormat() {
		return imageFormat;
	}

	/**
	 * 设置印章图片格式.
	 * @param imageFormat 印章图片格式
	 */
	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}

	/**
	 * 获取返回是否使用中心点坐标.
	 * @return true 是 false 否
	 */
	public boolean isCenterCoordinate() {
		return isCenterCoordinate;
	}

	/**
	 * 设置使用中心点坐标.
	 * <li>需要传入rectangle，因此该方法需要在依次调用了setStamperSr() 、setRectangle()两个方法后</li>
	 * @throws SealException
	 */
	public void setCenterCoordinate() throws SealException {

		// 如果使用中心点坐标
		this.isCenterCoordinate = true;

		// isCenterCoordinate is already true here, even if either check throws. imageData is null
		// for an SVG stamp unless setImageData was called.
		if(null == this.imageData) {
			throw new SealException("you need invoke setStamperSr() before invoke setCenterCoordinate() method");
		}

		Rectangle rect = this.getRectangle();
		if(null == rect) {
			throw new SealException("you need invoke setRectangle() before invoke setCenterCoordinate() method");
		}

		// The current rectangle's x and y are taken as the centre, and its width and height are
		// dropped.
		float centerX = rect.getX();
		float centerY = rect.getY();

		// A DPI of 0 falls back to 96.
		int xDPI = imageData.getDpiX() == 0 ? 96 : imageData.getDpiX();
		int yDPI = imageData.getDpiY() == 0 ? 96 : imageData.getDpiY();

		// 点的个数除以DPI就得到英寸,再乘以72就得到转换后的点数
		float width = imageData.getWidth() * 72 / xDPI;// 图片印章在pdf文件中的宽度
		// For example, 200 px at 96 DPI gives 200 * 72 / 96 = 150 pt.
		float height = imageData.getHeight() * 72 / yDPI;// 图片印章在pdf文件中的高度

		// The box is moved back by half its size so the given point is its centre: centre (300,
		// 400) with 150 x 150 gives x 225, y 325. A second call treats that corner as the centre
		// and shifts the box again.
		setRectangle(new Rectangle(centerX - width / 2, centerY - height / 2,
				width, height));
	}

	/**
	 * 是否支持图片类型（true 支持 false 不支持）.
	 * @return 是否支持图片类型（true 支持 false 不支持）
	 */
	public boolean isSupportImageType() {
		return isSupportImageType;
	}

	/**
	 * 是否是SVG矢量图.
	 */
	@Override
	public boolean isSVGImage() {
		return isSVGImage;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		// Zero or negative becomes 96. The field is 0 until this is called.
		if(dpi <= 0) {
			this.dpi = 96;
		}else {
			this.dpi = dpi;
		}
	}

	public boolean isMoveCrossPosition() {
		return isMoveCrossPosition;
	}

	public void setMoveCrossPosition(boolean isMoveCrossPosition) {
		this.isMoveCrossPosition = isMoveCrossPosition;
	}

	public boolean isAddImage() {
		return isAddImage;
	}

	public void setAddImage(boolean isAddImage) {
		this.isAddImage = isAddImage;
	}

	public int getImageScale() {
		return imageScale;
	}
	
	/**
	 * 设置印章所用的样式
	 * <li>0为使用的按照图片原有大小,如果图片过大就会占用整个页面</li> 
	 * <li>1为使用按照长宽比例计算得到的最合适尺寸,不拉伸及扭曲</li>
	 * <li>2为拉伸以适应文字,</li>
	 * <li>3为按照长宽16:24的比例进行调整</li>
	 * <li>4为拉伸以适应设定的尺寸.</li>
	 */
	public void setImageScale(int imageScale) {
		this.imageScale = imageScale;
	}

	/**
	 * 获取跨页盖章X轴偏移量.
	 * @return 跨页盖章X轴偏移量
	 */
	public float getCrossSignOffsetX() {
		return crossSignOffsetX;
	}

	/**
	 * 设置跨页盖章X轴偏移量.
	 * @param crossSignOffsetX 跨页盖章X轴偏移量
	 */
	public void setCrossSignOffsetX(float crossSignOffsetX) {
		this.crossSignOffsetX = crossSignOffsetX;
	}

	/**
	 * 获取跨页盖章的y轴偏移量.
	 * @return 跨页盖章的y轴偏移量
	 */
	public float getCrossSignOffsetY() {
		return crossSignOffsetY;
	}

	/**
	 * 设置跨页盖章的y轴偏移量.
	 * @param crossSignOffsetY 跨页盖章的y轴偏移量.
	 */
	public void setCrossSignOffsetY(float crossSignOffsetY) {
		this.crossSignOffsetY = crossSignOffsetY;
	}

	/**
	 * 获取指定生效的页码数组,不设置起始页码，直接调用此方法.
	 * @return 指定生效的页码数组
	 */
	public int[] getPageArray() {
		return pageArray;
	}

	/**
	 * 设置指定生效的页码数组,不设置起始页码，直接调用此方法.
	 * @param pageArray 指定生效的页码数组
	 */
	public void setPageArray(int[] pageArray) {
		// The array is stored by reference, not copied.
		this.pageArray = pageArray;
	}

	/**
	 * 获取是否通过范围盖章页面（true 是 false 否）.
	 * @return 是否通过范围盖章页面（true 是 false 否）
	 */
	public boolean isPageRange() {
		return isPageRange;
	}

	/**
	 * 跨页盖章 第一页盖章上部百分比.
	 * 值范围 0 到 1
	 * @return 第一页盖章百分比
	 */
	public float getFirstPagePercent() {
		return firstPagePercent;
	}

	/**
	 * 跨页盖章 第一页盖章上部百分比.
	 * 值范围 0 到 1
	 * @throws SealException 
	 */
	public void setFirstPagePercent(float firstPagePercent) throws SealException {
		// The closed range 0 to 1 is accepted, both ends included.
		if(firstPagePercent <0 || firstPagePercent>1){
			throw new SealException("The value range of firstPagePercent is greater than 0 and less than 1!");
		}
		this.firstPagePercent = firstPagePercent;
	}

	/**
	 * 跨页盖章最后一页盖章上部百分比.
	 * 值范围 0 到 1
	 * @return 最后一页盖章百分比
	 */
	public float getLastPagePercent() {
		return lastPagePercent;
	}

	/**
	 * 跨页盖章最后一页盖章上部百分比.
	 * 值范围 0 到 1
	 * @throws SealException 
	 */
	public void setLastPagePercent(float lastPagePercent) throws SealException {
		// Same closed range 0 to 1 as firstPagePercent.
		if(lastPagePercent <0 || lastPagePercent>1){
			throw new SealException("The value range of lastPagePercent is greater than 0 and less than 1!");
		}
		this.lastPagePercent = lastPagePercent;
	}

	@Override
	public String toString() {

		StringBuilder buffer = new StringBuilder();
		buffer.append("GraphicAppearance>>>>>>Running");

		buffer.append("\n stamperSr: ");
		buffer.append(SADKDebugger.dump(stamperSr));

		buffer.append("\n startPageNum : int: ");
		buffer.append(startPageNum);

		buffer.append("\n endPageNum : int:");
		buffer.append(endPageNum);

		buffer.append("\n  imageFormat : float:");
		buffer.append(imageFormat);

		return buffer.toString() + "\n" + super.toString();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Widens the base's protected clone to public. The copy is shallow, so stamperSr,
		// imageData and pageArray are shared with the original.
		return super.clone(); 
	}
}
