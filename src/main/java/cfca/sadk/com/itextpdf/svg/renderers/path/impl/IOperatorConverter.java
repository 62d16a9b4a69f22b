/*
 * Contract for turning coordinate strings into absolute ones from a start position.
 */
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

public interface IOperatorConverter {

    public String[] makeCoordinatesAbsolute(String[] coordinates, double[] startXY);

}
