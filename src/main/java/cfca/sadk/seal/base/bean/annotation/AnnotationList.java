/*
 * A named ArrayList of Annotation that adds no behaviour of its own.
 */
package cfca.sadk.seal.base.bean.annotation;

import java.util.ArrayList;

public class AnnotationList extends ArrayList<Annotation>{

}
