/*
 * Holds the catalog entry for one action: its names, labels, class, category and flags. It builds
 * action objects from the class name through ComponentCatalogManager. createInstance returns
 * objects that implement IAction unchanged and wraps any other object in NewActionWrapper, while
 * createNewInstance never wraps. Both creation methods log a failure and return null rather than
 * throw. The comparators sort components by name or by label, and toXMLElement writes the
 * descriptive fields as attributes of a Component element.
 */
package com.sap.xmii.xacute.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.core.IAction;

import java.awt.Image;
import java.text.Collator;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ActionComponent
{
	private static final Logger LOG = new Logger(ActionComponent.class,LogCategory.XACUTE);

	/**
	 * These are the values kept in _core; isCore compares against IS_CORE ignoring case, so "y"
	 * also counts as core.
	 */
	public static final String IS_CORE = "Y";
	public static final String NOT_CORE = "N";

	private long _id;
	private String _name;
	private String _description;
	private String _label;
	private String _classname;
	private String _assemblyname;
	private String _category;
	private String _categoryLabel;
	private String _type;
	private String _helpfilename;
	private String _dependencies;
	private String _core;
	private Image _imgicon = null;
	private boolean _requiresSecurity;
	private boolean _isDeprecated = false;

	/**
	 * Orders components by name with a default-locale Collator at TERTIARY strength, so
	 * differences in case and accents count. A new collator is made on each call. Null arguments,
	 * and arguments that are not ActionComponent, throw instead of being ordered.
	 */
	public static Comparator NAME_COMPARATOR = new Comparator()
	{
		public int compare(Object info, Object anotherInfo) 
		{
			if (info == null || anotherInfo == null)
			{
				throw new NullPointerException("Objects must not be null");
			}
			if (!(info instanceof ActionComponent) || !(anotherInfo instanceof ActionComponent))
			{
				throw new ClassCastException("Objects must be of type ActionComponent");
			}
			String name1=((ActionComponent)info).getName();
			String name2=((ActionComponent)anotherInfo).getName();
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(name1,name2);
		}
	};

	/**
	 * Works like NAME_COMPARATOR but sorts by label, the same text that toString returns.
	 */
	public static Comparator LABEL_COMPARATOR = new Comparator()
	{
		public int compare(Object info, Object anotherInfo) 
		{
			if (info == null || anotherInfo == null)
			{
				throw new NullPointerException("Objects must not be null");
			}
			if (!(info instanceof ActionComponent) || !(anotherInfo instanceof ActionComponent))
			{
				throw new ClassCastException("Objects must be of type ActionComponent");
			}
			String name1=((ActionComponent)info).getLabel();
			String name2=((ActionComponent)anotherInfo).getLabel();
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(name1,name2);
		}
	};

	public long getID()
	{
		return _id;
	}

	public void setID(long id)
	{
		_id = id;
	}

	public String getName() 
	{
		return _name;
	}

	public void setName(String value) 
	{
		_name = value;
	}

	public String getDescription() 
	{
		return _description;
	}

	public void setDescription(String value) 
	{
		_description = value;
	}

	public void setDeprecated(boolean deprecated)
	{
		_isDeprecated = deprecated;
	}

	public boolean isDeprecated()
	{
		return _isDeprecated;
	}

	public String getClassName() 
	{
		return _classname;
	}

	public void setClassName(String value) 
	{
		_classname = value;
	}

	public void setCore(String core)
	{
		_core = core;
	}

	public String getCore()
	{
		return _core;
	}

	/**
	 * Throws NullPointerException if setCore was never called or was given null, because _core is
	 * dereferenced directly.
	 */
	public boolean isCore() 
	{
		return _core.equalsIgnoreCase(IS_CORE);
	}

	public String getType() 
	{
		return _type;
	}

	public void setType(String value) 
	{
		_type = value;
	}

	public String getCategory() 
	{
		return _category;
	}

	public void setCategory(String value) 
	{
		_category = value;
	}

	public String getCategoryLabel() 
	{
		return _categoryLabel;
	}

	public void setCategoryLabel(String value) 
	{
		_categoryLabel = value;
	}

	public String getLabel() 
	{
		return _label;
	}

	public void setLabel(String value) 
	{
		_label = value;
	}

	public Image getIconImage() 
	{
		return _imgicon;
	}

	public void setIconImage(Image value) 
	{
		_imgicon = value;
	}

	public String getHelpFileName() 
	{
		return _helpfilename;
	}

	public void setHelpFileName(String helpfilename) 
	{
		_helpfilename = helpfilename;
	}

	public String getAssemblyName() 
	{
		return _assemblyname;
	}

	public void setAssemblyName(String value) 
	{
		_assemblyname = value;
	}

	public String getDependencies() 
	{
		return _dependencies;
	}

	public void setDependencies(String jar) 
	{
		_dependencies = jar;
	}

	public boolean requiresSecurity() 
	{
		return _requiresSecurity;
	}

	public void setRequiresSecurity(boolean requiresSecurity) 
	{
		_requiresSecurity = requiresSecurity;
	}

	/**
	 * Only "Y" or "true", in any case, turn security on; null and any other text, such as "yes",
	 * give false.
	 */
	public void setRequiresSecurity(String requiresSecurity) 
	{
		_requiresSecurity = requiresSecurity != null && (requiresSecurity.equalsIgnoreCase("Y") || requiresSecurity.equalsIgnoreCase("true"));
	}

	/**
	 * Resolves the class name through ComponentCatalogManager.getActionInstance. Catching
	 * Throwable means any failure, including class-loading errors, is logged to both the component
	 * log and the console and gives null, so callers must check the result.
	 */
	public Object createInstance()
	{
		try
		{ 
			Object obj = ComponentCatalogManager.getActionInstance(_classname);
			if(obj instanceof IAction)
			{
				return obj;
			}
			else
			{
				// Actions not implementing IAction are wrapped
				NewActionWrapper newAction = new NewActionWrapper(obj, _name);
				// The wrapper's reference document is set up before the wrapper goes to the
				// caller.
				newAction.initializeRefDoc();
				return newAction;
			}
		}
		catch(Throwable eCreate)
		{
			String errorMsg = "error Creating Component : "+_name+"/"+_classname+" : "+eCreate.getMessage();
			LOG.error(errorMsg, eCreate);
			ConsoleLogger.error(errorMsg);
		}
		return null;
	}

	/**
	 * Creates a new instance of the action without creating a wrapper.
	 * @return a new instance of the action.
	 */
	public Object createNewInstance()
	{
		try
		{
			// The raw object is returned even when it does not implement IAction.
			return ComponentCatalogManager.getActionInstance(_classname);
		}
		catch (Throwable eCreate)
		{
			String errorMsg = "error Creating Component : " + _name + "/" + _classname + " : " + eCreate.getMessage();
			LOG.error(errorMsg, eCreate);
			ConsoleLogger.error(errorMsg);
		}
		return null;
	}

	/**
	 * Writes only the descriptive fields; id, category, category label, core flag, deprecation and
	 * icon are left out. RequiresSecurity is written as "true" or "false".
	 */
	public Element toXMLElement(Document doc)
    {
    	Element eComponentItem = doc.createElement("Component");

    	eComponentItem.setAttribute("Name", getName());
    	eComponentItem.setAttribute("Description", getDescription());
    	eComponentItem.setAttribute("Type", getType());
    	eComponentItem.setAttribute("Label", getLabel());
    	eComponentItem.setAttribute("ClassName", getClassName());
    	eComponentItem.setAttribute("AssemblyName", getAssemblyName());
    	eComponentItem.setAttribute("Dependencies", getDependencies());
    	eComponentItem.setAttribute("HelpFileName", getHelpFileName());
    	eComponentItem.setAttribute("RequiresSecurity", String.valueOf(requiresSecurity()));

		return eComponentItem;
    }

	/**
	 * Returns the label so that lists of components show labels; it is null when no label was set.
	 */
	public String toString()
	{
		return _label;
	}

	/**
	 * Builds debug text with the fields in a fixed order, leaving out category label, icon and
	 * deprecation; unset fields print as "null".
	 */
	public String toDetailString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append("ActionComponent ");
		buf.append("[id="+_id);
		buf.append(",name="+_name);
		buf.append(",label="+_label);
		buf.append(",desc="+_description);
		buf.append(",class="+_classname);
		buf.append(",cat="+_category);
		buf.append(",type="+_type);
		buf.append(",core="+_core);
		buf.append(",help="+_helpfilename);
		buf.append(",assembly="+_assemblyname);
		buf.append(",depends="+_dependencies);
		buf.append(",reqSecurity="+_requiresSecurity);
		buf.append("]");
		
		return buf.toString();
	}
}
