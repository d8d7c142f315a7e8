/*
 * Holds a JSON-to-XML action's settings: the JSON text, a flag for a large JSON input box, and an
 * XMLDataType output. When a name changes, the JSON text is rewritten so it follows the new name.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.INameChangeListener;

public class JsonToXML extends ActionReflectionBase implements INameChangeListener {

	/**
	 * Starts as an empty string, never null, until setJson stores another value.
	 */
	private String _json = "";
	private boolean _largeSizeJSONBox = false;
	/**
	 * The output starts as a fresh XMLDataType, so getOutput returns an object even before
	 * setOutput is called.
	 */
	private XMLDataType _output = new XMLDataType();

	/**
	 * @return the _json
	 */
	public String getJson() {
		return _json;
	}

	/**
	 * @param _json the _json to set
	 */
	public void setJson(String _json) {
		this._json = _json;
	}

	public void setLargeSizeJSONBox(boolean largeSizeJSONBox) {
		this._largeSizeJSONBox = largeSizeJSONBox;
	}

	public boolean getLargeSizeJSONBox() {
		return this._largeSizeJSONBox;
	}

	public XMLDataType getOutput() {
		return _output;
	}

	public void setOutput(XMLDataType output) {
		this._output = output;
	}
	
	
	/**
	 * Only the JSON text is rewritten on a rename; the output and the flag are left as they are.
	 */
	@Override
	public void PropagateNameChange(String OldName, String NewName) {
		_json = LHUtilFunctions.stringReplace(_json, OldName, NewName);
	}

}
