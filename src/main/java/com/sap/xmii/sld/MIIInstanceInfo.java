/*
 * Holds the caption and connection details of one MII instance found in SLD. The constructor sets
 * them once by parsing a URL whose query string may carry LegacyURL and TimeZone parameters, and
 * the getters only read them afterwards.
 */
package com.sap.xmii.sld;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * SAP Manufacturing Integration and Visibility
 *
 */
public class MIIInstanceInfo {
    
    private final String LEGACY_URL_KEY = "LegacyURL";
    private final String TIMEZONE_KEY = "TimeZone";
    private final String PARAMETER_DELIMITER = "&";
    private final String PAIR_DELIMITER = "=";
    
    private String caption;
    private String protocol;
    private int port;
    private String ip;
    
    //to be extracted from query string of the url
    private boolean legacyURL;

    //in milliseconds
    private int timezoneOffset;
    
    public MIIInstanceInfo(String caption, String urlmapping) throws MalformedURLException {
        this.caption = caption;
        parseURL(urlmapping);
    }

    public String getCaption() {
        return caption;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getPort() {
        return port;
    }

    public String getIp() {
        return ip;
    }

    public boolean isLegacyURL() {
        return legacyURL;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }
   
    private void parseURL(String urlmapping) throws MalformedURLException {
        URL tempURL = new URL(urlmapping);
        
        this.protocol = tempURL.getProtocol();
        this.ip = tempURL.getHost();
        this.port = tempURL.getPort();
        
        String query = tempURL.getQuery();
        String queryString[] = query != null ? query.split(PARAMETER_DELIMITER) : null;

        int equalIdx;
        if (queryString != null) {
            for(int i = 0; i < queryString.length; i++) {
                if(queryString[i].startsWith(LEGACY_URL_KEY)) {
                    
                    equalIdx = queryString[i].indexOf(PAIR_DELIMITER);
                    if(equalIdx > -1) {
                        // parseBoolean returns true only for 'true' in any letter case; other
                        // text, or an absent key, leaves false.
                        this.legacyURL = Boolean.parseBoolean(queryString[i].substring(equalIdx + 1));
                    }
                    
                } else if(queryString[i].startsWith(TIMEZONE_KEY)) {

                    equalIdx = queryString[i].indexOf(PAIR_DELIMITER);
                    if(equalIdx > -1) {
                        try {
                            this.timezoneOffset = Integer.parseInt(queryString[i].substring(equalIdx + 1));
                        } catch(NumberFormatException nfEx) {
                            // A non-numeric TimeZone value becomes -1, while an absent TimeZone
                            // parameter leaves the offset at 0.
                            this.timezoneOffset = -1;
                        }
                    }
                    
                }
            }
        }
    }    
}
