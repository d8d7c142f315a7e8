/*
 * Rewrites a transaction XML document in place so an older transaction runs under the current
 * engine, choosing steps by comparing the document's version against fixed thresholds. The public
 * migrate method stores the document, user and an XPath evaluator in fields, reads the transaction
 * name, and then calls private converters in a fixed order; they all share those fields, so none
 * may run before migrate has set them. When a converter renames an action parameter, it also
 * rewrites every link expression (Assign To/From text) that mentions the old name, which keeps
 * links consistent with the configuration. Credentials found in action configurations move into
 * the credential store and are replaced by alias names, using an alias cache loaded once per
 * instance.
 */
package com.sap.xmii.migration;

import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.core.Tokenizer;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.bls.sdk.DataBufferingProcessType;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialInfo;
import com.sap.xmii.storage.credentials.CredentialStorageDAO;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.common.XacuteXmlConstants;
import com.sap.xmii.xacute.scheduler.TaskInfo;
import com.sap.xmii.xacute.scheduler.TransactionTaskInfo;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Utility class that converts an old transaction to the use of the current
 * transaction engine
 */
public class TransactionMigrator {
  private static final Logger LOG = new Logger(TransactionMigrator.class);
  /**
   * Set by migrate; used as the owner when new credentials are stored and when tasks are built
   * from scheduler jobs.
   */
  private User user = null;
  /**
   * Alias name to credential cache, created by populateAliasCache on the first
   * convertActionConfigurations call and extended each time a new alias is stored, so later
   * actions in the same run reuse aliases created for earlier ones.
   */
  private Map<String, Credential> credAliasMap = null;
  /**
   * Document under migration, set by migrate; every converter creates its new elements through it.
   */
  private Document doc = null;
  /**
   * Evaluator bound to doc, rebuilt on each migrate call; all absolute XPath queries of the
   * converters go through it.
   */
  private XPathEvaluator eval = null;
  /**
   * Read by migrate from either of two name locations and matched against scheduler job parameters
   * in migrateUnmappedJobs.
   */
  private String transactionName = null;

  /**
   * Switches that callers can turn off before migrate; each one is checked at the start of its
   * converter, so turning one off skips only that conversion and leaves the other steps of the
   * same version range in place.
   */
  public boolean convertExpressions = true;
  public boolean convertRoles = true;
  public boolean convertCredentials = true;
  public boolean convertSAPServers = true;

  /**
   * Returns true when at least one version range applied and the document was changed. Any failure
   * is rethrown as a MigrationException with a fixed message that carries the original exception's
   * stack trace.
   */
  public final boolean migrate(final Document doc, final User user)
    throws MigrationException {
    boolean migrated = false;
    try {
      this.doc = doc;
      this.user = user;

      eval = new XPathEvaluator(doc);

      // The name may sit directly under Transaction or under TransactionAttributes; the second
      // location is queried only when the first finds nothing.
      Node nameNode = eval.select("/Transaction/Name");
      if (nameNode == null) {
        nameNode = eval.select("/Transaction/TransactionAttributes/Name");
      }
      transactionName = XMLHandler.getNodeValue(nameNode);

      final Element root = doc.getDocumentElement();
      final VersionInfo version = MigrationUtils.parseVersion(root);

      if (version.compareTo(MigrationUtils.VERSION_12_1_0_0) < 0) {
        migrated = true;

        // addAttribute adds each engine attribute only when no attribute with that name exists, so
        // running the migration again does not create duplicates.
        addAttribute("LegacyProcessingMode",
          "Support the pre MII 12.1 Transaction Engine.", "0", "0",
          "xsd:boolean", "true", "true");
        addAttribute("ThrowOnLinkError", "Throws an exception when a link error occures",
          "0", "0", "xsd:boolean", "true", "true");
        addAttribute("ThrowOnActionError", "Throws an exception when an action error occurs",
          "0", "0", "xsd:boolean", "false", "true");
        addAttribute("AutoAppendBlankNamespaces",
          "Automatically append blank namepsacpes were appropriate in XML appends.", "0", "0",
          "xsd:boolean", "false", "true");
        
        // Stamps the current XML version here. The later updateVersion call still runs, because
        // migrated is already true.
        root.setAttribute("Version", VersionInfo.getXMLVersion());

        if (LOG.isDebugEnabled()) {
          LOG.debug("Migrating transaction " + transactionName
            + " from version " + version);
        }

        // Runs before the expression conversion, while link text is still in its original form,
        // because it matches To text against "Name.DelegateName" by exact equality.
        convertDelegateToDynTrxCall();
        // These four calls cover the To and From expressions on incoming and outgoing links of
        // every action in every step, nested ones included.
        convertExpressions("/Transaction/Steps/Step//Actions/Action/IncomingLinks/Assign[@xsi:type=\"Assign\"]/To");
        convertExpressions("/Transaction/Steps/Step//Actions/Action/IncomingLinks/Assign[@xsi:type=\"Assign\"]/From");
        convertExpressions("/Transaction/Steps/Step//Actions/Action/OutgoingLinks/Assign[@xsi:type=\"Assign\"]/To");
        convertExpressions("/Transaction/Steps/Step//Actions/Action/OutgoingLinks/Assign[@xsi:type=\"Assign\"]/From");
        // Runs after addAttribute, so the "xsd:boolean" types added above are shortened to
        // "boolean" as well.
        convertTypes(); // Fix up type declarations.
        convertRoleNames();
        convertActionConfigurations("/Transaction/Actions/ContextItem/Value");

        // Convert SAPJRAFunction
        convertActionParameters("SAPJRAFunction", "SessionName", "SourceSession", true);
        // Runs after the SessionName rename above. It flattens single-child wrappers inside each
        // action's stored Request and Response XML and rewrites the links that point into them.
        convertSAPJRAFunctionXMLStructure();
      }

      if (version.compareTo(MigrationUtils.VERSION_12_1_0_0) > 0
        && version.compareTo(MigrationUtils.VERSION_12_1_4_0) < 0) {
        migrated = true;

        convertActionParameters("FTPGetFileList", "Folder", "RemoteFolder", true);
        convertActionParameters("FTPCreateDirectory", "RemoteParentName", "RemoteParentFolder", true);
        convertActionParameters("SAPInterface", "SourceCookie", "SessionCookie", false);
        convertActionParameters("SAPBCStartSession", "SourceCookie", "SessionCookie", false);
        convertActionParameters("SAPBCCommit", "SourceCookie", "SessionCookie", false);
        convertActionParameters("SAPBCRollback", "SourceCookie", "SessionCookie", false);
        convertActionParameters("Post", "Status", "StatusCode", false);
      }

      if (version.compareTo(MigrationUtils.VERSION_12_2_0_0) < 0) {
        migrated = true;

        migrateUnmappedJobs(doc, user);
      }

      if (version.compareTo(MigrationUtils.VERSION_14_0_4_0) < 0) {
        migrated = true;

        // For a pre-12.1 document, this runs after convertSAPServer has already filled
        // ConnPropAlias from the old SAPSystemAlias, so actions that had a server alias get their
        // server fields cleared here.
        checkJCOStartSessionActions();
      }


      // The version is written back only when some block ran; a document that is already current
      // comes back untouched and the method returns false.
      if (migrated) {
        MigrationUtils.updateVersion(root);
      }

      return migrated;
    } catch (final Exception e) {
      final MigrationException me = new MigrationException(
        "Unable to migrate transaction");
      me.setStackTrace(e.getStackTrace());
      throw me;
    }
  }

