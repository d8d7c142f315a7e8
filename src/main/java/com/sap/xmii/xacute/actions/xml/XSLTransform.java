/*
 * Holds the properties of an XSL transformation action as plain getter/setter pairs: input
 * document, input stylesheet, output document, text output, transform reference, transformer
 * library and last error message. XSLTransformDialog writes the transform and library values
 * through setTransform and setTransformerLibrary, and reads them back when it fills its widgets.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.xacute.actions.ActionReflectionBase;

/**
 * The Class XSLTransform.
 */
public class XSLTransform extends ActionReflectionBase {

   /**
    * Each XML field starts as a new XMLDataType and each String field as "", so the getters return
    * non-null values until a setter stores null.
    */
   private XMLDataType _input = new XMLDataType();
   private XMLDataType _inputxsl = new XMLDataType();
   private XMLDataType _output = new XMLDataType();
   /**
    * Only a getter is shown for the text output, so it stays "" unless it is assigned elsewhere.
    */
   private String _textoutput = "";
   private String _transform = "";
   /**
    * An empty string matches the blank first entry of the dialog's library combo box, which is
    * what the dialog stores when the user picks no library.
    */
   private String transformerLibrary="";
   private String lastErrorMessage = "";
  

   public String GetIconPath() {
      return null;
   }
   
   
   
   public XMLDataType getInput() {
      return _input;
   }


public void setInputXSL(XMLDataType value) {
	this._inputxsl = value;		
}

public XMLDataType getInputXSL() {
	return this._inputxsl;
}

   public void setInput(XMLDataType value) {

      _input = value;

   }

   public XMLDataType getOutput() {

      return _output;

   }

   public void setOutput(XMLDataType value) {

      _output = value;

   }

   public String getTextOutput() {

      return _textoutput;

   }

   public String getTransform() {
	 return _transform;
  
   }
   public void setTransform(String value) {
	      _transform = value;
	   }
   
   
   public void setLastErrorMessage(String value) { lastErrorMessage = value; }
   public String getLastErrorMessage () { return lastErrorMessage; }
   
   
/**
 * Returns the transformer library to use.
 * 
 * @return the transformerLibrary
 */
public String getTransformerLibrary() {
	return transformerLibrary;
}

/**
 * Sets the transformer library to use. Value is retrieved from the dialog.
 * 
 * @param library the transformerLibrary to set
 */
public void setTransformerLibrary(String library) {
	this.transformerLibrary = library;
}
   
}
