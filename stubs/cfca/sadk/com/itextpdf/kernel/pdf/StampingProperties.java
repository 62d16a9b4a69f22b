// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

/** Options of a document opened with a reader and a writer. */
public class StampingProperties {

    private boolean appendMode;

    public StampingProperties() {
    }

    /** Changes are written as an incremental update after the original bytes. */
    public StampingProperties useAppendMode() {
        this.appendMode = true;
        return this;
    }

    public boolean isAppendMode() {
        return appendMode;
    }
}
