package com.sap.xmii.xacute.core;

import java.awt.Window;

/**
 * The IGenerateSample interface can be used to generate a sample
 * input document for the step.  The sample input document is used
 * mostly in the application mapper to help subscribe the appropriate
 * elements in the Input list.  Making a step "sample-able" is not a
 * must, but it is helpful.
 */
public interface IGenerateSample {

    /**
     * Indicates whether this step supprts the generation of a sample input
     * document.  If it returns false, then the call to the generate sample
     * document is not enabled.
     *
     * @return boolean indicating whether sample document generation is supported
     */
    boolean supportsDocumentGeneration();

    /**
     * Clears the generated sample document. If the step supports sample document
     * generation, then it should clear out the current sample document.
     */
    void ClearSampleDocument();

    /**
     * Generates a sample document if possible. If the step supports sample
     * document generation, then it should generate a sample document
     * using this method.
     * @param t Transaction to which step and sample document belong
     * @param log   Log into which any generatoin related information should be logged
     * @param forceLoad Generate sample document even if the sample data already exists
     * @return boolean indicating whether the sample document was generated
     */
    boolean GenerateSampleDocument(Transaction t, ILog log, boolean forceLoad);

    /**
     * Shows the dialog to generate a sample document.  This should use the parent
     * window for the display and should take no additional actions
     * @param parent    Window on top of which the generate sample dialog
     *                  should be shown
     * @param t Transaction to which step and sample document belong
     */
    void ShowGenerateSampleDocument(Window parent, Transaction t);

}
