/*
 * Extends an alert definition with the data of one raised alert: its id, timestamps, path, status,
 * remarks, source and two lists of values that fill placeholders in the short and long text. The
 * short and long text getters override the definition's own. They substitute these values into the
 * stored templates and limit the results to 50 and 255 characters. The lists should therefore be
 * set before the text is read.
 */
package com.sap.xmii.alerts.core;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.alerts.utils.AlertUtilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class AlertDefinitionObject extends AlertDefinition
{

    /**
     * Starts at zero until an id is assigned through the setter.
     */
    private long alertId = 0L;

    private Timestamp raisedOn;

    private Timestamp lastActionOn;

    private String fullPath;

    private short status;

    private byte[] remarks;

    private String sourceObject;

    /**
     * Both lists start empty rather than null; a setter may still replace one with null, and the
     * matching text getter then returns the template without substitution.
     */
    private List<PrimitiveVariantData> shortTextPlaceHolderValues = new ArrayList<PrimitiveVariantData>();

    private List<PrimitiveVariantData> longTextPlaceHolderValues = new ArrayList<PrimitiveVariantData>();

    public long getAlertId() {
        return alertId;
    }

    public void setAlertId(long alertId) {
        this.alertId = alertId;
    }

    public Timestamp getRaisedOn() {
        return raisedOn;
    }

    public void setRaisedOn(Timestamp raisedOn) {
        this.raisedOn = raisedOn;
    }

    public Timestamp getLastActionOn() {
        return lastActionOn;
    }

    public void setLastActionOn(Timestamp lastActionOn) {
        this.lastActionOn = lastActionOn;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public byte[] getRemarks() {
        return remarks;
    }

    public void setRemarks(byte[] remarks) {
        this.remarks = remarks;
    }

    public void setSourceObject(String sourceObject) {
        this.sourceObject = sourceObject;
    }

    public String getSourceObject() {
        return sourceObject;
    }

    public List<PrimitiveVariantData> getLongTextPlaceHolderValues() {
        return longTextPlaceHolderValues;
    }

    public void setLongTextPlaceHolderValues(List<PrimitiveVariantData> longTextPlaceHolderValues) {
        this.longTextPlaceHolderValues = longTextPlaceHolderValues;
    }

    public List<PrimitiveVariantData> getShortTextPlaceHolderValues() {
        return shortTextPlaceHolderValues;
    }

    public void setShortTextPlaceHolderValues(List<PrimitiveVariantData> shortTextPlaceHolderValues) {
        this.shortTextPlaceHolderValues = shortTextPlaceHolderValues;
    }

    /**
     * Fills the short-text template from the definition with the placeholder values through
     * AlertUtilities, then rejects results longer than 50 characters: a 50-character result is
     * returned, a 51-character one throws with the key SHORT_TEXT_ERROR.
     */
    @Override
    public String getShortText() throws AlertValidationException {
        String shortTextValue = super.getShortText();
        try {
            if(shortTextPlaceHolderValues != null) {
                shortTextValue = AlertUtilities.replacePlaceHolderValues(super.getShortText(), shortTextPlaceHolderValues);
            }
        } catch (DataConversionException e2) {
            return super.getShortText();
        }

        if(shortTextValue != null && shortTextValue.length() > 50) {
            throw new AlertValidationException("SHORT_TEXT_ERROR");
        }

        return shortTextValue;
    }

    /**
     * Same steps as the short text but with a limit of 255 characters; here the exception message
     * is looked up through the workbench localizer.
     */
    @Override
    public String getLongText() throws AlertValidationException {
        String longTextValue = super.getLongText();
        try {
            if(longTextPlaceHolderValues != null) {
                longTextValue = AlertUtilities.replacePlaceHolderValues(super.getLongText(), longTextPlaceHolderValues);
            }
        } catch (DataConversionException e2) {
            return super.getLongText();
        }

        if(longTextValue != null && longTextValue.length() > 255) {
            throw new AlertValidationException(Workbench.getLocalizer().getError("LONG_TEXT_ERROR"));
        }

        return longTextValue;
    }
}
