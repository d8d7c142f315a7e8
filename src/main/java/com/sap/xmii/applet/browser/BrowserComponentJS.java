package com.sap.xmii.applet.browser;

import com.sap.xmii.applet.common.JScriptable;

import java.awt.Color;

/**
 * Interface to access Browser component properties of Browser Applet,
 */
public interface BrowserComponentJS extends JScriptable{
	/**
	 * Returns DisplayColumns property value.
	 * @return - DisplayColumns property value
	 */
	public String getDisplayColumns();
	/**
	 * Returns the index of selected item.
	 * @return - the index of selected item.
	 */
	public int getSelectedIndex();
	/**
	 * Returns BackgroundColor property value.
	 * @return - BackgroundColor property value
	 */
	public Color getBackgroundColor();
	/**
	 * Returns the count of selected items.
	 * @return - the count of selected items.
	 */
	public int getSelectedItemCount();
	/**
	 * Returns value of the item at specified index of the SelectedItems array.
	 * @param index - position in the SelectedItems array
	 * @return - String value of the item from SelectedItems array at the
	 * specified position
	 */
	public String getSelectedItemAt(int index);
	/**
	 * Returns DataLink value of the item at specified index of the SelectedItem
	 * array.
	 * @param index - position in the SelectedItems array
	 * @return - String DataLink value of the item from SelectedItems array 
	 * at the specified position
	 */
	public String getSelectedDatalinkValueAt(int index);
	/**
	 * Returns DataLink value of the Selected Item.
	 * @return - String DataLink value of the Selected Item.
	 */
	public String getSelectedDatalinkValue();
	/**
	 * Returns Items count.
	 * @return - Items count.
	 */
	public int getItemCount();
	/**
	 * Returns index of the item with specified value
	 * @param item - item value to search
	 * @return - index of the item with specified value
	 */
	public int getIndexOf(String item);
	/**
	 * Returns value of the item at specified index in internal Items array.
	 * @param index - position in the Items array
	 * @return - String value of the item from Items array at the
	 * specified position
	 */
	public String getItemAt(int index);
	/**
	 * Returns selected item.
	 * @return - selected item.
	 */
	public String getSelectedItem();
	/**
	 * Returns the path of the selected item. (TreeView Only)
	 * @return - the path of the selected item.
	 */
	public String getSelectedPath();
	/**
	 * Adds a new item to list.
	 * Note: Duplicated items are allowed.
	 */
	public void addItem(String item);
	/**
	 * Adds a new item to list with DataLink value.
	 * Note: Duplicated items are allowed.
	 */
	public void addItemWithDatalink(String text, String datalink);
	/**
	 * Returns TextColor property value.
	 * @return - TextColor property value.
	 */
	public Color getTextColor();
	/**
	 * Returns FolderOpenImage property value.
	 * @return - FolderOpenImage property value.
	 */
	public String getFolderOpenImage();
	/**
	 * Returns FolderClosedImage property value.
	 * @return - FolderClosedImage property value.
	 */
	public String getFolderClosedImage();
	/**
	 * Returns FolderClosedPlusImage property value.
	 * @return - FolderClosedPlusImage property value.
	 */
	public String getFolderClosedPlusImage();
	/**
	 * Returns FolderItemImage property value.
	 * @return - FolderItemImage property value.
	 */
	public String getFolderItemImage();
	/**
	 * Returns SelectedTextColor property value.
	 * @return - SelectedTextColor property value.
	 */
	public Color getSelectedTextColor();
	/**
	 * Returns SelectedBackgroundColor property value.
	 * @return - SelectedBackgroundColor property value.
	 */
	public Color getSelectedBackgroundColor();
	/**
	 * Returns Font Size property value.
	 * @return - Font Size property value.
	 */
	public int getFontSize();
	/**
	 * Returns FontStyle property value.
	 * @return - FontStyle property value.
	 */
	public int getFontStyle();
	/**
	 * Returns FontFace property value.
	 * @return - FontFace property value.
	 */
	public String getFontFace();
	/**
	 * Returns Datalink value of item at specified position of Items array.
	 * 
	 * Note: 
	 * 		- Datalink mode should be set after applet initialization. 
	 * 		- Property <Datalink> should be set to true.
	 * @param index - position in Items array
	 * @return - Datalink value of item at specified position of Items array.
	 */
	public String getDatalinkValueAt(int index);
	/**
	 * Returns Java Tree object of TreeView control.
	 * @return - Java TRee object
	 */
	public Object getTreeObject();
	/**
	 * Returns InitialValue property value.
	 * @return - InitialValue property value.
	 */
	public String getInitialValue();
	/**
	 * Returns DefaultItem property value.
	 * @return - DefaultItem property value.
	 */
	public String getDefaultItem();
	/**
	 * Returns DefaultItemDatalink property value.
	 * @return - DefaultItemDatalink property value.
	 */
	public String getDefaultItemDatalink();
	/**
	 * Inserts new item into specified position of Items array.
	 * @param item - values to insert
	 * @param index - position to insert
	 * @param datalink - DataLink value of the new item
	 */
	public void insertItemWithDatalink(String item,int index,String datalink);
	/**
	 * Inserts new item into specified position of Items array.
	 * @param index
	 */
	public void insertItem(String item,int index);
	/**
	 * Returns AlwaysExpanded property value.
	 * @return - AlwaysExpanded property value.
	 */
	public boolean isAlwaysExpanded();
	/**
	 * Returns DatalinkMode property value.
	 * @return - DatalinkMode property value.
	 */
	public boolean isDatalinkMode();
	/**
	 * Returns DropDownListMode property value.
	 * @return - DropDownListMode property value.
	 */
	public boolean isDropDownListMode();
	/**
	 * Returns InitialUpdate property value.
	 * @return - InitialUpdate property value.
	 */
	public boolean isInitialUpdate();
	/**
	 * Returns MultiselectMode property value.
	 * @return - MultiselectMode property value.
	 */
	public boolean isMultiSelectMode();
	/**
	 * Returns UniqueValues property value.
	 * @return - UniqueValues property value.
	 */
	public boolean isUniqueValues();
	/**
	 * Returns AllowDeselect property value.
	 * @return - AllowDeselect property value.
	 */
	public boolean isAllowDeselect();
	/**
	 * Clears all items.
	 */
	public void removeAll();
	/**
	 * Removes all matched items.
	 * @param item - value of items to remove
	 */
	public void removeItem(String item);
	/**
	 * Sets AllowDeselect property value.
	 * @param paramBoolean - AllowDeselect property value.
	 */
	public void setAllowDeselect(boolean paramBoolean);
	/**
	 * Sets property value in ComboBox or the value in TreeView.
	 * @param val - true for "expanded" state, false for "collapsed" one
	 */
	public void setAlwaysExpanded(boolean val);
	/**
	 * Sets refresh state.
	 * @param refresh - refresh state
	 */
	public void setAutoRefresh(boolean refresh);
	/**
	 * Sets BackgroundColor.
	 * @param c - background color
	 */
	public void setBackgroundColor(Color c);
	/**
	 * Sets DatalinkMode.
	 * @param datalinkMode - datalinkMode status
	 */
	public void setDatalinkMode(boolean datalinkMode);
	/**
	 * Sets DefaultItem.
	 * @param item - DefaultItem
	 */
	public void setDefaultItem(String item);
	/**
	 * Sets DefaultDatalink.
	 * @param datalink - value of DefaultDatalink property
	 */
	public void setDefaultItemDatalink(String datalink);
	/**
	 * Sets display columns of tree view.
	 * @param columns - display columns
	 */
	public void setDisplayColumns(String columns);
	/**
	 * Sets mode.
	 * @param dropDownListMode - mode
	 */
	public void setDropDownListMode(boolean dropDownListMode);
	/**
	 * Sets the closed folder image.
	 * (TreeView only)
	 * @param image - closed folder image
	 */
	public void setFolderClosedImage(String image);
	/**
	 * Sets the icon to be drawn next to the closed folder with a plus.
	 * (TreeView only)
	 * @param image - icon to be drawn next to the closed folder with a plus.
	 */
	public void setFolderClosedPlusImage(String image);
	/**
	 * Sets the item folder image.
	 * (TreeView only)
	 * @param path - item folder image.
	 */
	public void setFolderItemImage(String path);
	/**
	 * Sets the open folder image.
	 * (TreeView only)
	 * @param image - open folder image.
	 */
	public void setFolderOpenImage(String image);
	/**
	 * Sets FontFace property value.
	 * @param fontFace - value of FontFace property.
	 */
	public void setFontFace(String fontFace);
	/**
	 * Sets Font Size property value.
	 * @param fontSize - value of Font Size property.
	 */
	public void setFontSize(int fontSize);
	/**
	 * Sets FontStyle property value
	 * @param fontStyle - value of FontStyle property
	 */
	public void setFontStyle(int fontStyle);
	/**
	 * Sets initial update mode.
	 * @param initialUpdate - true to set initial update, otherwise false
	 */
	public void setInitialUpdate(boolean initialUpdate);
	/**
	 * Sets value of InitialValue property
	 * @param value - value of InitialValue property
	 */
	public void setInitialValue(String value);
	/**
	 * Sets multiselect mode state.
	 * @param multiSelectMode - mode to set
	 */
	public void setMultiSelectMode(boolean multiSelectMode);
	/**
	 * Sets refresh rate in minutes.
	 * @param refreshRate - refresh rate in minutes
	 */
	public void setRefreshRate(int refreshRate);
	/**
	 * Sets SelectedBackgroundColor
	 * @param backColor - value of SelectedBackgroundColor property
	 */
	public void setSelectedBackgroundColor(Color backColor);
	/**
	 * Sets selected value
	 * @param value - selected value
	 */
	public void setSelectedDatalinkValue(String value);
	/**
	 * Sets selected item in combo box.
	 * @param item - item to set
	 */
	public void setSelectedItem(String item);
	/**
	 * Selects the item with the specified DataLink value.
	 * @param value - DataLink value of item to set
	 */
	public void setSelectedItemByDatalinkValue(String value);
	/**
	 * Selects the item with the specified index.
	 * @param index - index of item to set
	 */
	public void setSelectedItemByIndex(int index);
	/**
	 * Sets the selected item by path.
	 * (TreeView only)
	 * @param path - path to the selected item.
	 */
	public void setSelectedPath(String path);
	/**
	 * Sets SelectedTextColor
	 * @param txtColor - value of SelectedTextColor property
	 */
	public void setSelectedTextColor(Color txtColor);
	/**
	 * Sets TextColor property value.
	 * @param textColor - TextColor property value.
	 */
	public void setTextColor(Color textColor);
	/**
	 * Sets the unique values of items within the style.
	 * (TreeView only)
	 * @param val - value to set
	 */
	public void setUniqueValues(boolean val);
	/**
	 * Returns true if the applet should periodically refresh its data from a data source, otherwise false.
	 * @return - true if the applet should periodically refresh its data from a data source.
	 */
	public boolean isAutoRefresh();
	/**
	 * Returns ComboBoxHeight property value.
	 * @return - ComboBoxHeight property value
	 */
	public int getComboBoxHeight();
	/**
	 * Sets ComboBoxHeight property value.
	 * @param comboBoxHeight - ComboBoxHeight property value
	 */
	public void setComboBoxHeight(int comboBoxHeight);

}
