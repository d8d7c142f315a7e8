// Stand-in for the SAP NetWeaver user management API: the result of a search.
package com.sap.security.api;

import java.util.Iterator;
import java.util.List;

/**
 * The unique IDs that a search found.
 */
class IdSearchResult implements ISearchResult {

    private final Iterator<String> ids;

    IdSearchResult(List<String> ids) {
        this.ids = ids.iterator();
    }

    public boolean hasNext() {
        return ids.hasNext();
    }

    public Object next() {
        return ids.next();
    }
}
