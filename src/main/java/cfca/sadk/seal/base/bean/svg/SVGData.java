/*
 * Holds resized SVG bytes with the width and height, in points per the class comment, that they
 * were sized to. The fields start as null and 0 until set.
 */
package cfca.sadk.seal.base.bean.svg;

/**
 * 重设尺寸后的SVG数据及其宽高（单位：pt）
 */
public class SVGData {

    private byte[] svgBytes;

    private float width;

    private float height;

    public byte[] getSvgBytes() {
        return svgBytes;
    }

    public void setSvgBytes(byte[] svgBytes) {
        this.svgBytes = svgBytes;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
