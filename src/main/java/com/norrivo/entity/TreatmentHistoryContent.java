/*
 * One value of a treatment record, filled in field by field through setters. type, createtime and
 * updatetime can only be written, while code, value, deletestate and localFile are both read and
 * written. deletestate reads 0 until it is set.
 */
package com.norrivo.entity;

/**
 * One value of a treatment record: code names the item, type is "string", "number", "date" or
 * "file"; a file value also keeps its path on the phone in localFile until it is uploaded.
 */
public class TreatmentHistoryContent {
    private String code;
    private String value;
    private String type;
    private String createtime;
    private String updatetime;
    private int deletestate;
    /**
     * Kept apart from value, so the phone path and the stored value can differ until the upload.
     */
    private String localFile;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getDeletestate() {
        return deletestate;
    }

    /**
     * Written to mark the value as removed; it starts at 0.
     */
    public void setDeletestate(int deletestate) {
        this.deletestate = deletestate;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }
}