  /**
   * For JCO Start Session actions that use a ConnPropAlias, clear the server
   * settings the alias replaces and set the default connection pool size and
   * an empty logon group.
   */
  private void checkJCOStartSessionActions() throws Exception {
    // Only actions whose ConnPropAlias is non-empty are changed. Actions with no alias element or
    // an empty alias keep their server settings as they are.
    final NodeList actionNodes = eval
      .selectList("/Transaction/Actions/ContextItem[Value/@xsi:type = 'SAPJCOStartSession']");

    // A null result from selectList is treated the same as an empty one.
    if (actionNodes == null) {
      return;
    }

    for (int i = 0; i < actionNodes.getLength(); i++) {
      final Node actionNode = actionNodes.item(i);

      if (actionNode == null) {
        continue;
      }

      // Go to <Value> Value/@xsi:type = 'SAPJCOStartSession' Node.
      final Node valNode = XMLHandler.selectSingleNode(actionNode, "Value");
      if (valNode != null) {
        final Node caNode = XMLHandler.selectSingleNode(valNode, "ConnPropAlias");
        if (caNode != null) {
          String connectionAlias = XMLHandler.getNodeValue(caNode);
          if (!StringUtil.isNullOrEmpty(connectionAlias)) {
            // Reset <Value><SAPServerName>content</SAPServerName></Value> node.
            Node serverNode = XMLHandler.selectSingleNode(valNode, "SAPServerName");
            if (serverNode != null) {
              XMLHandler.setNodeValue(serverNode, "");
              valNode.replaceChild(serverNode, serverNode);
            }

            // Reset <Value><SAPClient>content</SAPClient></Value> node.
            final Node clientNode = XMLHandler.selectSingleNode(valNode, "SAPClient");
            if (clientNode != null) {
              XMLHandler.setNodeValue(clientNode, "");
              valNode.replaceChild(clientNode, clientNode);
            }

            // Reset <Value><SAPSystemNumber>content</SAPSystemNumber></Value>
            // node.
            final Node sysNumNode = XMLHandler.selectSingleNode(valNode, "SAPSystemNumber");
            if (sysNumNode != null) {
              XMLHandler.setNodeValue(sysNumNode, "");
              valNode.replaceChild(sysNumNode, sysNumNode);
            }

            // Reset <Value><Language>content</Language></Value> node.
            final Node languageNode = XMLHandler.selectSingleNode(valNode, "Language");
            if (languageNode != null) {
              XMLHandler.setNodeValue(languageNode, "");
              valNode.replaceChild(languageNode, languageNode);
            }

            // Set or fill <Value><ConnectionPoolSize>10</ConnectionPoolSize>
            // </Value> node.
            Node connPoolSizeNode = XMLHandler.selectSingleNode(valNode, "ConnectionPoolSize");
            // A missing ConnectionPoolSize is created and appended at the end of Value; an
            // existing one is overwritten with 10. LogonGroup below follows the same
            // create-or-overwrite pattern, with an empty value.
            if (connPoolSizeNode == null) {
              connPoolSizeNode = valNode.getOwnerDocument().createElement("ConnectionPoolSize");
              XMLHandler.setNodeValue(connPoolSizeNode, String.valueOf(10));
              valNode.appendChild(connPoolSizeNode);
            } else {
              XMLHandler.setNodeValue(connPoolSizeNode, String.valueOf(10));
              valNode.replaceChild(connPoolSizeNode, connPoolSizeNode);
            }
            
            // Set or fill <Value><LogonGroup></LogonGroup> node (empty value).
            Node logonGroupNode = XMLHandler.selectSingleNode(valNode, "LogonGroup");
            if (logonGroupNode == null) {
              logonGroupNode = valNode.getOwnerDocument().createElement("LogonGroup");
              XMLHandler.setNodeValue(logonGroupNode, "");
              valNode.appendChild(logonGroupNode);
            } else {
              XMLHandler.setNodeValue(logonGroupNode, "");
              valNode.replaceChild(logonGroupNode, logonGroupNode);
            }
          }
        }
      }
    }
  }

  /**
   * Copies each scheduler job whose "transaction" parameter equals this transaction's name into a
   * transaction task in the document. Each time, it rebuilds the whole Tasks element from the
   * existing tasks plus the new one and deletes the job from the scheduler. The scheduler is
   * therefore changed during migration, job by job, right after each task is written. The method
   * always ends with a Tasks element under the root, empty if there were no tasks.
   */
  private void migrateUnmappedJobs(final Document doc, final User user) throws Exception {
      final List<Job> jobs = CronManager.getJobList(-1L);
      final Element eRoot = doc.getDocumentElement();

      Element eOldTaskList = XMLHandler.getChildElementByTagName(eRoot, "Tasks");

      if (jobs != null)
      for (Job job : jobs) {
          Map<String, String> params = job.getParameters();
          // Jobs with no transaction parameter, or an empty one, belong to other schedulers and
          // are skipped.
          String trxName = params.get("transaction"); // TODO fix the hardcoded string.
          if (StringUtil.isNullOrEmpty(trxName)) {
              // this is not a transaction scheduler task 
              continue;
          }

          // Exact, case-sensitive match against the name that migrate read from the document.
          if (transactionName.equals(trxName)) {
              // this task is tied to this transaction, lets convert it to a scheduled transaction task
              TaskInfo newTask = new TransactionTaskInfo();
              newTask.populateTask(job, user);

              // The task list is re-read from the live root for each match, so a second matching
              // job sees the task added for the first; two matching jobs leave the existing tasks
              // plus two new ones.
              List<TaskInfo> tasks = TransactionUtilities.getTaskList(eRoot, true);
              tasks.add(newTask);

              Element eTaskList = doc.createElement("Tasks");
              int n = tasks.size();
              for (int i = 0; i < n; i++) {
                  TaskInfo task = tasks.get(i);
                  eTaskList.appendChild(task.toXml(doc));
              }
              
              if (eOldTaskList == null) {
                eRoot.appendChild(eTaskList);
              } else {
                eRoot.replaceChild(eTaskList, eOldTaskList);
              }
              // Tracks the element now in the tree, so that the next matching job replaces it
              // rather than the detached original.
              eOldTaskList = eTaskList;
              
              // delete the job as it has been migrated.
              CronManager.delete(job.getId());
          }
      }
      
      // Re-read from the tree because no job may have matched, in which case a document without
      // Tasks still needs one.
      eOldTaskList = XMLHandler.getChildElementByTagName(eRoot, "Tasks");
      if (eOldTaskList == null) {
          // if for some reason we still don't have a Tasks section, lets add one at this point.
          Element eTaskList = doc.createElement("Tasks");
          eRoot.appendChild(eTaskList);
      }
  }
  
