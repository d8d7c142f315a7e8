/*
 * Converts XML text into pretty-printed JSON. Text given directly, or loaded from a path through
 * DbFileUtils, is first parsed to DOM to read its root element name, which goes into the shared
 * rootName field under a lock on the class. The same text is then read as UTF-8 bytes by a StAX
 * reader and copied by an identity XSLT transform into a StAXON JSON writer. Errors are logged and
 * rethrown, and both streams are closed in every case.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.system.Logger;

import de.odysseus.staxon.json.JsonXMLConfig;
import de.odysseus.staxon.json.JsonXMLConfigBuilder;
import de.odysseus.staxon.json.JsonXMLOutputFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.XMLConstants;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stax.StAXResult;
import javax.xml.transform.stax.StAXSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLToJsonConverter {

	public static Logger LOG = new Logger(XMLToJsonConverter.class);
	/**
	 * Shared static state: set by changeFromXMLToJsonUsingContent just before conversion, under a
	 * lock on this class that is held until that conversion ends.
	 */
	public static String rootName = null;

	/**
	 * Takes ownership of input and closes it in the finally block, whether or not conversion
	 * succeeds. With excludeRoot true, the virtual root comes from rootName, so that field must
	 * already hold this document's root name, as changeFromXMLToJsonUsingContent arranges.
	 */
	public static String changeFromXMLToJson(InputStream input, boolean excludeRoot) throws XMLStreamException,
			FactoryConfigurationError, Exception {
		// Bytes are collected and decoded as UTF-8 when the text is requested.
		OutputStream output = new OutputStream() {
			private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			@Override
			public void write(int b) throws IOException {
				this.bytes.write(b);
			}

			public String toString() {
				return new String(this.bytes.toByteArray(), StandardCharsets.UTF_8);
			}
		};
		JsonXMLConfig config;
		if (excludeRoot) {
			// A StAXON virtual root leaves the element named rootName out of the JSON, so
			// <a><b>1</b></a> gives b at top level. autoArray makes repeated siblings arrays, and
			// autoPrimitive writes numeric and boolean text as JSON values.
			config = new JsonXMLConfigBuilder().virtualRoot(rootName).autoArray(true).autoPrimitive(true).prettyPrint(true).build();
		} else {
			config = new JsonXMLConfigBuilder().autoArray(true).autoPrimitive(true).prettyPrint(true).build();
		}

		try {
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			// do not resolve external entities of the input
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(input);
			Source source = new StAXSource(reader);
			XMLStreamWriter writer = new JsonXMLOutputFactory(config).createXMLStreamWriter(output);
			Result result = new StAXResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance(
					"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);
			// secure transformer factory to prohibit external access
			tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// With no stylesheet, the transformer is an identity copy that streams each StAX event
			// into the JSON writer.
			tf.newTransformer().transform(source, result);
			// The anonymous stream's toString decodes the collected bytes as UTF-8.
			return output.toString();
		} catch (Exception e) {
			LOG.error("Exception in xml to json conversion", e);
			throw e;
		} finally {
			output.close();
			input.close();
		}

	}

	public static String changeFromXMLToJsonUsingPath(String inputSource, boolean excludeRoot) throws XMLStreamException,
			FactoryConfigurationError, Exception {

		String content = DbFileUtils.loadString(inputSource);
		return changeFromXMLToJsonUsingContent(content, excludeRoot);
	}

	/**
	 * The DOM parse only serves to read the root name, so malformed text fails before the lock is
	 * taken. The lock covers both setting rootName and the conversion, so calls through this
	 * method cannot swap each other's root name.
	 */
	public static String changeFromXMLToJsonUsingContent(String inputSource, boolean excludeRoot) throws XMLStreamException,
			FactoryConfigurationError, Exception {
		Document wsMessageXml = XMLHandler.createDocument(inputSource);
		Element root = wsMessageXml.getDocumentElement();
		synchronized (XMLToJsonConverter.class) {
			rootName = root.getNodeName();

			InputStream input = new ByteArrayInputStream(inputSource.getBytes(StandardCharsets.UTF_8));

			return changeFromXMLToJson(input, excludeRoot);
		}
	}
}
