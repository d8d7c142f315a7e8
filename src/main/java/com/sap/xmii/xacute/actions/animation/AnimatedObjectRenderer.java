/*
 * Turns a named animated object into a transaction action. The object is loaded through the
 * service connection. Its unlocked properties are added as extra inputs and all of its properties
 * as extra outputs. Invoke redraws it at the scaled size to produce SVG and, when RenderImage is
 * on, an encoded image. The loaded object is held in target and used by every method. Set writes
 * property values into target before Invoke, and Get reads them back afterwards. The
 * property-based inputs, outputs and types follow whichever object is loaded at the time they are
 * asked for.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.core.AbstractXacuteAction;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;
import com.sap.xmii.xacute.editors.shared.components.ILogErrorHandler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 *  This Action renders an Animated Object and returns its SVG contents as output,
 *  optionally together with an encoded image. The properties of the Animated Object
 *  are exposed as inputs and outputs of the action.
 */
public class AnimatedObjectRenderer extends AbstractXacuteAction
{
	//
	// Static Variables
	//
	private static final Logger LOG = new Logger(AnimatedObjectRenderer.class);

	private XMLDataType _input = new XMLDataType();
	/**
	 * Holds the SVG document of the last successful render; a failed or invalid Invoke leaves the
	 * previous value in place.
	 */
	private XMLDataType _output = new XMLDataType();
	// Image Format to render in
	private String _imageformat = "image/png"; 
	/**
	 * Reset to empty whenever Invoke fails or the target is invalid, but kept unchanged by a
	 * successful run with RenderImage off.
	 */
	private String _encodedimage = "";
	// Name of the animated object the rendering is based on
	private String _animatedobjectname = "";

	/**
	 * Requested output size, applied through updateContents on each Invoke; set from the dialog or
	 * from the ScaledWidth/ScaledHeight inputs.
	 */
	private int _scaledwidth = 0, _scaledheight = 0;
	/**
	 * Natural size of the loaded object, copied by updateTarget; it can be read through Get and
	 * the getters but is not set from any input field.
	 */
	private int _width = 0, _height = 0;
	private boolean _renderimage = true;

	/**
	 * Marked transient, so it is left out of Java serialization; the null checks in InitAction and
	 * updateTarget load it again when it is missing.
	 */
	private transient AnimatedObject target = new AnimatedObject();
	// Object name the current target was loaded for
	private transient String _loadedname = null;

    /**
     * @see com.sap.xmii.xacute.core.AbstractXacuteAction#LoadIcon()
     */
    @Override
    public Image LoadIcon() {
		  // No custom icon is supplied for this action.
		  return null;
    }
  
	public String getEncodedImage()
	{
		return _encodedimage;
	}
	
	public int getScaledHeight()
	{
		return _scaledheight;
	}
	
	public void setScaledHeight(int value)
	{
		_scaledheight = value;
	}
	
	public int getScaledWidth()
	{
		return _scaledwidth;
	}
	
	public void setScaledWidth(int value)
	{
		_scaledwidth = value;
	}
  
	public XMLDataType getInput()
	{
		return _input;
	}
	
	public void setInput(XMLDataType value)
	{
		_input = value;
	}

	public String getImageFormat()
	{
		return _imageformat;
	}
	
	public void setImageFormat(String value)
	{
		_imageformat = value;
	}
	
	public boolean isRenderImage() {
		return _renderimage;
	}

	public void setRenderImage(boolean value) {
		this._renderimage = value;
	}

	public XMLDataType getOutput()
	{
		return _output;
	}
	
	public String getAnimatedObjectName()
	{
		return _animatedobjectname;
	}
	
	public void setAnimatedObjectName(String value) {
		this._animatedobjectname = value;
	}
	
	/**
	 * Loads the object named by _animatedobjectname through conn and copies its natural size into
	 * _width/_height. With an empty name nothing is loaded and the previous size stays.
	 * InitAction, Invoke and the dialog's OK handler all call it.
	 */
	public void updateTarget(ServiceConnection conn) {
		if ( ! _animatedobjectname.equals("")) {
			// Reloads when there is no usable target or the target was loaded for another name.
			if (target == null || ! target.isValid() || ! _animatedobjectname.equals(_loadedname)) {
				target = AnimatedObject.loadAnimatedObject(conn, _animatedobjectname, false);				
				// Recording the name lets later calls skip the reload, e.g. two Invokes with the
				// same name load the object once.
				_loadedname = _animatedobjectname;
			}
			// Copied on every call with a non-empty name, whether or not a reload happened.
			this._width = target.getWidth();
			this._height = target.getHeight();
		} 		
	}
	
