/*
 * Holds the settings of an image-scaling action: target width and height, default 100 by 100, an
 * output MIME format, default image/png, and an encoded input image string. ImageScalerDialog
 * edits only width, height and format.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.xmii.xacute.actions.ActionReflectionBase;

public class ImageScaler extends ActionReflectionBase
{
  @Override
  public String GetIconPath() { return null;}
  
  /**
   * Starts empty; this class gives it a getter only, unlike the input image in the next field.
   */
  private String _encodedimage = ""; 
  private String _encodedimageinput = "";
  private int _width = 100;
  private int _height = 100;
  private String _imageformat = "image/png";
  
  public int getWidth(){return _width;}
  public void setWidth(int value){_width = value;}
  
  public int getHeight(){return _height;}
  public void setHeight(int value){_height = value;}
  
  public String getImageFormat(){return _imageformat;}
  public void setImageFormat(String value){_imageformat = value;}
  
  public String getEncodedImage() {return _encodedimage;}
  
  public String getEncodedImageInput() {return _encodedimageinput;}
  public void setEncodedImageInput(String value) {_encodedimageinput = value;}
  
}
