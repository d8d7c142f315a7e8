/*
 * Maps integer color constants to Color values for the installed look and feel. getColor chooses
 * one of two switch tables on each call. When LookAndFeelInitializer reports the Frog look and
 * feel, almost every entry is read from a named UIManager key; otherwise several entries are
 * derived from other constants by calling getColor recursively and then darkening or brightening
 * in HSB space. Wrapping a UIManager value as new Color(getRGB()) turns a possible ColorUIResource
 * into a plain Color, so a component given it keeps it across updateUI. getHTMLColorString formats
 * any of these results as text.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.lhcommon.common.LHUtilFunctions;

import java.awt.Color;

import javax.swing.UIManager;

/*
 * Factory from which the supported colors can be obtained.
 * Currently, the NetWeaver Look&Feel and Frog Look&Feel are supported.
 * It's possible to use a plain color or a hierarchy level (which is compatible
 * with a grouped component).
 */
public class ColorFactory
{
	/**
	 * Values run 0 to 33 and then 35; any other int, such as 34, reaches the default branch of
	 * whichever table is used.
	 */
	public static final int panelBackground = 0;
	public static final int panelHighlightedBackground = 1;
	public static final int groupBoxBackgroundLevel1 = 2;
	public static final int groupBoxBackgroundLevel2 = 3;
	public static final int groupBoxBackgroundLevel3 = 4;
	public static final int groupBoxBackgroundLevel4 = 5;
	public static final int applicationBackground = 6;
	public static final int textEditorBackground = 7;
	public static final int plainText = 8;
	public static final int highlightedText = 9;
	public static final int errorText = 10;
	public static final int treeBackgroundLevel1 = 11;
	public static final int treeBackgroundLevel2 = 12;
	public static final int treeBackgroundLevel3 = 13;
	public static final int treeBackgroundLevel4 = 14;
	public static final int groupBoxTitleEnabled = 15;
	public static final int groupBoxTitleDisabled = 16;
	public static final int tableSelectionForeground = 17;
	public static final int tableSelectionBackground = 18;
	public static final int tableBackground = 19;
	public static final int tableErrorBackground = 20;
	public static final int listSelectionBackground = 21;
	public static final int listSelectionForeground = 22;
	public static final int listBackground = 23;
	public static final int listForeground = 24;
	public static final int focus = 25;
	public static final int selectionText = 26;
	public static final int protocolRed = 27;
	public static final int protocolGreen = 28;
	public static final int protocolBlue = 29;
	public static final int protocolGray = 30;
	public static final int protocolSubtitle = 31;
	public static final int disabledText = 32;
	public static final int netWeaverCopyrightText = 33;
	/**
	 * Only the Frog table has a case for this; in the other table it falls to the default,
	 * Panel.background.
	 */
	public static final int textEditorInactiveBackground = 35;

	/**
	 * Steps on the 0 to 1 HSB brightness scale: SLIGHT separates group-box and tree levels, MOST
	 * lifts highlighted text, and NORMAL is the step of the one-argument helpers.
	 */
	private static final float SLIGHT = 0.03f;
	private static final float NORMAL = 0.1f;
	private static final float MORE = 0.15f;
	private static final float MOST = 0.2f;

