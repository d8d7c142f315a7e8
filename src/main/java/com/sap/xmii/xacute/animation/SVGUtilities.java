/*
 * Decides which SVG attributes and style properties can be animated on a given element, chosen by
 * the SVG DOM interfaces the element implements. getAttributes returns typed PropertyEntry
 * objects. Their locked flag is true for the same set of names fillStyleAttributeList can return
 * and false for those fillAttributeList returns, and those two methods give plain name strings.
 * Every check is a separate instanceof test rather than an else-if chain, so an element matching
 * several interfaces gets the union of their names. The string lists differ from getAttributes for
 * stop and gradient elements and in ordering.
 */
package com.sap.xmii.xacute.animation;

import java.util.ArrayList;

import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGGElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGLinearGradientElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRadialGradientElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGStopElement;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.svg.SVGTSpanElement;
import org.w3c.dom.svg.SVGTextElement;

public class SVGUtilities
{
	/**
	 * Builds a new list on each call, with an empty description and value in every entry. Example:
	 * an SVGRectElement is stylable and is none of the excluded types, so it gets transform, x, y,
	 * rx, ry, width and height, then the twelve style properties, 19 entries in all.
	 */
	public static PropertyEntryList getAttributes(SVGElement target)
	{
		PropertyEntryList	plItems = new PropertyEntryList();

		if( target instanceof SVGStopElement )
		{
			plItems.add(new PropertyEntry("stop-color",   "", AnimationConstants.COLOR_TYPE,  "", true));		
			plItems.add(new PropertyEntry("stop-opacity", "", AnimationConstants.NUMBER_TYPE, "", true));		
		}
		
		// Font properties, all locked, go to text, tspan, group and root svg elements; their type
		// is String except font-size, which is a Number.
		if ((target instanceof SVGTextElement) || (target instanceof SVGTSpanElement) || 
			(target instanceof SVGGElement)    || (target instanceof SVGSVGElement) )
		{
			plItems.add(new PropertyEntry("font-family",       "", AnimationConstants.STRING_TYPE, "", true));		
			plItems.add(new PropertyEntry("font-size",         "", AnimationConstants.NUMBER_TYPE, "", true));		
			plItems.add(new PropertyEntry("font-weight",       "", AnimationConstants.STRING_TYPE, "", true));		
			plItems.add(new PropertyEntry("font-variant",      "", AnimationConstants.STRING_TYPE, "", true));		
			plItems.add(new PropertyEntry("font-size-adjust",  "", AnimationConstants.STRING_TYPE, "", true));
		}

		// The empty branch means stop and gradient elements get no transform entry; every other
		// element gets it, including types that no block below matches.
		if ( (target instanceof SVGStopElement) || (target instanceof SVGRadialGradientElement) ||
			 (target instanceof SVGLinearGradientElement))
			;
		else 
			plItems.add(new PropertyEntry("transform", "", AnimationConstants.STRING_TYPE, "", false));

		// The geometry blocks add unlocked attributes, with Number type for coordinates and sizes.
		if (target instanceof SVGRectElement ) 
		{
			plItems.add(new PropertyEntry("x",       "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("y",       "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("rx",      "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("ry",      "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("width",   "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("height",  "", AnimationConstants.NUMBER_TYPE, "", false));
		}

		if (target instanceof SVGLineElement ) 
		{
			plItems.add(new PropertyEntry("x1", "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("y1", "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("x2", "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("y2", "", AnimationConstants.NUMBER_TYPE, "", false));
		}

		// Path data and point lists are typed String, not Number, because each holds many values
		// in one attribute.
		if (target instanceof SVGPathElement ) 
		{
			plItems.add(new PropertyEntry("d", "", AnimationConstants.STRING_TYPE, "", false));
		}

		if (target instanceof SVGPolylineElement ) 
		{
			plItems.add(new PropertyEntry("points", "", AnimationConstants.STRING_TYPE, "", false));
		}

		if (target instanceof SVGPolygonElement ) 
		{
			plItems.add(new PropertyEntry("points", "", AnimationConstants.STRING_TYPE, "", false));
		}

		// Circle and ellipse both add cx and cy; the radius is r for a circle but rx and ry for an
		// ellipse.
		if (target instanceof SVGCircleElement ) 
		{
			plItems.add(new PropertyEntry("cx", "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("cy", "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("r",  "", AnimationConstants.NUMBER_TYPE, "", false));
		}

		if (target instanceof SVGEllipseElement ) 
		{
			plItems.add(new PropertyEntry("cx", "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("cy", "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("rx", "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("ry", "", AnimationConstants.NUMBER_TYPE, "", false));
		}

		// Text and tspan get identical six-entry blocks; rotate is a String because it can list
		// several angles.
		if (target instanceof SVGTextElement) 
		{
			plItems.add(new PropertyEntry("x",      "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("y",      "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("dx",     "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("dy",     "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("rotate", "", AnimationConstants.STRING_TYPE, "", false));
			plItems.add(new PropertyEntry("text",   "", AnimationConstants.STRING_TYPE, "", false));
		}

		if (target instanceof SVGTSpanElement) 
		{
			plItems.add(new PropertyEntry("x",      "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("y",      "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("dx",     "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("dy",     "", AnimationConstants.NUMBER_TYPE, "", false));
			plItems.add(new PropertyEntry("rotate", "", AnimationConstants.STRING_TYPE, "", false));
			plItems.add(new PropertyEntry("text",   "", AnimationConstants.STRING_TYPE, "", false));
		}
		
		// Style attributes... ----------------------------------------------------------------
		if ((target instanceof SVGStylable) && 
			(!(target instanceof SVGStopElement)) &&	
			(!(target instanceof SVGRadialGradientElement)) &&
			(!(target instanceof SVGLinearGradientElement)) )
		{
			plItems.add(new PropertyEntry("visibility",  		"",  AnimationConstants.STRING_TYPE, "", true));		
			// fill and stroke are the only Color-typed entries in this group; visibility and the
			// dash, cap and join settings are String, and the rest are Number.
			plItems.add(new PropertyEntry("fill",  		 		"",  AnimationConstants.COLOR_TYPE,  "", true));		
			plItems.add(new PropertyEntry("fill-opacity",       "",  AnimationConstants.NUMBER_TYPE, "", true));
			plItems.add(new PropertyEntry("stroke",             "",  AnimationConstants.COLOR_TYPE,  "", true));
			plItems.add(new PropertyEntry("stroke-opacity",     "",  AnimationConstants.NUMBER_TYPE, "", true));
			plItems.add(new PropertyEntry("stroke-dasharray",   "",  AnimationConstants.STRING_TYPE, "", true));
			plItems.add(new PropertyEntry("stroke-dashoffset",  "",  AnimationConstants.NUMBER_TYPE, "", true));
			plItems.add(new PropertyEntry("stroke-linecap",     "",  AnimationConstants.STRING_TYPE, "", true));
			plItems.add(new PropertyEntry("stroke-linejoin",    "",  AnimationConstants.STRING_TYPE, "", true));
			plItems.add(new PropertyEntry("stroke-miterlimit",  "",  AnimationConstants.NUMBER_TYPE, "", true));
			plItems.add(new PropertyEntry("stroke-width",       "",  AnimationConstants.NUMBER_TYPE, "", true));
			plItems.add(new PropertyEntry("opacity",            "",  AnimationConstants.NUMBER_TYPE, "", true));
		}

		return plItems;
	}
	
	/**
	 * Returns only names, no types. Unlike getAttributes, it adds the style group to every
	 * SVGStylable element without excluding stop or gradient elements. It also orders names
	 * differently: stop names, then style names with stroke-opacity after the dash settings, then
	 * font names. Example: an SVGTextElement gets 12 style names and 5 font names, 17 in all.
	 */
	public static ArrayList fillStyleAttributeList(SVGElement target)
	{
		ArrayList alItems = new ArrayList();

		if( target instanceof SVGStopElement )
		{
			alItems.add("stop-color");		
			alItems.add("stop-opacity");
		}
		
		if (target instanceof SVGStylable ) 
		{
			alItems.add("visibility");
			alItems.add("fill");
			alItems.add("fill-opacity");
			alItems.add("stroke");
			alItems.add("stroke-dasharray");
			alItems.add("stroke-dashoffset");
			alItems.add("stroke-opacity");
			alItems.add("stroke-linecap");
			alItems.add("stroke-linejoin");
			alItems.add("stroke-miterlimit");
			alItems.add("stroke-width");
			alItems.add("opacity");
		}

		if ((target instanceof SVGTextElement) || (target instanceof SVGTSpanElement) || 
			(target instanceof SVGGElement)    || (target instanceof SVGSVGElement) )
		{
			alItems.add("font-family");
			alItems.add("font-size");
			alItems.add("font-weight");
			alItems.add("font-size-adjust");
			alItems.add("font-variant");
		}

		return alItems;
	}

	/**
	 * Non-style names as plain strings; transform is added for every element, including the stop
	 * and gradient elements that getAttributes gives none. Example: an SVGRectElement yields
	 * transform plus six geometry names, 7 in all, and a group element yields transform alone.
	 */
	public static ArrayList fillAttributeList(SVGElement target)
	{
		ArrayList alItems = new ArrayList();

		// Elements of all types
		alItems.add("transform");
		
		if( target instanceof SVGRectElement )
		{
			alItems.add("x");
			alItems.add("y");
			alItems.add("rx");
			alItems.add("ry");
			alItems.add("width");
			alItems.add("height");
		}

		if( target instanceof SVGLineElement )
		{
			alItems.add("x1");
			alItems.add("y1");
			alItems.add("x2");
			alItems.add("y2");
		}

		if( target instanceof SVGPathElement )
		{
			alItems.add("d");
		}

		// Polyline and polygon each contribute the single name points.
		if( target instanceof SVGPolylineElement )
		{
			alItems.add("points");
		}

		if( target instanceof SVGPolygonElement )
		{
			alItems.add("points");
		}

		if( target instanceof SVGCircleElement )
		{
			alItems.add("cx");
			alItems.add("cy");
			alItems.add("r");
		}

		if( target instanceof SVGEllipseElement )
		{
			alItems.add("cx");
			alItems.add("cy");
			alItems.add("rx");
			alItems.add("ry");
		}

		// Text and tspan contribute the same six names, matching the unlocked entries that
		// getAttributes gives them.
		if( target instanceof SVGTextElement )
		{
			alItems.add("x");
			alItems.add("y");
			alItems.add("dx");
			alItems.add("dy");
			alItems.add("rotate");
			alItems.add("text");
		}

		if( target instanceof SVGTSpanElement )
		{
			alItems.add("x");
			alItems.add("y");
			alItems.add("dx");
			alItems.add("dy");
			alItems.add("rotate");
			alItems.add("text");
		}

		return alItems;
	}	
}