	/**
	 *  Updates the target Animated Object with the scaled size and renders its SVG document,
	 *  optionally as an encoded image.
	 *  
	 * @see com.sap.xmii.xacute.core.IAction#Invoke(Transaction, ILog)
	 */
	@Override
	public void Invoke(Transaction transaction, ILog log)
	{
		try 
		{
			// Reloads only if the name changed or the target is unusable, so property values given
			// through Set before Invoke stay in place for this render.
			updateTarget(transaction.getServiceConnection());
			if (target.isValid()) {
				// The scaled size is applied on every run, so ScaledWidth/ScaledHeight inputs set
				// just before Invoke take effect.
				target.updateContents(_scaledwidth, _scaledheight, true);
				_output = new XMLDataType(target.getSVGDocument());
				if (_renderimage) {
					// Rendering problems are passed to the transaction log through the error
					// handler.
					_encodedimage = ImageUtilities.RenderSVGImage(target.getSVGDocument(), 
							_imageformat, new ILogErrorHandler(log));
				}
				_success = true;				
			} else {
				// Clearing the image keeps a picture from an earlier run from being returned as if
				// it were current.
				_encodedimage = "";
				log.error("Target Animated Object Renderer is not valid");
				_success = false;
			}
		} 
		catch (Throwable ex) 
		{
			// Any Throwable from loading or rendering is written both to the class logger and to
			// the transaction log, and Success becomes false instead of the error propagating.
			LOG.error("Unable to Render Animated Object: " + ex.getMessage());
			log.error("Unable to Render Animated Object: " + ex.getMessage());
			_encodedimage = "";
			_success = false;
		}
	}
    
	@Override
	public TypeInfo GetTypeInfo(Transaction tx, String name)
	{
		// Fixed names get fixed types; any other name is treated as a target property, where type
		// Number maps to Double and every other type, such as Color, maps to String.
		TypeInfo ti = new TypeInfo();
		
		if(name.equals("Success") || name.equals("RenderImage"))
			ti.setType(Boolean.class);
		else if(name.equals("Output"))
	    	ti.setType(XMLDataType.class);
		else if (name.equals("Width") || name.equals("Height") || name.equals("ScaledWidth") || name.equals("ScaledHeight"))
			ti.setType(Integer.class);
		else if (name.equals("AnimatedObjectName") || name.equals("EncodedImage") || name.equals("ImageFormat"))
			ti.setType(String.class);
		else {
			String sType = target.getPropertyType(name);
			if (sType.equals("Number")) {
				ti.setType(Double.class);
			} else {
				ti.setType(String.class);
			}	
		}
		return ti;
	}

	@Override
	public String[] Inputs(Transaction tx)
	{
		// Four fixed inputs come first, then the target's unlocked properties in their stored
		// order; locked properties can be read as outputs but not set.
		ArrayList al = new ArrayList();		
		al.add("AnimatedObjectName");
		al.add("ScaledWidth");
		al.add("ScaledHeight");
		al.add("RenderImage");
		
		int nProperties = target.getProperties().size();
		for (int i = 0; i < nProperties; i++)		
		{
			PropertyEntry prop = target.getProperties().getPropertyEntry(i);
			if (! prop.isLocked())
				al.add(prop.getName());
		}
		return (String[]) al.toArray(new String[0]);		
	}
	
	@Override
	public String[] Outputs(Transaction tx)
	{
		// Nine fixed outputs, then every target property, locked ones included, so any property
		// can be read back after Invoke.
		ArrayList al = new ArrayList();
		al.add("Success");
		al.add("EncodedImage");
		al.add("Output");
		al.add("Width");
		al.add("Height");
		al.add("AnimatedObjectName");
		al.add("ScaledWidth");
		al.add("ScaledHeight");
		al.add("RenderImage");		
		
		int nProperties = target.getProperties().size();
		for(int i = 0; i < nProperties; i++)		
		{
			PropertyEntry prop = target.getProperties().getPropertyEntry(i);
			al.add(prop.getName());
		}		
		return (String[]) al.toArray(new String[0]);
	}

