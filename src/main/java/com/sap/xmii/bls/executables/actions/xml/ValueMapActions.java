/*
 * Two business-logic actions that translate values through rules held by ValueMappingManager. Both
 * test a rule's mappings in list order (exact, substring or whole-value regex), put the quoted
 * source value into the first matching mapping's target expression and evaluate it against the
 * running transaction. The map action writes each result into the matched XML text. It edits a
 * document built through XMLHandler from the input, not the input's own document. The lookup
 * action returns a map from each input value to its result.
 */
package com.sap.xmii.bls.executables.actions.xml;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.executables.actions.xml.dialog.ValueLookupActionDialog;
import com.sap.xmii.bls.executables.actions.xml.dialog.ValueMapActionDialog;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.xacute.valuemapping.ValueMappingManager;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Contains the actions which will perform ValueMap and Value Lookup and return
 * corresponding values. 
 */ 
public class ValueMapActions {

	/**
	 * This action performs ValueMap and returns the corresponding values.
	 */

	@Action(
			name = "ValueMapAction",
			icon = "/com/sap/xmii/xacute/actions/resources/icons/ValueMapAction.png")
	@Outputs(names = {"Output", "LastErrorMessage"}, types = {VariantDataTypes.XML, VariantDataTypes.STRING})
	@ConfigurationDialog(dialogClass = ValueMapActionDialog.class)
	public static void map(
			IActionInstance action,
			@Input(name = "Input") XMLDataType sourceDocument,
			@Input(name = "ProjectName") String projectName,
			@Input(name = "RuleName") String ruleName
			) throws Exception {

		// The rule is fetched before the input is checked, but a null rule is only reported after
		// the empty-input check, so empty input is the first error raised.
		RuleInfo rule = ValueMappingManager.getInstance().getRuleInfo(ruleName, projectName);

		if (sourceDocument.isEmpty()) {
			throw new InvalidVariableException("Source Document should be valid a XML");
		}

		if (rule != null) {
			Document inputDocument = sourceDocument.getDocument();
			Document outputDocument = null;
			try {
				outputDocument = XMLHandler.createDocument(XMLHandler.outputXMLDoc(inputDocument));
				Element rootElement = outputDocument.getDocumentElement();
				List<SourceInfo> sourceList = rule.getSourceList();
				for (SourceInfo source : sourceList) {
					String sourceXPath = source.getSourcePath();

					// The XPath is evaluated against the root of the output document, so the
					// matched nodes belong to the document that is returned and edits to them
					// appear in Output.
					XObject object = XPathAPI.eval(rootElement, sourceXPath);
					// XPath results that are not node sets, such as strings, numbers or booleans,
					// are skipped without error.
					if (object.getType() == XObject.CLASS_NODESET) {

						//get list of nodes from source
						NodeList matchingNodes = object.nodelist();
						if (matchingNodes != null && matchingNodes.getLength() > 0) {
							for (int i = 0; i < matchingNodes.getLength(); i++) {
								Node matchedNode = matchingNodes.item(i);
								String sourceValue = XMLHandler.getNodeValue(matchedNode);
								List<MappingInfo> mappingList = source.getMappingList();
								if (mappingList != null) {
									// Mappings are tried in list order and the break after a match
									// stops the loop, so only the first matching mapping is
									// applied to a node.
									for(MappingInfo mapping : mappingList) {
										boolean execute = false;
										switch (mapping.getMatchType()) {
										case MappingInfo.EXACT:
											// Exact matching is case-sensitive string equality.
											if (mapping.getSource().equals(sourceValue)) {
												execute = true;
											}
											break;
										case MappingInfo.CONTAINS:
											if (sourceValue.indexOf(mapping.getSource()) > -1) {
												execute = true;
											}
											break;
										case MappingInfo.REGEX:
											Pattern pattern = mapping.getCompiledRegex();
											Matcher matcher = pattern.matcher(sourceValue);
											// matches() must cover the whole value: pattern A\d
											// matches "A1" but not "xA1".
											if (matcher.matches()) {
												execute = true;
											}
											break;
										}
										if (execute) {
											// if we find a match do a simple formula evaluation 
											String expression = mapping.getTarget().replaceAll("#SourceValue#", Matcher.quoteReplacement("\"" + sourceValue.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
											Expression expr = ExpressionLoader.load(expression);
											// The expression is evaluated in the context of the
											// current transaction instance, and its result is
											// taken as a string.
											String targetValue = expr.evaluate(action.getTransactionInstance()).stringValue();

											NodeList targetNodes = matchedNode.getChildNodes();
											// The matched node's first child is cast to Text, so a
											// node whose first child is not text throws. Only that
											// child's data is replaced, and any further children
											// are left as they were.
											Text targetText = (Text) targetNodes.item(0);
											targetText.setData(targetValue);
											break;
										}
									}
								}

							}
						}
					}
				}
				// Output is set only after every source path has been processed without an
				// exception.
				XMLDataType outputXml = new XMLDataType();
				outputXml.assignDocument(outputDocument);
				action.setActionResult("Output", outputXml);
			} catch(Exception e) {
				throw e;
			}
		} else {
			throw new InvalidVariableException("Rule cannot be null");
		}
	}
	
	/**
	 * This action performs value lookup and returns the corresponding values.
	 */

	@Action(
			name = "ValueLookupAction",
			icon = "/com/sap/xmii/xacute/actions/resources/icons/ValueLookupAction.png")
	@Outputs(names = {"Output", "Message"}, types = {VariantDataTypes.MAP, VariantDataTypes.STRING})
	@ConfigurationDialog(dialogClass = ValueLookupActionDialog.class)
	public static void lookup(
			IActionInstance action,
			@Input(name = "Input") List<PrimitiveVariantData> sourceElements,
			@Input(name = "ProjectName") String projectName,
			@Input(name = "RuleName") String ruleName,
			@Input(name = "SourcePath") String sourcePath
	) throws Exception {
		ValueMappingManager manager = ValueMappingManager.getInstance();
		// If the project, rule or source path yields no mapping list, the loop is skipped and
		// Output is an empty map rather than an error.
		List<MappingInfo> mappingList = manager.getMappingList(projectName, ruleName, sourcePath);
		HashMap<String,String> outputMap = new HashMap<String,String>();
		try {		
			if (mappingList != null) {
				for (PrimitiveVariantData sourceData: sourceElements) {
					String source = sourceData.stringValue();
					for(MappingInfo mapping : mappingList) {
						boolean execute = false;
						switch (mapping.getMatchType()) {
						case MappingInfo.EXACT:
							if (mapping.getSource().equals(source)) {
								execute = true;
							}
							break;
						case MappingInfo.CONTAINS:
							// Contains matching is a case-sensitive substring test on the input
							// value.
							if (source.indexOf(mapping.getSource()) > -1) {
								execute = true;
							}
							break;
						case MappingInfo.REGEX:
							Pattern pattern = mapping.getCompiledRegex();
							Matcher matcher = pattern.matcher(source);
							if (matcher.matches()) {
								execute = true;
							}
							break;
						}
						if (execute) {
							// if we find a match do a simple formula evaluation 
							String expression = mapping.getTarget().replaceAll("#SourceValue#", Matcher.quoteReplacement("\"" + source.replace("\\", "\\\\").replace("\"", "\\\"") + "\""));
							Expression expr = ExpressionLoader.load(expression);
							String targetValue = expr.evaluate(action.getTransactionInstance()).stringValue();
							// Results are keyed by the source string, so a value that appears
							// twice in the input gives one entry.
							outputMap.put(source, targetValue);
							break;
						}
					}
					// Values with no matching mapping map to null, so every distinct input value
					// appears as a key. For example, inputs A and X with an exact mapping A to "1"
					// give {A=1, X=null}.
					if (!outputMap.containsKey(source)) {
						outputMap.put(source, null);
					}
				}
			}
			// The result map is wrapped as a MAP-typed VariantData for the Output result.
			VariantData data = new VariantData(VariantDataTypes.MAP);
			data.set(outputMap);
			action.setActionResult("Output", data);
		} catch(Exception e) {
			throw e;
		}
	}

}
