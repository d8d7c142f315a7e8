/*
 * Adapts Batik's transcoder ErrorHandler to the BLS action log. Each callback writes the exception
 * at ERROR, FATAL or WARN level to the action given to the constructor, and it returns instead of
 * rethrowing.
 */
package com.sap.xmii.bls.executables.actions.animation;

import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.bls.sdk.IActionInstance;

import org.apache.batik.transcoder.ErrorHandler;
import org.apache.batik.transcoder.TranscoderException;

/**
 * Error handler to be used with Animation executables
 */
public class AnimationErrorHandler implements ErrorHandler{

    private IActionInstance action;
    
    public AnimationErrorHandler(IActionInstance action) {
        this.action = action;
    }
	public void error(TranscoderException e) throws TranscoderException {
		action.log(LogLevel.ERROR, "Animation error occured.", e);
	}

	public void fatalError(TranscoderException e) throws TranscoderException {
		action.log(LogLevel.FATAL, "Animation fatal error occured.", e);
	}

	public void warning(TranscoderException e) throws TranscoderException {
		action.log(LogLevel.WARN, "Animation warning occured.", e);
	}

}
