/*
 * Shows a live log for one debugging run of a transaction and keeps the transaction's actions,
 * variables and debug toolbar in step with the server while it runs. The constructor builds a
 * JList with its scroll pane and then starts a background thread that polls the server once per
 * polling interval. Each poll's response is parsed by processRowsets, which updates action states
 * and variables directly and returns new log items and a sequence number. The poller hands the log
 * items to the Swing thread through currentResult. When polling stops, one final export request
 * replaces the whole log and sets the toolbar's final state.
 */
package com.sap.xmii.bls.gui.workbench.core;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.AbstractBottomPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionType;
import com.sap.xmii.bls.gui.workbench.BLSDebugToolBar;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.editors.transaction.GUIObjectModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StatusCollector extends AbstractBottomPanel
{
	private static final long	serialVersionUID					= 549742498271292089L;
	
	/**
	 * Shared by every instance and read only once, when a run starts, so calling
	 * setPollingFrequency affects later runs and not a poller that is already running.
	 */
	private static int		pollingFrequency = 1000; // interval set to 1000ms.
	
	/**
	 * One parsed server response: lastSeqnum is sent back on the next poll, and logItemList holds
	 * the log rows in the order they arrived.
	 */
	protected class RowsetResult
	{
		long lastSeqnum = 0l;
		List<LogItem> logItemList = null;
	}
	
	/**
	 * Written by the poller thread through setCurrentResult and read on the Swing thread by
	 * updateUI; it holds only the latest poll, so updateUI appends whatever is there when it runs.
	 */
	private RowsetResult currentResult = null;
	
	private final TransactionInfo transactionInfo;
    private JList list;
    private JScrollPane listPane;
    
    /**
     * this method creates the instance of the transaction status handling.
     */
    public StatusCollector(TransactionInfo tInfo, long transactionId) 
    {
    	super();
    	
    	transactionInfo = tInfo;
    	
    	// create objects used in UI
        createObjects();
        
        // layout the panel
        layoutPanel();
        
        // start processing.
        ((DefaultListModel)list.getModel()).addElement(new LogItem(LogLevel.INFO, "Debugging Transaction."));
        
    	// Runs after createObjects and layoutPanel because executeTransaction clears the list
    	// model and its poller adds to it, so list must already exist.
    	executeTransaction(tInfo.getModel(), tInfo.getDebugToolbar(), transactionId);
    	
    	// set panel title
		setTitle(Workbench.getLocalizer().getLabel("XTIT_TRX_DEBUG_EXEC"));
		setDisplay(true);
		setShareable(UNSHARED);
		setRemovable(true);
    }
    
    private void executeTransaction(final GUIObjectModel model, final BLSDebugToolBar toolbar, final long id)
    {
    	// The same value as id.
    	final long transactionId = Long.valueOf(id).longValue();
    	
		ConsoleLogger.debug("Starting transaction: "+transactionId);
		
		// 5 × 60 × 1000 = 300000 ms, passed to every status request, both the polls and the final
		// export.
		final int executionTimeout = 5 * 60 * 1000; // 5 minute default
		int pauseTime = pollingFrequency;
		// A one-element array so the anonymous poller can record a failure that completePolling
		// reads later; the local variables they capture must be effectively final.
		final boolean[] pollingFailed = new boolean[1];
		
		// Runs once on the Swing thread after polling ends. It asks for the full export, where the
		// fourth argument is true and the sequence number is 0. It clears the log and resets every
		// action and variable, then rebuilds them from the export, so the final iteration counts
		// and log do not depend on what the polls added earlier.
		final Runnable completePolling = new Runnable()
			{
				@Override
				public void run()
				{
					ConsoleLogger.debug("running completePolling");
					
					try
					{
						// call the server to get the status
						Document document =  ClientCatalogUtilities.checkDebugTransactionStatus(
								HostConnection.getServiceConnection(), executionTimeout, transactionId, true, 0l);
						
						Element rootElem = document.getDocumentElement();
						
						if (rootElem==null)
						{
							throw new Exception("No transaction status found.");
						}
						
						// The return value is not used here; only the poller uses it to decide
						// whether to keep going.
						continueProcessing(rootElem);
						Node statusNode = rootElem.getFirstChild();
						// Marked failed when the poller hit an exception or when the first child
						// of the root is FatalError; a run that ended on Messages counts as
						// succeeded.
						boolean failed = pollingFailed[0] || (statusNode != null && "FatalError".equals(statusNode.getNodeName()));
						
						// get the rowset nodes
						List<Element> rowsets = new ArrayList<Element>();
						
						for (Node firstChild = rootElem.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling())
						{
							if (firstChild.getNodeType() != Node.ELEMENT_NODE)
								continue;
							
							String name = firstChild.getNodeName();
							if (name == null)
								continue;
							
							if (name.equals("Rowset"))
							{
								rowsets.add((Element)firstChild);
							}
						}
						
						DefaultListModel listModel = ((DefaultListModel)list.getModel());
						// Cleared so that the complete exported log replaces the entries added
						// poll by poll.
						listModel.clear();
						                		
						// Action iterations must be back at 0 before the replay, because
						// processRowsets adds 1 for each executed row it sees.
						cleanTransaction();
						
						  // process the rowsets
				        RowsetResult result = processRowsets(rowsets, true);
				        
				        if (result==null)
				        {
				        	throw new Exception("No result returned from rowset processing.");
				        }
				        
				        for (LogItem item : result.logItemList)
				        {
				        	((DefaultListModel)list.getModel()).addElement(item);
				        }
				        
				        model.refreshFrame();
				        
				        // set the toolbar icons for the outcome of the execution
				        toolbar.setStatus(failed ? TransactionStates.EXCEPTION : TransactionStates.DEBUG_SUCCEEDED);
					}
					catch (Exception ex)
					{
						ConsoleLogger.error("Error During Final Debug Polling", ex);
					}
				}
			};
			
		// Runs on the Swing thread after each poll. It repaints the variable panels and appends
		// the latest poll's log items.
		final Runnable updateUI = new Runnable()
			{
				
				@Override
				public void run() 
				{
					ConsoleLogger.debug("updateUI: IsEventDispatchThread: "+SwingUtilities.isEventDispatchThread());
					
					transactionInfo.repaintVariablePanels();
					
			        if (currentResult!=null)
			        {
			        	for (LogItem item : currentResult.logItemList)
			        	{
			        		((DefaultListModel)list.getModel()).addElement(item);
			        	}
			        }
			        
			        model.refreshFrame();
				}				
			};
		
		// The background loop. Each pass requests status since lastSeqnum, stops when
		// continueProcessing says so, parses the rowsets, publishes the result and sleeps
		// pauseTime ms. Any exception, including parse errors from processRowsets, ends the loop
		// and sets pollingFailed. completePolling is queued in every case.
		Runnable poller = new Runnable()
		{
			@Override
			public void run() 
			{
				// Starts at 0 for the first request and is then taken from rowset 0 of each
				// response.
				long lastSeqnum = 0l;
				boolean continueLoop = false;
				
				try
				{
					do
					{
						ConsoleLogger.debug("last sequence number: "+lastSeqnum);
						
						// call the server to get the status
					    Document document =  ClientCatalogUtilities.checkDebugTransactionStatus(
					    		HostConnection.getServiceConnection(), executionTimeout, transactionId, false, lastSeqnum);
					    
					    Element rootElem = document.getDocumentElement();
						
						if (rootElem==null)
						{
							throw new Exception("No transaction status found.");
						}
						// determine if the processing should continue
						continueLoop = continueProcessing(rootElem);
						
						if (!continueLoop)
						{
							break;
						}
						
						// get rowsets
						List<Element> rowsets = new ArrayList<Element>();
						
						for (Node firstChild = rootElem.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling())
						{
							if (firstChild.getNodeType() != Node.ELEMENT_NODE)
								continue;
							
							String name = firstChild.getNodeName();
							if (name == null)
								continue;
							
							if (name.equals("Rowset"))
							{
								rowsets.add((Element)firstChild);
							}
						}
					    
					    // process the rowsets
					    RowsetResult result = processRowsets(rowsets, false);
					    
					    if (result == null)
					    {
							throw new Exception("No result returned from rowset processing.");
					    }
					    
					    // store the last sequence number
					    lastSeqnum = result.lastSeqnum;
					    
					    ConsoleLogger.debug("updating sequence number to "+lastSeqnum);

					    // Must come before invokeLater so that updateUI sees this poll's items.
					    setCurrentResult(result);
					    
					    // update the UI
					    ConsoleLogger.debug("calling updateUI");
					    
					    SwingUtilities.invokeLater(updateUI);
					    
					    // wait for sometime...
					    Thread.sleep(pauseTime);
					}
					while (continueLoop);
				}
				catch (Exception ex)
				{
					// A failure here only changes the final toolbar state to EXCEPTION; the log is
					// still rebuilt by completePolling.
					ConsoleLogger.error(ex);
					pollingFailed[0] = true;
				}
				
				// done with polling, do after polling work....
				ConsoleLogger.debug("calling completePolling");
				
				// Queued on the Swing thread because it clears and refills the list model.
				SwingUtilities.invokeLater(completePolling);
			}
		};
	
		// clean the transaction by disabling all the actions and clean up all the variables.
		cleanTransaction();
		
		// clear watch item list
		transactionInfo.clearWatchList();
		
		// clean the log list.
		DefaultListModel listModel = ((DefaultListModel)list.getModel());
		// The list is cleared before the poller starts, so the first poll's items start from an
		// empty log.
		listModel.clear();
		
		// start the polling.
		Thread pollerThread = new Thread(poller);
		pollerThread.start();
		
		return;
    }

	private ResultChangeListener	listener	= null;
    
    /**
     * Synchronized assignment of the poll result; it also notifies the listener when one has been
     * set.
     */
    private synchronized void setCurrentResult(RowsetResult result)
    {
		currentResult = result;
		if (listener != null)
		{
			listener.handleCurrentResult(currentResult);
		}
	}
    
	@SuppressWarnings("rawtypes")
	private void cleanTransaction()
    {
    	// Sets every non-null action to iteration 0 and NOT_EXECUTED_YET, then clears the
    	// variables; a null action map skips the reset but the variables are still cleared.
    	Map<String, Action> actions = transactionInfo.getTransaction().getActionMap();
		
		if (actions!=null)
		{
			for (Action action : actions.values())
			{
				if (action != null)
				{
					action.setIteration(0);
					action.setState(ActionState.NOT_EXECUTED_YET);
				}
			}
		}
		
		transactionInfo.clearVariables();
    }
    
    /**
     * Checks only the root's first child. It returns false for an element named FatalError or
     * Messages. It returns true when that child is missing, is not an element or has any other
     * name; for example, a leading whitespace text node gives true even if a FatalError element
     * follows it.
     */
    private boolean continueProcessing(Element rootElem)
    {
        Node firstChild = rootElem.getFirstChild();
        if (firstChild == null) 
        {
            return true;
        }
        if (firstChild.getNodeType() != Node.ELEMENT_NODE) return true;
        String name = firstChild.getNodeName();
        if (name == null) return true;
        if (name.equals("FatalError")) return false;
        if (name.equals("Messages")) return false;
        return true;
    }
    
    /**
     * Reads the rowsets by position rather than by name. When polling, export is false and the
     * order is 0 sequence number, 1 transaction status, 2 action states, 3 variables, 4 logs. When
     * export is true the order is 1 actions, 2 variables, 3 logs. A response with fewer rowsets,
     * or with numbers that fail to parse, throws to the caller. It returns null only when there is
     * no transaction.
     */
    private RowsetResult processRowsets(List<Element> rowsets, boolean export) 
    {
        @SuppressWarnings("rawtypes")
		Element statusElem;
        Element variableValue;
        Element logValue;
        Element actionStatus;
        Element requestTimeNode;
        String statusValue;
        String statusMessageValue;
        String sourceActionValue;
        String sourceActionTypeValue;
        String sourceExceptionTypeValue;
        String variableValueValue;
        String variableValueName;
        String variableValueType;
        String actionName;
        String actionStatusValue;
        String logValueTimestampValue;
        String logValueLevelValue;
        String logValueMessageValue;
        TransactionStates tStatus;
        
        if (transactionInfo == null)
        	return null;
        
        if (transactionInfo.getTransaction()==null)
        {
        	return null;
        }
        
        @SuppressWarnings("rawtypes")
		Map<String, Action> actions = transactionInfo.getTransaction().getActionMap();

        RowsetResult result = new RowsetResult();
        result.logItemList = new ArrayList<LogItem>();
        result.lastSeqnum  = 0l;
        
        // Advanced as each section is read; the action, variable and log sections each add one.
        int rowsetIndex = 0;
        
        if (!export)
        {
        	requestTimeNode = XMLHandler.getElementByTagName(rowsets.get(rowsetIndex), "Row");
        	if (requestTimeNode != null)
        	{
        		String seqnum = XMLHandler.getChildElementValueByTagName(requestTimeNode, "LastSeqNum");
        		ConsoleLogger.debug("assigning sequence number to result: "+seqnum);
        		// For example, LastSeqNum "42" makes the next poll ask for status after 42. A
        		// missing value makes parseLong throw, which ends polling.
        		result.lastSeqnum = Long.parseLong(seqnum);
        	}
        	
        	// the transaction status follows in the next rowset
        	rowsetIndex += 1;
        }
        
        // get the transaction status
        if (!export)
        {
	    	statusElem = XMLHandler.getElementByTagName(rowsets.get(rowsetIndex), "Row");
	        
	    	if (statusElem != null)
	    	{
	 	        statusValue = XMLHandler.getChildElementValueByTagName(statusElem, "Status");
	 	        // The numeric Status is mapped to a TransactionStates value. Source action, action
	 	        // type and exception type are read only for EXCEPTION, and an empty exception type
	 	        // becomes UNKNOWN_TYPE.
	 	        tStatus = TransactionStates.getEnumValue(Short.parseShort(statusValue));
	 	        statusMessageValue = XMLHandler.getChildElementValueByTagName(statusElem, "Status Message");
	 	        sourceActionValue = null;
	 	        sourceActionTypeValue = null;
	 	        sourceExceptionTypeValue = null;
	 	        ExceptionType excType = ExceptionType.UNKNOWN_TYPE;
	 	        if (tStatus == TransactionStates.EXCEPTION)
	 	        {
		 	        sourceActionValue = XMLHandler.getChildElementValueByTagName(statusElem, "Source Action");
		 	        sourceActionTypeValue = XMLHandler.getChildElementValueByTagName(statusElem, "Source Action Type");
		 	        sourceExceptionTypeValue = XMLHandler.getChildElementValueByTagName(statusElem, "Exception Type");
		 	        
		 	        if (StringUtil.isNullOrEmpty(sourceExceptionTypeValue))
		 	        	excType = ExceptionType.UNKNOWN_TYPE;
		 	        else
		 	        	excType = ExceptionType.getEnumValue(Integer.parseInt(sourceExceptionTypeValue));
	 	        }
	 	        
		        updateStatus(tStatus, statusMessageValue, sourceActionValue, sourceActionTypeValue, excType);
		        
	    	}
	    	// Also advanced when the status rowset has no Row, so the actions are still read from
	    	// the next rowset.
	    	rowsetIndex += 1;
        }
        else
        {
        	// export results have no sequence number or status rowsets; action status is in rowset 1.
        	rowsetIndex += 1;
        }
        

        // get the action status
        actionStatus = XMLHandler.getElementByTagName(rowsets.get(rowsetIndex), "Row");
        while (actionStatus != null)
        {
	        actionName = XMLHandler.getChildElementValueByTagName(actionStatus, "Action");
	        actionStatusValue = XMLHandler.getChildElementValueByTagName(actionStatus, "Status");
	        // The action is looked up by the Action column's name in the transaction's action map.
	        ActionState state = ActionState.getState(Short.parseShort(actionStatusValue));
	        
	        Action action = actions.get(actionName);
	        
	        // Only the two executed states count as a finished iteration. For example, one
	        // EXECUTED_SUCCESSFULLY row on an action at iteration 2 moves it to 3, while other
	        // states set the state and leave the count unchanged.
	        switch (state)
	        {
		        case EXECUTED_SUCCESSFULLY:
		        case EXECUTED_FAILED:
		        	action.setIteration(action.getIteration()+1);
		        	break;
		        default:
		        	break;
	        }
	        
	        action.setState(state);
	        
	        // Skips whitespace and other non-element siblings; the next element is taken as the
	        // next row whatever its tag.
	        Node nextNode = actionStatus.getNextSibling();
	        while ((nextNode!=null)  && (nextNode.getNodeType() != Node.ELEMENT_NODE))
	        {
	        	nextNode = nextNode.getNextSibling();
	        }
	        
	        if (nextNode!=null)
	        {
	        	actionStatus = (Element)nextNode;
	        }
	        else
	        {
	        	actionStatus = null;
	        }
        }
        
        // get the variables
        rowsetIndex += 1;
    	
        variableValue = XMLHandler.getElementByTagName(rowsets.get(rowsetIndex), "Row");
        while (variableValue != null)
        {
	        variableValueName = XMLHandler.getChildElementValueByTagName(variableValue, "Variable");
	        variableValueValue = XMLHandler.getChildElementValueByTagName(variableValue, "Value");
	        variableValueType = XMLHandler.getChildElementValueByTagName(variableValue, "Type");
        	
        	try 
        	{
        		// The Type column chooses how the Value text is converted; rows whose value cannot
        		// be converted leave that variable unchanged.
        		updateVariable( new NamedVariantData( variableValueName, VariantData.createVariantDataByType( variableValueType, variableValueValue ) ) );
			} 
        	catch (DataConversionException e) 
			{
				// values that can't be converted are skipped
			}
			
	        Node nextNode = variableValue.getNextSibling();
	        while ((nextNode!=null)  && (nextNode.getNodeType() != Node.ELEMENT_NODE))
	        {
	        	nextNode = nextNode.getNextSibling();
	        }
	        
	        if (nextNode!=null)
	        {
	        	variableValue = (Element)nextNode;
	        }
	        else
	        {
	        	variableValue = null;
	        }
        }

        // get the logs
        rowsetIndex += 1;
    	
        logValue = XMLHandler.getElementByTagName(rowsets.get(rowsetIndex), "Row");
        
        while (logValue != null)
        {
	        logValueTimestampValue = XMLHandler.getChildElementValueByTagName(logValue, "Timestamp");
	        logValueLevelValue = XMLHandler.getChildElementValueByTagName(logValue, "Level");
	        logValueMessageValue = XMLHandler.getChildElementValueByTagName(logValue, "Message");
	        
	        // Level is an integer code mapped through LogLevel and Timestamp is epoch
	        // milliseconds; either one missing or non-numeric throws NumberFormatException.
	        result.logItemList.add(new LogItem(LogLevel.getEnumValue(Integer.parseInt(logValueLevelValue)),logValueMessageValue, Long.parseLong(logValueTimestampValue)));
        			       
	        Node nextNode = logValue.getNextSibling();
	        while ((nextNode!=null)  && (nextNode.getNodeType() != Node.ELEMENT_NODE))
	        {
	        	nextNode = nextNode.getNextSibling();
	        }
	        
	        if (nextNode!=null)
	        {
	        	logValue = (Element)nextNode;
	        }
	        else
	        {
	        	logValue = null;
	        }
        }
        
        return result;
    }
    
	private void updateVariable(NamedVariantData value)
    {
    	transactionInfo.setVariable(value);
    }
    
    /**
     * Only the state reaches the debug toolbar; the message and source fields are accepted but not
     * shown anywhere.
     */
    private void updateStatus(TransactionStates states, String statusMessage, String sourceAction, String sourceActionType, ExceptionType excType)
    {
    	transactionInfo.getDebugToolbar().setStatus(states);
    }
    
    private void createObjects()
    {
    	// The list is backed by a DefaultListModel; the constructor, updateUI and completePolling
    	// cast its model to DefaultListModel.
    	list = new JList(new DefaultListModel());
    	list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    	
    	// double click copies the entry to the clipboard
    	list.addMouseListener(new MouseAdapter() 
        	{
    			@Override
            	public void mouseClicked(MouseEvent e) 
    			{
                	// A double click copies the clicked row as its displayed text, which for a
                	// LogItem is the time, level and message line from toString.
                	if (e.getClickCount() == 2) 
                	{
                    	int index = list.locationToIndex(e.getPoint());
                    	ListModel dlm = list.getModel();
                    	Object item = dlm.getElementAt(index);
                    	list.ensureIndexIsVisible(index);
                    	
                    	Clipboard systemClipboard =	Toolkit.getDefaultToolkit().getSystemClipboard();
                    	
                    	StringSelection ss = new StringSelection(String.valueOf(item));
                    	systemClipboard.setContents(ss,ss);
                	}
            	}
        	});
    	
    	
    	// Colors each row by its log level.
    	list.setCellRenderer(new LogListRenderer());
    	
    	// keep the last entry visible
    	list.getModel().addListDataListener(new ListDataListener()
    			{

					@Override
					public void contentsChanged(ListDataEvent e) 
					{
						// Each change to the model scrolls to the last row, so new log lines stay
						// in view as polls append them.
						list.ensureIndexIsVisible(list.getModel().getSize()-1);
					}

					@Override
					public void intervalAdded(ListDataEvent e) {
						list.ensureIndexIsVisible(list.getModel().getSize()-1);
					}

					@Override
					public void intervalRemoved(ListDataEvent e) {
						list.ensureIndexIsVisible(list.getModel().getSize()-1);
					}
    				
    			});
    	
    	listPane = new WorkbenchScrollPane(list);
    }
    
    /**
     * Uses the level's color as the text color on white, or as the background behind white text
     * when the row is selected; items with a null level keep the default colors.
     */
    private class LogListRenderer extends DefaultListCellRenderer
    {
		private static final long serialVersionUID = 1L;

		@Override
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) 
		{
			// Returns this renderer, because super returns the same component and the colors below
			// are set on it.
			DefaultListCellRenderer comp = (DefaultListCellRenderer)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if (value instanceof LogItem)
			{
				LogItem item = (LogItem)value;
				
				LogLevel level = item.getLevel();
				
				if (level!=null)
				{
					Color color = item.getLevel().getColor();
				
					// selected tag style
					if (isSelected) 
					{
						this.setForeground(Color.white);
				    	this.setBackground(color);		
				    }
					else 
					{
						this.setForeground(color);
						this.setBackground(Color.white);
					}
				}
				
				comp.setText(item.toString());
			}
			else
			{
				comp.setText(String.valueOf(value));
			}
			
	        return this;
	    }
    }
    
    /**
     * Method that layouts all components.
     */
    private void layoutPanel() 
    {
        setLayout( new GridBagLayout()); //$JL-SWING$
        GridBagConstraints c = new GridBagConstraints();
        
        c.insets = ActionUtilities.standardSquareInsets;
        
        // list
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0d;
        c.weighty = 0.95d;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        
        add (listPane, c);
    }

    @Override
	public void setTargetComponent( JComponent target ) 
    { 
    	// no target component is used
    }
    
    private class LogItem
    {
    	/**
    	 * One formatter per item, giving hours, minutes, seconds and milliseconds, for example
    	 * 09:05:03.042.
    	 */
    	SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
    	
    	private long timestamp;
    	private LogLevel level;
    	private String message;
    	
    	public LogItem(LogLevel level, String message)
    	{
    		// Items made this way, such as the first debugging line, are stamped with the client's
    		// clock; items from the server carry the server's Timestamp.
    		this(level, message, System.currentTimeMillis());
    	}
    	
    	public LogItem(LogLevel level, String message, long timestamp)
    	{
    		this.timestamp = timestamp;
    		this.level = level;
    		this.message = message;
    	}
    	
		public LogLevel getLevel() {
			return level;
		}
		public void setLevel(LogLevel level) {
			this.level = level;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
    	
		@Override
		public String toString()
		{
			// Also the text copied on double click, for example "09:05:03.042 [" + level + "] "
			// followed by the message.
			return format.format(new Date(timestamp)) + " ["+level+"] "+message;
		}
    }

	/**
	 * @return the pollingFrequency
	 */
	public static int getPollingFrequency() {
		return pollingFrequency;
	}

	/**
	 * @param pollingFrequency the pollingFrequency to set
	 */
	public static void setPollingFrequency(int pollingFrequency) {
		// Takes effect from the next executeTransaction onward, because each poller keeps its own
		// copy in pauseTime.
		StatusCollector.pollingFrequency = pollingFrequency;
	}
	
	/**
	 * Called from setCurrentResult on the poller thread while the collector's lock is held.
	 */
	private interface ResultChangeListener
	{
		void handleCurrentResult(RowsetResult currentResult);
	}
}