	/**
	 * Returns a Color associated with the delivered index.
	 * Valid constants: ColorFactory.<color-constant>
	 * @param col one of the color constants of this class
	 * @return the color for the current look and feel
	 */
	public static Color getColor( int col )
	{
		// Checked on every call with nothing cached, so a change of look and feel shows up at
		// once.
		if ( LookAndFeelInitializer.isFrogLookAndFeel() )
		{
				switch( col )
				{
					case panelBackground:
						// Each key must be defined by the installed look and feel; for a missing
						// key UIManager returns null and the getRGB call throws.
						return new Color( UIManager.getColor( "Panel.background" ).getRGB() );
					case panelHighlightedBackground:
						return new Color( UIManager.getColor( "Panel.okCodeField.Background" ).getRGB() );
					case groupBoxBackgroundLevel1:
						// Group-box levels read the tree keys in reverse: level 1 uses
						// Tree.background4, while tree level 1 below uses Tree.background1.
						return new Color( UIManager.getColor( "Tree.background4" ).getRGB() );
					case groupBoxBackgroundLevel2:
						return new Color( UIManager.getColor( "Tree.background3" ).getRGB() );
					case groupBoxBackgroundLevel3:
						return new Color( UIManager.getColor( "Tree.background2" ).getRGB() );
					case groupBoxBackgroundLevel4:
						return new Color( UIManager.getColor( "Tree.background1" ).getRGB() );
					case applicationBackground:
						return new Color( UIManager.getColor( "List.background" ).getRGB() );
					case textEditorBackground:
						return new Color( UIManager.getColor( "TextField.background" ).getRGB() );
					case textEditorInactiveBackground:
						return new Color( UIManager.getColor( "TextField.inactiveBackground" ).getRGB() );
					case plainText:
						return new Color( UIManager.getColor( "Tree.textForeground" ).getRGB() );
					case highlightedText:
						return new Color( UIManager.getColor( "Tree.intensifiedForeground" ).getRGB() );
					case errorText:
						return new Color( UIManager.getColor( "Tree.intensifiedCriticalBackground" ).getRGB() );
					case treeBackgroundLevel1:
						return new Color( UIManager.getColor( "Tree.background1" ).getRGB() );
					case treeBackgroundLevel2:
						return new Color( UIManager.getColor( "Tree.background2" ).getRGB() );
					case treeBackgroundLevel3:
						return new Color( UIManager.getColor( "Tree.background3" ).getRGB() );
					case treeBackgroundLevel4:
						return new Color( UIManager.getColor( "Tree.background4" ).getRGB() );
					case groupBoxTitleEnabled:
						return new Color( UIManager.getColor( "Label.foreground" ).getRGB() );
					case groupBoxTitleDisabled:
						return new Color( UIManager.getColor( "Label.disabledForeground" ).getRGB() );
					case tableSelectionForeground:
						return new Color( UIManager.getColor( "Table.selectionForeground" ).getRGB() );
					case tableSelectionBackground:
						return new Color( UIManager.getColor( "Table.selectionBackground" ).getRGB() );
					case tableBackground:
						return new Color( UIManager.getColor( "Table.background" ).getRGB() );
					case tableErrorBackground:
						// Same key as protocolRed, so table errors and red protocol lines share
						// one color here.
						return new Color( UIManager.getColor( "CalendarControl.colorHighlight6" ).getRGB() );
					case listSelectionBackground:
						return new Color( UIManager.getColor( "List.selectionBackground" ).getRGB() );
					case listSelectionForeground:
						return new Color( UIManager.getColor( "List.selectionForeground" ).getRGB() );
					case listBackground:
						return new Color( UIManager.getColor( "List.background" ).getRGB() );
					case listForeground:
						return new Color( UIManager.getColor( "List.foreground" ).getRGB() );
					case focus:
						return new Color( UIManager.getColor( "Button.focus" ).getRGB() );
					case selectionText:
						return new Color( UIManager.getColor( "Tree.selectionForeground" ).getRGB() );
					case protocolRed:
						return new Color( UIManager.getColor( "CalendarControl.colorHighlight6" ).getRGB() );
					case protocolGreen:
						return new Color( UIManager.getColor( "CalendarControl.colorHighlight2" ).getRGB() );
					case protocolBlue:
						return new Color( UIManager.getColor( "ProgressBar.background" ).getRGB() );
					case protocolGray:
						return new Color( UIManager.getColor( "TabbedPane.background" ).getRGB() );
					case protocolSubtitle:
						return new Color( UIManager.getColor( "CalendarControl.colorFocus" ).getRGB() );
					case disabledText:
						// Both these entries are fixed and do not depend on UIManager.
						return Color.gray;
					case netWeaverCopyrightText:
						return new Color( 0x55, 0x55, 0x55 );
					default:
						return new Color( UIManager.getColor( "TabbedPane.background" ).getRGB() );
				}
		}
				// Reached only when the Frog check fails, since every case of the Frog table
				// returns.
				switch( col )
				{
					case panelBackground:
						return new Color( UIManager.getColor( "Panel.background" ).getRGB() );
					case panelHighlightedBackground:
						return new Color( UIManager.getColor( "TabbedPane.highlight" ).getRGB() );
					case groupBoxBackgroundLevel1:
						return new Color( UIManager.getColor( "Panel.background" ).getRGB() );
					case groupBoxBackgroundLevel2:
						// Each level darkens the one above it by SLIGHT. If Panel.background has
						// brightness 0.93, level 2 comes out near 0.90, level 3 near 0.87 and
						// level 4 near 0.84, give or take rounding through RGB.
						return darker( getColor( groupBoxBackgroundLevel1 ), SLIGHT );
					case groupBoxBackgroundLevel3:
						return darker( getColor( groupBoxBackgroundLevel2 ), SLIGHT );
					case groupBoxBackgroundLevel4:
						return darker( getColor( groupBoxBackgroundLevel3 ), SLIGHT );
					case applicationBackground:
						return new Color( UIManager.getColor( "Tree.background" ).getRGB() );
					case textEditorBackground:
						return new Color( UIManager.getColor( "TextField.background" ).getRGB() );
					case plainText:
						return new Color( UIManager.getColor( "Tree.textForeground" ).getRGB() );
					case highlightedText:
						// Brightens the plain text color by MOST: black text (hue 0, saturation 0,
						// brightness 0) becomes brightness 0.2, a dark gray of about 51, 51, 51.
						return brighter( getColor( plainText ), MOST );
					case errorText:
						return Color.red;
					case treeBackgroundLevel1:
						return new Color( UIManager.getColor( "Panel.background" ).getRGB() );
					case treeBackgroundLevel2:
						return darker( getColor( treeBackgroundLevel1 ), SLIGHT );
					case treeBackgroundLevel3:
						return darker( getColor( treeBackgroundLevel2 ), SLIGHT );
					case treeBackgroundLevel4:
						return darker( getColor( treeBackgroundLevel3 ), SLIGHT );
					case groupBoxTitleEnabled:
						return new Color( UIManager.getColor( "Label.foreground" ).getRGB() );
					case groupBoxTitleDisabled:
						return new Color( UIManager.getColor( "Label.disabledForeground" ).getRGB() );
					case tableSelectionForeground:
						return new Color( UIManager.getColor( "Table.selectionForeground" ).getRGB() );
					case tableSelectionBackground:
						return new Color( UIManager.getColor( "Table.selectionBackground" ).getRGB() );
					case tableBackground:
						return new Color( UIManager.getColor( "Table.background" ).getRGB() );
					case tableErrorBackground:
						// The selection background brightened by NORMAL, that is 0.1 more
						// brightness.
						return brighter( getColor( tableSelectionBackground ) );
					case listSelectionBackground:
						return new Color( UIManager.getColor( "List.selectionBackground" ).getRGB() );
					case listSelectionForeground:
						return new Color( UIManager.getColor( "List.selectionForeground" ).getRGB() );
					case listBackground:
						return new Color( UIManager.getColor( "List.background" ).getRGB() );
					case listForeground:
						return new Color( UIManager.getColor( "List.foreground" ).getRGB() );
					case focus:
						return new Color( UIManager.getColor( "Button.focus" ).getRGB() );
					case selectionText:
						return new Color( UIManager.getColor( "Tree.selectionForeground" ).getRGB() );
					case protocolRed:
						// Protocol colors here are fixed AWT constants adjusted with
						// Color.brighter or darker, not read from UIManager.
						return Color.red.brighter();
					case protocolGreen:
						return Color.green.brighter();
					case protocolBlue:
						return Color.blue.brighter();
					case protocolGray:
						return Color.lightGray;
					case protocolSubtitle:
						return Color.blue.darker();
					case disabledText:
						return Color.gray;
					case netWeaverCopyrightText:
						return new Color( 0x55, 0x55, 0x55 );
					default:
						// Any constant without a case in this table, including
						// textEditorInactiveBackground, gets the panel background.
						return new Color( UIManager.getColor( "Panel.background" ).getRGB() );
				}
	}

