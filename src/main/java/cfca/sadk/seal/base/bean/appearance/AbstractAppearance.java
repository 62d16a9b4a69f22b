package cfca.sadk.seal.base.bean.appearance;

import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.system.SADKDebugger;

/**
 * 所有印章外观属性共同的属性(父类)
 */
public class AbstractAppearance  implements Cloneable {
	
	/**
	 * GSBlendMode 常量
	 *
	 */
	public interface GSBlendMode {
		int UNKNOWN = 0;
		int MULTIPLY = 1;
	}
	
	/**
	 * Holds a GSBlendMode constant, but the setter stores any int unchecked.
	 */
	private int gsBlendMode = GSBlendMode.UNKNOWN;
	
	/**
	 * 签名时形成的签名域的名称.
	 */
	private String signFieldName;

	/**
	 * 定义要在pdf文档签名时显示的注释（批注）文字。例如,定义签名人的原因.
	 */
	private String reason = "";

	/**
	 * 表示了签名发生地的名称.
	 */
	private String location = "";

	/**
	 * 指定印章在der文件签名时位于第几页.
	 */
	private int pageNum;

	/**
	 * 定义印章在der文件中显示的位置、矩形区域（width/height）大小.
	 */
	private Rectangle rectangle;

	/**
	 * 定义该电子印章是否显示可见电子印章.
	 */
	private boolean isHidden;

	/**
	 * 定义电子印章的可视效果。不透明度（透明度），取值范围从0到1.
	 */
	private float transparency = 1.0f;

	/**
	 * 签章横向（x轴）偏移量.
	 */
	private float offsetX;

	/**
	 * 签章纵向（y轴）偏移量
	 */
	private float offsetY;

	/**
	 * 是否以左上角为原点的坐标系（默认为左上角坐标系，即左上角为坐标原点）.
	 */
	private boolean isUpperLeftCoordinate = true;

	/**
	 * 参照关键字定位需要设置的关键字的位置
	 */
	private Rectangle keywordRect;

	/**
	 * 是否检查矩形大小(定位关键字深度定位的时候用).
	 */
	private boolean isCheckRectangle = false;

	/**
	 * 是否忽略数字、字母、空格的特殊情况.
	 */
	private boolean ignoreCharNumSpace = true;

	/**
	 * 定位关键字时的样式可选择字,字后，笔形 字形
	 */
	private int keywordStyle = 1;

	/**
	 * 获取签名时形成的签名域的名称
	 * @return 签名时形成的签名域的名称
	 */
	public String getSignFieldName() {
		return signFieldName;
	}

	/**
	 * 设置签名时形成的签名域的名称 
	 * @param signFieldName 要设置的签名域的名称
	 */
	public void setSignFieldName(String signFieldName) {
		this.signFieldName = signFieldName;
	}

	/**
	 * 获取印章生效的原因
	 * @return 印章生效的原因
	 */
	public String getReason() {
		return this.reason;
	}

	/**
	 * 设置印章生效的原因 
	 * @param reason 要设置的印章生效的原因
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * 获取印章生效的位置
	 * @return 印章生效的位置
	 */
	public String getLocation() {
		return this.location;
	}

	/**
	 * 设置印章生效的位置 
	 * @param location 要设置的印章生效的位置
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * 获取印章在pdf文件中生效的位置
	 * @return 印章在pdf文件中生效的位置（所在页数）
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * 设置印章在pdf文件中生效的位置
	 * @param pageNum 要设置的印章在pdf文件中生效的位置（所在页数）
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * 获取印章生效的范围
	 * @return 印章生效的范围
	 */
	public Rectangle getRectangle() {
		return rectangle;
	}

	/**
	 * 设置印章生效的范围
	 * Rectangle 矩形区域，x、y坐标（pdf文档坐标系的x、y坐标）、width、height
	 * @param rectangle 要设置的印章生效的范围
	 */
	public void setRectangle(Rectangle rectangle) {
		// A null argument throws NullPointerException. A negative width or height is replaced by
		// its absolute value with x and y kept, so width -50 at x 10 becomes width 50 at x 10. A
		// zero size stays zero.
		if(rectangle.getWidth()>0 && rectangle.getHeight()>0){
			this.rectangle = rectangle;
		}else{
			this.rectangle = new Rectangle(rectangle.getX(), rectangle.getY()
					, Math.abs(rectangle.getWidth()), Math.abs(rectangle.getHeight()));
		}
	}

	/**
	 * 获取印章显示的效果
	 * @return 印章显示是否隐藏
	 */
	public boolean isHidden() {
		return isHidden;
	}

	/**
	 * 设置印章显示效果
	 * @param isHidden 印章显示是否隐藏
	 */
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	/**
	 * 获取印章透明度
	 * @return 印章透明度
	 */
	public float getTransparency() {
		return transparency;
	}
	
	/**
	 * 设置印章叠加模式
	 * <li>GSBlendMode.MULTIPLY</li>
	 * 正片叠底模式
	 * @param gsBlendMode 印章叠加模式
	 */
	public void setGSBlendMode(int gsBlendMode) {
		this.gsBlendMode = gsBlendMode;
	}
	
	/**
	 * 获取印章叠加模式
	 * @return 印章叠加模式
	 */
	public int getGSBlendMode() {
		return this.gsBlendMode;
	}

	/**
	 * 设置印章透明度
	 * float 印章透明度范围为：0.0F ~ 1.0F 的浮点数
	 * @param transparency 印章透明度
	 */
	public void setTransparency(float transparency) {
		// Not range-checked: values outside 0 to 1 are stored as given.
		this.transparency = transparency;
	}

	/**
	 * 获取印章X轴偏移量 
	 * @return 印章X轴偏移量
	 */
	public float getOffsetX() {
		return offsetX;
	}

