/*
 * Evaluates a user formula for a simulated tag, rewriting a few spellings once in the constructor
 * and then evaluating per row with the second, minute, hour, row and row count bound as variables.
 * Failures become "---" for strings and Double.MIN_VALUE for doubles instead of exceptions.
 */
package com.sap.xmii.Illuminator.simulator;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;

import java.util.Calendar;
import java.util.Date;

// s - seconds 0-59;
// m - minutes 0-59;
// h - hours 0-23;
// r - row 1-numRows()
// n - total number of rows in resultset

public class TagFunction {

    private String parsedfunction;

    /**
     * Rewrites are applied in order and only textually: randomInt becomes random, rand() becomes
     * random(0,1), and a minus touching a parenthesis gets spaces, so "sin(s)-(m)" becomes "sin(s)
     * - (m)".
     */
    public TagFunction(String s) {
        parsedfunction = LHUtilFunctions.stringReplace(s, "randomInt", "random");
        parsedfunction = LHUtilFunctions.stringReplace(parsedfunction, "rand()", "random(0,1)");
        parsedfunction = LHUtilFunctions.stringReplace(parsedfunction, ")-", ") -");
        parsedfunction = LHUtilFunctions.stringReplace(parsedfunction, "-(", "- (");

    }

    protected VariantData evalFunction(int nTotalRows, int nRow, long lTime) throws ExpressionException, DataConversionException {
        // The formula is parsed again on every call rather than once.
        Expression expr = ExpressionLoader.load(parsedfunction);
        Date date = new Date(lTime);
        // Calendar uses the default time zone, so s, m and h follow local clock time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int nSecond = cal.get(Calendar.SECOND);
        int nMinute = cal.get(Calendar.MINUTE);
        int nHour = cal.get(Calendar.HOUR_OF_DAY);
        NamedValues values = new NamedValues();
        values.addVariable("s", new VariantData(nSecond));
        values.addVariable("m", new VariantData(nMinute));
        values.addVariable("h", new VariantData(nHour));
        values.addVariable("n", new VariantData(nTotalRows));
        values.addVariable("r", new VariantData(nRow));
        return expr.evaluate(values);
    }

    protected String getStringValue(int nTotalRows, int nRow, long lTime) {
      try {
        VariantData val = evalFunction(nTotalRows, nRow, lTime);
        // A null result returns null, not "---".
        if (val.isNull()) return null;
        return val.stringValue();
      } catch (DataConversionException ex) {
        return "---";
      } catch (ExpressionException ex) {
        return "---";
      }
    }

    protected double getDoubleValue(int nTotalRows, int nRow, long lTime) {
      try {
        return evalFunction(nTotalRows, nRow, lTime).doubleValue();
      } catch (DataConversionException ex) {
        // Tag.getDoubleValue clamps this fallback into the tag's range like any other result.
        return Double.MIN_VALUE;
      } catch (ExpressionException ex) {
        return Double.MIN_VALUE;
      }
    }

}
