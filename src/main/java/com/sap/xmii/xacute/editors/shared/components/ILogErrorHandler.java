package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.xacute.core.ILog;

import org.apache.batik.transcoder.ErrorHandler;
import org.apache.batik.transcoder.TranscoderException;

/**
 * Sends Batik transcoder errors to an ILog at the matching level, then returns, so transcoding is
 * not stopped.
 */
public class ILogErrorHandler implements ErrorHandler {

	private ILog _log ;
	
	public ILogErrorHandler(ILog targetLog)
	{
		_log = targetLog ;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.batik.transcoder.ErrorHandler#error(org.apache.batik.transcoder.TranscoderException)
	 */
	@Override
	public void error(TranscoderException e) throws TranscoderException {
		// The wrapped exception's message is logged when there is one, else the message of e.
		_log.error(messageOf(e));
	}

	private static String messageOf(TranscoderException e) {
		return e.getException() != null ? e.getException().getMessage() : e.getMessage();
	}

	/* (non-Javadoc)
	 * @see org.apache.batik.transcoder.ErrorHandler#fatalError(org.apache.batik.transcoder.TranscoderException)
	 */
	@Override
	public void fatalError(TranscoderException e) throws TranscoderException {
		_log.fatal(messageOf(e));
	}

	/* (non-Javadoc)
	 * @see org.apache.batik.transcoder.ErrorHandler#warning(org.apache.batik.transcoder.TranscoderException)
	 */
	@Override
	public void warning(TranscoderException e) throws TranscoderException {
		_log.warn(messageOf(e));
	}

}
