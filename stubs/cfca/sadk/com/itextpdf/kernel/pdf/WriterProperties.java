// Part of the PDF engine replacement over Apache PDFBox (stubs/): written from this library's callers.
package cfca.sadk.com.itextpdf.kernel.pdf;

/** Options of a writer: standard (password) encryption and XMP metadata. */
public class WriterProperties {

    /** encryptionType values (low bits) */
    public static final int STANDARD_ENCRYPTION_40 = 0;
    public static final int STANDARD_ENCRYPTION_128 = 1;
    public static final int ENCRYPTION_AES_128 = 2;
    public static final int ENCRYPTION_AES_256 = 3;

    private byte[] userPassword;
    private byte[] ownerPassword;
    private int permissions;
    private int encryptionType = -1;
    private boolean xmpMetadata;

    public WriterProperties() {
    }

    public WriterProperties setStandardEncryption(byte[] userPassword, byte[] ownerPassword, int permissions,
            int encryptionType) {
        this.userPassword = userPassword;
        this.ownerPassword = ownerPassword;
        this.permissions = permissions;
        this.encryptionType = encryptionType;
        return this;
    }

    public WriterProperties addXmpMetadata() {
        this.xmpMetadata = true;
        return this;
    }

    public boolean isStandardEncryptionUsed() {
        return encryptionType >= 0;
    }

    public byte[] getUserPassword() {
        return userPassword;
    }

    public byte[] getOwnerPassword() {
        return ownerPassword;
    }

    public int getPermissions() {
        return permissions;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public boolean isXmpMetadata() {
        return xmpMetadata;
    }
}
