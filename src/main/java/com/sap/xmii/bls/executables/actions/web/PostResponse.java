package com.sap.xmii.bls.executables.actions.web;

import com.sap.lhcommon.xml.XMLDataType;

/**
 * Utility class that stores the POST Response and related status data (status,
 * status text, response text)
 */
public class PostResponse {

  //***************************************
  // Members
  //***************************************

  /** The HTTP status */
  private int status;

  /** The HTTP status text */
  private String statusText;

  /** The string response */
  private String textResponse;

  /** The XML response */
  private XMLDataType xmlResponse;

  /** The communication error status */
  private boolean communicationError = false;

  //***************************************
  // Construction
  //***************************************

  /**
   * Create an empty PostResponse
   */
  public PostResponse() {

    // nothing to do
  }

  /**
   * Create an PostResponse with the given parameters.
   *
   * @param status
   *            the HTTP status
   * @param statText
   *            the HTTP status text
   * @param strResp
   *            the string response
   * @param xmlResp
   *            the XML response
   * @param communicationError
   *            flag indicating if this is an communication error
   */
  public PostResponse(int status, String statText, String strResp,
    XMLDataType xmlResp, boolean communicationError) {

    // The default constructor leaves status at 0, which succeeded() reports as success because
    // only -1 marks an unset status.
    super();
    this.status = status;
    this.statusText = statText;
    this.textResponse = strResp;
    this.xmlResponse = xmlResp;
    // The communication error flag is stored independently of status, so a caller may see
    // succeeded() true while this flag is also set.
    this.communicationError = communicationError;
  }

  //***************************************
  // Getters and Setters
  //***************************************

  /**
   * @return the status
   */
  public int getStatus() {

    return this.status;
  }

  /**
   * @param status
   *            the status to set
   */
  public void setStatus(int status) {

    this.status = status;
  }

  /**
   * @return the statusText
   */
  public String getStatusText() {

    return this.statusText;
  }

  /**
   * @param statusText
   *            the statusText to set
   */
  public void setStatusText(String statusText) {

    this.statusText = statusText;
  }

  /**
   * @return the textResponse
   */
  public String getTextResponse() {

    return this.textResponse;
  }

  /**
   * @param strResponse
   *            the strResponse to set
   */
  public void setTextResponse(String strResponse) {

    this.textResponse = strResponse;
  }

  /**
   * @return the xmlResponse
   */
  public XMLDataType getXmlResponse() {

    return this.xmlResponse;
  }

  /**
   * @param xmlResponse
   *            the xmlResponse to set
   */
  public void setXmlResponse(XMLDataType xmlResponse) {

    this.xmlResponse = xmlResponse;
  }

  /**
   * @return the communicationError
   */
  public boolean isCommunicationError() {

    return this.communicationError;
  }

  /**
   * @param communicationError
   *            the communicationError to set
   */
  public void setCommunicationError(boolean communicationError) {

    this.communicationError = communicationError;
  }

  //***************************************
  // Public Methods
  //***************************************

  /**
   * Check if the post succeeded
   *
   * @return true if the status is set and not an HTTP error (4xx or 5xx)
   */
  public boolean succeeded() {

    // Only -1 counts as "not set"; any other value below 400 or from 600 up, including 0 or
    // 1xx-3xx, is treated as success, so 404 and 503 fail while 200, 302 and 600 succeed.
    return ((this.status != -1)
      && ((this.status < 400) || (this.status >= 600)));
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {

    // The text and XML responses are left out so logging a response never dumps the full body.
    StringBuffer buf = new StringBuffer("POSTRESPONSE ");
    buf.append("[status=").append(this.status);
    buf.append(",statusText=").append(this.statusText);
    buf.append(",commError=").append(this.communicationError);
    buf.append("]");

    return buf.toString();
  }
}
