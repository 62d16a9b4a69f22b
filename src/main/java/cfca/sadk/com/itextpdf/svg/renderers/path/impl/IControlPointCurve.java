/*
 * Exposes a curve's last control point for shapes that need it.
 */
package cfca.sadk.com.itextpdf.svg.renderers.path.impl;

import cfca.sadk.com.itextpdf.kernel.geom.Point;

public interface IControlPointCurve {

    public Point getLastControlPoint();
}
