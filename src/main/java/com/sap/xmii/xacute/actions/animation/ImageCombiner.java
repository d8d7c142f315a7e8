package com.sap.xmii.xacute.actions.animation;

import com.sap.xmii.xacute.actions.ActionReflectionBase;

/**
 *	Holds two encoded input images, the placement position and the image format
 *	used to combine the images.
 */
public class ImageCombiner extends ActionReflectionBase
{
	/**
	 * Output image; no setter is provided here, only getEncodedImage.
	 */
	private String _encodedimage = "";
	private String _encodedimageinput1 = "";
	private String _encodedimageinput2 = "";
	
	/**
	 * Placement position, 100 on each axis unless configured otherwise.
	 */
	private int _x = 100, _y = 100;
	
	/**
	 * MIME type used for the combined image.
	 */
	private String _imageformat = "image/png";
	
	
	/**
	 * @return Returns the icon path for this action
	 * @see com.sap.xmii.xacute.core.IAction#GetIconPath()
	 */
	@Override
	public String GetIconPath()
	{
		return null;
	}
	
	public int getX()
	{
		return _x;
	}
	
	public void setX(int value)
	{
		this._x = value; 
	}
	
	public int getY()
	{
		return _y;
	}
	
	public void setY(int value)
	{
		this._y = value; 
	}

	public String getImageFormat()
	{
		return _imageformat;
	}
	
	public void setImageFormat(String value)
	{
		_imageformat = value;
	}
	
	
	public String getEncodedImage()
	{
		return _encodedimage;
	}
	
	public String getEncodedImageInput1()
	{
		return _encodedimageinput1;
	}
	
	public void setEncodedImageInput1(String value)
	{
		_encodedimageinput1 = value;
	}

	public String getEncodedImageInput2()
	{
		return _encodedimageinput2;
	}
	
	public void setEncodedImageInput2(String value)
	{
		_encodedimageinput2 = value;
	}

}
