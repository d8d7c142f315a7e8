package com.sap.xmii.Illuminator.fonts;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * This class represents a Font that can be used by Illuminator to render
 * PDF documents.  It contains information about embedding,
 * encoding, file name, etc.
 */
@Entity
@Table(name = "XMII_PDF_FONTS")
public class FontInfo implements Comparable, Serializable
{	
	/**
	 * No-argument constructor used for persistence; the encoding field keeps its "Unicode
	 * (Horizontal)" default.
	 */
	public FontInfo(){
		
	}
	@Column(name = "ConfigName")
	private String configName = null;
	@Column(name = "FontName")
	private String fontName = null;
	@Column(name = "Encoding")
	private String encoding = "Unicode (Horizontal)";  //default encoding
	@Column(name = "CreatedBy")
	private String createdBy = null;
	@Column(name = "Created")
	private Timestamp created;
	@Column(name = "Embedded")
	private boolean embedded = true;
	/**
	 * The font file and its bytes are transient, so they are neither serialized nor mapped to a
	 * column and must be reloaded.
	 */
	private transient File fontFile;
	private transient byte[] bytes = null;
	
	public byte[] getBytes(){
		return bytes;
	}

	/**
	 * Uses the font name as the configuration name as well, and sets encoding to "Default" rather
	 * than the field default.
	 */
	public FontInfo(String font){
		fontName = font;
		configName = font;
		encoding = "Default";
		embedded = true;
		fontFile = null;
	}
	
	/**
	 * @return True if the font should be embedded.
	 */
	public boolean isEmbedded() {
		return embedded;
	}

	/**
	 * @return String indicating the encoding to use with this font
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @return String representing the fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @param b The embedded to set.
	 */
	public void setEmbedded(boolean b) {
		embedded = b;
	}
	
	public void setEmbedded(String b){
		// Only "Y" in any case counts as embedded; null or any other text means not embedded.
		embedded = b != null && b.equalsIgnoreCase("Y");
	}

	/**
	 * @param string The encoding to set.
	 */
	public void setEncoding(String string) {
		encoding = string;
	}

	/**
	 * @param string The fontName to set.
	 */
	public void setFontName(String string) {
		fontName = string;
	}

	/**
	 * @return Returns the configName.
	 */
	public String getConfigName() {
		return configName;
	}
	
	/**
	 * @return Returns the fontFile.
	 */
	public File getFontFile() {
		return fontFile;
	}

	/**
	 * @param string The configName to set.
	 */
	public void setConfigName(String string) {
		configName = string;
	}
	
	/**
	 * @param file The fontFile to set.
	 */
	public void setFontFile(File file) {
		fontFile = file;
	}

	/**
	 * @param user Sets who created this font
	 */
	public void setCreatedBy(String user) {
		createdBy = user;
	}
	
	/**
	 * @return Returns the user who created this font
	 */
	public String getCreatedBy() {
		return createdBy;
	}
	
	/**
	 * @param time Sets when this font was created
	 */
	public void setCreated(Timestamp time) {
		created = time;
	}
	
	/**
	 * @return Returns when this font was created
	 */
	public Timestamp getCreated() {
		return created;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		if(o instanceof FontInfo){
			// Ordering is by configName alone; a null configName throws NullPointerException.
			return configName.compareTo(((FontInfo)o).getConfigName());
		}
		// A non-FontInfo argument is compared by its string form, so a FontInfo can be compared
		// directly with a name.
		return configName.compareTo(String.valueOf(o));
	}
	
	public String toString(){
		return configName;
	}

	public void setBytes(byte[] bs) {
		bytes=bs;
	}

}
