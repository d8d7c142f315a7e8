/*
 * Mutable carrier for one index record. The type and index are fixed at construction, while
 * pathID, fileID, fullpath and detail are filled later through setters and start as 0 or null.
 * toString prints all six fields on one line for logging.
 */
package com.sap.xmii.indexing;

/**
 * Class that contains information about indexing
 * @see IndexType
 */
public class IndexInfo {

    private IndexType indexType;
    private String index;
    private long pathID;
    private long fileID;
    private String fullpath;
    private String detail;

    public IndexInfo(IndexType indexType, String index) {
        this.indexType = indexType;
        this.index = index;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public String getIndex() {
        return index;
    }

    public long getFileID() {
        return fileID;
    }

    public void setFileID(long fileID) {
        this.fileID = fileID;
    }

    public long getPathID() {
        return pathID;
    }

    public void setPathID(long pathID) {
        this.pathID = pathID;
    }

    public String getFullpath() {
        return fullpath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("IndexInfo ");
        // toString calls getName on indexType, so it needs a non-null type; fields that were never
        // set print as 0 or null.
        buf.append("[idxtype=").append(this.indexType.getName());
        buf.append(",idx=").append(this.index);
        buf.append(",pathid=").append(this.pathID);
        buf.append(",fileID=").append(this.fileID);
        buf.append(",fullpath=").append(this.fullpath);
        buf.append(",detail=").append(this.detail);
        buf.append("]");
        return buf.toString();
    }



}
