package com.sap.xmii.Illuminator.services.queryCaching;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.server.ETCQueryEngine;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.sqlj.QueryCachingDAO;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.tools.builder.JSONBuilder;
import com.sap.xmii.Illuminator.tools.lisa.DataReader;
import com.sap.xmii.Illuminator.tools.lisa.DataReaderHelper;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.TempFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Cache entries live in two places: a database row keyed by id, and a temp file named
 * CACHE_LOCATION plus that id. Every delete path removes both.
 */
public class CacheCatalog {
  private final static Logger LOG = new Logger(CacheCatalog.class);
  public static final String CACHE_LOCATION = "QueryCache/";
  public static final String TEMP_FILE_TYPE = "QueryCache";

  public CacheCatalog() {}

  /**
   * saves a cache item
   * @param data
   * @throws Exception
   */
  static public void save(QueryData data) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		OutputStream stream = null;
		try {
			// run
			IBuilder cacheBuilder = new CacheConsumer(data, bos);
			// The result is cached as of now; the stored stream keeps this time for its replays.
			data.setCachedTime(System.currentTimeMillis());
			// Runs the query with a CacheConsumer, which feeds the target builder and also records
			// a binary copy into bos.
			ServiceManager.run(data, cacheBuilder, false);
			
			// A failed query is never cached; the fatal message is raised to the caller.
			if (data.hadErrors()) {
				LOG.error("Unable to cache query, had error "+data.getMessageStore().getFatalMessage());
				throw new Exception(data.getMessageStore().getFatalMessage());
			}
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("Query ran, now saving to querycache table.");
			}
			// perform insert
			int id = QueryCachingDAO.insert(data.getParameters());
			
			if (LOG.isDebugEnabled()) {
				LOG.debug("Cached Query id is "+id);
			}
			
