/*
 * Serializable record describing one file: its name, mime type, type name, size and time, all kept
 * as strings, plus two file paths. The constructor fills only four of these, and the rest are set
 * through setters.
 */
package prirovo.page.resource.model;

import java.io.Serializable;

public class ResourceDataItem implements Serializable {

    //文件名
    private String fileName;
    //文件的mimetype type
    private String fileMimeType;
    //文件类型名
    private String typeName;
    //文件大小
    private String fileSize;
    //时间
    private String time;
    private String signFilePath;
    private String orignalFilePath;

    /**
     * Argument order is mime type first, then name; typeName and both paths stay null until their
     * setters are called.
     */
    public ResourceDataItem(String fileMimeType, String fileName, String fileSize, String time) {
        this.fileMimeType = fileMimeType;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.time = time;
    }

    public ResourceDataItem() {

    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * Returns the mime type field, so callers asking for the "file type" get a value such as a
     * mime string rather than typeName.
     */
    public String getFileType() {
        return fileMimeType;
    }

    public String getOrignalFilePath() {
        return orignalFilePath;
    }

    public String getSignFilePath() {
        return signFilePath;
    }

    public String getTime() {
        return time;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Writes the mime type field, mirroring getFileType; typeName is set separately through
     * setTypeName.
     */
    public void setFileType(String fileMimeType) {
        this.fileMimeType = fileMimeType;
    }

    public void setOrignalFilePath(String orignalFilePath) {
        this.orignalFilePath = orignalFilePath;
    }

    public void setSignFilePath(String signFilePath) {
        this.signFilePath = signFilePath;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The output labels orignalFilePath as orignalUriStr, so log lines show that key rather than
     * the field name.
     */
    @Override
    public String toString() {
        return "ResourceDataItem{" +
                "fileMimeType='" + fileMimeType + '\'' +
                ", fileName='" + fileName + '\'' +
                ", typeName='" + typeName + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", time='" + time + '\'' +
                ", signFilePath='" + signFilePath + '\'' +
                ", orignalUriStr='" + orignalFilePath + '\'' +
                '}';
    }
}
