package com.sap.xmii.bls.executables.actions.common;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;

import javax.swing.JPanel;

/**
 * <p> common dialog class for data buffering </p>
 * <p> extended by actions that support data buffering </p>
 */
public abstract class DataBufferingDialog extends BaseConfigurationDialog {
    /**
     * <p> Data buffering tab component </p>
     */
    private DataBufferingPanel bufferingPanel;

    /**
     * <p> Constructor. Calls base configuration dialog constructor
     * with provided dimensions. </p>
     *
     * @param initialWidth  The initial width of the dialog.
     * @param initialHeight The initial height of the dialog.
     * @param title         The title of the dialog.
     */
    protected DataBufferingDialog(int initialWidth, int initialHeight, String title) {
        super(initialWidth, initialHeight, title);
    }

    @Override
    protected void load() {
        // The panel is created here and not in the constructor, so getDataBufferingPanel and
        // setPanelEnabled return null or fail until load has run.
        bufferingPanel = new DataBufferingPanel(Workbench.getLocalizer());

        // If one input fails to convert, the inputs after it are not read, and those panel fields
        // keep their defaults.
        try {
            IActionConfiguration config = getConfiguration();
            // DaysRetention
            bufferingPanel.setDaysRetention(config.getStaticInput("DaysRetention").intValue());

            // MaxRetryCount
            bufferingPanel.setMaxRetryCount(config.getStaticInput("MaxRetryCount").intValue());

            // RetryInterval
            bufferingPanel.setRetryInterval(config.getStaticInput("RetryInterval").longValue());

            // ProcessingMode
            bufferingPanel.setProcessingMode(config.getStaticInput("ProcessingMode").intValue());

            // RetryImmediately
            bufferingPanel.setRetryImmediately(config.getStaticInput("RetryImmediately").booleanValue());
        } catch (DataConversionException e) {
            // A conversion error is only logged, so the dialog still opens with whatever values
            // were loaded before the failure.
            ConsoleLogger.error("Error intializing dialog", e);
        }
    }

    /**
     * Writes back the same five static input names that load reads. The names must stay in step in
     * both methods, or a saved value will not be read again.
     */
    @Override
    protected void saveData() {
        // set buffering params
        IActionConfiguration config = getConfiguration();
        // DaysRetention
        config.setStaticInput("DaysRetention", new VariantData(bufferingPanel.getDaysRetention()));

        // MaxRetryCount
        config.setStaticInput("MaxRetryCount", new VariantData(bufferingPanel.getMaxRetryCount()));

        // RetryInterval
        config.setStaticInput("RetryInterval", new VariantData(bufferingPanel.getRetryInterval()));

        // ProcessingMode
        config.setStaticInput("ProcessingMode", new VariantData(bufferingPanel.getProcessingMode()));

        // RetryImmediately
        config.setStaticInput("RetryImmediately", new VariantData(bufferingPanel.getRetryImmediately()));
    }

    protected JPanel getDataBufferingPanel() {
        return bufferingPanel;
    }

    public void setPanelEnabled(boolean val) {
        bufferingPanel.setEnabled(val);
    }
}
