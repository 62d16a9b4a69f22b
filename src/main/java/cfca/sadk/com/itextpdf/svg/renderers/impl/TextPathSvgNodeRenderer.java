/*
 * Draws text along an elliptical path that the node references through xlink:href, placing and
 * rotating each character on its own. doDraw parses the referenced path's d into a centre, radii
 * and sweep flag, splits the ellipse into four cubic Bezier quarters with PdfCanvas.bezierArc, and
 * walks the text while adding up an arc-length offset for each character from widths measured with
 * AWT. Each character goes to one of two placement methods, chosen by the sweep flag. That method
 * picks a quarter from the offset and turns the remainder into a curve parameter by bisection over
 * adaptive-Simpson arc lengths. It then draws the glyph at that curve point, rotated to the
 * tangent. The eight coordinate fields hold the quarter being measured, and the arc-length helpers
 * read them, so a segment must be loaded before any length is computed.
 */
package cfca.sadk.com.itextpdf.svg.renderers.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.com.itextpdf.kernel.color.Color;
import cfca.sadk.com.itextpdf.kernel.font.PdfFont;
import cfca.sadk.com.itextpdf.kernel.geom.AffineTransform;
import cfca.sadk.com.itextpdf.kernel.geom.Rectangle;
import cfca.sadk.com.itextpdf.kernel.pdf.PdfDocument;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.CanvasGraphicsState;
import cfca.sadk.com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import cfca.sadk.com.itextpdf.kernel.pdf.extgstate.PdfExtGState;
import cfca.sadk.com.itextpdf.layout.Canvas;
import cfca.sadk.com.itextpdf.layout.property.TextAlignment;
import cfca.sadk.com.itextpdf.styledxmlparser.css.util.CssUtils;
import cfca.sadk.com.itextpdf.svg.exceptions.SvgProcessingException;
import cfca.sadk.com.itextpdf.svg.renderers.ISvgNodeRenderer;
import cfca.sadk.com.itextpdf.svg.renderers.SvgDrawContext;
import cfca.sadk.com.itextpdf.svg.utils.SvgTextUtil;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支持文字沿椭圆路径弯曲排列。
 */
public class TextPathSvgNodeRenderer extends AbstractSvgNodeRenderer implements  ISvgTextNodeRenderer {

	private static Logger businessLog = LoggerFactory.getLogger(TextPathSvgNodeRenderer.class);
	/**
	 * Scales y by -1 and leaves x unchanged.
	 */
	protected static final AffineTransform TEXTFLIP = new AffineTransform(1, 0, 0, -1, 0, 0);

    /**
     * One tolerance with three uses: the bisection width in getTByLen, the target error of the
     * adaptive Simpson integration, and the allowed deviation of arc end points from the ellipse
     * equation in checkParamOfD.
     */
    private static final double eps = 0.00001;

    /**
     * Multiplier applied to the font descent before that descent offsets glyphs from the path;
     * both placement methods receive the scaled value.
     */
    private static final double TIMES = 1.3333;

    /**
     * Sample string whose descent is measured once per draw, so every character gets the same
     * offset from the path whatever its own shape.
     */
    private static final String BASIC_STRING = "中文Aabgi-";

    private static final String LETTER_SPACING = "letter-spacing";
    /**
     * Lower-case key, read only when the parent has no non-empty x attribute.
     */
    private static final String STARTOFFSET = "startoffset";

	
	/**
	 * The X-coordinate of the beginning point of the original bezier curve.
	 */
	double x0;

	/**
	 * The X-coordinate of the first control point of the original bezier curve.
	 */
	double x1;

	/**
	 * The X-coordinate of the second control point of the original bezier
	 * curve.
	 */
	double x2;
	
	/**
	 * The X-coordinate of the end point of the original bezier curve.
	 */
	double x3;

	/**
	 * The Y-coordinate of the beginning point of the original bezier curve.
	 */
	double y0;

	/**
	 * The Y-coordinate of the first control point of the original bezier curve.
	 */
	double y1;

	/**
	 * The Y-coordinate of the second control point of the original bezier
	 * curve.
	 */
	double y2;

	/**
	 * The Y-coordinate of the end point of the original bezier curve.
	 */
	double y3;

	/** {@inheritDoc} */
	@Override
	public ISvgNodeRenderer createDeepCopy() {
		// Only attributes and styles are copied; the eight segment fields start at 0 in the copy
		// and are set again during doDraw.
		final TextPathSvgNodeRenderer copy = new TextPathSvgNodeRenderer();
		deepCopyAttributesAndStyles(copy);
		return copy;
	}

	@Override
	public float getTextContentLength(float parentFontSize, PdfFont font){
		// Returns 0 when the font, the attribute map or the text_content entry is missing;
		// otherwise it returns the PdfFont width of the whole content at the size resolved against
		// the parent's.
		float contentLength = 0;
		if (font != null && attributesAndStyles != null && attributesAndStyles.containsKey("text_content")) {
			final float fontSize = SvgTextUtil.resolveFontSize(this, parentFontSize);
			String content = attributesAndStyles.get("text_content");
			contentLength = font.getWidth(content, fontSize);
		} 
		return contentLength;
	}
	
