// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiVersionedFile).
package com.sap.di.sdic.repository;

import com.sap.di.sdic.exception.DiException;
import java.io.InputStream;
import java.util.Date;

/**
 * A file under version control.
 */
public interface DiVersionedFile extends DiVersionedResource {

    Date getLastModified() throws DiException;

    InputStream getContent() throws DiException;

    void setContent(InputStream content, String contentType, int length) throws DiException;

    void checkoutForEdit(DiActivity activity, boolean lock) throws DiException;

    void uncheckOut() throws DiException;
}
