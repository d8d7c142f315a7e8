package com.sap.xmii.xacute.actions.file;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.xml.XMLHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ResourceLocator {

		/*
		 * Returns an InputStream for a specified url (including the db |web |temp prefix)
		 * @param url url of the resource
		 * @param credential username + password
		 * @return InputStream object, whose caller is responsible to close it
		 */
		public static final InputStream getResourceStream(String url, NamedVariantData credential)
			throws Exception
		{
			// Paths with a web, db or temp prefix are read through the file action handler, and
			// any other URL is fetched as a document.
			if (DBFileUtils.isDBFileURL(url)) {
				return DBFileActionHandler.getFileInputStream(url);
			} else { // case for file or URI
				String user= null;
				String content = null;
				if (credential != null) {
					user = credential.getName();
					// The credential object's string form is passed on as the password.
					String password = credential.getObject().toString();
					content = XMLHandler.getDocumentAsString(url, 0, user, password, null);
				} else {
					content = XMLHandler.getDocumentAsString(url, 0, user, null, null);
				}
				// The document text is turned back into UTF-8 bytes and held in memory, so the
				// whole content is loaded before the stream is returned.
				InputStream is = new ByteArrayInputStream(content.getBytes("UTF-8"));
				return is;
			}
		}
}
