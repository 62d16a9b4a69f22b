/*
 * Contract that maps operator letters to shape objects and to argument counts.
 */
package cfca.sadk.com.itextpdf.svg.renderers.path;

import java.util.Map;

public interface IPathShapeMapper {

    public Map<String, IPathShape> getMapping();

    public Map<String, Integer> getArgumentCount();
}
