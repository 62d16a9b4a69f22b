// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.signatures;

import java.util.Date;

/** A time-stamp authority client. */
public interface ITSAClient {

    /** The encoded time-stamp token over the given bytes. */
    byte[] getTimeStampToken(byte[] imprint) throws Exception;

    /** The time of the last time-stamp obtained. */
    Date getSignTime();
}
