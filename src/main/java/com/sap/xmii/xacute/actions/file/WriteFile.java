/*
 * Holds the settings of a file-writing action: a target path, a write mode from MODE_ARRAY, and
 * either text or raw bytes to write. The class itself only stores these values.
 */
package com.sap.xmii.xacute.actions.file;

import com.sap.xmii.xacute.actions.ActionReflectionBase;

public class WriteFile extends ActionReflectionBase
{
		@Override
		public String GetIconPath () {
				return null;
		}


		public static final String MODE_CREATE = "CREATE";
		public static final String MODE_APPEND = "APPEND";
		protected String _path = "";
		public String getPath()
		{
				return _path;
		}
		public void setPath(String value)
		{
				_path = value;
		}

		/**
		 * Order matters: the configuration dialog lists modes in this order and selects index 0
		 * for CREATE and index 1 for any other mode.
		 */
		public static final String[] MODE_ARRAY =
			{MODE_CREATE, MODE_APPEND};
		private String _mode = MODE_CREATE;
		private String _text = "";
		private byte[] _file = new byte[0];
		public String getText ()
		{
				return _text;
		}
		public byte [] getFile()
		{
			return _file;
		}

		public void setFile(byte [] file)
		{
			_file= file;
		}
		public void setText (String value)
		{
				_text = value;
		}
		public String getMode ()
		{
				return _mode;
		}
		public void setMode (String value)
		{
				_mode = value;
		}

}
