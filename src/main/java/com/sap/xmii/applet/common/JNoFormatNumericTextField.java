/*
 * Holds a plain number, integer or decimal, in a Swing text field with no grouping or formatting.
 * Text passed to setText is reparsed by library helpers before display, getText returns zero for
 * an empty field, and the typed getters convert that text and return 0 on failure. The field
 * registers itself as its own key listener, so keyTyped filters each character as it is typed.
 */
package com.sap.xmii.applet.common;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class JNoFormatNumericTextField extends JTextField implements KeyListener {
	private boolean allowDecimals;
	private int maxLength;

	public JNoFormatNumericTextField(int nColumns)
 	{
  		super(nColumns);
  		// Defaults to an integer field that starts at 0 and allows twice the column count in
  		// digits, e.g. 8 columns allow 16 characters.
  		createObject(0d,nColumns, 2*nColumns, false);
 	}

	public JNoFormatNumericTextField(double dInitialValue, int nColumns,
                               int MaxLength, boolean AllowDecimals)
	{
		super(nColumns);
		createObject(dInitialValue, nColumns, MaxLength, AllowDecimals);
	}

	/** createObject - Action initializing routine to be called by all constructors
	*/
	private void createObject(double dInitialValue, int nColumns,
                              int MaxLength, boolean AllowDecimals)
	{
		try
		{
			// allowDecimals is set first so the setText call reparses in the requested mode.
			allowDecimals = AllowDecimals;
			if( AllowDecimals )
				setText(Double.toString(dInitialValue));
			else
		  		setText(Integer.toString((int)dInitialValue));
		}
		catch(Exception ex)
		{
	  		// Used when formatting or parsing the initial value throws; this call still goes
	  		// through the overridden setText.
	  		setText("0");
		}


		maxLength = MaxLength;
		allowDecimals = AllowDecimals;
		addKeyListener(this);
	}


	/** setText - Overloaded for float primitive values.
	*/
	public void setText(float floatValue)
	{
		setText( String.valueOf( floatValue ) );
	}

   	/** setText - Overloaded for double primitive values
    */
	public void setText(double doubleValue)
	{
		setText( String.valueOf( doubleValue ) );
	}

	/** setText - Overloaded for int primitive values
	*/
	public void setText(int intValue)
	{
		setText( String.valueOf( intValue ) );
	}

	/** setText - Overloaded for long primitive values
	*/
	public void setText(long longValue)
	{
	 	setText( String.valueOf( longValue ) );
	}

	public void setText(String text)
	{
    	// Null and empty both become the literal "", so the reference checks below match either
    	// case.
    	if (text==null || (text!=null && text.equals("")))
			text = "";

      	if( allowDecimals )
		{
			if( text == "" ) 
				text = "0.0";
	
			// The displayed text is whatever the parse helper returns, rendered with
			// String.valueOf.
			super.setText(String.valueOf(LHUtilFunctions.parseDoubleValue(text)));
		}
		else
		{
			if( text == "" ) 
				text = "0";
	
			super.setText(String.valueOf(LHUtilFunctions.parseIntegerValue(text)));
		}
	}

	public String getText()
	{
		String text = super.getText();

		if (text==null || (text!=null && text.equals("")))
		{
			// An empty field reads as zero in the current mode, so callers never receive an empty
			// string.
			if( allowDecimals )
				return "0.0";
			else
		    	return "0";
		}
		else
		{
			return text;
		}
	}

	public float getFloat()
	{
		String text = getText();

		try
		{
			if( StringUtil.isNullOrEmpty(text) || text.equals("-") )
				return 0;
			else
				return Float.valueOf(text).floatValue();
		}
		catch(Exception ex)
		{
			return 0;
		}
	}

	public double getDouble()
	{
		String text = getText();
		try
		{
			if( StringUtil.isNullOrEmpty(text) || text.equals("-") )
				return 0;
			else
			{
				Double temp = Double.valueOf(text);
				return temp.doubleValue();
			}
		}
		catch(Exception ex)
		{
			return 0;
		}
	}

	public int getInt()
	{
		String text = getText();
		try
		{
			// Text such as "12.5" makes Integer.valueOf throw, and the catch turns that into 0.
			if( StringUtil.isNullOrEmpty(text) || text.equals("-") )
				return 0;
			else
				return Integer.valueOf(text).intValue();
		}
		catch(Exception ex)
		{
			return 0;
		}
	}

	public long getLong()
	{
		String text = getText();

		try
		{
		  	if( StringUtil.isNullOrEmpty(text) || text.equals("-") )
				return 0;
			else
			{
				return Long.valueOf(text).longValue();
			}
		}
		catch(Exception ex)
		{
        	ex.printStackTrace();
			return 0;
		}
	}


	public void keyPressed(KeyEvent e)  {}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e)
	{
	   	// Backspace passes before the length check, so a full field can still be shortened.
	   	if( (e.getKeyChar() == '\b') )
			 return;

		if ( (e.getKeyChar() >= '0') && (e.getKeyChar() <= '9') )
		{
			// Only digits count against maxLength, and the check uses the whole text length, so a
			// full field refuses digits even when some text is selected.
			if( getText().length() == maxLength )
				e.consume();
		}
		else if( e.getKeyChar() == '-' )
		{
        	// A minus is accepted only at caret position 0 and only when the text has no minus
        	// yet, so "-5" cannot gain a second sign.
        	if (getCaretPosition() != 0 || getText().indexOf('-') >= 0) {
          		e.consume();
        	}
    	}
		else if( e.getKeyChar() == '.' )
		{
        	if (allowDecimals)
		 	{
          		// With decimals allowed, only one point is accepted; in integer mode every point
          		// is rejected.
          		if(getText().indexOf('.') >= 0)
         			e.consume();
        	}
			else
			{
          		e.consume();
        	}
    	}
		else
		{
			// Every other character, including letters and spaces, is consumed so it never reaches
			// the document.
			e.consume();
		}

    }

	public boolean isAllowDecimals()
	{
		return allowDecimals;
	}
}
