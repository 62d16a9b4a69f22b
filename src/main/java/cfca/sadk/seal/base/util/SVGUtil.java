/*
 * Reads the size of an SVG image and rescales an SVG to fit a target rectangle without changing
 * its aspect ratio. getSVGPixel parses with DOM and XPath and only reports the size. resetSVGPixel
 * parses with dom4j, rewrites the root width and height, and serializes the document again through
 * writeXml. Both use the same size rule: px units are stripped, percentage sizes fall back to the
 * viewBox, and anything else is parsed as a bare number.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import cfca.sadk.seal.base.bean.svg.SVGData;
import cfca.sadk.seal.base.exception.SealException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class SVGUtil {

	private static Logger businessLog = LoggerFactory
			.getLogger(SVGUtil.class);

	/**
	 * Returns {width, height} read from the first element named svg anywhere in the document. If
	 * there is no such element, or it has no width or height attribute, the lookup gives null and
	 * the call fails with a NullPointerException.
	 */
	public static float[] getSVGPixel(byte[] svgData) throws Exception {

		float[] widthAndHeight = new float[2];

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		// do not resolve external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);

		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		dbf.setXIncludeAware(false);

		DocumentBuilder bulider = dbf.newDocumentBuilder();

		Document doc = bulider.parse(new ByteArrayInputStream(svgData));

		XPathFactory factory = XPathFactory.newInstance();

		XPath xpath = factory.newXPath();

		NodeList nodes = (NodeList) xpath.evaluate(".//*[name()='svg']", doc,
				XPathConstants.NODESET);

		NamedNodeMap svgAttr = nodes.item(0).getAttributes();

		String width = svgAttr.getNamedItem("width").getNodeValue();

		String height = svgAttr.getNamedItem("height").getNodeValue();

		// Both values must carry px for this branch, so 200px and 100px give {200, 100}. A mixed
		// pair such as 200px and 100 reaches the last branch, where parsing 200px throws
		// NumberFormatException.
		if (width.contains("px") && height.contains("px")) {

			widthAndHeight[0] = Float.valueOf(width.replace("px", ""));

			widthAndHeight[1] = Float.valueOf(height.replace("px", ""));

		} else if (width.contains("%") && height.contains("%")) {

			String viewbox = svgAttr.getNamedItem("viewBox").getNodeValue();

			// The viewBox is split on commas only and its x and y must both be 0, so "0,0,300,150"
			// gives {300, 150}.
			String[] datas = viewbox.split(",");

			if (0.0f != Float.valueOf(datas[0]).floatValue()
					|| 0.0f != Float.valueOf(datas[1]).floatValue()) {

				throw new SealException("viewBox must start with (0,0)");
			}

			widthAndHeight[0] = Float.valueOf(datas[2]);

			widthAndHeight[1] = Float.valueOf(datas[3]);

		} else {

			widthAndHeight[0] = Float.valueOf(width);

			widthAndHeight[1] = Float.valueOf(height);

		}

		return widthAndHeight;
	}

	/**
	 * Returns a bean with the rescaled SVG bytes and its size in the rectangle's units. Any
	 * failure here, including the viewBox check, is logged and swallowed. The bean then holds the
	 * original bytes and no width or height is set.
	 */
	public static SVGData resetSVGPixel(byte[] svgData, float rectWidth,
			float rectHeight) throws Exception {

		SVGData svgDataBean = new SVGData();

		byte[] newSvgBytes = svgData;

		try {

			ByteArrayInputStream inputStream = new ByteArrayInputStream(svgData);

			SAXReader saxReader = new SAXReader();

			// do not resolve external entities or DTDs
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);

			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			org.dom4j.Document document = saxReader.read(inputStream);

			Element root = document.getRootElement();

			Attribute widthAttr = root.attribute("width");

			Attribute heightAttr = root.attribute("height");

			String width = widthAttr.getValue();

			String height = heightAttr.getValue();

			float svgWidth = 0;

			float svgHeight = 0;

			// Repeats getSVGPixel's size rules, but reads the root element instead of searching
			// for an svg element.
			if (width.contains("px") && height.contains("px")) {

				svgWidth = Float.valueOf(width.replace("px", ""));

				svgHeight = Float.valueOf(height.replace("px", ""));

			} else if (width.contains("%") && height.contains("%")) {

				String viewbox = root.attribute("viewBox").getValue();

				String[] datas = viewbox.split(",");

				if (0.0f != Float.valueOf(datas[0]).floatValue()
						|| 0.0f != Float.valueOf(datas[1]).floatValue()) {

					throw new SealException("viewBox must start with (0,0)");
				}

				svgWidth = Float.valueOf(datas[2]);

				svgHeight = Float.valueOf(datas[3]);

			} else {

				svgWidth = Float.valueOf(width);

				svgHeight = Float.valueOf(height);
			}

			// 按比例缩放
			float radio = Math.min(rectWidth * 96f / 72f / svgWidth, rectHeight
					* 96f / 72f / svgHeight);

			// Each rectangle side is scaled by 96/72 and divided by the SVG side, and the smaller
			// factor wins so both sides fit. For example, a 72 by 72 rectangle and a 200 by 100
			// SVG give min(96/200, 96/100) = 0.48. The SVG becomes 96 by 48, and the bean reports
			// 72 by 36 after the 72/96 factor below.
			float realWidth = svgWidth * radio;

			float realHeight = svgHeight * radio;

			widthAttr.setValue(String.valueOf(realWidth));

			heightAttr.setValue(String.valueOf(realHeight));

			ByteArrayOutputStream output = new ByteArrayOutputStream();

			writeXml(document, output);

			svgDataBean.setWidth(realWidth * 72f / 96f);

			svgDataBean.setHeight(realHeight * 72f / 96f);

			newSvgBytes = output.toByteArray();

		} catch (Exception e) {

			businessLog.error("resetSVGPixel failed:", e);
		}

		svgDataBean.setSvgBytes(newSvgBytes);

		return svgDataBean;
	}

	/**
	 * Pretty-prints the document into the stream in UTF8 and rejects null arguments before
	 * anything is written. The finally block closes the writer even when write throws, and the
	 * IOException is passed on to the caller.
	 */
	public static void writeXml(org.dom4j.Document document,
			ByteArrayOutputStream outputStream) throws IOException {

		if (null == document) {
			throw new IllegalArgumentException("document is null!");
		}

		if (null == outputStream) {
			throw new IllegalArgumentException("outputStream is null!");
		}

		XMLWriter writer = null;

		try {

			OutputFormat format = OutputFormat.createPrettyPrint();

			format.setEncoding("UTF8");

			writer = new XMLWriter(outputStream, format);

			writer.write(document);

			writer.close();

		} catch (IOException e) {

			throw e;

		} finally {

			if (null != writer) {
				writer.close();
			}
		}

	}
}