	/** {@inheritDoc} */
	@Override
	public float[] getRelativeTranslation() {
		// Always zero: characters are positioned inside doDraw, not through a translation reported
		// to the parent.
		return new float[]{0, 0};
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsRelativeMove() {
		return false;
	}


	/** {@inheritDoc} */
	@Override
	public boolean containsAbsolutePositionChange() {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public float[][] getAbsolutePositionChanges() {
		// Both rows are the same one-element array holding 0, so a caller that changes one row
		// changes the other.
		float part[] = {0};
		return new float[][] {part, part};
	}

	
	/** {@inheritDoc} */
	@Override
	protected void doDraw(SvgDrawContext context) throws SvgProcessingException {
		// Without an xlink:href there is no path to follow, so nothing is drawn and the canvas
		// matrix is left untouched.
		if(attributesAndStyles==null||!attributesAndStyles.containsKey("xlink:href")){
			return;
		}
		businessLog.info("attributesAndStyles="+attributesAndStyles);
		
		PdfCanvas currentCanvas = context.getCurrentCanvas();
		// The node's transform is concatenated before any coordinate is computed, so all later
		// points lie in the transformed space.
		currentCanvas.concatMatrix(calculateTransformation(context));
		
		String pathID = attributesAndStyles.get("xlink:href");
		String text = attributesAndStyles.get("text_content");
		String fontFamily = attributesAndStyles.get("font-family");
		String fontSizeStr=attributesAndStyles.get("font-size");
		String fontWeightStr=attributesAndStyles.get("font-weight");
		String letterSpacingStr = attributesAndStyles.get(LETTER_SPACING);
        String opacity = attributesAndStyles.get("opacity");
		// x and dy are read from the parent text element, not from this node.
		String x = getParent().getAttribute("x");//获取<text>上的x
		String dyStr = getParent().getAttribute("dy");//获取<text>的dy
		
		
		businessLog.info("TextPathSvgNodeRenderer text=" + text);
    String startOffsetStr = null;
		// A non-empty x on the parent overrides the startoffset attribute; the chosen value,
		// possibly null, goes to getNumFromStr.
		if(null != x && !"".equals(x)){
			startOffsetStr = x;
		}else{
			startOffsetStr = attributesAndStyles.get(STARTOFFSET);
		}
		float dyOfPath;
		// Any exception while parsing dy sets it to 0 and is only logged, so the draw continues.
		try {
			 dyOfPath = CssUtils.parseAbsoluteLength(dyStr);
		} catch (Exception e) {
			dyOfPath = 0;
			businessLog.info("dyStr is [{}]",dyStr);
		}
		
		// The href is normalized and looked up among the context's named objects; the cast
		// requires a path renderer, and getParamFromD throws SvgProcessingException for any d it
		// cannot read as arcs of one ellipse.
		PathSvgNodeRenderer pathNode = (PathSvgNodeRenderer) context.getNamedObject(normalizeName(pathID));
		String d = pathNode.getAttribute("d");
		String param[] = getParamFromD(d);
		
		//原点坐标
		float cx = CssUtils.parseAbsoluteLength(param[0]);
		float cy = CssUtils.parseAbsoluteLength(param[1]);
		final float viewHeight = context.getCurrentViewPort().getHeight();
		// SVG y grows downward and PDF y upward, so the centre's y is mirrored against the
		// viewport height; in a 200-high viewport, cy 50 becomes 150.
		cy = viewHeight - cy;

		float[] startPoints = SvgNodeUtil.getStartPoint(this);
		// The start point from SvgNodeUtil shifts the centre; x is subtracted while y is added,
		// the opposite signs following the y mirroring above.
		cx = cx - CssUtils.parseAbsoluteLength(String.valueOf(startPoints[0]));//修正原点的坐标偏移x轴
		cy = cy + CssUtils.parseAbsoluteLength(String.valueOf(startPoints[1]));//修正原点的坐标偏移y轴

		float rx = CssUtils.parseAbsoluteLength(param[2]);// 半径a
		float ry = CssUtils.parseAbsoluteLength(param[3]);// 半径b
		// The sweep flag stays text, "0" or "1"; the regex in getParamFromD admits nothing else.
		String sweepFlag = param[4];// flag
		
		//偏移量
		double startOffset = CssUtils.parseAbsoluteLength(getNumFromStr(startOffsetStr, "startOffset"));

		// A missing letter-spacing counts as 0; the spacing is added between neighbouring
		// characters, never before the first.
		double letterSpacing = CssUtils.parseAbsoluteLength(getNumFromStr(letterSpacingStr==null?"0":letterSpacingStr, "letterSpacing"));
		
		float fontSize = CssUtils.parseAbsoluteFontSize(getNumFromStr(fontSizeStr, "fontSize"));
		
		PdfFont font = resolveFont(context, text);
		PdfDocument pdfDoc = currentCanvas.getDocument();

		//设置透明度
        businessLog.info("strokeColor opacity=" + opacity);
        PdfExtGState opacityGraphicsState = new PdfExtGState();
        // A missing opacity means 1, and a non-numeric one makes Float.valueOf throw
        // NumberFormatException. The value is squared, so 0.5 gives a stroke opacity of 0.25; fill
        // opacity is not set here.
        Float strokeOpacity = opacity == null ? 1f : Float.valueOf(opacity);
        opacityGraphicsState.setStrokeOpacity(strokeOpacity * strokeOpacity);
        currentCanvas.setExtGState(opacityGraphicsState);
		
		// Layout canvas over the same PdfCanvas, square with side 2(rx+ry), e.g. 140 for rx 40 and
		// ry 30; every glyph is drawn through it with showTextAligned, and it is closed at the end
		// of doDraw.
		Canvas cc = new Canvas(currentCanvas, pdfDoc, new Rectangle(2*(rx+ry), 2*(rx+ry)));
		cc.setFont(font);
		cc.setFontSize(fontSize);
		
		currentCanvas.setFontAndSize(font, fontSize);
		currentCanvas.saveState().moveTo(cx + rx, cy);
		// bezierArc from 0 to 360 degrees yields four consecutive quarter segments, each an array
		// of start, two control points and end (eight numbers). Segment 0 starts at (cx + rx, cy),
		// each one ends where the next begins, and the end of segment 1 is (cx - rx, cy); the
		// placement methods index this list by that order.
		List<double[]> ar = PdfCanvas.bezierArc(cx - rx, cy - ry, cx + rx, cy + ry, 0, 360);
		double[] startPoint = { cx + rx, cy };
		CanvasGraphicsState gs = currentCanvas.getGraphicsState();//获取图形状态
        // The current fill colour is copied to the layout canvas as its stroke colour.
        Color strokeColor = gs.getFillColor();//获取填充颜色
        cc.setStrokeColor(strokeColor);//描边颜色设为填充颜色
		

		// Loads segment 0 into the shared fields so the first getBezierLengh call in a placement
		// method has a curve to measure. The four quarters are mirror images, so they have the
		// same length, and later calls that measure whichever quarter the previous character left
		// behind get the same len.
		if (!ar.isEmpty()) {
			x0 = startPoint[0];
			y0 = startPoint[1];
			x1 = ar.get(0)[2];
			y1 = ar.get(0)[3];
			x2 = ar.get(0)[4];
			y2 = ar.get(0)[5];
			x3 = ar.get(0)[6];
			y3 = ar.get(0)[7];
		}
		// The path built here holds only the moveTo; stroke ends it and the state saved above is
		// restored.
		currentCanvas.stroke().restoreState();
		
		// sweepFlag=1时左边文字，sweepFlag=0时自动右边文字\右上\正上
		businessLog.info("sweepFlag="+sweepFlag);
		// Only the exact values bold, italic and bolditalic are recognised; anything else,
		// including a numeric weight or null, leaves both flags false.
		boolean isBold = false;
		boolean isItalic = false;
		if ("bold".equals(fontWeightStr)) {
			isBold = true;
		} else if ("italic".equals(fontWeightStr)) {
			isItalic = true;
		} else if ("bolditalic".equals(fontWeightStr)){
			isBold = true;
			isItalic =true;
		}
		
		// Flag 1 and flag 0 walk the text in opposite directions from the same point; both loops
		// use the same offset arithmetic and differ only in the placement method.
		if ("1".equals(sweepFlag)) {
			// Computed once per draw from the sample string, so every glyph sits at the same
			// distance from the path.
			float descent = (float) (font.getDescent(BASIC_STRING, fontSize) * TIMES);
			float preFontWidth = 0;
			for (int i = 0; i < text.length(); i++) {
				boolean containUCS4 = false;
				String chara;
				// 代理对字符占两个char
				if (text.codePointAt(i) != text.charAt(i)) {
					chara = text.substring(i, i + 2);
					containUCS4 = true;
				} else {
					chara = text.substring(i, i + 1);
				}
				
                // AWT measures the width with style 1 for bold and 0 otherwise; italic does not
                // change the measured width.
                float fontWidth = getStringWidth(fontFamily, isBold? 1:0, fontSize, chara);
                // startOffset tracks the arc position of each character's centre: the first
                // character adds half its width, each later one adds half the previous width, half
                // its own and the spacing. With widths 10 and 12, spacing 2 and start 0, the
                // centres fall at 5 and 18.
                if(i != 0){
                    startOffset = startOffset + (double)fontWidth/2 + (double)preFontWidth/2 + letterSpacing;
                }else{
                    startOffset += (double)fontWidth/2;
                }

				businessLog.info("chara="+chara+",startOffset="+startOffset);

				drawACharOnBezierPath1(startPoint, ar, chara, startOffset, descent, cc, isBold, isItalic, dyOfPath);
				
				if (containUCS4) {
					i++;
				}
				preFontWidth = fontWidth;
			}
		} else if ("0".equals(sweepFlag)) {
			float descent = (float) (font.getDescent(BASIC_STRING, fontSize) * TIMES);
			float preFontWidth = 0;
			for (int i = 0; i < text.length(); i++) {
				boolean containUCS4 = false;
				String chara;
				// 代理对字符占两个char
				if (text.codePointAt(i) != text.charAt(i)) {
					chara = text.substring(i, i + 2);
					containUCS4 = true;
				} else {
					chara = text.substring(i, i + 1);
				}
				
				 float fontWidth = getStringWidth(fontFamily, isBold? 1:0,fontSize, chara);
                 if(i != 0){
                     startOffset = startOffset + (double)fontWidth/2 + (double)preFontWidth/2 + letterSpacing;
                 }else{
                     startOffset += (double)fontWidth/2;
                 }

				businessLog.info("chara="+chara+",startOffset="+startOffset);
				
				// Unlike the flag-1 variant, this one also receives fontSize for its normal
				// offsets.
				drawACharOnBezierPath0(startPoint, ar, chara, startOffset, fontSize, descent, cc, isBold, isItalic, dyOfPath);
				
				if(containUCS4) {
					i++;
				}
				preFontWidth = fontWidth;
			}
		}

		// Closes the layout canvas once every character has been placed.
		cc.close();
	}

	/**
	 * 根据路径的公式取得相应的参数
	 * 
	 * @param d
	 * @return 圆心x、圆心y、rx、ry、sweep-flag
	 * @throws SvgProcessingException 
	 */
	private String[] getParamFromD(String d) throws SvgProcessingException {
		// The regex accepts only unsigned numbers without exponents, a single M, and then one or
		// more A commands whose rotation is literally 0 and whose two flags are 0 or 1; any other
		// d throws before a number is read.
		String param[] = new String[5];
		String numRegex = "(([1-9][0-9]*([.][0-9]+)?)|(0([.][0-9]+)?))";
		String pointRegex = numRegex + " *( |,) *" + numRegex;
		String regex = " *M *" + pointRegex + "( *A *" + pointRegex
				+ " +0 +(0|1) +(0|1) +" + pointRegex + " *)+";
		if (!d.matches(regex)) {
			throw new SvgProcessingException("unable to handle this kind of path");
		}
		// Every number in d is collected in order: the M point at 0 and 1, then seven per arc (rx,
		// ry, rotation, large-arc flag, sweep flag, end x, end y), so the first arc's sweep flag
		// is at index 6.
		List<String> paramList = new ArrayList<String>();
		Pattern p = Pattern.compile(numRegex);
		Matcher m = p.matcher(d);
		while (m.find()) {
			paramList.add(m.group());
		}
		String cy = paramList.get(1);
		String rx = paramList.get(2);
		String ry = paramList.get(3);
		// The centre is the M point shifted right by rx, which places the start at the ellipse's
		// leftmost point; checkParamOfD then rejects any end point off that ellipse. For M 10 50 A
		// 40 30 0 1 1 90 50 A 40 30 0 1 1 10 50 this gives cx 50.0, cy 50, rx 40, ry 30 and sweep
		// flag 1.
		String cx = String.valueOf(Double.parseDouble(paramList.get(0))
				+ Double.parseDouble(rx));
		String sweepFlag = paramList.get(6);
		checkParamOfD(paramList, cx, cy, rx, ry);
		param[0] = cx;
		param[1] = cy;
		param[2] = rx;
		param[3] = ry;
		param[4] = sweepFlag;
		return param;
	}

	/**
	 * 检查各段圆弧的sweep-flag、rx、ry一致，且终点满足(x-cx)^2/rx^2 + (y-cy)^2/ry^2 = 1
	 * 
	 * @param paramList
	 * @param _cx
	 * @param _cy
	 * @param _rx
	 * @param _ry
	 */
	private void checkParamOfD(List<String> paramList, String _cx, String _cy,
			String _rx, String _ry) throws SvgProcessingException {
		double cx=Double.parseDouble(_cx),cy=Double.parseDouble(_cy),rx=Double.parseDouble(_rx),ry=Double.parseDouble(_ry);
		String sweepFlag = paramList.get(6);

		// 2 + 7n numbers give n arcs, because the two M numbers never make a full group of seven.
		// Each arc must repeat the first arc's rx, ry and sweep flag exactly as text, so 40 and
		// 40.0 count as different.
		int times = paramList.size() / 7;
		for (int i = 0; i < times; i++) {
			if (!sweepFlag.equals(paramList.get(6 + i * 7))) {
				throw new SvgProcessingException("unable to handle this kind of path"+
						" --- sweep-flag of the "
						+ i + "th not equals sweep-flag=" + sweepFlag);
			}
			if (!_rx.equals(paramList.get(2 + i * 7))) {
				throw new SvgProcessingException("unable to handle this kind of path"+
						" --- rx of the " + i
						+ "th A not equals rx=" + _rx);
			}
			if (!_ry.equals(paramList.get(3 + i * 7))) {
				throw new SvgProcessingException("unable to handle this kind of path"+
						" --- ry of the " + i
						+ "th A not equals ry=" + _ry);
			}
			// Arc i ends at indices 7+7i and 8+7i. With centre (50, 50) and radii 40 and 30, end
			// point (90, 50) gives 1 - 1 = 0 and passes.
			double x = Double.parseDouble(paramList.get(7 + i * 7));
			double y = Double.parseDouble(paramList.get(8 + i * 7));
			// End points more than eps off the ellipse, inside or outside, fail this test.
			if (Math.abs(Math.pow(x - cx, 2) / Math.pow(rx, 2) + Math.pow(y - cy, 2)
					/ Math.pow(ry, 2) - 1) > eps) {
				 throw new SvgProcessingException("unable to handle this kind of path"+
						 " --- the "+i+"th (x,y)"+"=("+x+","+y+")");
			}

		}
	}
	
	/**
	 * 在sweep-flag为0的椭圆路径上绘制单个字符。
	 * 
	 * @param start
	 *            contains the starting point.[0]=x,[1]=y
	 * @param pathC
	 *            the bezier segments of the ellipse.
	 * @param ch
	 *            is a single character which should be drawn on the path.
	 * @param offset 偏移量
	 * @param fontSize
	 * @param descent
	 * @param cc
	 *            is the canvas object to draw the elements on the path.
	 * @param isBold
	 * @param isItalic
	 * @param dyOfPath
	 */
	private void drawACharOnBezierPath0(double[] start, List<double[]> pathC,
			String ch, double offset, double fontSize,float descent,Canvas cc , boolean isBold ,boolean isItalic, float dyOfPath) {
		int times;
		double len = getBezierLengh(0, 1, eps);
		// len is the length of whichever quarter the fields hold, the same for all four. floor and
		// floorMod split the offset into a quarter index and a remainder stLen in [0, len): for
		// len 50, offset 120 gives quadrant 2 with stLen 20, and offset -10 gives stLen 40.
		times = (int) Math.floor(offset / len );
		// quadrant cycles through 0 to 3, so offsets beyond one full turn wrap around the ellipse.
		// A negative offset wraps backwards, so -1 is quadrant 3.
		int quadrant = Math.floorMod(times, 4);
		double stLen = offset - times * len ;
        
		// Quadrants 0, 1, 2 and 3 use segments 2, 3, 0 and 1, each loaded with its start point, so
		// rising offsets move forward through the segments from (cx - rx, cy), the end of segment
		// 1.
		if(quadrant == 3){// 第四象限_左下
			double[] qua1 = pathC.get(1);
			x0 = pathC.get(0)[6];
			y0 = pathC.get(0)[7];
			x1 = qua1[2];
			y1 = qua1[3];
			x2 = qua1[4];
			y2 = qua1[5];
			x3 = qua1[6];
			y3 = qua1[7];

			// 获取根据弧长，获取根据弧长来获取斜率，进而获取alpha
			double t = getTByLen(stLen, eps);
			// dy and dx are the Bezier derivative divided by 3, a factor that cancels in dy/dx;
			// atan gives the tangent only within (-pi/2, pi/2), so the curve's direction of travel
			// is lost.
			double dy = y0
					* (2 * t - Math.pow(t, 2) - 1)
					+ y1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ y2
					* (2 * t - 3 * Math.pow(t, 2))
					+ y3
					* (Math.pow(t, 2));
			double dx = x0
					* (2 * t - Math.pow(t, 2) - 1)
					+ x1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ x2
					* (2 * t - 3 * Math.pow(t, 2))
					+ x3
					* (Math.pow(t, 2));
			double alpha = Math.atan(dy/dx);
			
			// Cubic Bezier point at t in Bernstein form.
			double _x = x0
					* Math.pow(1 - t, 3)
					+ 3
					* x1
					* t
					* (1 - t)
					* (1 - t) + 3 * x2
					* Math.pow(t, 2)
					* (1 - t)
					+ x3
					* Math.pow(t, 3);
			double _y = y0
					* Math.pow(1 - t, 3)
					+ 3
					* y1
					* t
					* (1 - t)
					* (1 - t) + 3 * y2
					* Math.pow(t, 2)
					* (1 - t)
					+ y3
					* Math.pow(t, 3);
			//文字主点纵坐标上移到出血线
			_x -= (-descent-fontSize+dyOfPath) *  Math.sin(alpha);
			// The shift here and the fontSize terms in showTextAligned both act along the normal
			// (-sin alpha, cos alpha), and the fontSize terms cancel, leaving dy - descent.
			// Together with the extra pi rotation, that is the same shift relative to the glyph as
			// on segments 2 and 3, where the total is descent - dy.
			_y += (-descent-fontSize+dyOfPath) *  Math.cos(alpha);
			
			cc.showTextAligned(ch, (float)(_x-fontSize*Math.sin(alpha)), (float)(_y+fontSize*Math.cos(alpha)), TextAlignment.CENTER, (float)(alpha+Math.PI), isBold, isItalic);
		}else if(quadrant == 2){
			double[] qua2 = pathC.get(0);
			x0 = start[0];
			y0 = start[1];
			x1 = qua2[2];
			y1 = qua2[3];
			x2 = qua2[4];
			y2 = qua2[5];
			x3 = qua2[6];
			y3 = qua2[7];

			// 获取根据弧长，获取根据弧长来获取斜率，进而获取alpha
			double t = getTByLen(stLen, eps);
			double dy = y0
					* (2 * t - Math.pow(t, 2) - 1)
					+ y1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ y2
					* (2 * t - 3 * Math.pow(t, 2))
					+ y3
					* (Math.pow(t, 2));
			double dx = x0
					* (2 * t - Math.pow(t, 2) - 1)
					+ x1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ x2
					* (2 * t - 3 * Math.pow(t, 2))
					+ x3
					* (Math.pow(t, 2));
			double alpha = Math.atan(dy/dx);
			
			double _x = x0
					* Math.pow(1 - t, 3)
					+ 3
					* x1
					* t
					* (1 - t)
					* (1 - t) + 3 * x2
					* Math.pow(t, 2)
					* (1 - t)
					+ x3
					* Math.pow(t, 3);
			double _y = y0
					* Math.pow(1 - t, 3)
					+ 3
					* y1
					* t
					* (1 - t)
					* (1 - t) + 3 * y2
					* Math.pow(t, 2)
					* (1 - t)
					+ y3
					* Math.pow(t, 3);
			//文字主点纵坐标上移到出血线
			_x -= (-descent-fontSize+dyOfPath) *  Math.sin(alpha);
			_y += (-descent-fontSize+dyOfPath) *  Math.cos(alpha);
			cc.showTextAligned(ch, (float)(_x-fontSize*Math.sin(alpha)), (float)(_y+fontSize*Math.cos(alpha)), TextAlignment.CENTER, (float)(alpha+Math.PI), isBold, isItalic);
		}else if(quadrant == 1){
			double[] qua3 = pathC.get(3);
			x0 = pathC.get(2)[6];
			y0 = pathC.get(2)[7];
			x1 = qua3[2];
			y1 = qua3[3];
			x2 = qua3[4];
			y2 = qua3[5];
			x3 = qua3[6];
			y3 = qua3[7];

			// 获取根据弧长，获取根据弧长来获取斜率，进而获取alpha
			double t = getTByLen(stLen, eps);
			double dy = y0
					* (2 * t - Math.pow(t, 2) - 1)
					+ y1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ y2
					* (2 * t - 3 * Math.pow(t, 2))
					+ y3
					* (Math.pow(t, 2));
			double dx = x0
					* (2 * t - Math.pow(t, 2) - 1)
					+ x1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ x2
					* (2 * t - 3 * Math.pow(t, 2))
					+ x3
					* (Math.pow(t, 2));
			double alpha = Math.atan(dy/dx);
			
			double _x = x0
					* Math.pow(1 - t, 3)
					+ 3
					* x1
					* t
					* (1 - t)
					* (1 - t) + 3 * x2
					* Math.pow(t, 2)
					* (1 - t)
					+ x3
					* Math.pow(t, 3);
			double _y = y0
					* Math.pow(1 - t, 3)
					+ 3
					* y1
					* t
					* (1 - t)
					* (1 - t) + 3 * y2
					* Math.pow(t, 2)
					* (1 - t)
					+ y3
					* Math.pow(t, 3);
			
			_x += (-descent-fontSize+dyOfPath) *  Math.sin(alpha);
			_y -= (-descent-fontSize+dyOfPath) *  Math.cos(alpha);
			
			cc.showTextAligned(ch, (float)(_x+fontSize*Math.sin(alpha)), (float)(_y-fontSize*Math.cos(alpha)), TextAlignment.CENTER, (float)alpha, isBold, isItalic);
		}else{
			double[] qua4 = pathC.get(2);
			x0 = pathC.get(1)[6];
			y0 = pathC.get(1)[7];
			x1 = qua4[2];
			y1 = qua4[3];
			x2 = qua4[4];
			y2 = qua4[5];
			x3 = qua4[6];
			y3 = qua4[7];

			// 获取根据弧长，获取根据弧长来获取斜率，进而获取alpha
			double t = getTByLen(stLen, eps);
			double dy = y0
					* (2 * t - Math.pow(t, 2) - 1)
					+ y1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ y2
					* (2 * t - 3 * Math.pow(t, 2))
					+ y3
					* (Math.pow(t, 2));
			double dx = x0
					* (2 * t - Math.pow(t, 2) - 1)
					+ x1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ x2
					* (2 * t - 3 * Math.pow(t, 2))
					+ x3
					* (Math.pow(t, 2));
			double alpha = Math.atan(dy/dx);
			
			double _x = x0
					* Math.pow(1 - t, 3)
					+ 3
					* x1
					* t
					* (1 - t)
					* (1 - t) + 3 * x2
					* Math.pow(t, 2)
					* (1 - t)
					+ x3
					* Math.pow(t, 3);
			double _y = y0
					* Math.pow(1 - t, 3)
					+ 3
					* y1
					* t
					* (1 - t)
					* (1 - t) + 3 * y2
					* Math.pow(t, 2)
					* (1 - t)
					+ y3
					* Math.pow(t, 3);
			
			_x += (-descent-fontSize+dyOfPath) *  Math.sin(alpha);
			_y -= (-descent-fontSize+dyOfPath) *  Math.cos(alpha);
			
			cc.showTextAligned(ch, (float)(_x+fontSize*Math.sin(alpha)), (float)(_y-fontSize*Math.cos(alpha)), TextAlignment.CENTER, (float)alpha, isBold, isItalic);
		}
	}
	
	/**
	 * Counterpart for sweep flag 1 with the same quarter and remainder arithmetic, but quadrants 0
	 * to 3 map to segments 1, 0, 3 and 2, and t is found for len - stLen, so offsets run backwards
	 * through the segments from the same point (cx - rx, cy). On segments 1 and 0 glyphs shift by
	 * descent - dy along (-sin alpha, cos alpha) and rotate by alpha; on segments 3 and 2 the
	 * shift is negated and the rotation gains pi.
	 */
	private void drawACharOnBezierPath1(double[] start, List<double[]> pathC,
			String ch, double offset,double descent,Canvas cc , boolean isBold,boolean isItalic, float dyOfPath) {
		int times;
		double len = getBezierLengh(0, 1, eps);
		times = (int) Math.floor(offset / len );
		int quadrant = Math.floorMod(times, 4);
        double stLen = offset - times * len ;
		if(quadrant == 0){// 第一象限_右下
			double[] qua1 = pathC.get(1);
			x0 = pathC.get(0)[6];
			y0 = pathC.get(0)[7];
			x1 = qua1[2];
			y1 = qua1[3];
			x2 = qua1[4];
			y2 = qua1[5];
			x3 = qua1[6];
			y3 = qua1[7];
			// 获取根据弧长，获取根据弧长来获取斜率，进而获取alpha
			double t = getTByLen(len - stLen, eps);
			double dy = y0
					* (2 * t - Math.pow(t, 2) - 1)
					+ y1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ y2
					* (2 * t - 3 * Math.pow(t, 2))
					+ y3
					* (Math.pow(t, 2));
			double dx = x0
					* (2 * t - Math.pow(t, 2) - 1)
					+ x1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ x2
					* (2 * t - 3 * Math.pow(t, 2))
					+ x3
					* (Math.pow(t, 2));
			double alpha = Math.atan(dy/dx);

			double _x = x0
					* Math.pow(1 - t, 3)
					+ 3
					* x1
					* t
					* (1 - t)
					* (1 - t) + 3 * x2
					* Math.pow(t, 2)
					* (1 - t)
					+ x3
					* Math.pow(t, 3);
			double _y = y0
					* Math.pow(1 - t, 3)
					+ 3
					* y1
					* t
					* (1 - t)
					* (1 - t) + 3 * y2
					* Math.pow(t, 2)
					* (1 - t)
					+ y3
					* Math.pow(t, 3);
			_x -= (descent-dyOfPath) *  Math.sin(alpha);
			_y += (descent-dyOfPath) *  Math.cos(alpha);
			cc.showTextAligned(ch, (float)_x, (float)_y, TextAlignment.CENTER, (float)alpha, isBold, isItalic);
		}else if(quadrant == 1){// 第二象限_右上
			double[] qua2 = pathC.get(0);
			x0 = start[0];
			y0 = start[1];
			x1 = qua2[2];
			y1 = qua2[3];
			x2 = qua2[4];
			y2 = qua2[5];
			x3 = qua2[6];
			y3 = qua2[7];
			// 获取根据弧长，获取根据弧长来获取斜率，进而获取alpha
			double t = getTByLen(len - stLen, eps);
			double dy = y0
					* (2 * t - Math.pow(t, 2) - 1)
					+ y1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ y2
					* (2 * t - 3 * Math.pow(t, 2))
					+ y3
					* (Math.pow(t, 2));
			double dx = x0
					* (2 * t - Math.pow(t, 2) - 1)
					+ x1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ x2
					* (2 * t - 3 * Math.pow(t, 2))
					+ x3
					* (Math.pow(t, 2));
			double alpha = Math.atan(dy/dx);
			
			double _x = x0
					* Math.pow(1 - t, 3)
					+ 3
					* x1
					* t
					* (1 - t)
					* (1 - t) + 3 * x2
					* Math.pow(t, 2)
					* (1 - t)
					+ x3
					* Math.pow(t, 3);
			double _y = y0
					* Math.pow(1 - t, 3)
					+ 3
					* y1
					* t
					* (1 - t)
					* (1 - t) + 3 * y2
					* Math.pow(t, 2)
					* (1 - t)
					+ y3
					* Math.pow(t, 3);
			_x -= (descent-dyOfPath) *  Math.sin(alpha);
			_y += (descent-dyOfPath) *  Math.cos(alpha);
			cc.showTextAligned(ch, (float)_x, (float)_y, TextAlignment.CENTER, (float)alpha, isBold, isItalic);
		}else if(quadrant == 2){// 第三象限_左上
			double[] qua3 = pathC.get(3);
			x0 = pathC.get(2)[6];
			y0 = pathC.get(2)[7];
			x1 = qua3[2];
			y1 = qua3[3];
			x2 = qua3[4];
			y2 = qua3[5];
			x3 = qua3[6];
			y3 = qua3[7];
			// 获取根据弧长，获取根据弧长来获取斜率，进而获取alpha
			double t = getTByLen(len - stLen, eps);
			double dy = y0
					* (2 * t - Math.pow(t, 2) - 1)
					+ y1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ y2
					* (2 * t - 3 * Math.pow(t, 2))
					+ y3
					* (Math.pow(t, 2));
			double dx = x0
					* (2 * t - Math.pow(t, 2) - 1)
					+ x1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ x2
					* (2 * t - 3 * Math.pow(t, 2))
					+ x3
					* (Math.pow(t, 2));
			double alpha = Math.atan(dy/dx);
			double _x = x0
					* Math.pow(1 - t, 3)
					+ 3
					* x1
					* t
					* (1 - t)
					* (1 - t) + 3 * x2
					* Math.pow(t, 2)
					* (1 - t)
					+ x3
					* Math.pow(t, 3);
			double _y = y0
					* Math.pow(1 - t, 3)
					+ 3
					* y1
					* t
					* (1 - t)
					* (1 - t) + 3 * y2
					* Math.pow(t, 2)
					* (1 - t)
					+ y3
					* Math.pow(t, 3);
			_x += (descent-dyOfPath) *  Math.sin(alpha);
			_y -= (descent-dyOfPath) *  Math.cos(alpha);
			cc.showTextAligned(ch, (float)_x, (float)_y, TextAlignment.CENTER, (float)(alpha+Math.PI), isBold, isItalic);
		}else{// 第四象限_左下
			double[] qua4 = pathC.get(2);
			x0 = pathC.get(1)[6];
			y0 = pathC.get(1)[7];
			x1 = qua4[2];
			y1 = qua4[3];
			x2 = qua4[4];
			y2 = qua4[5];
			x3 = qua4[6];
			y3 = qua4[7];
			// 获取根据弧长，获取根据弧长来获取斜率，进而获取alpha
			double t = getTByLen(len - stLen, eps);
			double dy = y0
					* (2 * t - Math.pow(t, 2) - 1)
					+ y1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ y2
					* (2 * t - 3 * Math.pow(t, 2))
					+ y3
					* (Math.pow(t, 2));
			double dx = x0
					* (2 * t - Math.pow(t, 2) - 1)
					+ x1
					* (3 * Math.pow(t, 2) - 4 * t + 1)
					+ x2
					* (2 * t - 3 * Math.pow(t, 2))
					+ x3
					* (Math.pow(t, 2));
			double alpha = Math.atan(dy/dx);
			
			double _x = x0
					* Math.pow(1 - t, 3)
					+ 3
					* x1
					* t
					* (1 - t)
					* (1 - t) + 3 * x2
					* Math.pow(t, 2)
					* (1 - t)
					+ x3
					* Math.pow(t, 3);
			double _y = y0
					* Math.pow(1 - t, 3)
					+ 3
					* y1
					* t
					* (1 - t)
					* (1 - t) + 3 * y2
					* Math.pow(t, 2)
					* (1 - t)
					+ y3
					* Math.pow(t, 3);
			_x += (descent-dyOfPath) *  Math.sin(alpha);
			_y -= (descent-dyOfPath) *  Math.cos(alpha);
			cc.showTextAligned(ch, (float)_x, (float)_y, TextAlignment.CENTER, (float)(alpha+Math.PI), isBold, isItalic);
		}
	}
	
	
	/**
	 * 根据弧长二分求参数t，弧长超过整段曲线时返回-1
	 * 
	 * @param len
	 * @param eps
	 * @return
	 */
	private double getTByLen(double len, double eps) {
		// Each step compares the arc length from 0 to mid with len and keeps the half that
		// contains it. The loop stops once the interval is narrower than eps, which for 0.00001
		// takes 17 halvings, and each halving runs a full adaptive Simpson integration.
		double l = 0;
		double r = 1;
		double rl = getBezierLengh(0, r, eps);
        if (rl < len) {
            return -1;
        }
		while (r - l >= eps) {
			double mid = (l + r) / 2;
			if (getBezierLengh(0, mid, eps) > len) {
				r = mid;
			} else {
				l = mid;
			}
		}
		return (l + r) / 2;
	}

	/**
	 * 从[0,1]求bezier定积分的被积函数
	 * 
	 * @param t
	 * @return
	 */
	private double bezierFunction(double t) {
		// dxddt and dyddt are the full derivative of the cubic; the result is the speed |B'(t)|,
		// whose integral over t is arc length. It reads the eight fields, so it measures whichever
		// segment was loaded last.
		double dyddt = 3 * y0 * (2 * t - Math.pow(t, 2) - 1) + 3 * y1 * (3 * Math.pow(t, 2) - 4 * t + 1)
				+ 3 * y2 * (2 * t - 3 * Math.pow(t, 2)) + 3 * y3 * (Math.pow(t, 2));
		double dxddt = 3 * x0 * (2 * t - Math.pow(t, 2) - 1) + 3 * x1 * (3 * Math.pow(t, 2) - 4 * t + 1)
				+ 3 * x2 * (2 * t - 3 * Math.pow(t, 2)) + 3 * x3 * (Math.pow(t, 2));
		return Math.pow((Math.pow(dxddt, 2) + Math.pow(dyddt, 2)), 0.5);
	}

	/**
	 * 辛普森公式
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	private double simpson(double a, double b) {
		double c = (a + b) / 2;
		// Simpson's rule: end values plus four times the midpoint value, times the width, over 6.
		return (bezierFunction(a) + 4 * bezierFunction(c) + bezierFunction(b)) * (b - a) / 6;
	}

	/**
	 * @Title: asr
	 * @Description: 自适应辛普森
	 * @param a
	 * @param b
	 * @param eps
	 * @param A
	 * @return
	 */
	private double asr(double a, double b, double eps, double A) {
		// Compares the two halves' Simpson sum with the whole-interval estimate A; within 15*eps
		// it returns that sum plus the correction (L + R - A)/15, otherwise each half recurses
		// with half the tolerance.
		double c = a + (b - a) / 2;
		double L = simpson(a, c);
		double R = simpson(c, b);
		if (Math.abs(L + R - A) <= 15 * eps) {
			return L + R + (L + R - A) / 15;
		}
		return asr(a, c, eps / 2, L) + asr(c, b, eps / 2, R);
	}

	/**
	 * 求解t参数由a到b的定积分
	 * 
	 * @param a
	 * @param b
	 * @param eps
	 * @return
	 */
	private double getBezierLengh(double a, double b, double eps) {
		// Seeds the recursion with one Simpson estimate over the whole range; getTByLen calls this
		// with b = 1 for the whole segment and with b = mid while bisecting.
		return asr(a, b, eps, simpson(a, b));
    }
    
	/**
	 * 计算特定字体，字号下的字符串的宽度
	 *
	 * @param fontFamily
	 *            字体种类
	 * @param style
	 *            字体风格
	 * @param fontSize
	 *            字体大小
	 * @param text
	 *            字符串
	 * @return
	 */
    private float getStringWidth(String fontFamily, int style,float fontSize, String text) {
        float proportion = 0.75f;
        //实际两个长度还是有比例的，所以要乘proportion
        Font font = new Font(fontFamily, style, (int)(fontSize / proportion));
        java.awt.geom.AffineTransform affinetransform = new java.awt.geom.AffineTransform();
        // Identity transform with anti-aliasing and fractional metrics switched on, so measured
        // widths keep their fractional part.
        FontRenderContext frc = new FontRenderContext(affinetransform, true, true);//获取字符长度
        double textwidth = (font.getStringBounds(text, frc).getWidth());
        return (float)textwidth*proportion;
    }
}
