/*
 * Holds the state every link shares: the operation type fixed at construction, plus the action
 * name, destination and source strings, assignment type and legacy flag that initialize sets,
 * which also parses the destination into a VariableName. The other getters return null until
 * initialize runs. The copy constructor takes each field from another link but parses the
 * destination again instead of sharing its VariableName.
 */
package com.sap.xmii.bls.executables.links;

import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.LinkOperationType;
import com.sap.xmii.bls.engine.LinkType;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLink implements ILink {

    private String destination;
    private String source;
    private final LinkOperationType linkType;
    private LinkType assignmentType;
    private VariableName destVariable;
    private boolean legacy;
    private String action;

    protected AbstractLink(LinkOperationType linkType) {
        this.linkType = linkType;
    }

    /**
     * Can throw InvalidVariableException because it rebuilds the destination variable from the
     * copied destination string.
     */
    protected AbstractLink(AbstractLink copy) throws InvalidVariableException {
        this.linkType = copy.linkType;
        this.destination = copy.destination;
        this.source = copy.source;
        this.destVariable = new VariableName(this.destination);
        this.assignmentType = copy.assignmentType;
        this.legacy = copy.legacy;
        this.action = copy.action;
    }

    /**
     * Must run before the link is used; if VariableName rejects the destination,
     * InvalidVariableException is raised after action, destination and source have already been
     * stored.
     */
    public void initialize(String action, String destination, String source, LinkType assignmentType, boolean legacy) throws ExpressionException,
                                                                                                                            InvalidVariableException {
        this.action = action;
        this.destination = destination;
        this.source = source;
        this.destVariable = new VariableName(this.destination);
        this.assignmentType = assignmentType;
        this.legacy = legacy;

    }

    @Override
    public final LinkOperationType getOperationType() {
        return this.linkType;
    }

    @Override
    public final String getDestination() {
        return destination;
    }

    @Override
    public final String getSource() {
        return source;
    }

    @Override
    public final LinkType getAssignmentType() {
        return this.assignmentType;
    }

    @Override
    public final Map<String, String> getXmlProperties() {
        Map<String, String> output = new HashMap<>();
        output.put("Name", "");
        output.put("Description", "");
        output.put("To", destination);
        output.put("From", source);
        return output;
    }

    @Override
    public final VariableName getDestinationVariable() {
        return this.destVariable;
    }

    /**
     * Lets subclasses switch to legacy behaviour, such as logging a problem instead of throwing.
     */
    protected boolean legacy() {
        return this.legacy;
    }

    @Override
    public String getActionName() {
        return action;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("LinkExpression ");
        buf.append("[assignType=").append(this.assignmentType);
        buf.append(",linkType=").append(this.linkType);
        buf.append(",source=").append(this.source);
        buf.append(",dest=").append(this.destination);
        buf.append(",destVar=").append(this.destVariable);
        buf.append("]");
        return buf.toString();
    }

}
