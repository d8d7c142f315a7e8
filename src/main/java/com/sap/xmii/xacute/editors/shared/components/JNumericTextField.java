package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

/**
 * This class is a custom class used in place of JTextFields when the data 
 * type being entered must be a numeric value of some kind. This class ensures
 * that only numbers are accepted from the user. <br>
 */
public class JNumericTextField extends JFormattedTextField {

	private boolean allowDecimals;
	private int maxLength;
	
	/**
	 * Constructor <br>
	 * @param format			the number format of the field.
	 */
	public JNumericTextField( NumberFormat format )
	{
		// This uses the given format but caps the length at 40, shows 10 columns and allows
		// integers only.
		super(format);
		createObject(0.0,10,40,false);
	}
	
	/**
	 * Constructor <br>
	 * @param nColumns			number of columns to define in the field.
	 */
	public JNumericTextField( int nColumns )
	{
		super(NumberFormat.getIntegerInstance(Workbench.getLocalizer().getLocale()));
		createObject(0.0,nColumns,40,false);
	}
	
	/**
	 * Constructor <br>
	 * @param nColumns			number of columns to define in the field.
	 */
	public JNumericTextField( double dInitialValue, int nColumns,int MaxLength, boolean AllowDecimals )
	{
		super(AllowDecimals ? NumberFormat.getNumberInstance(Workbench.getLocalizer().getLocale()) : NumberFormat.getIntegerInstance(Workbench.getLocalizer().getLocale()));
		createObject(dInitialValue, nColumns, MaxLength, AllowDecimals);
	}


	/**
	 * @param dInitialValue
	 * @param nColumns
	 * @param MaxLength
	 * @param AllowDecimals
	 */
	private void createObject(double dInitialValue, int nColumns, int MaxLength, boolean AllowDecimals) {
		maxLength = MaxLength;
		setColumns( nColumns );
		setMinimumSize(ActionUtilities.minTextSize );
		// A Double is set first so setAllowDecimals has a Number to convert.
		setValue(new Double(dInitialValue));
		setAllowDecimals(AllowDecimals);
		
		// Focus cannot leave the field while its text does not parse.
		this.setInputVerifier(new FormattedTextFieldVerifier());
		
	}
	
	
	/**
	 * This method gets the data in the numeric field as a double. <br>
	 * @return			the data in the Numeric TextField as a double.
	 */
	public double getDouble() {
		Number num = (Number)this.getValue();
    	return num.doubleValue();
	}

	/**
	 * This method gets the data in the numeric field as an int. <br>
	 * @return			the data in the Numeric TextField as an int.
	 */
	public int getInt() {
		Number num = (Number)this.getValue();
    	return num.intValue();
	}

	/**
	 * This method gets the data in the numeric field as a long. <br>
	 * @return			the data in the Numeric TextField as a long.
	 */
	public long getLong() {
		Number num = (Number)this.getValue();
    	return num.longValue();
	}
	
	/**
	 * This method gets the data in the numeric field as a float. <br>
	 * @return			the data in the Numeric TextField as a float.
	 */
	public float getFloat() {
		Number num = (Number)this.getValue();
    	return num.floatValue();
	}
	
	/**
	 * This method sets the data in the numeric field as an int. <br>
	 * @param val			the data to be displayed in the Numeric TextField as an int.
	 */
	public void setText( int val)
	{
		setValue( new Integer(val) );
	}
	
	/**
	 * This method sets the data in the numeric field as a float. <br>
	 * @param val			the data to be displayed in the Numeric TextField as a float.
	 */
	public void setText( float val)
	{
		setValue(new Float(val) );
	}
	
	/**
	 * This method sets the data in the numeric field as a double. <br>
	 * @param val			the data to be displayed in the Numeric TextField as a double.
	 */
	public void setText( double val)
	{
		setValue(new Double(val) );
	}

	/**
	 * This method returns if this field is allowing decimals to be entered. <br>
	 * @return			true if this numeric field allows for decimals in its data.
	 */
	public boolean isAllowDecimals() {
		return allowDecimals;
	}

	/**
	 * This method sets the type of numeric data entered in the field. <br>
	 * @param b			true if the field allows decimal values in the data.
	 */
	public void setAllowDecimals(boolean b) {
		
		allowDecimals = b;
		// Switching modes keeps the current value. For example, 3.7 becomes 3 through intValue
		// when decimals are turned off, and a null value becomes 0.
		Number num = (Number)this.getValue();
		NumberFormat format =null;
		if ( num == null ) {
			num =  new Double(0.0);
		}
    if (allowDecimals) {
    	setValue(new Double(num.doubleValue() ));
    	format = NumberFormat.getInstance(Workbench.getLocalizer().getLocale());
    	format.setParseIntegerOnly(false);
    } else {
    		setValue(new Integer(num.intValue()  ));
    	format = NumberFormat.getIntegerInstance(Workbench.getLocalizer().getLocale());
    }
    // With the integer format, parsing stays integer-only. This setting affects how the value is
    // displayed.
    format.setMaximumFractionDigits(10);
    ((NumberFormatter)getFormatter()).setFormat( format );
    ((DefaultFormatter)this.getFormatter()).setCommitsOnValidEdit(true);
	}

	/**
	 * Parses text in Java's locale-independent syntax, such as "1234.5", not the localizer's
	 * locale. Null or empty text counts as 0.
	 */
	public void setEnglishValue(String englishText)
	{
		if ( englishText == null || englishText.length() == 0 )
		{
			englishText = "0";
		}
		if ( isAllowDecimals() )
		{
			// A malformed string throws NumberFormatException here to the caller.
			Double val = Double.parseDouble(englishText);
			setValue(val);
		}
		else
		{
			Integer num = 0;
			try
			{
				num = Integer.parseInt(englishText);
			}
			catch( NumberFormatException e)
			{
				// This handles text like "12.0" or values too large for an int. For example, "7.9"
				// gives 7, and 3e10 is above Integer.MAX_VALUE, so it gives 0. Text that does not
				// parse still throws.
				Double dVal = Double.parseDouble(englishText);
				Double dMaxInt = new Double(Integer.MAX_VALUE);
	
				if ( dVal <= dMaxInt )
				{
					num = dVal.intValue();
				}
				else
				{
					num = 0;
				}
			}
			setValue(num);
		}
	}
	
	class FormattedTextFieldVerifier extends InputVerifier {
        public boolean verify(JComponent input) {
            if (input instanceof JFormattedTextField) {
                JFormattedTextField ftf = (JFormattedTextField)input;
                AbstractFormatter formatter = ftf.getFormatter();
                if (formatter != null) {
                    String text = ftf.getText();
                    try { 
                    	
                    	text = text.trim();
                    	if(text.length() == 0){
                    		// Blank input is replaced with "0" so that focus can leave an empty
                    		// field.
                    		ftf.setText(""+0);
                    		return true;
                    	}
                        // The parsed value is not kept. It only checks that the text is valid, and
                        // the formatter commits it.
                        formatter.stringToValue(text);
                        return true;
                    } catch (ParseException pe) {
                    	WorkbenchOptionPane.showErrorDialog(input, Workbench.getLocalizer().getError("INVALID_VALUE_FOR_TYPE",text));
                        return false;
                    }
                }
            }

            // Components that are not formatted fields, or have no formatter, always pass.
            return true;
        }

        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
    }
}
