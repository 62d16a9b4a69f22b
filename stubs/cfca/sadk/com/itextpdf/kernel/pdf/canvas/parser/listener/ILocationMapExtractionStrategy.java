// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf.canvas.parser.listener;

import java.util.HashMap;
import java.util.List;

/** A listener that finds places of several texts on the page last read, keyed by text. */
public interface ILocationMapExtractionStrategy extends IEventListener {

    HashMap<String, List<IPdfTextLocation>> getResultantLocations();
}
