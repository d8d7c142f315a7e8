package com.sap.xmii.Illuminator.util;

import com.sap.security.core.server.vsi.api.Instance;
import com.sap.security.core.server.vsi.api.VSIService;
import com.sap.security.core.server.vsi.api.exception.VSIServiceException;
import com.sap.security.core.server.vsi.api.exception.VirusInfectionException;
import com.sap.security.core.server.vsi.api.exception.VirusScanException;
import com.sap.xmii.system.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class VirusScanner {
    private static final Logger LOG = new Logger(VirusScanner.class);

    /**
     * Scans the provided byte array for viruses using the default
     * Virus Scan profile running on the J2EE Engine
     * @param data the bytes to scan for viruses
     * @throws VirusInfectionException if a virus is found
     * @throws VirusScanException if the scan itself failed
     * @throws VSIServiceException any other unexpected exception
     */
    public static void scan(byte[] data) throws VirusInfectionException, VirusScanException, VSIServiceException
    {
        scan(data, null);
    }

    /**
     * Scans the provided byte array for viruses using the specified
     *  Virus Scan profile.
     * @param data the bytes to scan for viruses
     * @param profileName the name of the Virus scan profile to use
     * @throws VirusInfectionException if a virus is found
     * @throws VirusScanException if the scan itself failed
     * @throws VSIServiceException any other unexpected exception
     * 
     */
    public static void scan(byte[] data, String profileName) throws VirusInfectionException,
            VirusScanException,
            VSIServiceException {
        
        VSIService vsiService = null;
        Instance myInstance = null;
        
        try {
            // Locate a VSI_Service interface.
            Context ctx = new InitialContext();
            vsiService = (VSIService) ctx.lookup("tc~sec~vsi~service");

            if (vsiService == null) {
                // No virus scanner available, skip the scan
                return;
            }
            
            try {
                // retrieve an instance from the virus scanner - with a specific virus profile applied.
                if(profileName==null) { // If null the default profile will be used. 
                    myInstance = vsiService.getInstance(); 
                }else{ // use Virus Scanner identified via profile name
                    myInstance = vsiService.getInstance(profileName);
                }
                
                if(myInstance!=null){
                    // scan the data using the profile
                    myInstance.scanBytes(data);}
                else {
                    LOG.warn("Virus Scan profile " + profileName + " not active on the J2EE Engine");
                }
            } catch (VirusInfectionException vse) {
                LOG.fatal("Data contains one or more viruses", vse);
                throw vse;
            } catch (VirusScanException vse) {
                LOG.fatal("Could not scan data for viruses", vse);
                throw vse;
            } catch (VSIServiceException vse) {
                LOG.warn("Unexpected Exception",vse);
                throw vse;
            }

        } catch (final NamingException ne) {
            LOG.fatal("Couldn't look up VirusScan service", ne);
            throw new VSIServiceException(ne);
        } finally {
            // release the virus scan instance back to the service pool.
            if (vsiService != null) 
                    vsiService.releaseInstance(myInstance);
        }
    }
}
