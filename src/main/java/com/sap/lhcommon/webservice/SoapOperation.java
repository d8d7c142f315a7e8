package com.sap.lhcommon.webservice;

/**
 * An operation of a SOAP port: its name, its SOAPAction and its input and output messages.
 */
public class SoapOperation
{
    private final String name;
    private final String soapAction;
    private final SoapMessage inputMessage;
    private final SoapMessage outputMessage;

    SoapOperation(String name, String soapAction, SoapMessage inputMessage, SoapMessage outputMessage)
    {
        this.name = name;
        this.soapAction = soapAction;
        this.inputMessage = inputMessage;
        this.outputMessage = outputMessage;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the SOAPAction of the operation; "" when the binding names none
     */
    public String getSoapAction()
    {
        return soapAction;
    }

    public SoapMessage getInputMessage()
    {
        return inputMessage;
    }

    /**
     * @return the output message; an empty message for a one-way operation
     */
    public SoapMessage getOutputMessage()
    {
        return outputMessage;
    }
}
