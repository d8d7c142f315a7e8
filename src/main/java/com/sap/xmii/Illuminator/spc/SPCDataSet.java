/*
 * Holds a fixed number of SPC data points plus a table of summary statistics. Entries are created
 * lazily by get, and each indexed setter goes through get before changing the entry. After the
 * entries are filled, initTimeAndSpecificationStatistics copies entry 0's specification limits and
 * the time span of the first and last entries into the statistics. The control-limit getters
 * collect the distinct limits attached across all entries.
 */
package com.sap.xmii.Illuminator.spc;

import java.util.ArrayList;

/**
 * This object represents the SPC dataset. The index that is used is zero-based.
 */
public class SPCDataSet {

  private SPCDataEntry[] entries;
  /**
   * Keyed summary values; TOTALSAMPLES is set at construction to the array length, not to the
   * number of entries filled.
   */
  SPCSummaryStatistics statistics;

  public SPCDataSet(int dataLength) {
     entries = new SPCDataEntry[dataLength];
     statistics = new SPCSummaryStatistics();

     statistics.add("TOTALSAMPLES", dataLength);
  }

  public SPCDataEntry createEntry(int index, double value) {
    SPCDataEntry entry = get(index);
    entry.setValue(value);
    return entry;
  }

  /**
   * Returns null for an index outside 0..size()-1, and otherwise the entry at that slot, creating
   * an empty one on first access. The setters and getId use the result directly.
   */
  public SPCDataEntry get(int index) {

    if (entries == null || index < 0 || index >= entries.length)
      return null;
    if (entries[index] == null) {
      entries[index] = new SPCDataEntry();
    }
    return entries[index];
  }

  public void setID(int index, String id) {
    SPCDataEntry entry = get(index);
    entry.setId(id);
  }

  public void setTimestamp(int index, String timestamp) {
    SPCDataEntry entry = get(index);
    entry.setTimestamp(timestamp);
  }


  public void setAttributes(int index, String[] attributes) {
    SPCDataEntry entry = get(index);
    entry.setAttributes(attributes);
  }

  public void setSampleSize(int index, int sampleSize) {
    SPCDataEntry entry = get(index);
    entry.setSampleSize(sampleSize);
  }

  public int size() {
    return entries == null ? 0 : entries.length;
  }

  public String getId(int index) {
    SPCDataEntry entry = get(index);
    return entry.getId();
  }


  public void setSuppressed(int index, boolean isSuppressed) {
    SPCDataEntry entry = get(index);
    entry.setSuppressed(isSuppressed);
  }


  public void setUpperComment(int index, boolean hasComment) {
    SPCDataEntry entry = get(index);
    entry.setUpperComment(hasComment);
  }


  public void setLowerComment(int index, boolean hasComment) {
    SPCDataEntry entry = get(index);
    entry.setLowerComment(hasComment);
  }


  /**
   * Expects entry 0 to carry both specification limits, and the first and last slots to hold
   * entries with timestamps, because those slots are read directly rather than through get.
   */
  public void initTimeAndSpecificationStatistics() {

    SPCSpecificationLimit specLimit = getUpperSpecificationLimit();
    statistics.add("EFFECTIVE_USL", specLimit.getUSL());
    statistics.add("EFFECTIVE_TARGET", specLimit.getTarget());
    statistics.add("EFFECTIVE_LSL", specLimit.getLSL());

    specLimit = getLowerSpecificationLimit();
    statistics.add("LOWERCHART_EFFECTIVE_USL", specLimit.getUSL());
    statistics.add("LOWERCHART_EFFECTIVE_TARGET", specLimit.getTarget());
    statistics.add("LOWERCHART_EFFECTIVE_LSL", specLimit.getLSL());


    // Tolerance is taken from the main (upper) chart's limit, like the effective limits above.
    statistics.add("TOLERANCE", getUpperSpecificationLimit().getTolerance());

    String startTime;
    String endTime;
    SPCDataEntry e1 = entries[0];
    SPCDataEntry e2 = entries[entries.length - 1];

    // Orders by numeric timestamp so the span is right in either data order: a first entry at 200
    // and a last at 100 take the start from the last entry, and equal values take the else branch.
    if (e1.getTimestamp() < e2.getTimestamp()) {
      startTime = e1.getTimestampString();
      endTime = e2.getTimestampString();
    } else {
      startTime = e2.getTimestampString();
      endTime = e1.getTimestampString();
    }

    statistics.add("START_TIME", startTime);
    statistics.add("END_TIME", endTime);
  }


  /**
   * Stores the given entry as is, without the bounds check and lazy creation that get does.
   */
  public void setDataEntry(int index, SPCDataEntry dataEntry) {
    this.entries[index] = dataEntry;
  }


  /**
   *    Contains the summary statistics for the data set.
   */
   public SPCSummaryStatistics getStatistics() {
    return statistics;
   }


  /**
   * Collects each distinct limit once, in first-seen order; contains compares with equals, so
   * entries that share one limit yield a single element. Every slot is read directly, so all
   * entries must exist.
   */
  public SPCControlLimit[] getUpperControlLimits(){
    ArrayList ret = new ArrayList();
    for (int i =0; i < entries.length; i++){
      SPCControlLimit limit = entries[i].getUpperControlLimit();
      if (limit != null && !ret.contains(limit))
        ret.add(limit);
    }
    return (SPCControlLimit[])ret.toArray(new SPCControlLimit[0]);
  }

  public SPCControlLimit[] getLowerControlLimits(){
    ArrayList ret = new ArrayList();
    for (int i =0; i < entries.length; i++){
      SPCControlLimit limit = entries[i].getLowerControlLimit();
      if (limit != null && !ret.contains(limit))
        ret.add(limit);
    }
    return (SPCControlLimit[])ret.toArray(new SPCControlLimit[0]);
  }


  public void setUpperControlLimit(int index, SPCControlLimit ucl) {
    SPCDataEntry entry = get(index);
    entry.setUpperControlLimit(ucl);
  }

  public void setLowerControlLimit(int index, SPCControlLimit lcl) {
    SPCDataEntry entry = get(index);
    entry.setLowerControlLimit(lcl);
  }



  /**
   * Both specification limits come from entry 0 alone, which get creates empty if it is unset.
   */
  public SPCSpecificationLimit getUpperSpecificationLimit(){
    return get(0).upperSpecificationLimit;
  }

  public SPCSpecificationLimit getLowerSpecificationLimit(){
    return get(0).lowerSpecificationLimit;
  }


}
