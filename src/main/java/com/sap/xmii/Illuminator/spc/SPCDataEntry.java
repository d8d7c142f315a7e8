/*
 * Holds one SPC data point: its value, time, identifier, attribute strings, sample size, subgroup
 * placement and comment and suppression flags. It also carries references to the control and
 * specification limits that apply to the point. The fields are package-visible, and SPCDataSet
 * reads the specification limits from them directly. Limit objects can be shared across many
 * entries; SPCLegacySpecificationLimits, for instance, assigns one object to every point.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.lhcommon.util.TimeUtil;

public class SPCDataEntry {
  double value;
  long timestamp;
  String id;
  String[] attributes;
  boolean suppressed;
  /**
   * These flags only record that the upper or lower chart has a comment at this point; the comment
   * text is not stored here.
   */
  boolean upperComment;
  boolean lowerComment;
  int sampleSize;
  /**
   * Boxed types let an entry without subgroup information hold null, whereas the primitive
   * sampleSize defaults to 0.
   */
  Integer subgroup;
  Integer subgroupPos;
  /**
   * SPCDataSet sets these per point, and its control-limit getters collapse entries that hold the
   * same limit object into a single result.
   */
  SPCControlLimit lowerControlLimit;
  SPCControlLimit upperControlLimit;
  SPCSpecificationLimit lowerSpecificationLimit;
  SPCSpecificationLimit upperSpecificationLimit;

  public SPCSpecificationLimit getLowerSpecificationLimit() {
    return lowerSpecificationLimit;
  }

  public void setLowerSpecificationLimit(SPCSpecificationLimit lowerSpecificationLimit) {
    this.lowerSpecificationLimit = lowerSpecificationLimit;
  }

  public SPCSpecificationLimit getUpperSpecificationLimit() {
    return upperSpecificationLimit;
  }

  public void setUpperSpecificationLimit(SPCSpecificationLimit upperSpecificationLimit) {
    this.upperSpecificationLimit = upperSpecificationLimit;
  }

  public double getValue() {
    return value;
  }

  public void setValue(double value) {
    this.value = value;
  }

  public long getTimestamp() {
    return timestamp;
  }

  /**
   * Converts the text to a long using the same pattern that getTimestampString formats with; this
   * class offers no setter that takes a long.
   */
  public void setTimestamp(String timestamp) {
    this.timestamp = TimeUtil.stringToTime(timestamp, "yyyy-MM-dd'T'HH:mm:ss");
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String[] getAttributes() {
    return attributes;
  }

  public void setAttributes(String[] attributes) {
    this.attributes = attributes;
  }

  public boolean isSuppressed() {
    return suppressed;
  }

  public void setSuppressed(boolean suppressed) {
    this.suppressed = suppressed;
  }

  public boolean isUpperComment() {
    return upperComment;
  }

  public void setUpperComment(boolean upperComment) {
    this.upperComment = upperComment;
  }

  public boolean isLowerComment() {
    return lowerComment;
  }

  public void setLowerComment(boolean lowerComment) {
    this.lowerComment = lowerComment;
  }

  public int getSampleSize() {
    return sampleSize;
  }

  public void setSampleSize(int sampleSizes) {
    this.sampleSize = sampleSizes;
  }

  public SPCControlLimit getLowerControlLimit() {
    return lowerControlLimit;
  }

  public void setLowerControlLimit(SPCControlLimit lowerControlLimit) {
    this.lowerControlLimit = lowerControlLimit;
  }

  public SPCControlLimit getUpperControlLimit() {
    return upperControlLimit;
  }

  public void setUpperControlLimit(SPCControlLimit upperControlLimit) {
    this.upperControlLimit = upperControlLimit;
  }

  public String getTimestampString() {
    return TimeUtil.timeToFormattedString(timestamp, "yyyy-MM-dd'T'HH:mm:ss");
  }


  public Integer getSubgroup() {
    return subgroup;
  }

  public void setSubgroup(Integer subgroup) {
    this.subgroup = subgroup;
  }

  public Integer getSubgroupPos() {
    return subgroupPos;
  }

  public void setSubgroupPos(Integer subgroupPos) {
    this.subgroupPos = subgroupPos;
  }
}