			/*
			 * SDA queries store the JSON stream of the target builder
			 */
			boolean sdaQuery = Boolean.parseBoolean(data.getParameters().getParameter("SDAQuery"));
			if (sdaQuery) {
				// If the SDA target builder is not a JSONBuilder, no file is written at all.
				if(((CacheConsumer) data.getBuilder()).getTargetBuilder() instanceof JSONBuilder) {
					stream = ((JSONBuilder) ((CacheConsumer) data.getBuilder()).getTargetBuilder()).getStream();
					TempFileManager.create(CACHE_LOCATION + id, stream.toString().getBytes("UTF-8"), TEMP_FILE_TYPE);
				}
			} else if(ETCQueryEngine.isETCQuery(QueryEngine.getServerName(data.getParameters()))) {
				// ETC queries store the XML document
				if (LOG.isDebugEnabled()) LOG.debug("Creating query info in temp file table");
				// This cast assumes the builder on data is an ETCXMLBuilder for ETC queries; any
				// other builder throws ClassCastException.
				TempFileManager.create(CACHE_LOCATION + id, XMLHandler.outputXMLDoc(((ETCXMLBuilder)data.getBuilder()).getReader().getDocument()).getBytes("UTF-8"), TEMP_FILE_TYPE);
			} else {
				if (LOG.isDebugEnabled()) LOG.debug("Creating query info in temp file table");
				// Default case stores the binary form written by CacheConsumer, later replayed by
				// DataReader.
				TempFileManager.create(CACHE_LOCATION + id, bos.toByteArray(), TEMP_FILE_TYPE);
			}
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ex) {
					LOG.warn("Error running or saving cachable query"+ex);
				}
			}
			if (stream != null) { //If JSON then only will do
				stream.close();
			}
		}
  }

  /**
   * retrieves the results of a cached item
   * @param item
   * @param data
   * @return
   */
  static public boolean retrieve(CacheItem item, QueryData data) {
		// Returns false rather than throwing on any failure, so the caller can fall back to
		// running the query.
		LOG.debug("Retrieving query from cache...");
		boolean result = false;
		 try {
			 // set up
			 if (TempFileManager.exists(CACHE_LOCATION + item.getID())) {
				byte [] value = TempFileManager.get(CACHE_LOCATION + item.getID());
				if (value == null || value.length == 0) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("no cache file contents found");
					}
					// An empty file counts as a miss, not an empty result.
					return result;
				}
				/*
				 * SDA queries read back the stored JSON stream
				 */
				boolean sdaQuery = Boolean.parseBoolean(data.getParameters().getParameter("SDAQuery"));
				if (sdaQuery) {
					 // With a builder that is not a JSONBuilder, nothing is written and false is
					 // returned.
					 if(data.getBuilder() instanceof JSONBuilder) {
						 String jsonString = new String(value, "UTF-8");
						 ((JSONBuilder)data.getBuilder()).writeJSONToStream(jsonString, "Query Derived from cache");
						 result = true;
					 }
				} else if (ETCQueryEngine.isETCQuery(QueryEngine.getServerName(data.getParameters()))) {
					// Checked before the builder is replaced below, because the replacement drops
					// the JSONBuilder type.
					boolean useJSONBuilder = false;			
					if (data.getBuilder() instanceof JSONBuilder) {
						useJSONBuilder = true;
					}		
					//Redefine Builder for ETC
					if(!(data.getBuilder() instanceof ETCXMLBuilder)) {
						data.setBuilder(new ETCXMLBuilder(data, data.getOutputStream()));
					}

					Document document = XMLHandler.createDocument(value);
					//Print Message
					data.getMessageStore().addMessage("Query Derived from cache");
					((ETCXMLBuilder)data.getBuilder()).getReader().setDocument(document);
					((ETCXMLBuilder)data.getBuilder()).createErrorElements();
						if(!useJSONBuilder) {
							if(data.getBuilder() instanceof ETCXMLBuilder) {
								data.getBuilder().QueryBegin();
								((ETCXMLBuilder)data.getBuilder()).writeFinalDocument();
							}
						} else {
							// A ProtocolException is only printed, and result still becomes true,
							// so the caller does not re-run the query.
							try {
								String jsonOutput = ETCXMLUtil.convertDocumentToJSON(((ETCXMLBuilder)data.getBuilder()).getReader().getDocument()); 
								((ETCXMLBuilder)data.getBuilder()).writeJSONToStream(jsonOutput);
							} catch (ProtocolException e) {
								e.printStackTrace();
							}
						}
					result = true;
				} else {
					ByteArrayInputStream bis = new ByteArrayInputStream(value);
					//Print Message
					data.getMessageStore().addMessage("Query Derived from cache");
					// run
					try {
						// Replays the stored binary stream into the request's own builder.
						DataReader reader = new DataReader(new DataReaderHelper(data.getBuilder(), data), true);
						reader.read(new DataInputStream(bis));
						result = true;
					} finally {
						try { bis.close(); } catch (Exception ex) { /* exempt */ }
					}
				}
			 }
		 } catch (Exception ex) {
			 LOG.error("Unable to process cache results", ex);
		 }
		 
		 return result;
  }

  /**
   * Given an inputparams object, this method finds the matching cache item
   * @param input
   * @return
   * @throws Exception
   */
  static public CacheItem find(InputParams input) throws Exception {
	// Lookup is by the id carried on the request; a match also needs the stored parameters to be
	// equal to the request's.
	int id = input.getID();
		if (LOG.isDebugEnabled()) {
			LOG.debug("Find parameters in cache [id="+id+"]");
		}
   		
   		// search - if it's a cachable request, it will have a QueryId
   		try { 
   			CacheItem item = QueryCachingDAO.select(id);
   			if (item != null && LOG.isDebugEnabled()) {
				LOG.debug("Found cached item [id="+id+"] in database");
			}
			
			// Add the date format
			if (item != null && (input.getRequestProperties().containsValue("raw/xmii") ||
							 	 input.getRequestProperties().containsValue("text/html"))) {
				item.getParams().getRequestProperties().put("DateFormat", input.getRequestProperties().get("DateFormat"));
			}  
			// equality check
			return (item != null && input.equals(item.getParams()) ? item : null);
			
   		} catch (Throwable ex) {
   			LOG.warn("Unable to load cached object ",ex);
   		}
   		return null;
	}

	/**
	 * Deletes one query from the catalog - and also removes its cached contents
	 * @param id
	 */
	static public void delete(int id) throws Exception {
		// Row is deleted first; if that throws, the file is left in place.
		QueryCachingDAO.delete(id);
		TempFileManager.delete(CACHE_LOCATION + id);
	}

	/**
	 * Clears all queries from the catalog - but does not drop table
	 */
	static public void clear() throws Exception {
		QueryCachingDAO.deleteAll();
		// Removes every temp file of the cache type, including any without a row.
		TempFileManager.deleteAll(TEMP_FILE_TYPE);
	}

	/**
	 * Clears all expired items from the cache
	 */
	static public void clearExpired() throws Exception {
		// get all ids marked as expired
		int [] ids = QueryCachingDAO.selectExpired();
		// shovel em out
		for (int i = 0; i < ids.length; i++) {
			// Each id is handled on its own, so one failed delete does not stop the rest.
			try {
				QueryCachingDAO.delete(ids[i]);
				TempFileManager.delete(CACHE_LOCATION + ids[i]);
			} catch (Exception ex) {
				LOG.warn("Unable to delete expired cache entry " + ids[i]);
			}
		}
	}
}
