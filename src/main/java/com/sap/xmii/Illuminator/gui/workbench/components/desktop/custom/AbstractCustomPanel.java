/*
 * Base for custom desktop panels that each edit one file within a category. It holds the category
 * and file. Its full constructor builds, lays out, fills and wires the panel, leaving each of
 * those steps to the subclass.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.common.ui.focus.GroupPanel;

import java.awt.Component;
import java.util.List;

public abstract class AbstractCustomPanel extends GroupPanel implements ICustomPanel {

	protected IFileInfo file;
	private ICategory category;

	public AbstractCustomPanel() {
		super();
	}

	/**
	 * Calls the four hooks in this order from the superclass constructor. That happens before a
	 * subclass's own field initializers have run, so overrides called from here must not rely on
	 * those fields.
	 */
	public AbstractCustomPanel(ICategory category, IFileInfo file, String[] headLess) {
		super();
		this.category = category;
		this.file = file;
		createLayoutObjects();
		layoutObjects();
		populate(category,file);
		setupTemplateUpdaters();
	}

	protected abstract void createLayoutObjects();
	
	protected abstract void layoutObjects();
	
	public abstract void populate(ICategory category, IFileInfo file);
	
	public abstract void setupTemplateUpdaters();

	public List<Component> setupFocusPolicy(Component previous, Component next){
		return null;
	}

	public ICategory getCategory() {
		return category;
	}

	public IFileInfo getFile() {
		return file;
	}
	
	public void setCategory(ICategory cat){
		this.category=cat;
	}
	public void setFile(IFileInfo file){
		this.file=file;
	}
}