	/**
	 * 设置印章X轴偏移量.
	 * @param offsetX 印章X轴偏移量
	 */
	public void setOffsetX(float offsetX) {
		// setRectangle must have been called first, or this throws NullPointerException.
		this.offsetX = offsetX;
		// The offset is added to the current rectangle on every call, so two calls with 10 move x
		// by 20 while offsetX records only 10.
		this.rectangle= new Rectangle(rectangle.getX() + offsetX, rectangle.getY()
				, rectangle.getWidth(), rectangle.getHeight());
	}

	/**
	 * 获取印章Y轴偏移量
	 * @return 印章Y轴偏移量
	 */
	public float getOffsetY() {
		return offsetY;
	}

	/**
	 * 设置印章Y轴偏移量.
	 * @param offsetY 印章Y轴偏移量
	 */
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
		// Adds to the current y each call, like setOffsetX, and also needs a rectangle.
		this.rectangle= new Rectangle(rectangle.getX(), rectangle.getY() + offsetY
				, rectangle.getWidth(), rectangle.getHeight());
	}
	
	/**
	 * 设置印章偏移量. 
	 * @param offsetX 印章X轴偏移量
	 * @param offsetY 印章Y轴偏移量
	 */
	public void setOffset(float offsetX, float offsetY){
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// Both offsets are added to the current rectangle, which is replaced rather than mutated.
		this.rectangle= new Rectangle(rectangle.getX() + offsetX, rectangle.getY() + offsetY
				                    , rectangle.getWidth(), rectangle.getHeight());
	}

	/**
	 * 获取需要盖印关键字区域范围.
	 * @return 需要盖印关键字区域范围
	 */
	public Rectangle getKeywordRect() {
		return keywordRect;
	}

	/**
	 * 设置需要盖印关键字区域范围
	 * @param keywordRect 需要盖印关键字区域
	 */
	public void setKeywordRect(Rectangle keywordRect) {
		this.keywordRect = keywordRect;
	}

	/**
	 * 获取是否以左上角为坐标原点
	 * @return true 是 false 否
	 */
	public boolean isUpperLeftCoordinate() {
		return isUpperLeftCoordinate;
	}
	
	/**
	 * 设置是否以左上角为坐标原点
	 * @param isUpperLeftCoordinate 
	 */
	public void setUpperLeftCoordinate(boolean isUpperLeftCoordinate) {
		this.isUpperLeftCoordinate = isUpperLeftCoordinate;
	}
	
	@Override
	public String toString() {

		StringBuilder buffer = new StringBuilder();
		buffer.append("AbstractAppearance>>>>>>Running");

		buffer.append("\n signFieldName: ");
		buffer.append(SADKDebugger.dump(signFieldName));

		buffer.append("\n pageNum: ");
		buffer.append(pageNum);

		buffer.append("\n reason: ");
		buffer.append(SADKDebugger.dump(reason));

		buffer.append("\n location: ");
		buffer.append(SADKDebugger.dump(location));

		buffer.append("\n Rectangle: (x,y,width,hight)");
		// Prints x and y, then the whole Rectangle.toString output.
		if (rectangle != null)
			buffer.append(
				rectangle.getX() + "," + rectangle.getY() + "," + rectangle.toString());
		else
			buffer.append("null");

		buffer.append("\n transparency : float: ");
		buffer.append(transparency);

		buffer.append("\n offsetX : float: ");
		buffer.append(offsetX);

		buffer.append("\n offsetY : float: ");
		buffer.append(offsetY);

		buffer.append("\n isUpperLeftCoordinate: ");
		buffer.append(isUpperLeftCoordinate);

		return buffer.toString();
	}
	
	/**
	 * 获取是否检查矩形大小(定位关键字深度定位的时候用).
	 * @return 是否检查矩形大小(定位关键字深度定位)
	 */
	public boolean isCheckRectangle() {
		return isCheckRectangle;
	}
	/**
	 * 设置是否检查矩形大小(定位关键字深度定位的时候用).
	 * @param isCheckRectangle 是否检查矩形大小(定位关键字深度定位)
	 */
	public void setCheckRectangle(boolean isCheckRectangle) {
		this.isCheckRectangle = isCheckRectangle;
	}

	/**
	 * 获取图章
	 * @return 印章对应的二进制数据
	 */
	public byte[] getStamperSr() {
		// The base holds no image; subclasses override this.
		return null;
	}
	/**
	 * 是否是SVG矢量图
	 * @return 是否是SVG矢量图
	 */
	public boolean isSVGImage() {
		// GraphicAppearance overrides this with a flag set by its setStamperSr.
		return false;
	}

	/**
	 * 获取是否忽略数字、字母、空格的特殊情况
	 * @return 是否忽略数字、字母、空格的特殊情况
	 */
	public boolean isIgnoreCharNumSpace() {
		return ignoreCharNumSpace;
	}

	/**
	 * 设置是否忽略数字、字母、空格的特殊情况
	 * @param ignoreCharNumSpace
	 */
	public void setIgnoreCharNumSpace(boolean ignoreCharNumSpace) {
		this.ignoreCharNumSpace = ignoreCharNumSpace;
	}
	/**
	 * 设置关键字样式: 字, 字后, 字形
	 *
	 * @param keywordStyle
	 */
	public void setKeywordStyle(int keywordStyle) {
		this.keywordStyle = keywordStyle;
	}

	/**
	 * 获取关键字样式: 字, 字后, 字形
	 */
	public int getKeywordStyle() {
		return this.keywordStyle;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so rectangle and keywordRect are shared with the copy. The
		// offset setters replace rectangle instead of changing it, so offsetting the clone leaves
		// the original's rectangle as it was.
		return super.clone(); 
	}
	
}
