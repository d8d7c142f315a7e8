// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.repository.DiTransientResource).
package com.sap.di.sdic.repository;

import java.io.InputStream;

/**
 * A local file or folder that is put under version control.
 */
public interface DiTransientResource {

    String getName();

    String getAbsolutePath();

    boolean isFile();

    InputStream getContent();

    long getContentLength();

    String getContentType();

    DiTransientResource[] listResources();
}
