package com.sap.xmii.sld;

/**
 * A Plant Connectivity system registered in the System Landscape Directory: its name and
 * caption, its installed product and version, the URL of its HTTP port and its host.
 */
public class PCoSystemsInfo {

    private String name;
    private String caption;
    private String productName;
    private String productVersion;
    private String url;
    private String hostName;

    public PCoSystemsInfo(String name, String caption) {
        this.name = name;
        this.caption = caption;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