  /**
   * Each matching action is processed twice: once for its Request XML and once for its Response
   * XML.
   */
  private void convertSAPJRAFunctionXMLStructure() throws TransformerException {
    final NodeList actionNodes = eval
      .selectList("/Transaction/Actions/ContextItem[Value/@xsi:type = 'SAPJRAFunction']");
  
    if (actionNodes == null) {
      return;
    }
  
    for (int i = 0; i < actionNodes.getLength(); i++) {
      final Node actionNode = actionNodes.item(i);
  
      if (actionNode == null) {
        continue;
      }
  
      convertSAPJRAFunctionXMLStructure(actionNode, true);
      convertSAPJRAFunctionXMLStructure(actionNode, false);
    }
  }
  
  /**
   * Parses the text of Value/Request (or Value/Response) as XML and looks for INPUT (or OUTPUT)
   * elements below /Function/INPUT. Each such element with exactly one child, where that child has
   * no children, is removed, and its child moves to the end of the wrapper's parent. Links are
   * rewritten twice, wrapper path to parent path, then old child path to new. For example, action
   * Act, function F, wrapper /F/INPUT/A/INPUT holding an empty B: "Act.Request{/F/INPUT/A/INPUT}"
   * becomes "Act.Request{/F/INPUT/A}", and "Act.Request{/F/INPUT/A/INPUT/B}" becomes
   * "Act.Request{/F/INPUT/A/B}".
   */
  private void convertSAPJRAFunctionXMLStructure(final Node actionNode, final boolean isRequest)
    throws TransformerException {
    // An action with a missing or blank Name, a missing or blank Function, or empty
    // Request/Response content is left unchanged.
    String actionName = eval.getValue(actionNode, "Name");
  
    if (actionName == null) {
      return;
    }
  
    actionName = actionName.trim();
  
    if (actionName.length() == 0) {
      return;
    }
  
    final String function = eval.getValue(actionNode, "Value/Function");
  
    if (function == null || function.trim().length() == 0) {
      return;
    }
  
    final Node reNode = eval.select(actionNode, isRequest ? "Value/Request"
      : "Value/Response");
  
    if (reNode == null) {
      return;
    }
  
    String content = XMLHandler.getNodeValue(reNode);
  
    if (content == null || content.trim().length() == 0) {
      return;
    }
  
    final String elName;
  
    if (isRequest) {
      elName = "INPUT"; //$NON-NLS-1$
    } else {
      elName = "OUTPUT"; //$NON-NLS-1$
    }
  
    final Document doc;
  
    // Content that does not parse as XML is skipped quietly, with only a debug log entry.
    try {
      doc = XMLHandler.createDocument(content);
    } catch (final Exception e) {
      if (LOG.isDebug()) {
        LOG.debug("Couldn't create document from " + content, e);
      }
  
      return;
    }
  
    final XPathEvaluator docEval = new XPathEvaluator(doc);
    // The Function value is placed directly into the XPath as the root element name.
    final NodeList list = docEval.selectList("/" + function + "/" + elName
      + "//" + elName);
  
    if (list == null || list.getLength() == 0) {
      return;
    }
  
    boolean changed = false;
  
    for (int i = 0; i < list.getLength(); i++) {
      final Node childNode = list.item(i);
  
      if (childNode == null) {
        continue;
      }
  
      if (childNode.hasChildNodes() == false) {
        continue;
      }
  
      final NodeList nodes = childNode.getChildNodes();
  
      // Whitespace text counts as a child node here, so a wrapper that holds one element plus
      // indentation has more than one child and is not flattened.
      if (nodes.getLength() > 1) {
        continue;
      }
  
      final Node grandChild = nodes.item(0);
  
      if (grandChild.hasChildNodes()) {
        continue;
      }
  
      final Node parentNode = childNode.getParentNode();
  
      // Both paths are computed before the move because getPath walks the live parent chain, which
      // the move changes.
      updateLinks(createJRAXPath(actionName, isRequest, childNode),
        createJRAXPath(actionName, isRequest, parentNode));
  
      final String oldPath = getPath(grandChild);
      parentNode.removeChild(childNode);
      // The child goes to the end of the parent, so its order among the parent's other children
      // can change.
      parentNode.appendChild(grandChild);
      changed = true;
      final String newPath = getPath(grandChild);
  
      updateLinks(createJRAXPath(actionName, isRequest, oldPath),
        createJRAXPath(actionName, isRequest, newPath));
    }
  
    // The flattened document is serialized back into the Request/Response text only when at least
    // one wrapper was removed.
    if (changed) {
      content = XMLHandler.outputXMLDoc(doc);
      XMLHandler.setNodeValue(reNode, content);
    }
  }
  
  /**
   * Builds the link form used for JRA request and response data from a node's current path.
   */
  private static String createJRAXPath(final String actionName, final boolean isRequest,
    final Node node) {
    final String xpath = getPath(node);
    return createJRAXPath(actionName, isRequest, xpath);
  }
  
  private static String createJRAXPath(final String actionName, final boolean isRequest,
    final String xpath) {
    // For example, ("Act", false, "/F/OUTPUT/X") gives "Act.Response{/F/OUTPUT/X}".
    return actionName + "." + (isRequest ? "Request" : "Response") + "{"
      + xpath + "}";
  }
  
