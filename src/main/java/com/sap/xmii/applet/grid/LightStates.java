package com.sap.xmii.applet.grid;

import java.awt.Color;
import java.util.Arrays;

/**
 * Fixed-size set of lights, each with its own enabled state, value, color and fill flag, all kept
 * in parallel arrays of length lightCount.
 */
public class LightStates {
	
	private boolean[] states;
	private Object[] values;
	private Color[] colors;
	private int lightCount;
	private boolean[] filled;
	
	/**
	 * Construction with specification of the number of lights
	 * @param numStates The number of light states
	 */
	public LightStates(int numStates) {
		// A negative count throws NegativeArraySizeException; zero gives an empty set where every
		// index is out of range.
		lightCount = numStates;
		states = new boolean[numStates];
		values = new Object[numStates];
		colors = new Color[numStates];
		// All lights start disabled and unfilled, with null values and colors.
		filled = new boolean[numStates];
	}
	
	/**
	 * Construction with specification of the number of lights,
	 * the initial state of the lights, and whether or not the 
	 * shapes should be filled
	 * @param numStates # of states/lights
	 * @param initialState Initial state to set for the lights
	 * @param isFilled Whether or not the shapes should be filled
	 */
	public LightStates(int numStates,boolean initialState, boolean isFilled) {
		lightCount = numStates;
		states = new boolean[numStates];
		values = new Object[numStates];
		colors = new Color[numStates];
		filled = new boolean[numStates];
		Arrays.fill(filled,isFilled);
		Arrays.fill(states,initialState);
		
	}
	
	/**
	 * Reset all lights to new arrays with same length
	 */
	public void resetLights() {
		// Lights come back disabled and unfilled with null values and colors, whatever the
		// constructor set them to; the initialState and isFilled passed earlier are not kept.
		states = new boolean[lightCount];
		values = new Object[lightCount];
		colors = new Color[lightCount];
		filled = new boolean[lightCount];
		
	}
	
	/**
	 * Returns the number of lights
	 * @return The number of lights
	 */
	public int size() {
		return lightCount;
	}
	
	/**
	 * Set whether or not a light is filled
	 * @param light Light number to set the filled state for
	 * @param isFilled Whether or not the shape should be filled
	 */
	public void setLightFilled(int light, boolean isFilled) {
		// Light numbers run from 0 to size()-1; others throw ArrayIndexOutOfBoundsException, here
		// and in every accessor below.
		filled[light] = isFilled;
	}
	
	/**
	 * Returns whether or not a shape is filled
	 * @param light Light number to check
	 * @return Whether or not the shape is filled
	 */
	public boolean isLightFilled(int light) {
		return filled[light];
	}
	
	/**
	 * Set the state of a specified light
	 * @param light Light number to update
	 * @param enabled Whether or not light should be enabled
	 */
	public void setLightEnabled(int light,boolean enabled) {
		states[light] = enabled;
	}
	
	/**
	 * Update the color of a specified light
	 * @param light Light number to update
	 * @param color The Color object to be used
	 */
	public void setLightColor(int light,Color color) {
		colors[light] = color;
	}
	
	/**
	 * Update the value of a specified light
	 * @param light Light number to update
	 * @param value The value for the light
	 */
	public void setLightValue(int light, Object value) {
		values[light] = value;
	}
	
	/**
	 * Returns the color of a specified light
	 * @param light The light number to query for
	 * @return The color for the light
	 */
	public Color getLightColor(int light) {
		// Null until a color is set or after resetLights.
		return colors[light];
	}
	
	/**
	 * Returns the special value for a specified light
	 * @param light The light number to query for
	 * @return The value for the light
	 */
	public Object getLightValue(int light) {
		// Null until a value is set or after resetLights.
		return values[light];
	}
	
	/**
	 * Returns the state of a specified light
	 * @param light The light number to query for
	 * @return Whether or not the light is enabled
	 */
	public boolean isLightEnabled(int light) {
		return states[light];
	}
}
