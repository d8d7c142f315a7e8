package com.sap.xmii.xacute.expressioneval;

import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;

/**
 * A reference in the form Object.Property{XPath}, for example "Local.x{/a/b}", which parses to
 * Object "Local", ObjectProperty "x" and ObjectXPath "/a/b".
 */
public class TokenizedReference {
	public String Object;
	public String ObjectProperty;
	public String ObjectXPath;

	/**
	 * Parses a string to see if it can be converted to a reference.
	 */
	public TokenizedReference(String sToken) {
		int nDotPos = sToken.indexOf('.');
		int nXPathPos = sToken.indexOf('{');

		// A dot at index 0 or no dot at all produces an empty reference, so "" parses to three
		// empty fields.
		if (nDotPos > 0) {
			this.Object = sToken.substring(0, nDotPos);
			// A '{' that appears before the dot gives an end index smaller than the start, and
			// substring throws StringIndexOutOfBoundsException.
			if (nXPathPos > 0) {
				this.ObjectProperty = sToken.substring(nDotPos + 1, nXPathPos);
				String sTempXPath = sToken.substring(nXPathPos);
				//
				// Look for the last XPATH delimiter '}' (there may
				// be more XPATH delimiters if the XPath text column
				// has text that contains expressions)
				//
				int lastXPathDelim = sTempXPath.lastIndexOf('}');
				// lastIndexOf is used so that nested braces inside the XPath text stay intact. For
				// example, "A.p{/x{y}}" gives the XPath "/x{y}".
				if (lastXPathDelim < 1) {
					//
					// The XPATH is an expression that was not terminated,
					// so throw it out
					//
					this.ObjectXPath = "";
				} else {
					this.ObjectXPath = sTempXPath.substring(1,
							lastXPathDelim);
				}
			} else {
				this.ObjectProperty = sToken.substring(nDotPos + 1);
				this.ObjectXPath = "";
			}
			//
			// Trim spaces from all 3 fields
			//
			this.Object = this.Object.trim();
			this.ObjectProperty = this.ObjectProperty.trim();
			this.ObjectXPath = this.ObjectXPath.trim();
		} else {
			//
			// Does not contain a dot, so not a reference.
			//
			this.Object = "";
			this.ObjectProperty = "";
			this.ObjectXPath = "";
		}
	}

	public TokenizedReference(String object, String property, String xpath) {
		this.Object = object;
		this.ObjectProperty = property;
		this.ObjectXPath = xpath;
	}

	public static TokenizedReference getToken(String object, String property,
			String xpath) {
		return new TokenizedReference(object, property, xpath);
	}

	/**
	 * Inverse of the parsing constructor. Empty parts are left out, so "A" with no property or
	 * XPath prints as "A".
	 */
	public String getReference() {
		StringBuffer reference = new StringBuffer();
		reference.append(this.Object);
		if (!StringUtil.isEmpty(this.ObjectProperty)) {
			reference.append('.');
			reference.append(this.ObjectProperty);
		}
		if (!StringUtil.isEmpty(this.ObjectXPath)) {
			reference.append('{');
			reference.append(this.ObjectXPath);
			reference.append('}');
		}
		return reference.toString();
	}

	public String toString() {
		//
		// Returns the string representation of ref values
		//
		return getReference();
	}

	/**
	 * Always includes the dot, even when the property is empty or null; a null property prints as
	 * "null".
	 */
	public String getProperty() {
		//
		// Returns the string representation of ref property
		//
		StringBuffer reference = new StringBuffer();
		reference.append(this.Object);
		reference.append('.');
		reference.append(this.ObjectProperty);
		return reference.toString();
	}

	public String[] getXPathFields() {
		return this.ObjectXPath.split("/");
	}

	/**
	 * converts instance to JTree Path
	 * 
	 * @return JTree Path in an array
	 */
	public String[] getTreePath() {
		// Tree path for the link editor: the fixed "Links" root, then the object, then the
		// property. Each non-empty XPath step follows with any leading '@' removed, so "/a/@b"
		// contributes "a" and "b".
		ArrayList list = new ArrayList();
		list.add("Links");
		list.add(this.Object);
		list.add(this.ObjectProperty);

		String[] xpathFields = this.ObjectXPath.split("/");
		for (int i = 0; i < xpathFields.length; i++) {
			if (!StringUtil.isEmpty(xpathFields[i])) {
				String tmp = xpathFields[i];
				if (tmp.indexOf('@') == 0)
					tmp = tmp.substring(1, tmp.length());
				list.add(tmp);
			}
		}

		return (String[]) list.toArray(new String[list.size()]);
	}


}
