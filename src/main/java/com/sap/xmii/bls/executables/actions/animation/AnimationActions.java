/*
 * Provides static BLS actions that render an animated object to SVG and to an encoded image, and
 * that create, scale or overlay encoded images. Each action reads its annotated inputs and writes
 * its declared outputs through action.setActionResult. Four of the five return a success flag.
 * initAnimObj is named as the renderer's initialization method; it publishes the object's size and
 * its unlocked properties as results. animatedObjectRenderer then applies variables from the
 * action's variable map to the object as property values before it renders. Images pass between
 * these actions as strings that ImageUtilities encodes and decodes.
 */
package com.sap.xmii.bls.executables.actions.animation;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionInitialization;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.actions.animation.AnimatedObjectRenderer;
import com.sap.xmii.xacute.actions.animation.ImageCombiner;
import com.sap.xmii.xacute.actions.animation.ImageCreator;
import com.sap.xmii.xacute.actions.animation.ImageScaler;
import com.sap.xmii.xacute.actions.animation.SVGRenderer;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.animation.PropertyEntry;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;

import org.w3c.dom.svg.SVGDocument;

/**
 * Action class for animation Actions
 **/
public class AnimationActions {
	/**
	 * Does nothing when the name is null. Otherwise it loads the object and sets Width, Height and
	 * one result per unlocked property, named after that property.
	 */
	public static void initAnimObj(IActionInstance action, String animatedObjectName, int scaledHeight,
			int scaledWidth, String imageFormat, boolean renderImage) throws InvalidVariableException, DataConversionException {
		if(animatedObjectName != null) {
			 ServiceConnection conn = action.getLocalServiceConnection();
			 AnimatedObject target = AnimatedObject.loadAnimatedObject(conn, animatedObjectName, false);
			 action.setActionResult("Width", target.getWidth());
			action.setActionResult("Height", target.getHeight());
			// The property count is read once, so the loop indexes entries 0 to n-1 of the
			// collection as it stands when loaded.
			int nProperties = target.getProperties().size();
			for (int i = 0; i < nProperties; i++) {
				PropertyEntry prop = target.getProperties().getPropertyEntry(i);
				// Locked properties are skipped entirely, so no result is created for them.
				if(!prop.isLocked()) {
					VariantData value = null;
					String type =  prop.getType();
					// Color and Number properties skip the type lookup and keep the stored value
					// as given.
					if (type.equals("Color")) {
						value = new VariantData(prop.getValue());
					} else if (type.equals("Number")) {
						value = new VariantData(prop.getValue());
					} else {
						try {
							VariantDataTypes t = VariantDataTypes.getTypeFromName(type);
							// Only INTEGER, STRING, DOUBLE and CALENDAR keep their resolved type.
							// Any other resolved type is downgraded to STRING before conversion.
							switch(t) {
								case INTEGER:
								case STRING:
								case DOUBLE:
								case CALENDAR:
									//ok
									break;
								default: {
									t = VariantDataTypes.STRING; // fallback to string
								} 
							}
							value = VariantData.createVariantDataByType(t, prop.getValue());
						} catch(DataConversionException e) {
							// Only a warning is logged here. value stays null and is replaced by
							// the empty default below, so the property still gets a result.
							action.log(LogLevel.WARN, "Unable to find proper type for: " + prop.getName());
						}
					}
					// use an empty default value when no typed value could be created
					if(value == null) {
						value = new VariantData();
					}	
					action.setActionResult(prop.getName(), value);
				}
			}
		}
	}
	