	@Override
	public void Set(Transaction tx, String name, Object value)
	{
		// The casts expect the Boolean or Integer that GetTypeInfo declares, and a null value
		// fails on unboxing. Every other name, Width and Height included, is turned into text and
		// stored as a target property.
		if(name.equals("RenderImage")) {
			_renderimage = ((Boolean) value).booleanValue();
		} else if(name.equals("AnimatedObjectName")) {
			_animatedobjectname = (String) value;
		} else if (name.equals("ScaledWidth")) {
			_scaledwidth = ((Integer) value).intValue();
		} else if (name.equals("ScaledHeight")) {
			_scaledheight = ((Integer) value).intValue();		
		} else 
			target.setPropertyValue(name, DataTypes.objectToString(value));		
	}

	@Override
	public Object Get(Transaction tx, String name)
	{
		// Fixed names are answered from fields. Other names are read from the target by property
		// type: String and Color return the stored text, Number is parsed to a Double, and any
		// other type yields an empty string.
		if(name.equals("Success"))
			return new Boolean(_success);
		if(name.equals("RenderImage"))
			return new Boolean(_renderimage);
		if(name.equals("Output"))
			return _output;
		if (name.equals("Width"))
			return new Integer(_width);
		if (name.equals("Height"))
			return new Integer(_height);
		if (name.equals("ScaledWidth"))
			return new Integer(_scaledwidth);		
		if (name.equals("ScaledHeight"))
			return new Integer(_scaledheight);
		if (name.equals("AnimatedObjectName"))
			return _animatedobjectname;
		if (name.equals("EncodedImage"))
			return _encodedimage;
		
		String sType = target.getPropertyType(name);
		if (sType.equals("String")) {
			String sResult = target.getPropertyValue(name);		
			return sResult;
		} else if (sType.equals("Number")) {
			return DataTypes.parseDouble(target.getPropertyValue(name));
		} else if (sType.equals("Color")) {
			String sColorResult = target.getPropertyValue(name);
			return sColorResult;
		} else
			return "";
	}
    
	@Override
	public int ShowConfigurationDialog(Window parentFrame, Transaction transaction, Step step)
	{
		 // A Dialog parent gets the Dialog constructor and any other parent is cast to Frame. The
		 // dialog writes its settings back into this action on OK, and 0 is returned in every
		 // case.
		 if (parentFrame instanceof Dialog) {
			AnimatedObjectRendererDialog dialog = new AnimatedObjectRendererDialog((Dialog)parentFrame, this, this._animatedobjectname);
			dialog.show();
		} else {
			AnimatedObjectRendererDialog dialog = new AnimatedObjectRendererDialog((Frame)parentFrame, this, this._animatedobjectname);
			dialog.show();
		}		
		return 0;
	}

	/** Retrieve property value at design time */
	public int getHeight()
	{
		// Stays 0 until updateTarget has loaded a named object.
		return _height;
	}

   /** Retrieve property value at design time */
	public int getWidth()
	{
		return _width;
	}
    
	/**
     * Returns true because a dialog is used to configure the action.
     * @see com.sap.xmii.xacute.core.IAction#isConfigurable()
     */
    @Override
    public boolean isConfigurable() 
 	{
        // Has a dialog
        return true;
    }

	public void actionPerformed(ActionEvent e) 
	{

	}
		 
 	@Override
 	public void InitAction(Transaction transaction, boolean Runtime)
	{		
		// The superclass setup runs before the target is touched.
		super.InitAction(transaction, Runtime);
		// A missing or invalid target is loaded here even when the name is empty, so Inputs and
		// Outputs have an object whose properties they can list.
		if (target == null || ! target.isValid()) {
			target = AnimatedObject.loadAnimatedObject(transaction.getServiceConnection(), _animatedobjectname, false);
			_loadedname = _animatedobjectname;
		}
		// At design time a named object also gets its size copied into Width/Height for the
		// dialog; at run time Invoke does the same through updateTarget.
		if (!Runtime && _animatedobjectname != null && _animatedobjectname.length() > 0) 
			updateTarget(transaction.getServiceConnection());			
	}
}
