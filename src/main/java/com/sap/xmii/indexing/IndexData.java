/*
 * Holds one index entry made of a type, an index string and an optional detail text. For
 * IndexType.FILE, the constructor passes the given value through FileConstants helpers to fill
 * refPath, refName and the stored index. Other types keep the value unchanged and leave refPath
 * and refName null. Equality uses type and index only, so detail is ignored when entries are
 * compared or kept in hash sets.
 */
package com.sap.xmii.indexing;

import com.sap.xmii.common.FileConstants;

/**
 * Class that contains information about indexing
 * @see IndexType
 */
public class IndexData {
    
    private IndexType indexType;
    private String index;
    private String detail = null;
    private String refName = null;
    private String refPath = null;

    public IndexData(IndexType indexType, String index, String detail) {
        this.indexType = indexType;
        if(indexType == IndexType.FILE) {
            this.refPath = FileConstants.getPath(index);
            this.refName = FileConstants.getFileNameFromPath(index);
            this.index = FileConstants.getFileName(index);
        }
        else
            this.index = index;
        
        this.detail = detail;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public String getIndex() {
        return index;
    }

    public String getRefPath() {
        return refPath;
    }

    public String getRefName() {
        return refName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("IndexInfo ");
        buf.append("[idxtype=").append(this.indexType.getName());
        buf.append(",idx=").append(this.index);
        buf.append(",detail=").append(this.detail);
        buf.append("]");
        return buf.toString();
    }

    @Override
    public int hashCode() {
        // Hashing only the index keeps equal entries (same type and index) in one bucket; the
        // index must be non-null here and in equals.
        return index.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean match = false;
        if(obj instanceof IndexData) {
            IndexData data = (IndexData)obj;
            match = (this.indexType == data.indexType) && this.index.equals(data.index);
        }
        return match;
    }
}
