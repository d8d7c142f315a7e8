/*
 * Shows a PNG rendering of an AnimatedObject inside this panel. refreshSVGCanvas clears the panel,
 * turns on a status message and the hourglass, then starts a ThreadCreator worker. The worker's
 * construct renders the object to a string and decodes it to an Image. Its finished step places
 * the image in a label that fills the panel, or shows an error dialog, and then always clears the
 * message and hourglass. A null object just empties the panel, and the frame passed to the
 * constructor is handed to render.
 */
package com.sap.xmii.xacute.editors.animation.components;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SVGCanvasPanel extends JPanel{

    private Frame parentFrame = null;

    public SVGCanvasPanel(Frame parent){
        super();
        parentFrame = parent;
    }

    /**
     * anim is final so that the anonymous worker can read it.
     */
    public void refreshSVGCanvas(final AnimatedObject anim){
        try{
            if(anim == null){
                removeAll();
                validate();
            }
            else{
                setBackground(Color.WHITE);
                setBorder(BorderFactory.createRaisedBevelBorder());
                // Old content is removed before the worker starts, so no stale image remains while
                // the new one renders.
                removeAll();

                ThreadCreator worker = new ThreadCreator(){
                    public Object construct(){
                        try{
                            if(anim.getSVGObject() != null)
                                anim.updateAnimatedObjectAttributes(false);
                            String renderedObject = null;
                            Image renderedImage = null;

                            renderedObject = anim.render(parentFrame, "image/png");
                            renderedImage = ImageUtilities.StringToImage(renderedObject);

                            // A null image counts as a failure only for a valid object. For an
                            // invalid one, null is returned, finished treats it as neither Image
                            // nor Throwable, and no image is added.
                            if(renderedImage == null && anim.isValid()){
                                throw new LHException("RENDERED_IMAGE_IS_NULL");
                            }
                            return renderedImage;
                        }
                        catch(Throwable t){
                            // Failures are returned as the result rather than thrown, so that
                            // finished can show them in a dialog.
                            return t;
                        }
                    }

                    public void finished(){
                        try{
                            Object obj = get();
                            if(obj instanceof Throwable)
                                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)obj);
                            else if(obj instanceof Image){
                                Image renderedImage = (Image)obj;
                                // A single cell with both weights at 1.0 and fill BOTH makes the
                                // label take up the whole panel.
                                setLayout(new GridBagLayout());
                                GridBagConstraints c = new GridBagConstraints();
                                c.weightx = 1.0d;
                                c.weighty = 1.0d;
                                c.fill = GridBagConstraints.BOTH;
                                if(renderedImage != null)
                                    add(new JLabel(new ImageIcon(renderedImage)),c);
                                validate();
                            }
                        }
                        finally{
                            // Runs in the finally block so the status message and hourglass set
                            // before start are cleared even if the dialog or layout throws.
                            WorkbenchFrame.getStatusBar().setSingleMessage("");
                            GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
                        }
                    }
                };

                WorkbenchFrame.getStatusBar().setSingleMessage(Workbench.getLocalizer().getMessage("RENDERING"));
                GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
                worker.start();

            }
        }
        catch(Throwable ex){
            // Catches failures while clearing the panel or setting up and starting the worker;
            // errors during rendering are handled in finished.
            WorkbenchOptionPane.showErrorDialog(this, ex);
        }
    }


    public void setEnabled(boolean flag){
        super.setEnabled(flag);
    }
}
