package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

/**
 * A listener that writes the edits of one input component back into a VariantDataEditor as its
 * current value. Each implementation also implements the listener interface of its component.
 */
public interface DataListener
{
}