  /**
   * Recurses up to the document node and joins node names with "/", without position indexes, so
   * same-named siblings share one path. A text node contributes "#text" as its last segment.
   */
  private static String getPath(final Node node) {
    if (node == null) {
      return "";
    }
  
    if ("#document".equals(node.getNodeName())) {
      return "";
    }
  
    return getPath(node.getParentNode()) + "/" + node.getNodeName();
  }
  
  /**
   * For every action of the given type, renames the Value child oldName to newName when input is
   * true; the new element keeps the old text and takes the old element's position, but not its
   * attributes. In every case, link text "Name.old" is rewritten to "Name.new". For example, an
   * FTPGetFileList action "Ftp1" with <Folder>/a</Folder> gets <RemoteFolder>/a</RemoteFolder>,
   * and "Ftp1.Folder" in links becomes "Ftp1.RemoteFolder".
   */
  private void convertActionParameters(final String type, final String oldName, final String newName,
    final boolean input) throws TransformerException {
    // Updates parameter for all actions of the specified type.
    final NodeList actionNodes = eval.selectList("/Transaction/Actions/ContextItem[Value/@xsi:type = '" + type + "']");
    if (actionNodes == null) {
      return;
    }
    for (int i = 0; i < actionNodes.getLength(); i++) {
      final Node actionNode = actionNodes.item(i);
      if (actionNode == null) {
        continue;
      }
      Node actionNameNode = XMLHandler.getChildElementByTagName((Element) actionNode, "Name");
      if (actionNameNode != null) {
        String actionName = XMLHandler.getNodeValue(actionNameNode);
        if (actionName != null) {
          if (input) {
            final Node valueNode = XMLHandler.getChildElementByTagName((Element) actionNode, "Value");
            if (valueNode == null) {
              continue;
            }
            final Node actionParamToChangeNode = XMLHandler.getChildElementByTagName((Element) valueNode, oldName);
            if (actionParamToChangeNode != null) {
              String paramValue = XMLHandler.getNodeValue(actionParamToChangeNode);
              final Node actionParamToChangeToNode = doc.createElement(newName);
              XMLHandler.setNodeValue(actionParamToChangeToNode, paramValue);
              valueNode.replaceChild(actionParamToChangeToNode, actionParamToChangeNode);
            }
          }
          // The name is trimmed only for the link strings, so surrounding whitespace in Name does
          // not block link matching.
          actionName = actionName.trim();
          final String oldParamName = actionName + "." + oldName;
          final String newParamName = actionName + "." + newName;
          updateLinks(oldParamName, newParamName);
        }
      }
    }
  }
  
  /**
   * Re-queries every To and From child of any Assign in the whole document on each call. It uses
   * plain substring replacement, so every occurrence inside a longer expression is rewritten,
   * including longer names that begin with the old string.
   */
  private void updateLinks(final String oldString, final String newString)  throws TransformerException {
    final NodeList expressionNodes = eval.selectList("//Assign/*[(name() = 'To') or (name() = 'From')]");
    for (int j = 0; j < expressionNodes.getLength(); j++) {
    final Node expressionNode = expressionNodes.item(j);
    if (expressionNode != null) {
      String expression = XMLHandler.getNodeValue(expressionNode);
      if (expression != null) {
        if (expression.contains(oldString)) {
          expression = expression.replace(oldString, newString);
          XMLHandler.setNodeValue(expressionNode, expression);
        }
      }
    }
  }
}


  /**
   * Add an attribute with the given values if a transaction attribute with
   * the same name does not already exist.
   */
  private void addAttribute(final String name, final String description,
    final String min, final String max, final String type,
    final String value, final String readonly) throws TransformerException {
    // The attribute name is placed inside a single-quoted XPath literal to test whether it already
    // exists. A new ContextItem is built with children in the order Name, Description, MinRange,
    // MaxRange, Value (carrying xsi:type), ReadOnly, and is appended to TransactionAttributes.
    final Node node = eval
      .select("/Transaction/TransactionAttributes/ContextItem[Name = '" + name
        + "']");

    if (node == null) {
      final Element contextItemElem = doc.createElement("ContextItem");
      final Element nameElem = doc.createElement("Name");
      final Element descElem = doc.createElement("Description");
      final Element minElem = doc.createElement("MinRange");
      final Element maxElem = doc.createElement("MaxRange");
      final Element valueElem = doc.createElement("Value");
      final Attr valueAttr = doc.createAttribute("xsi:type");
      final Element readOnlyElem = doc.createElement("ReadOnly");
      Text textNode = null;
      textNode = doc.createTextNode(name);
      nameElem.appendChild(textNode);
      textNode = doc.createTextNode(description);
      descElem.appendChild(textNode);
      textNode = doc.createTextNode(min);
      minElem.appendChild(textNode);
      textNode = doc.createTextNode(max);
      maxElem.appendChild(textNode);
      textNode = doc.createTextNode(value);
      valueElem.appendChild(textNode);
      textNode = doc.createTextNode(readonly);
      readOnlyElem.appendChild(textNode);
      valueAttr.setNodeValue(type);
      valueElem.getAttributes().setNamedItem(valueAttr);

      contextItemElem.appendChild(nameElem);
      contextItemElem.appendChild(descElem);
      contextItemElem.appendChild(minElem);
      contextItemElem.appendChild(maxElem);
      contextItemElem.appendChild(valueElem);
      contextItemElem.appendChild(readOnlyElem);

      final Node trxAttrs = eval
        .select("/Transaction/TransactionAttributes");

      trxAttrs.appendChild(contextItemElem);
    }
  }

  /**
   * Convert all of the expressions rendered at the xpath supplied to the format
   * expected by the transaction engine.
   * 
   * @param xpath
   *          Xpath to process.
   */
  private void convertExpressions(final String xpath) throws Exception {
    // Each matched node is cast to Element, and its text is replaced by convertExpression's
    // output, which is the unchanged text whenever conversion fails.
    if (!convertExpressions) {
      return;
    }
    
    final NodeList nodes = eval.selectList(xpath);

    for (int i = 0; i < nodes.getLength(); i++) {
      Element element = (Element) nodes.item(i);
      String expr = XMLHandler.getNodeValue(element);
      XMLHandler.setNodeValue(element, convertExpression(expr));
    }
  }

