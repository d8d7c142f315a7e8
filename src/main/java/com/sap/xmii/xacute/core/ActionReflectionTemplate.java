package com.sap.xmii.xacute.core;

import com.sap.lhcommon.imaging.ImageUtilities;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.actions.shared.DefaultActionDialog;

import java.awt.Image;
import java.awt.Window;
import java.util.HashMap;

public abstract class ActionReflectionTemplate extends AbstractXacuteAction
{
  protected static final Logger LOG = new Logger(ActionReflectionTemplate.class, LogCategory.XACUTE);
  /**
   * Filled lazily on the first call and never refreshed, so the property set must not change after
   * that.
   */
  protected String[] sCachedInputs = null;
  protected String[] sCachedOutputs = null;
  
  // cache of TypeInfo data to prevent repeated lookup in the reflection-based implementation
  protected HashMap hCachedTypeInfo = new HashMap();

  public static final String BUILT_IN_ACTION_RESOURCE_DIRECTORY = "/com/sap/xmii/xacute/actions/resources/icons/";	/* absolute location of built-in action icons */
  
  /** Default icon to use on ActionComponent objects if the action class does not override GetIconPath */
  private static final String DEFAULT_ICON = BUILT_IN_ACTION_RESOURCE_DIRECTORY + "DefaultAction.png";

	/** Provides mechanism for action classes to override default icon implementation.
	@return The path of the icon to use for the ActionComponent when an action of this type is added to the XACUTE canvas
	*/	
  public String GetIconPath()
  {
    return DEFAULT_ICON;
  }
  /**
   * @see com.sap.xmii.xacute.core.IAction#LoadIcon()
   */
  public Image LoadIcon()
  {
    // A subclass can return null from GetIconPath to have no icon.
    String path = GetIconPath();
    if(path != null)
      return ImageUtilities.LoadIcon(this, path);
    else
      return null;
  }
  /** @see com.sap.xmii.xacute.core.IMappable#Get(Transaction, String) */
  public Object Get(Transaction tr, String Name)
  {
    return IntrospectionUtilities.Get(this, Name);
  }
  /** @see com.sap.xmii.xacute.core.IMappable#Set(Transaction, String, Object)*/
  public void Set(Transaction tr, String Name, Object Value)
  {
    IntrospectionUtilities.Set(this, Name, Value);
  }
  /**
   * @see com.sap.xmii.xacute.core.IMappable#Inputs(Transaction)
   */
  public String[] Inputs(Transaction tr)
  {
    if(sCachedInputs == null)
      sCachedInputs = IntrospectionUtilities.GetInputs(this);
    return sCachedInputs;
  }
  /**
   * @see com.sap.xmii.xacute.core.IMappable#Outputs(Transaction)
   */
  public String[] Outputs(Transaction tr)
  {
    if(sCachedOutputs == null)
      sCachedOutputs = IntrospectionUtilities.GetOutputs(this);
    return sCachedOutputs;
  }
  /**
   * @see com.sap.xmii.xacute.core.IMappable#GetTypeInfo(Transaction, String)
   */
  public TypeInfo GetTypeInfo(Transaction tr, String Name)
  {
  	// check the cache first to prevent repeated lookup of property type data
	
  	if (hCachedTypeInfo.containsKey(Name))
  		return (TypeInfo) hCachedTypeInfo.get(Name);
  	
  	TypeInfo t = IntrospectionUtilities.GetTypeInfo(this, Name);
  	hCachedTypeInfo.put(Name, t);
  	
  	return t;
  }
  /** Implements method as no-op. Action classes are expected to overide as necessary.
   * @see com.sap.xmii.xacute.core.IInvoke#Invoke(Transaction, ILog)*/
  public void Invoke(Transaction tr, ILog log) throws Exception
  {
    // Resets the flag so a reused instance does not keep a failure from an earlier run.
    _success = true;
  }
  /** Always returns true for introspected action classes.
   * @see com.sap.xmii.xacute.core.IConfigurable#isConfigurable()*/
  public boolean isConfigurable()
  {
    return true;
  }
  /** Attempt to find and launch [action class name] + Dialog.class and show it in a modal fashion.
  If this dialog class cannot be found, it will launch
  com.sap.xmii.xacute.actions.shared.DefaultActionDialog instead.
   * @see com.sap.xmii.xacute.core.IConfigurable#ShowConfigurationDialog(Window, Transaction, Step)*/
  public int ShowConfigurationDialog(Window parent, Transaction tx, Step step)
  {
    AbstractActionDialog dialog = null;
    try
    {
      // The dialog class is found by naming convention: the action's fully qualified class name
      // with "Dialog" appended.
      dialog = AbstractActionHelper.getInstance(parent, this, Class.forName(getClass().getName() + "Dialog"), tx, step);
    } catch (ClassNotFoundException e)
    {
      dialog = AbstractActionHelper.getInstance(parent, this, DefaultActionDialog.class, tx, step);
    }
    catch (Exception e) {
      // On any other error dialog stays null and the following call throws NullPointerException.
      ConsoleLogger.error(e);
    }

    return dialog.ShowDialog();    
  }
}