	@Action(name = "AnimatedObjectRenderer", icon = "/com/sap/xmii/bls/executables/actions/animation/icons/AnimatedObjectRenderer.png")
	@Outputs(names = {"Output", "EncodedImage", "Height", "Width"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING, VariantDataTypes.INTEGER, VariantDataTypes.INTEGER})
	@ActionInitialization(initializeMethod="initAnimObj")
	@MimicLegacyConfiguration(actionClass = AnimatedObjectRenderer.class)
	public static boolean animatedObjectRenderer(final IActionInstance action,
			@Input(name = "AnimatedObjectName") String animatedObjectName,
			@Input(name = "ScaledHeight") int scaledHeight,
			@Input(name = "ScaledWidth") int scaledWidth,
			@Input(name = "ImageFormat") String imageFormat,
			@Input(name = "RenderImage", defaultValue="true") boolean renderImage) throws InvalidVariableException, DataConversionException {
		
		boolean succeeded = false;
		String encodedImage = "";
		try {
			int width = 0;
			int height = 0;
			AnimatedObject target = null;
			// An empty name skips loading, so Width and Height are reported as 0 and the
			// invalid-target branch logs an error. A null name throws here and is handled by the
			// Throwable catch, which returns false.
			if(!animatedObjectName.equals("")) {
				target = AnimatedObject.loadAnimatedObject(action.getLocalServiceConnection(), animatedObjectName, false);
				width = target.getWidth();
				height = target.getHeight();
			}
			// Width and Height are set before validation, so they are reported even when rendering
			// later fails. They are the object's own size, not the scaled size.
			action.setActionResult("Width", width);
			action.setActionResult("Height", height);
			 
			 if (target != null && target.isValid()) {					
				 Map<VariableName, VariantData> args = action.getActionVariableMap();
				
				// Each remaining variable name is applied as a property value. The names of this
				// action's inputs, the Width and Height outputs and empty names are skipped, so
				// they are never written as properties.
				for (Map.Entry<VariableName, VariantData> entry: args.entrySet()){
					 if (entry !=null && entry.getKey() != null){
						 	String name = entry.getKey().name;
							if(name.equals("") || name.equals("AnimatedObjectName") || name.equals("ScaledHeight") ||
									name.equals("ScaledWidth") || name.equals("ImageFormat") || name.equals("RenderImage") || 
									name.equals("Width") || name.equals("Height") ) {
									continue;	
							}
							VariantData value = entry.getValue();
							target.setPropertyValue(name, value.stringValue());
					}
				}
					
				// Property values must be applied before this call so that the regenerated SVG
				// reflects them. The scaled size requested by the caller is passed here.
				target.updateContents(scaledWidth, scaledHeight, true);
				XMLDataType output = new XMLDataType( target.getSVGDocument());
					
				if(renderImage) {
					// Transcoder problems go to AnimationErrorHandler, which logs them through
					// this action instead of rethrowing them.
					encodedImage = ImageUtilities.RenderSVGImage(target.getSVGDocument(), imageFormat, new AnimationErrorHandler(action));
				}
				
				action.setActionResult("Output", output);
				succeeded = true;
			 } else {
				 action.log(LogLevel.ERROR, "Target Animated Object Renderer is not valid");
				 succeeded = false;
			}
		} catch (Throwable ex) {
			// Catching Throwable turns any failure into a logged error and a false result.
			// EncodedImage is also reset to empty, so a partly built image is never returned.
			action.log(LogLevel.ERROR, "Unable to Render Animated Object: " + ex.getMessage(), ex);
			encodedImage = "";
			succeeded = false;
		}
		// EncodedImage is set on every path. It is empty unless rendering succeeded.
		action.setActionResult("EncodedImage", encodedImage);
		return succeeded;
	}
	
	@Action(name = "ImageCombiner", icon = "/com/sap/xmii/bls/executables/actions/animation/icons/ImageCombiner.png")
	@Outputs(names = "EncodedImage", types = VariantDataTypes.STRING)
	@MimicLegacyConfiguration(actionClass = ImageCombiner.class)
	public static boolean imageCombiner(final IActionInstance action, 
			@Input(name = "EncodedImageInput1") String encodedImageInput1,
			@Input(name = "EncodedImageInput2") String encodedImageInput2,
			@Input(name = "ImageFormat") String imageFormat,
			@Input(name = "X") int x,
			@Input(name = "Y") int y) throws InvalidVariableException, DataConversionException {
		
		boolean succeeded = false;
		String encodedImage = "";
		
		// Input1 is required. When input2 is empty, input1 is passed through without decoding, so
		// ImageFormat has no effect in that case.
		if( encodedImageInput1.length() > 0) {
			if( encodedImageInput2.length() > 0) {
				BufferedImage image1 = ImageUtilities.StringToImage(encodedImageInput1);
				BufferedImage image2 = ImageUtilities.StringToImage(encodedImageInput2);
				Graphics2D g = image1.createGraphics();
				
				// image2 is drawn over image1 with its top-left corner at (x, y). The result keeps
				// image1's size and anything outside it is clipped. For example, with a
				// 100-pixel-wide base and x=80, only the left 20 columns of image2 remain.
				g.drawImage(image2, x, y, null);
				g.dispose();
				encodedImage = ImageUtilities.ImageToString(image1, imageFormat);
				succeeded = true;
			} else {
				encodedImage = encodedImageInput1;
				succeeded = true;
			} 
		} else {
			action.log(LogLevel.ERROR, "Encoded Image Input1 length is 0.");
			succeeded = false;
		}
		
		action.setActionResult("EncodedImage", encodedImage);
		return succeeded;
	}
	
