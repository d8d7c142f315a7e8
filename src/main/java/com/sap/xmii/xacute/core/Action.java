/*
 * Action is a workflow step that wraps one invocable action, with incoming and outgoing assignment
 * lists around it. Processing runs every incoming assign, looks up the invocable object by this
 * step's name through the processor, invokes it, marks the step executed, and then runs every
 * outgoing assign. The constructor picks a name that is not yet in the transaction layout. The
 * state and iteration fields are plain holders that the processing code sets. Cloning deep-copies
 * both link lists and resets the runtime state.
 */
package com.sap.xmii.xacute.core;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.bls.gui.workbench.core.ActionState;
import com.sap.xmii.xacute.components.ActionComponent;

public class Action extends Step
{
  private AssignList m_IncomingLinks = new AssignList();
  private AssignList m_OutgoingLinks = new AssignList();
  /**
   * Starts as not executed and is changed only by setState or by a Process call that completes its
   * invocation.
   */
  private ActionState currentState = ActionState.NOT_EXECUTED_YET;
  private int iteration = 0;

  public Action()
  {
  }
  public Action(Transaction tr, ActionComponent comp, String targetName, String description)
  {
    String sTempName = "";
    String prefix = "";
    if((targetName != null) && (targetName.length() > 0))
    	prefix = targetName;
    else
    	prefix = comp.getLabel();
    
    prefix = LHUtilFunctions.xmlEncodeName(prefix);
    // find the first numbered name not yet used in the layout
    for(int i = 0; i < 256; i++)
    {
      sTempName = LHUtilFunctions.xmlEncodeName(prefix + " " + Integer.toString(i));
      GUILayoutItem layoutItem = 
        tr.getLayout().getGUILayoutItem(sTempName);
      if(layoutItem == null) break;
    }
    setName(sTempName);
    setDescription(description);
  }
  public AssignList getIncomingLinks()
  {
    return m_IncomingLinks;
  }
  public void setIncomingLinks(AssignList value)
  {
    m_IncomingLinks = value;
  }
  public AssignList getOutgoingLinks()
  {
    return m_OutgoingLinks;
  }
  public void setOutgoingLinks(AssignList value)
  {
    m_OutgoingLinks = value;
  }
  public void setState(ActionState state){
	  currentState = state;
  }
  public ActionState getState(){
	  return currentState;
  }
  public int getIteration() {
	  return iteration;
}
  public void setIteration(int iteration) {
	  this.iteration = iteration;
}
  public void Process(IStepProcessor processor) throws Exception
  {
    // Incoming assigns run first so the action's inputs are mapped before Invoke reads them.
    int count = m_IncomingLinks.size();
    for(int i = 0; i < count; i++)
      processor.Process(m_IncomingLinks.getAssign(i));
    IInvoke action = processor.GetAction(getName());
    action.Invoke(processor.getTransaction(), processor.getLog());
    // Reached only when Invoke returns without throwing, so a failed invocation leaves the earlier
    // state in place and skips the outgoing assigns.
    currentState = ActionState.EXECUTED_SUCCESSFULLY;
    count = m_OutgoingLinks.size();
    for(int i = 0; i < count; i++)
      processor.Process(m_OutgoingLinks.getAssign(i));
  }
  
  public Step clone()
  {
    Action targetAction = new Action();
    targetAction.setName(getName());
    targetAction.setDescription(getDescription());    

    Assign assign; 
    // Each assign is cloned rather than shared, so editing the copy's links leaves this action's
    // links unchanged.
    int n = getIncomingLinks().size();
    for (int count = 0; count < n; count++)
    {
      assign = (Assign) getIncomingLinks().getAssign(count).clone();
      targetAction.getIncomingLinks().add(assign);
    }

    int n1 = getOutgoingLinks().size();
    for (int count = 0; count < n1; count++)
    {
      assign = (Assign) getOutgoingLinks().getAssign(count).clone();
      targetAction.getOutgoingLinks().add(assign);
    }
    
    // The parent is shared, not cloned; state and iteration are reset so the copy starts as never
    // run.
    targetAction.setParent(getParent());
    targetAction.setState(ActionState.NOT_EXECUTED_YET);
    targetAction.setIteration(0);
    return targetAction;
  }
  
}