	/**
	 * Resolves the constant through getColor, so the same look-and-feel rules apply, then formats
	 * the result with LHUtilFunctions.colorToString.
	 */
	public static String getHTMLColorString( int c )
	{
		Color col = getColor( c );
		return LHUtilFunctions.colorToString( col );
	}

	/**
	 * Shorthand for darkening by NORMAL.
	 */
	private static Color darker( Color col )
	{
		return darker( col, NORMAL );
	}

	/**
	 * Lowers brightness by decr; any amount below 0 is taken from saturation, and any saturation
	 * below 0 from hue. For example, brightness 0.02, saturation 0.5 and decr 0.03 leave
	 * brightness 0 and saturation 0.49. Hue is not clamped, and Color.getHSBColor uses only its
	 * fractional part, so a negative hue wraps around the color wheel.
	 */
	private static Color darker( Color col, float decr )
	{
		float hsbcol[] = new float[ 3 ];
		Color.RGBtoHSB( col.getRed(), col.getGreen(), col.getBlue(), hsbcol );
		hsbcol[ 2 ] -= decr;
		if ( hsbcol[ 2 ] < 0 )
		{
			hsbcol[ 1 ] += hsbcol[ 2 ];
			hsbcol[ 2 ] = 0;
		}
		if ( hsbcol[ 1 ] < 0 )
		{
			hsbcol[ 0 ] += hsbcol[ 1 ];
			hsbcol[ 1 ] = 0;
		}
		return Color.getHSBColor( hsbcol[ 0 ], hsbcol[ 1 ], hsbcol[ 2 ] );
	}

	/**
	 * Shorthand for brightening by NORMAL.
	 */
	private static Color brighter( Color col )
	{
		return brighter( col, NORMAL );
	}

	/**
	 * Mirror of darker: brightness above 1 is moved into saturation, then saturation above 1 into
	 * hue. A gray with brightness 0.95 brightened by 0.1 ends at brightness 1 and saturation 0.05,
	 * which at hue 0 gives a faint red tint.
	 */
	private static Color brighter( Color col, float incr )
	{
		float hsbcol[] = new float[ 3 ];
		Color.RGBtoHSB( col.getRed(), col.getGreen(), col.getBlue(), hsbcol );
		hsbcol[ 2 ] += incr;
		if ( hsbcol[ 2 ] > 1 )
		{
			hsbcol[ 1 ] += hsbcol[ 2 ] - 1f;
			hsbcol[ 2 ] = 1f;
		}
		if ( hsbcol[ 1 ] > 1 )
		{
			hsbcol[ 0 ] += hsbcol[ 1 ] - 1f;
			hsbcol[ 1 ] = 1f;
		}
		return Color.getHSBColor( hsbcol[ 0 ], hsbcol[ 1 ], hsbcol[ 2 ] );
	}
}
