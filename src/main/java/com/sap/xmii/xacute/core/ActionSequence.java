/*
 * A sequence that hands its actions and then its child steps to a processor, and copies both lists
 * when cloned.
 */
package com.sap.xmii.xacute.core;

import java.util.Iterator;

public class ActionSequence extends Sequence
{
  private ActionList _actions = new ActionList();
  
  public ActionList getActions()
  {
    return _actions;
  }
  public void setActions(ActionList value)
  {
    _actions = value;
  }

  public void Process(IStepProcessor processor) throws Exception
  {
    // Counts are read once before each loop, and all actions run in list order before any step.
    int count = getActions().size();
    for(int i = 0; i < count; i++)
      processor.Process(getActions().getAction(i));
    count = getSteps().size();
    for(int i = 0; i < count; i++)
      processor.Process(getSteps().getStep(i));
  }
  
  public Step clone()
  {
    ActionSequence sequence = new ActionSequence();
    Step step;
    Action action;
    
    sequence.setName(getName());
    sequence.setDescription(getDescription());
    // The parent reference is shared with the original, not copied.
    sequence.setParent(getParent());    
    sequence.setSteps((Steps) getSteps().clone());
    sequence.setActions(getActions().clone());
    // Cloned steps and actions are repointed at the new sequence so none still names the original
    // as parent.
    Iterator i = sequence.getSteps().iterator();
    while (i.hasNext())
    {
      step = (Step) i.next();
      step.setParent(sequence);
    }
    
    Iterator i1 = sequence.getActions().iterator();
    while (i1.hasNext())
    {
      action = (Action) i1.next();
      action.setParent(sequence);
    }
    
    return sequence;
  }

}