	@Action(name = "ImageCreator", icon = "/com/sap/xmii/bls/executables/actions/animation/icons/ImageCreator.png")
	@Outputs(names = "EncodedImage", types = VariantDataTypes.STRING)
	@MimicLegacyConfiguration(actionClass = ImageCreator.class)
	public static void imageCreator(final IActionInstance action, 
			@Input(name = "ImageFormat") String imageFormat,
			@Input(name = "Height") int height,
			@Input(name = "Width") int width,
			@Input(name = "BackgroundColor") String backgroundColor) throws InvalidVariableException, DataConversionException {
		// TYPE_INT_RGB has no alpha channel, so the fill is opaque. A width or height of 0 or less
		// makes this constructor throw IllegalArgumentException, and nothing here catches it.
		BufferedImage bimg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = bimg.createGraphics();
		g.setColor(LHUtilFunctions.colorFromString(backgroundColor));
		g.fillRect(0, 0, width, height);
		g.dispose();
		action.setActionResult("EncodedImage", ImageUtilities.ImageToString(bimg, imageFormat));
	}

	@Action(name = "ImageScaler", icon = "/com/sap/xmii/bls/executables/actions/animation/icons/ImageScaler.png")
	@Outputs(names = "EncodedImage", types = VariantDataTypes.STRING)
	@MimicLegacyConfiguration(actionClass = ImageScaler.class)
	public static boolean imageScaler(final IActionInstance action, 
			@Input(name = "ImageFormat") String imageFormat,
			@Input(name = "Height") int height,
			@Input(name = "Width") int width,
			@Input(name = "EncodedImageInput") String encodedImageInput) throws InvalidVariableException, DataConversionException {
		
		boolean succeeded = false;
		String encodedImage = "";
		
		// An empty input returns false with an empty EncodedImage, and nothing is logged.
		if( encodedImageInput.length() > 0) {
			//Decode the input string to a bmp object.
			BufferedImage bmpImage = ImageUtilities.StringToImage(encodedImageInput);
			//Resize the image
			BufferedImage bmpScaledImage =  new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics g = bmpScaledImage.getGraphics();
			// The image is stretched to exactly width by height without keeping its aspect ratio.
			// For example, a 200x100 image scaled to 50x50 shrinks fourfold horizontally and
			// twofold vertically. Transparency is lost because the target is RGB.
			g.drawImage(bmpImage, 0, 0, width, height,null);
			g.dispose();
			//Encode and return
			encodedImage = ImageUtilities.ImageToString(bmpScaledImage, imageFormat);
			succeeded = true;
		}
		action.setActionResult("EncodedImage", encodedImage);
		return succeeded;
	}
	@Action(name = "SVGRenderer", icon = "/com/sap/xmii/bls/executables/actions/animation/icons/SVGRenderer.png")
	@Outputs(names = "EncodedImage", types = VariantDataTypes.STRING)
	@MimicLegacyConfiguration(actionClass = SVGRenderer.class)
	public static boolean SVGRenderer(final IActionInstance action, 
			@Input(name = "ImageFormat") String imageFormat,
			@Input(name = "Input", asRef = true) XMLDataType input) throws InvalidVariableException, DataConversionException, TransactionTerminationException {
		boolean succeeded = false;
		String encodedImage = "";
		try {		
			SVGDocument svgdoc = null;
			
			//A dummy URI is passed so the created document has an associated URI.
			try {
				svgdoc = ImageUtilities.CreateSVGDocument("http://localhost/Dummy.svg",input.getDocument());
			}catch (Exception ex) {
				// In legacy mode a parse failure is wrapped with the user's name, and the outer
				// handler logs and rethrows it. Otherwise the original exception is only logged
				// and the action returns false.
				if(action.isLegacy()) {
					throw new TransactionTerminationException(ex, action.getUser().getName(), true);
				}
				throw ex;
			} 
			
			if(svgdoc == null ) {
				throw new Exception("SVG Document was null and could not be created");
			} else { //everything is valid
				// Unlike the animated-object renderer, no error handler is passed here.
				encodedImage = ImageUtilities.RenderSVGImage(svgdoc, imageFormat);
				succeeded = true;
			}
		} catch (TransactionTerminationException ex) {
			// TransactionTerminationException is logged and rethrown so that it can end the
			// transaction. Every other exception is logged and swallowed.
			action.log(LogLevel.ERROR, "Unable to Render SVG: " + ex.getMessage());
			throw ex;
		} catch (Exception ex) {
			action.log(LogLevel.ERROR, "Unable to Render SVG: " + ex.getMessage());
		}
		
		action.setActionResult("EncodedImage", encodedImage);
		return succeeded;
	}
}
