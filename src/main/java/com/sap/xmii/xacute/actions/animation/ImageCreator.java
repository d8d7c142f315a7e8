/*
 * Holds the settings of an image-creation action as bean-style properties: background color,
 * width, height and MIME image format. Their defaults are white, 100 by 100 and image/png, and
 * ImageCreatorDialog reads and writes them through the getters and setters.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.xmii.xacute.actions.ActionReflectionBase;

public class ImageCreator extends ActionReflectionBase
{
  @Override
  public String GetIconPath() { return null;}

  /**
   * Starts empty and has a getter but no setter in this class.
   */
  private String  _encodedimage = "";
  private String _backcolor = "white";
  private int _width = 100;
  private int _height = 100;
  private String _imageformat = "image/png";

  public String getBackgroundColor(){return _backcolor;}
  public void setBackgroundColor(String value){_backcolor = value;}

  public int getWidth(){return _width;}
  public void setWidth(int value){_width = value;}
  public int getHeight(){return _height;}
  public void setHeight(int value){_height = value;}

  public String getImageFormat(){return _imageformat;}
  public void setImageFormat(String value){_imageformat = value;}

  public String getEncodedImage() {return _encodedimage;}
}