  /**
   * Scanner states for convertExpression: NORMAL is outside string literals, STR_CONTEXT is inside
   * one, and the three escape states count consecutive backslashes inside a literal.
   */
  private enum ExpressionScanState {
    NORMAL, STR_CONTEXT, ESCAPE_CONTEXT, TRIPLE_ESCAPE_CONTEXT, MULTI_ESCAPE_CONTEXT
  };

  /**
   * Re-escape backslashes and quotes inside string literals, then parse the
   * expression and render it in the new format. Returns the original text if
   * it cannot be converted.
   */
  protected String convertExpression(final String original) {
    // Outside quotes, characters are copied as they are. Inside a literal, a backslash followed by
    // a character Tokenizer.isQuote accepts stays escaped, while a backslash before any other
    // character is dropped, so "a\tb" becomes "atb". Runs of backslashes are rewritten: two stay
    // two, three become two, four stay four, and each further backslash adds two.
    String output = null;

    try {
      final StringBuffer expr = new StringBuffer();
      final char[] chrArray = original.toCharArray();

      ExpressionScanState state = ExpressionScanState.NORMAL;

      for (final char c : chrArray) {
        switch (state) {
          case NORMAL: {
            expr.append(c);

            if (c == '"') {
              state = ExpressionScanState.STR_CONTEXT;
            }

            break;
          }
          case STR_CONTEXT: {
            if (c == '"') {
              state = ExpressionScanState.NORMAL;
              expr.append(c);
              break;
            }

            if (c == '\\') {
              state = ExpressionScanState.ESCAPE_CONTEXT;
              break;
            }

            expr.append(c);
            break;
          }
          case ESCAPE_CONTEXT: {
            if (c == '\\') {
              state = ExpressionScanState.TRIPLE_ESCAPE_CONTEXT;
              expr.append("\\\\");
              break;
            }

            state = ExpressionScanState.STR_CONTEXT;

            if (Tokenizer.isQuote(c)) {
              expr.append("\\");
            }

            expr.append(c);
            break;
          }
          case TRIPLE_ESCAPE_CONTEXT: {
            if (c == '\\') {
              state = ExpressionScanState.MULTI_ESCAPE_CONTEXT;
              break;
            }

            state = ExpressionScanState.STR_CONTEXT;

            expr.append(c);
            break;
          }
          case MULTI_ESCAPE_CONTEXT: {
            if (c == '\\') {
              expr.append("\\\\");
              break;
            }

            state = ExpressionScanState.STR_CONTEXT;
            expr.append(c);
            break;
          }
        }
      }

      // The re-escaped text is parsed and rendered again. Any exception, or a null rendering,
      // falls back to the original text; a null input comes back as null.
      final Expression expression = ExpressionLoader
        .load(expr.toString(), 0, false);

      output = expression.getExpressionString(1);
    } catch (Exception e) {
      output = null;
    }

    if (output == null) {
      output = original;
    }

    return output;
  }

  /**
   * Convert the reader role and writer role comma-separated values with
   * MigrationUtils.convertRoleList.
   */
  private void convertRoleNames() {
    // Each role list is converted only when its element exists. Reader and writer roles use their
    // own default role constants and opposite boolean arguments.
    if (!convertRoles) {
      return;
    }
    
    Node readerRole = XMLHandler.selectSingleNode(doc.getDocumentElement(),
      "/Transaction/ReaderRoles");

    if (readerRole != null) {
      String roleNames = XMLHandler.getNodeValue(readerRole);
      XMLHandler.setNodeValue(
        readerRole,
        MigrationUtils.convertRoleList(roleNames,
          XacuteXmlConstants.DEFAULT_READER_ROLES, false));
    }

    Node writerRole = XMLHandler.selectSingleNode(doc.getDocumentElement(),
      "/Transaction/WriterRoles");

    if (writerRole != null) {
      String roleNames = XMLHandler.getNodeValue(writerRole);
      XMLHandler.setNodeValue(
        writerRole,
        MigrationUtils.convertRoleList(roleNames,
          XacuteXmlConstants.DEFAULT_WRITER_ROLES, true));
    }
  }

