/*
 * Composite step that runs its child steps in list order by passing each one to the processor, and
 * deep-copies them when cloned.
 */
package com.sap.xmii.xacute.core;

import java.util.Iterator;

public class Sequence extends Step
{
  private Steps _steps = new Steps();
  
  public Sequence()
  {
    super();
  }
  
  
  public Steps getSteps()
  {
    return _steps;
  } // getSteps()
  

  public void Process(IStepProcessor processor) throws Exception
  {
    // The count is read once, so steps appended while the sequence runs are not processed.
    int count = getSteps().size();
    for (int i = 0; i < count; i++)
    {
      processor.Process(getSteps().getStep(i));
    }
  }
  

  public void setSteps(Steps steps)
  {
    _steps = steps;
  } 
  

  public Step clone()
  {
    Sequence sequence = new Sequence();
    sequence.setName(getName());
    sequence.setDescription(getDescription());
    sequence.setParent(getParent());
    sequence.setSteps((Steps)getSteps().clone());
    // Child copies still point at whatever parent their own clone gave them, so each is reparented
    // to the new sequence here.
    Iterator<Step> i = sequence.getSteps().iterator();
    while(i.hasNext())
    {
      Step step = i.next();
      step.setParent(sequence);
    }
    return sequence;
  }
}
