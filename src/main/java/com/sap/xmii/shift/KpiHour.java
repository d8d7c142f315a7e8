package com.sap.xmii.shift;

/**
 * Plain holder for one hour's calendar breakdown: year, quarter (kept as a String), month, week,
 * day and hour, plus a free-text time string. All setters store the value as given, with no range
 * checks.
 */
public class KpiHour {
  private long id;
  private int KpiYear;
  private String KpiQuarter;
  private int KpiMonth;
  private int KpiWeek;
  private int KpiDay;
  /**
   * A field named the same as its class is legal in Java, but inside this class a bare KpiHour in
   * a member body means this int, not the type.
   */
  private int KpiHour;
  private String timeString;

  public KpiHour() {
    super();
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getKpiYear() {
    return KpiYear;
  }

  public void setKpiYear(int KpiYear) {
    this.KpiYear = KpiYear;
  }

  public String getKpiQuarter() {
    return KpiQuarter;
  }

  public void setKpiQuarter(String KpiQuarter) {
    this.KpiQuarter = KpiQuarter;
  }

  /**
   * @return the kpiMonth
   */
  public int getKpiMonth() {
    return KpiMonth;
  }

  /**
   * @param KpiMonth the kpiMonth to set
   */
  public void setKpiMonth(int KpiMonth) {
    this.KpiMonth = KpiMonth;
  }

  /**
   * @return the kpiWeek
   */
  public int getKpiWeek() {
    return KpiWeek;
  }

  /**
   * @param KpiWeek the kpiWeek to set
   */
  public void setKpiWeek(int KpiWeek) {
    this.KpiWeek = KpiWeek;
  }

  /**
   * @return the kpiDay
   */
  public int getKpiDay() {
    return KpiDay;
  }

  /**
   * @param KpiDay the kpiDay to set
   */
  public void setKpiDay(int KpiDay) {
    this.KpiDay = KpiDay;
  }

  /**
   * @return the kpiHour
   */
  public int getKpiHour() {
    return KpiHour;
  }

  /**
   * @param KpiHour the kpiHour to set
   */
  public void setKpiHour(int KpiHour) {
    this.KpiHour = KpiHour;
  }

  /**
   * @return the timeString
   */
  public String getTimeString() {
    return timeString;
  }

  /**
   * @param timeString the timeString to set
   */
  public void setTimeString(String timeString) {
    this.timeString = timeString;
  }

}