  /**
   * Turns each Delegator Value into a DynamicTransactionCall. It removes all existing children,
   * text nodes included, keeps the InterfaceName text as TransactionName, and appends ResetState,
   * TransactionName, ASync, Persist and Expiration with fixed values. Incoming-link To nodes whose
   * whole text equals "Name.DelegateName" become "Name.TransactionName"; To text that only
   * contains that string is left unchanged. The link list is gathered once, before any action is
   * changed.
   */
  private void convertDelegateToDynTrxCall() {

    NodeList actions = XMLHandler
      .selectNodes(
        doc.getDocumentElement(),
        "/Transaction/Actions/ContextItem/Value[@xsi:type=\"Delegator\"]");
    NodeList allLinks = XMLHandler
      .selectNodes(doc.getDocumentElement(),
        "/Transaction/Steps/Step//Actions/Action/IncomingLinks/Assign[@xsi:type=\"Assign\"]/To");

    if (actions != null)
      for (int i = 0; i < actions.getLength(); i++) {
        Element action = (Element) actions.item(i);
        // getElementsByTagName searches all descendants of the ContextItem, so the first Name
        // element in document order is used.
        NodeList nameNodes = ((Element) action.getParentNode())
          .getElementsByTagName("Name");
        String actionName = null;
        if (nameNodes != null && nameNodes.getLength() > 0) {
          Element actionNameElem = (Element) nameNodes.item(0);
          actionName = actionNameElem.getTextContent();
        }

        // Converts the type
        Attr actionType = action.getAttributeNodeNS(
          "http://www.w3.org/2001/XMLSchema-instance", "type");
        actionType.setNodeValue("DynamicTransactionCall");

        // Retrieves and remove old elements
        String trxName = "";

        NodeList params = action.getChildNodes();
        // The children are copied into a list first, because removing nodes while indexing the
        // live NodeList would shift the indexes and skip nodes.
        List<Node> nodeList = new ArrayList<Node>();

        for (int j = 0; j < params.getLength(); j++) {
          Node node = params.item(j);
          if (node != null) {
            nodeList.add(node);

            // Gets the contents of each of the elements
            if (node.getNodeType() == Node.ELEMENT_NODE) {
              Element elem = (Element) node;
              // If several InterfaceName children exist the last one wins; with none,
              // TransactionName is empty.
              if (elem.getNodeName().equals("InterfaceName")) {
                trxName = elem.getTextContent();
              }
            }
          }
        }

        for (Node node : nodeList) {
          action.removeChild(node);
        }

        // Inserts the new elements

        appendChildElem(action, "ResetState", "false");
        appendChildElem(action, "TransactionName", trxName);
        appendChildElem(action, "ASync", "false");
        appendChildElem(action, "Persist", "Never");
        appendChildElem(action, "Expiration", "21600000");

        // Handle the links (renames the string ...Action.DelegateName to
        // ...Action.TransactionName)
        if (allLinks != null && actionName != null) {
          String actionLink = actionName + ".DelegateName";
          String newLinkName = actionName + ".TransactionName";
          for (int j = 0; j < allLinks.getLength(); j++) {
            Node node = allLinks.item(j);
            if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
              Element elem = (Element) node;
              String name = elem.getTextContent();
              if (name != null && name.equals(actionLink)) {
                elem.setTextContent(newLinkName);
              }
            }
          }
        }
      }
  }

  /**
   * Appends a new element with the given text as the last child.
   */
  private void appendChildElem(final Element action, final String name,
    final String value) {
    Element elem = doc.createElement(name);
    elem.setTextContent(value);
    action.appendChild(elem);
  }

  /**
   * Step through the types and fix for the new Transaction engine.
   */
  private void convertTypes() throws Exception {
    // Visits every ContextItem Value anywhere in the document. An "xsd:" prefix is stripped, for
    // example "xsd:boolean" to "boolean". "Xml" becomes "xml", and the ContextItem gets empty
    // SchemaURI and SchemaElement elements. Afterwards, any type equal to "Boolean" ignoring case
    // has value "0" or "1" turned into "false" or "true". A missing xsi:type reads as an empty
    // string and changes nothing.
    NodeList nodes = eval.selectList("//ContextItem/Value");

    for (int i = 0; i < nodes.getLength(); i++) {
      Element element = (Element) nodes.item(i);

      String type = element.getAttribute("xsi:type");

      if (type.startsWith("xsd:", 0)) {
        element.setAttribute("xsi:type", type.substring(4));
      } else if (type.equals("Xml")) {
        element.setAttribute("xsi:type", "xml");

        final Element ci = (Element) element.getParentNode();

        //Create the SchemaElement name.
        ci.appendChild(doc.createElement("SchemaURI"));
        ci.appendChild(doc.createElement("SchemaElement"));
      }
      
      if(element.getAttribute("xsi:type").equalsIgnoreCase("Boolean")){
    	  if("0".equalsIgnoreCase(XMLHandler.getNodeValue(element)))
  			XMLHandler.setNodeValue(element, "false");
    	  else if("1".equalsIgnoreCase(XMLHandler.getNodeValue(element)))
    		  XMLHandler.setNodeValue(element, "true");
      }
    }
  }

  /**
   * Convert all of the action configuration nodes at the xpath specified to the
   * new format.
   * 
   * @param xpath
   *          XPath query to executed to find action configuration nodes.
   */
  private void convertActionConfigurations(final String xpath)
    throws Exception {
    // The alias cache is loaded only once per instance.
    if (credAliasMap == null) {
      populateAliasCache();
    }

    NodeList nodes = eval.selectList(xpath);

    for (int i = 0; i < nodes.getLength(); i++) {
      Element element = (Element) nodes.item(i);
      String actionName = XMLHandler.getChildElementValueByTagName((Element) element.getParentNode(), "Name");
      String type = element.getAttribute("xsi:type");

      if (LOG.isDebugEnabled()) {
        LOG.debug("Processing action type " + type);
      }

      // The map holds only the original children, because it is taken before ProcessingMode and
      // other elements are appended. Children with the same node name collapse to the last one.
      Map<String, Node> props = childrenToMap(element);

      // Convert UseDataBuffer to ProcessingMode.
      final Element eDataBufferFlag = XMLHandler
        .getChildElementByTagName(element, "UseDataBuffer");
      final Element eProcessingMode = doc.createElement("ProcessingMode");
      DataBufferingProcessType targetProcessingMode = DataBufferingProcessType.STATIC;

      // A UseDataBuffer value that converts to true gives ASYNC_ON_ERROR; false, empty or absent
      // gives STATIC. The enum's numeric value is written, and the UseDataBuffer element itself
      // stays.
      if (eDataBufferFlag != null) {
        // The (deprecated) data buffer flag exist.
        final String sVal = XMLHandler.getNodeValue(eDataBufferFlag);
        boolean dataBufferFlagValue = false;

        if (!StringUtil.isNullOrEmpty(sVal)) {
          dataBufferFlagValue = ConversionUtil.stringToBoolean(sVal);
        }

        if (dataBufferFlagValue) {
          targetProcessingMode = DataBufferingProcessType.ASYNC_ON_ERROR;
        } else {
          targetProcessingMode = DataBufferingProcessType.STATIC;
        }
      }
      XMLHandler.setNodeValue(eProcessingMode, String.valueOf(targetProcessingMode.getValue()));

      // Append ProcessingMode node.
      element.appendChild(eProcessingMode);

      // Mail and FTP actions get an empty ConnPropAlias before their user and password move to a
      // counted alias such as MAIL-1 or FTP-1.
      if (type.equals("SendMail") || type.equals("ReadMail")) {
        // Create empty ConnPropAlias node.
        Node connPropNode = doc.createElement("ConnPropAlias");
        element.appendChild(connPropNode);

        convertCredentials(element, props, "MAIL-", "MailAccount",
          "MailAccountPassword", true);
      } else if (type.equals("FTPGet") || type.equals("FTPPut")
        || type.equals("FTPGetFileList") || type.equals("FTPDeleteFile")
        || type.equals("FTPCreateDirectory") || type.equals("FTPPut")) {
        // Support for connProp configuration nodes.
        Node connPropNode = doc.createElement("ConnPropAlias");
        element.appendChild(connPropNode);

        convertCredentials(element, props, "FTP-", "FTPUser",
          "FTPPassword", true);
      } else if (type.equals("HTMLLoader") || type.equals("XmlLoader")
        || type.equals("TextLoader") || type.equals("ImageLoader")) {
        convertCredentials(element, props, "WEB-", "LoginName",
          "LoginPassword", true);
      } else if (type.equals("Post")) {
        convertCredentials(element, props, "WEB-", "UserName",
          "UserPassword", true);
      } else if (type.equals("WebServiceAction")) {
        convertCredentials(element, props, "WEB-", "UserName",
          "Password", true);
      } else if (type.equals("HTTPXIAction")) {
        final String baseAliasName = "XI-";
        convertCredentials(element, props, baseAliasName, "SapUser",
          "SapPassword", true);
      } else if (type.equals("WebServiceXIAction")) {
        convertCredentials(element, props, "XI-", "UserName",
          "Password", true);
        // The remote user and password go into a second alias element, RemoteCredentialAlias, in
        // the same "XI-" alias space, so identical local and remote credentials share one alias.
        convertCredentials("RemoteCredentialAlias", element, props, "XI-", "RemoteUserName",
            "RemotePassword", true);
      } else if (type.equals("SAPKPIUpdate") || type.equals("SAPAlert")
        || type.equals("SAPJCOStartSession")
        || type.equals("SAPJCOInterface") || type.equals("SAPWASInterface")) {
        // Server-based types keep their old SAPSystemAlias as ConnPropAlias and fall back to
        // credential conversion only when that alias is empty.
        convertSAPServer(actionName, element, props, "JCO-", "SAPUserName",
          "SAPPassword");
      } else if (type.equals("SAPBCRollback")
        || type.equals("SAPBCCommit") || type.equals("SAPBCStartSession")
        || type.equals("SAPInterface")) {
        convertSAPServer(actionName, element, props, "BC-", "BCUserName", "BCPassword");
      } else if (type.equals("ConditionalAction")) {
        // Appends Output=false, creates InputCount=1 when it is missing, then makes sure Input1
        // through InputN exist, each new one set to false. For example, InputCount 3 with only
        // Input1 present adds Input2 and Input3. An unparsable count is reset to "1" and treated
        // as 1; zero or a negative count adds no inputs.
        Element outputElement = doc.createElement("Output");
        XMLHandler.setNodeValue(outputElement, "false");
        element.appendChild(outputElement);

        Element inputCountElement = XMLHandler.getChildElementByTagName(
          element, "InputCount");

        if (inputCountElement == null) {
          inputCountElement = doc.createElement("InputCount");
          XMLHandler.setNodeValue(inputCountElement, "1");
          element.appendChild(inputCountElement);
        }

        int inputCount = 1;

        try {
          inputCount = Integer.parseInt(XMLHandler
            .getNodeValue(inputCountElement));
        } catch (NumberFormatException e) {
          LOG.warn("Unable to determine input count for conditional", e);

          XMLHandler.setNodeValue(inputCountElement, "1");
        }

        for (int ic = 1; ic <= inputCount; ic++) {
          String inputElementName = "Input" + ic;

          Element inputElement = XMLHandler.getChildElementByTagName(
            element, inputElementName);

          if (inputElement == null) {
            inputElement = doc.createElement(inputElementName);
            XMLHandler.setNodeValue(inputElement, "false");
            element.appendChild(inputElement);
          }
        }
      } else if (type.equals("SwitcherAction")) {
        Element inputElement = XMLHandler.getChildElementByTagName(element, "InputValue");

        if (inputElement == null) {
          inputElement = doc.createElement("InputValue");
          element.appendChild(inputElement);
        }
      } else if (type.equals("TransactionCall")) {
        Element asyncElement = XMLHandler.getChildElementByTagName(element, "Async");

        if (asyncElement == null) {
          asyncElement = doc.createElement("Async");
          XMLHandler.setNodeValue(asyncElement, "false");
          // Inserted as the first child rather than appended.
          element.insertBefore(asyncElement, element.getFirstChild());
        }
      } else if (type.equals("RefSchemaLoader")) {
        Element schemaPathElement = XMLHandler.getChildElementByTagName(element, "ReferenceSchemaName");

        if (schemaPathElement != null) {
          String val = schemaPathElement.getTextContent();
          if (val != null && !val.contains("://")) {
              schemaPathElement.setTextContent("db://" + val);
          }
        }
      }
      // This chain is separate from the one above, so these actions also keep the credential
      // conversion done there.
      if(type.equals("WebServiceAction")) {
    	  Element headerAuthentication = XMLHandler.getChildElementByTagName(element, "UseHeaderBasedAuthentication");
    	  
    	  if(headerAuthentication == null){
    		  headerAuthentication = doc.createElement("UseHeaderBasedAuthentication");
    		  XMLHandler.setNodeValue(headerAuthentication, "false");
    		  element.insertBefore(headerAuthentication, element.getFirstChild());
    	  }
      }
      // A Post action also gets isPiPost=false at the front when absent, in addition to its
      // credential conversion above.
      if (type.equals("Post")) {
		Element isPostToPI = XMLHandler.getChildElementByTagName(element,
				"isPiPost");

		if (isPostToPI == null) {
			isPostToPI = doc.createElement("isPiPost");
			XMLHandler.setNodeValue(isPostToPI, "false");
			element.insertBefore(isPostToPI, element.getFirstChild());
		}
	} else if (type.equals("JMSQueueWriteAction") || type.equals("JMSQueueReadAction")) {
		Element skipJNDILookup = XMLHandler.getChildElementByTagName(element, "SkipJNDILookup");

		if (skipJNDILookup == null) {
			skipJNDILookup = doc.createElement("skipJNDILookup");
			XMLHandler.setNodeValue(skipJNDILookup, "false");
			element.insertBefore(skipJNDILookup, element.getFirstChild());
		}
      }
    }
  }

  /**
   * Convert the credentials information pulled from the action configuration to
   * a new system-managed credential object.
   * 
   * @param actionElement
   *          Element under conversion.
   * @param props
   *          Existing properties rigged as a map.
   * @param baseAliasName
   *          Base alias name that will be used. (e.g. "FTP-", "MAIL-", etc.)
   * @param userNodeName
   *          Node name of the user element within this action.
   * @param passwordNodeName
   *          Node name of the password element within this action.
   */
  private void convertCredentials(final Element actionElement,
    final Map<String, Node> props, final String baseAliasName,
    final String userNodeName, final String passwordNodeName,
    final boolean useCounter) throws Exception {
    // Uses "CredentialAlias" as the name of the alias element.
    convertCredentials("CredentialAlias", actionElement, props, baseAliasName, userNodeName, passwordNodeName,
        useCounter);
  }
  
  /**
   * Removes the user and password children and always appends the alias element, which is left
   * empty when there is no user name. The password is Base64-decoded when non-empty. With
   * useCounter, it tries base+1, base+2 and so on, reusing the first alias whose cached credential
   * equals the new one by Credential.equals, or storing the new credential under the first unused
   * name. For example, if MAIL-1 holds a different credential and MAIL-2 an equal one, the result
   * is MAIL-2 and nothing is stored. Without the counter, the base name is used and an existing
   * credential under it is kept.
   */
  private void convertCredentials(final String aliasFieldName, final Element actionElement,
    final Map<String, Node> props, final String baseAliasName,
    final String userNodeName, final String passwordNodeName,
    final boolean useCounter) throws Exception {
    // When credential conversion is turned off, the user and password elements stay and no alias
    // element is added.
    if (!convertCredentials) {
      return;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Converting credentials for node "
        + actionElement.getNodeName());
    }

    String username = null;
    String password = null;

    // Grab and remove the old user and password nodes.
    Node userNode = props.get(userNodeName);
    if (userNode != null) {
      username = XMLHandler.getNodeValue(userNode);
      // removeChild works here because props was built from actionElement's own children.
      actionElement.removeChild(userNode);
    }

    Node pwdNode = props.get(passwordNodeName);
    if (pwdNode != null) {
      password = XMLHandler.getNodeValue(pwdNode);
      actionElement.removeChild(pwdNode);
    }

    Node credNode = doc.createElement(aliasFieldName);
    actionElement.appendChild(credNode);

    if (StringUtil.isNullOrEmpty(username)) {
      // Do nothing, no credential needed in this case.
    } else {

      if (password == null) {
        password = "";
      } else {
        if (password.length() > 0) {
          password = Base64Util.decodeString(password);
        }
      }

      Credential credential = new Credential(username, password);

      String aliasName = null;

      if (useCounter) {
        boolean found = false;
        int counter = 1;

        while (!found) {
          aliasName = baseAliasName + counter++;

          Credential c = credAliasMap.get(aliasName);

          if (c == null) {
            LOG.info("Creating new alias " + aliasName + ", no match was found");

            // Stored as a BLS credential owned by the migrating user, then cached so later actions
            // in this run find it.
            CredentialStoreManager.store(aliasName, CredentialType.BLS,
              credential, user, null, false);

            credAliasMap.put(aliasName, credential);
            found = true;
          } else {
            found = c.equals(credential);
          }
        }
      } else {
        aliasName = baseAliasName;

        Credential c = credAliasMap.get(aliasName);

        if (c == null) {
          LOG.info("Creating new alias " + aliasName + ", no match was found");

          CredentialStoreManager.store(aliasName, CredentialType.BLS,
            credential, user, null, false);

          credAliasMap.put(aliasName, credential);
        }
      }

      XMLHandler.setNodeValue(credNode, aliasName);
    }
  }

  /**
   * Convert the SAP Server information information pulled from the action
   * configuration to a new system-managed credential object.
   * 
   * @param actionElement
   *          Element under conversion.
   * @param props
   *          Existing properties rigged as a map.
   * @param baseAliasName
   *          Base alias name that will be used. (e.g. "JCO-", "BC-", etc.)
   * @param userNodeName
   *          Node name of the user element within this action.
   * @param passwordNodeName
   *          Node name of the password element within this action.
   */
  private void convertSAPServer(final String actionName, final Element actionElement, final Map<String, Node> props,
    final String baseAliasName, final String userNodeName, final String passwordNodeName) throws Exception {
    // Replaces SAPSystemAlias with a ConnPropAlias holding the same value, empty when
    // SAPSystemAlias is absent. With an empty alias, user and password go through counted
    // credential conversion. Otherwise CredentialAlias is set to the server alias, and the user
    // and password elements are dropped without being stored. Links are then rewritten, for
    // example "Jco1.SAPSystemAlias" to "Jco1.ConnPropAlias".
    if (!convertSAPServers) {
      return;
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Converting SAP server for node " + actionElement.getNodeName());
    }

    // Check the old SAP Server Alias.
    Node sapServerAliasNode = props.get("SAPSystemAlias");

    String sapServerAlias = (sapServerAliasNode == null ? ""
      : XMLHandler.getNodeValue(sapServerAliasNode));

    // Check if we use a SAP Server.
    Node connPropNode = doc.createElement("ConnPropAlias");
    XMLHandler.setNodeValue(connPropNode, sapServerAlias);
    actionElement.appendChild(connPropNode);

    // Create or use Credential node.
    if (StringUtil.isNullOrEmpty(sapServerAlias)) {
      // Old server is not present.
      convertCredentials(actionElement, props, baseAliasName, userNodeName, passwordNodeName, true);
    } else {
      // Old server is present, use SAP Server alias (old value).
      Node credNode = doc.createElement("CredentialAlias");
      XMLHandler.setNodeValue(credNode, sapServerAlias);
      actionElement.appendChild(credNode);

      // Remove obsolete credential elements.
      if (props.get(userNodeName) != null) {
        actionElement.removeChild(props.get(userNodeName));
      }

      if (props.get(passwordNodeName) != null) {
        actionElement.removeChild(props.get(passwordNodeName));
      }
    }

    // Remove obsolete SAP server element.
    if (sapServerAliasNode != null) {
      actionElement.removeChild(sapServerAliasNode);
    }

    // Correctly replace old links.
    final String oldParamName = actionName + ".SAPSystemAlias";
    final String newParamName = actionName + ".ConnPropAlias";
    updateLinks(oldParamName, newParamName);
  }

  /**
   * Convert the list of an element's children and convert them to a map.
   */
  private Map<String, Node> childrenToMap(final Node node) {
    // Includes text and whitespace children under the key "#text". A null node yields an empty
    // map.
    final Map<String, Node> params = new HashMap<String, Node>();

    if (node == null) {
      return params;
    }

    final NodeList nodes = node.getChildNodes();

    for (int x = 0; x < nodes.getLength(); x++) {
      final Node n = nodes.item(x);
      params.put(n.getNodeName(), n);
    }

    return params;
  }

  /**
   * Populate a map of credential alias objects for later reference.
   * 
   * @throws MigrationException
   */
  private void populateAliasCache() throws MigrationException {
    // Loads every BLS credential, keyed by its name, with the user and password extracted from the
    // store. Any failure becomes a MigrationException carrying the original stack trace.
    credAliasMap = new HashMap<String, Credential>();

    try {
      final List<CredentialInfo> list = CredentialStorageDAO
        .list(CredentialType.BLS);

      for (final CredentialInfo info : list) {
        // Extract the user/password from this credential.
        credAliasMap.put(info.getName(), CredentialStoreManager
          .extract(info));
      }
    } catch (final Exception e) {
      final MigrationException me = new MigrationException(
        "Unable to populate credential alias list");
      me.setStackTrace(e.getStackTrace());
      throw me;
    }
  }
}
