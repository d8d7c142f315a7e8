package com.sap.xmii.xacute.core;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.xml.XMLDataType;

import org.w3c.dom.NodeList;

/**
 * The IStepProcessor interface defines the methods that are made available to
 * the step that is being processed.
 */
public interface IStepProcessor {

    /**
     * Processes the Step object that is passed in as a parameter
     * @param s The step that this step processor should execute
     * @throws Exception If there is any exception during step processing, then
     * it is thrown to the caller of this method
     */
    void Process(Step s) throws Exception;

    /**
     * Returns the ILog instance that should be used to write any log messages
     * during step process. This indicates the log or writer to which messages
     * get written.  Since this might be shared between many step processors
     * running in parallel, care must be taken that the implementation of this
     * interface is thread safe.
     * @return The ILog instance that should be used to write any log messages
     * during step processing.
     */
    ILog getLog();

    /**
     * Returns the Transaction instance that this step processor is processing.
     * @see com.sap.xmii.xacute.core.Transaction
     * @return The Transaction instance that this step processor is processing.
     */
    Transaction getTransaction();

    VariantData EvaluateExpression(String expression) throws Exception;

    IInvoke GetAction(String properties) throws Exception;

    void Eval(String variable, String expression) throws Exception;

    void EvalXml(String xml, String xpathExpression) throws Exception;

    void AppendXml(String xml, String xpathExpression) throws Exception;

    void AppendAfterXml(String xml, String xpathExpression) throws Exception;

    void ReplaceXml(String xml, String xpathExpression) throws Exception;

    void RemoveXml(String xpathExpression) throws Exception;

    NodeList SelectXml(String xpathExpression) throws Exception;

    XMLDataType SelectXmlObject(String xpathExpression) throws Exception;

}
