/*
 * Callable that runs a named servlet through ServletRunner, optionally as the user who was logged
 * in when the caller was constructed. The user is captured in the constructor on the submitting
 * thread, because call() runs later on a pool thread. The result is whatever ServletRunner returns
 * or, on failure, the exception itself.
 */
package com.sap.xmii.common.threading;

import com.sap.engine.lib.security.Principal;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.servlet.ServletRunner;
import com.sap.xmii.system.Logger;

import java.security.PrivilegedExceptionAction;
import java.util.concurrent.Callable;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

public class RequestCaller implements Callable<Object> {
	
	private HttpServletRequest request = null;
	private String servletName;
	private String parameters;
	private IUser user;
	private static Logger LOG = new Logger(RequestCaller.class);
	
	public RequestCaller(HttpServletRequest request, String servletName, String parameters){
		this.request = request;
		this.servletName = servletName;
		this.parameters = parameters;
        // Read on the constructing thread. A null user makes call() run the servlet directly,
        // without a Subject.
        user = UMFactory.getAuthenticator().getLoggedInUser();   
        if(LOG.isDebug()){
        	LOG.debug("Created RequestCaller for servlet: " + servletName + " user: " + (user==null? user : user.getName()));
        }
	}
	
	@Override	
    public Object call() {
		if(LOG.isDebug()){
			LOG.debug("RequestCaller.call() for servlet: " + servletName + " user: " + (user==null? user : user.getName()));
		}
		try {
            if (user != null) {
            	// run the servlet as the user who created this caller
            	Principal p = new Principal(user.getName());
            	Subject subject = new Subject();            	
                subject.getPrincipals().add(p);
                // Subject.doAs runs the action under a Subject holding a principal named after the
                // captured user.
                return Subject.doAs(subject, new PrivilegedExceptionAction(){
                    @Override
					public Object run() throws Exception {
                        if (LOG.isDebug()){
                        	LOG.debug("ServletRunner called as user: " + UMFactory.getAuthenticator().getLoggedInUser().getName());
                        }                       
                        return ServletRunner.run(request, servletName, parameters);
                    }
                });
            } else {
                return (Object) ServletRunner.run(request, servletName, parameters);
            }			
		} catch (Exception e) {			
			LOG.error("Failed to call request to " + servletName, e);
			// Failures are returned rather than thrown so the submitter can log and rethrow them.
			// A checked exception raised inside doAs arrives here wrapped in
			// PrivilegedActionException.
			return e;
		}
	}
}
