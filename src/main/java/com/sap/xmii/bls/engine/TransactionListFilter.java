/*
 * A serializable set of criteria for listing transactions: name, status, start and end dates or
 * wildcard date strings, user name, server, id and managed thread name. Fields start as null and
 * id starts as -1. The class holds no matching logic; it only carries the values.
 */
package com.sap.xmii.bls.engine;

import com.sap.xmii.bls.sdk.TransactionStates;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class TransactionListFilter implements Serializable {

    private static final long serialVersionUID = 8130639788026567400L;

    private String name = null;
    private TransactionStates status = null;
    private Date startDate = null;
    private Date endDate = null;
    private String username = null;
    private String server = null;
    /**
     * Stays -1 until setId is called.
     */
    private long id = -1;
    private String startDateFilterWithWildCard = null;
    private String endDateFilterWithWildCard = null;
    private String managedThreadName = null;

    public TransactionListFilter() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TransactionStates getStatus() {
        return this.status;
    }

    public void setStatus(TransactionStates status) {
        this.status = status;
    }

    /**
     * Narrows the number to short before looking up the state, so values outside the short range
     * wrap; for example 65537 becomes 1.
     */
    public void setStatus(int value) {
        this.status = TransactionStates.getEnumValue((short) value);
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Returns a new Calendar in the default time zone, set to startDate. startDate must be set
     * first, because Calendar.setTime on null throws.
     */
    public Calendar getStartDateCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        return cal;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * Same as getStartDateCalendar but for endDate, which must be non-null.
     */
    public Calendar getEndDataCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        return cal;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getStartDateFilterWithWildCard() {
        return this.startDateFilterWithWildCard;
    }

    public void setStartDateFilterWithWildCard(String startDateFilterWithWildCard) {
        this.startDateFilterWithWildCard = startDateFilterWithWildCard;
    }

    public String getEndDateFilterWithWildCard() {
        return this.endDateFilterWithWildCard;
    }

    public void setEndDateFilterWithWildCard(String endDateFilterWithWildCard) {
        this.endDateFilterWithWildCard = endDateFilterWithWildCard;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getManagedThreadName() {
        return managedThreadName;
    }

    public void setManagedThreadName(String managedThreadName) {
        this.managedThreadName = managedThreadName;
    }
}
