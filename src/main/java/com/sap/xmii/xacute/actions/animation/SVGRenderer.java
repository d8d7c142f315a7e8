/*
 * Holds the settings of an SVG-rendering action: an XML input that starts as a newly constructed
 * XMLDataType, an output MIME format defaulting to image/png, and an encoded image string that
 * starts empty and has only a getter.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.xacute.actions.ActionReflectionBase;

public class SVGRenderer extends ActionReflectionBase
{
  @Override
  public String GetIconPath() { return null;}
  
  private String _encodedimage = "";
  private XMLDataType _input = new XMLDataType();
  private String _imageformat = "image/png";
  
  public String getEncodedImage() {return _encodedimage;}
    
  public XMLDataType getInput() {return _input;}
  public void setInput(XMLDataType value) {_input = value;}
  
  public String getImageFormat(){return _imageformat;}
  public void setImageFormat(String value){_imageformat = value;}
  
  
}
