/*
 * Holds one attachment as a file path, in-memory content and a display name. It is a plain holder:
 * no member reads the file or checks either source, and the content array is stored as passed, not
 * copied.
 */
package cfca.sadk.seal.base.bean.annotation;

/**
 * 附件信息：文件路径或文件内容（内容优先），以及附件显示名称
 */
public class Annotation {

    /**
     * 附件文件路径，fileData为空时读取
     */
    private String filePath;

    /**
     * 附件内容
     */
    private byte[] fileData;

    /**
     * 附件显示名称（嵌入文件名）
     */
    private String fileDisplay;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getFileDisplay() {
        return fileDisplay;
    }

    public void setFileDisplay(String fileDisplay) {
        this.fileDisplay = fileDisplay;
    }
}
