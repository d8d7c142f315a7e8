/*
 * Runs the first child sequence once for each item the Source selection yields. Before each pass
 * it publishes Item, CurrentItem and Output, and it rereads Break after each pass. doExecute first
 * splits Source into a referenced property and an XPath and loops over the resulting node-set. If
 * that path produces no nodes, or fails before any child has run, it evaluates the whole Source as
 * an expression and loops over the returned list. At design time, clear and generate fill the
 * static Output and Item inputs from the Source expression, and convertTypes turns ItemCount into
 * a LONG.
 */
package com.sap.xmii.bls.executables.controls;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.engine.BaseControl;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.executables.controls.dialogs.RepeaterDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.DetectNameChanges;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.Inputs;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.RepeaterVariantData;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.Window;
import java.util.List;
import java.util.Map;

import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the repeater control (LOOP) in the workflow.
 * 
 * This node repeats for each value provided by the {@link #SOURCE_PARAM} XPath expression.
 */
@ConfigurationDialog(
	dialogClass = RepeaterDialog.class, 
	localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
@Inputs(
	names = {Repeater.OUTPUT_PARAM, Repeater.BREAK_PARAM, Repeater.ITEM_COUNT_PARAM, Repeater.CURRENT_ITEM_PARAM,
			Repeater.SOURCE_PARAM, Repeater.ITEM_PARAM},
	types = {VariantDataTypes.XML, VariantDataTypes.BOOLEAN, VariantDataTypes.INTEGER, VariantDataTypes.INTEGER,
			VariantDataTypes.STRING, VariantDataTypes.XML})
@DetectNameChanges(names = {Repeater.SOURCE_PARAM})
public class Repeater extends BaseControl implements IReferenceDocumentGenerator
{
    private static final long serialVersionUID = 1L;
    // TYPE and ACTION_TYPE are handed to the BaseControl constructor below.
    public static final String TYPE = "Repeater";
    public static final String ACTION_TYPE = "RepeaterAction";
    public static final String OUTPUT_PARAM = "Output";
    public static final String BREAK_PARAM = "Break";
    public static final String ITEM_COUNT_PARAM = "ItemCount";
    public static final String CURRENT_ITEM_PARAM = "CurrentItem";
    public static final String SOURCE_PARAM = "Source";
    public static final String ITEM_PARAM = "Item";

	/**
	 * Creates an instance of the Repeater control, and sets
	 * defaults and icons so that it can be instantiated
	 * in a worklow.
	 */
    public Repeater()
    {
	    super(TYPE, ACTION_TYPE);
	    // Source starts as an empty expression string and Break as false, so with no Break link
	    // the loop condition depends only on the item count.
	    setDefaults(SOURCE_PARAM, new VariantData(""));
	    setDefaults(BREAK_PARAM, new VariantData(false));
	    setIconPath("/com/sap/xmii/xacute/actions/resources/icons/Repeater.png");
    }

	/**
	 * Determines whether a link should be executed.
	 * 
	 * Always returns true, since the Repeater node is expected to run.
	 */
	@Override
    public boolean shouldExecuteLink(VariableName link)
	{
		// Returns true for every link name; the argument is not looked at.
		return true;	
    }

	/**
	 * Executes the repeater node for the specified transaction instance.
	 * 
	 * Inputs:
	 * 
	 * SourceDataLink can be a variable link (e.g. $MyVar.DocRoot/InputData/Transactions)
	 * or an expression ($XPath(SomeVar, "/Employee/Employee/ID");)
	 * 
	 * The source data link provides an XPath expression.
	 * The node-set on the result of the XPath expression (which must be a node-set)
	 * is then looped over, one iteration for each node.
	 * 
	 * Repeater dynamic child(ren)
	 * 
	 * Output: xml document setup by this node; single node containing a single value
	 * for each iteration.
	 */
    @Override
    public boolean doExecute(INodeRunner runner, ITransactionInstance instance) throws Exception
    {
        // Only the first child sequence serves as the loop body. With no children nothing is
        // evaluated or set, and the method still returns true.
        List<ISequence> children = getChildNodes();
        
        if (children != null && children.size() > 0)
        {        
            ISequence loopChild = children.get(0);
            
            VariantData vdSource = getValue(instance, SOURCE_PARAM);
            // The same string is used twice: parsed as a TokenizedReference here, and loaded whole
            // as an expression on the fallback path.
            String source = vdSource.stringValue();

            VariantData vdBreak = getValue(instance, BREAK_PARAM);
            // Break is read once before either loop, so a Break that is already true stops the
            // loop before its first pass. ItemCount, Success and, on the fallback path, the
            // Item/Output reset are still written.
            boolean brk = vdBreak.booleanValue();
            
            boolean execSuccess = false;
            // Tracks whether the child has been run at least once; the generic catch uses it to
            // choose between rethrowing and falling back.
            boolean childStarted = false;
            
            try
            {
	            TokenizedReference ref = new TokenizedReference(source);

	            // Only a reference with an XPath part takes this path. Otherwise execSuccess stays
	            // false and the fallback below handles Source.
	            if (ref != null && !StringUtil.isNullOrEmpty(ref.ObjectXPath))
	            {
		            Expression expression = ExpressionLoader.load(ref.getProperty());
		            
		            NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
		            settings.add(new NamedVariantData("ForceSingleXPathResult", new VariantData(false)));
		            settings.add(new NamedVariantData("ForceXPathResultAsNode", new VariantData(false)));

		            VariantData sourceProperty = expression.evaluate(instance, settings);	
		            
		            XMLDataType sourceXml = sourceProperty.xmlValue();     
		            
		            XObject evalOutput = sourceXml.xeval(ref.ObjectXPath);
		            
		            RepeaterVariantData output = new RepeaterVariantData();

		            // Only a node-set result is iterated. A string, number or boolean XPath result
		            // leaves execSuccess false, and the fallback evaluates Source again.
		            if (evalOutput != null && evalOutput.getType() == XObject.CLASS_NODESET)
		            {
		            	NodeList nodes = evalOutput.nodelist();
	                   
	                   if (nodes != null)
		                {
	                	   	// ItemCount is the full node count, even when Break ends the loop
	                	   	// early.
	                	   	setValue(instance, ITEM_COUNT_PARAM, new VariantData(nodes.getLength()));
		                    
	                	   	for (int i=0, n=nodes.getLength(); i<n && !brk; i++, brk = vdBreak.booleanValue())
	                	   	{
	                	   		Node node = nodes.item(i);
	
	                	   		// Each node is wrapped in its own XMLDataType that keeps the
	                	   		// namespace setting of the source document.
	                	   		XMLDataType nodeDT = new XMLDataType(node, false, sourceXml.hasNamespaces());
	                	   		
	                	   		VariantData val = new VariantData(nodeDT);
	                	   		
	                	   		// record current item (+1)
	                	   		setValue(instance, CURRENT_ITEM_PARAM, new VariantData(i+1));
		
		                        // repeater-specific output.
	                	   		output.set(nodeDT);
	                	   		
	                	   		// The same RepeaterVariantData object is set again each pass with
	                	   		// the current node.
	                	   		setValue(instance, OUTPUT_PARAM, output);
	                	   		
	                	   		setValue(instance, ITEM_PARAM, val);
	                	   		
	                	   		// Set just before the child runs, so any later throwable is
	                	   		// rethrown instead of triggering the fallback.
	                	   		childStarted = true;
		
		                        runner.runSequence(loopChild, instance);
		                        
		                        vdBreak = getValue(instance, BREAK_PARAM);
	                	   	}  
	                	   	
		                    // An empty node-set does not count as success, so the fallback runs
		                    // even though ItemCount 0 has already been set.
		                    if (nodes.getLength() > 0)
		                    {
		                    	execSuccess = true;
		                    	setValue(instance, "Success", new VariantData(true));
		                    }
	                	   	              
	                   }
		            }
	            }
            }
            catch (TransactionTerminationException t)
            {
            	// Termination is rethrown unchanged; without this clause the generic catch below
            	// would log it and fall back instead.
            	throw t;
            }
            catch (Throwable t)
            {
            	// A failure once the child sequence has started is rethrown so that items are not
            	// run twice; any earlier failure is only logged and the legacy path then runs the
            	// loop.
            	if (childStarted)
            	{
            		// doExecute declares only Exception, so Errors and other throwables are
            		// wrapped.
            		throw (t instanceof Exception) ? (Exception) t : new Exception(t);
            	}
            	instance.log(LogLevel.WARN, " for transaction : " + instance.getOriginalPath() + "Error during repeater execution.", t);
            	// Makes the fallback below run for any failure that happens before the child has
            	// started.
            	execSuccess = false;
            }
            
            // Also reached without any error, when the first path found no XPath, no node-set or
            // zero nodes.
            if (!execSuccess)
            {
	            // try the legacy control processing method...
	            instance.log(LogLevel.INFO, "Using legacy repeater processing..");
	            
	            // The full Source string is loaded here, not just the referenced property.
	            Expression expression = ExpressionLoader.load(source);
	            
	            NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
	            settings.add(new NamedVariantData("ForceSingleXPathResult", new VariantData(false)));
	            // Unlike the first path, XPath results are forced to nodes, so the list below
	            // holds node items.
	            settings.add(new NamedVariantData("ForceXPathResultAsNode", new VariantData(true)));
	
	            VariantData value = expression.evaluate(instance, settings);	
	            
	            RepeaterVariantData  output = new RepeaterVariantData();
	            
	            // A null result takes the else branch and sets ItemCount to 0.
	            if (!value.isNull())
	            {
	                List<PrimitiveVariantData> list = value.listValue();
	                
	                setValue(instance, ITEM_COUNT_PARAM, new VariantData(list.size()));   
	                // Success is set before the loop, even for an empty list, unlike the first
	                // path, which needs at least one node.
	                setValue(instance, "Success", new VariantData(true));
	                
	                for (int i=0; i<list.size() && !brk; i++, brk = vdBreak.booleanValue())
	                {
	            		setValue(instance, CURRENT_ITEM_PARAM, new VariantData(i+1));
	            		
	            		// repeater-specific output.
	            		output.set(list.get(i).xmlValue());
	            		
	            		setValue(instance, OUTPUT_PARAM, output);
	            		
	            		setValue(instance, ITEM_PARAM, new VariantData(list.get(i)));
	            		
	            		runner.runSequence(loopChild, instance);
	            		
	            		vdBreak = getValue(instance, BREAK_PARAM);
	                }
	            }
	            else // default to zero.
	            {
	            	// ItemCount becomes 0 and Output and Item empty VariantData. Success is not
	            	// set on this branch.
	            	setValue(instance, ITEM_COUNT_PARAM, new VariantData(0));
	                setValue(instance, OUTPUT_PARAM, new VariantData());  
	                setValue(instance, ITEM_PARAM, new VariantData());
	            }
            }
        }
        
        return true;
    }
    
    // IReferenceDocumentGenerator
    
    @Override
    public void clear(IActionConfiguration configuration)
	{
    	try
    	{
	    	// Output and Item are reset to empty XML documents. A DataConversionException from
	    	// either call is ignored, and the second call is skipped if the first one throws.
	    	configuration.setStaticInput(OUTPUT_PARAM, new VariantData(new XMLDataType()));
	    	configuration.setStaticInput(ITEM_PARAM, new VariantData(new XMLDataType()));
    	}
    	catch (DataConversionException e) {}
	}

    @Override
    public boolean generate(IActionConfiguration configuration) 
	{
    	try
    	{
    		// Source is evaluated against the configuration's design-time variables instead of a
    		// running transaction instance.
    		ActionObjects variables = configuration.getVariables();

    		VariantData source = configuration.getStaticInput(SOURCE_PARAM);
    		
    		Expression expression = ExpressionLoader.load(source.stringValue()); 
                
            NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
            // Only node forcing is requested here; ForceSingleXPathResult is left unset, unlike
            // doExecute.
            settings.add(new NamedVariantData("ForceXPathResultAsNode", new VariantData(true)));
            VariantData value = expression.evaluate(variables, settings); 
	
            RepeaterVariantData output = new RepeaterVariantData();
	            
	       	output.set(value.xmlValue()); 
	
	        // Output wraps the XML form of the whole evaluated value, not of a single item.
	        configuration.setStaticInput(OUTPUT_PARAM, output);
	
	    	// Item receives the whole evaluated value as it is.
	    	configuration.setStaticInput(ITEM_PARAM, value);
    	
	    	return true;
    	}
    	catch (Exception e)
    	{
    		// Any failure, such as a bad expression, returns false. Inputs already set before the
    		// failure stay as they are.
    		return false;
    	}
	}
    
    @Override
    public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration)
	{
    	// The window is not used and the result of generate is dropped.
    	generate(configuration);
	}
    
    @Override
	public Named cloneNamed()
	{
		Repeater node = new Repeater();
		// The new instance already has the defaults and icon set by its constructor; copy then
		// moves this node's state onto it.
		copy(this, node);
		return node;
	}

	@Override
    public boolean initialize(IActionConfiguration configuration)
    {
        // Returns true without touching the configuration.
        return true;
    }

    @Override
    protected Map<VariableName, VariantData> convertTypes(Map<VariableName, VariantData> parameters)
    {
    	try
    	{
    		// The key pairs this node's name with ItemCount, which is how its parameters are
    		// looked up in the map.
    		VariableName name = new VariableName(getName(), ITEM_COUNT_PARAM);
    		
    		if (parameters != null)
    		{
    			VariantData value = parameters.get(name);

    			if (value != null)
    			{
    				// Turns ItemCount into a LONG in place; a conversion failure is ignored, and
    				// the same map is returned either way.
    				value.changePrimaryType(VariantDataTypes.LONG, true);
    			}
    		}
    	}
    	catch (DataConversionException e) {}
    	
    	return parameters;
    }
}
