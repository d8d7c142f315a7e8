package com.sap.xmii.scheduler;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.security.SecureDataProvider;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Secure data provider for scheduler jobs.
 */
public class JobSecureDataHandler implements SecureDataProvider {

    private final static Logger LOG = new Logger(JobSecureDataHandler.class, LogCategory.SCHEDULER);
    private List<Job> jobs = null;
    private Encryptor encryptor = null;   
    
    public JobSecureDataHandler(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

    /**
     * @see com.sap.xmii.security.SecureDataProvider#start()
     */
    public void start() throws Exception {
        //IMPORTANT: stop (kill) the job scheduler to prevent job execution
        //during encryption
        CronManager.stopScheduler(JobSecureDataHandler.class.getSimpleName());

        load();
    }

    /**
     * @see com.sap.xmii.security.SecureDataProvider#finish(User)
     */
    public void finish(User user) throws Exception {

        // Saving must happen before the scheduler restarts so jobs run with the re-encrypted data.
        save(jobs, user);

        CronManager.startScheduler(JobSecureDataHandler.class.getSimpleName());

        //reset this JobSecureDataHandler for GC
        jobs = null;
    }

    private void load() throws Exception {
        jobs = CronManager.list();
    }

    /**
     * Save the jobs including this job's modifier
     * @param jobs the jobs to save
     * @param user the user whose update this is
     * @throws Exception if the update fails 
     */
    private void save(List<Job> jobs, User user) throws Exception {
        // Nothing is saved if start was never called and no jobs were loaded.
        if (jobs != null) {
            for (Job job : jobs) {
                CronManager.update(job, user.getName());
            }
        }
    }

    /**
     * Saves the xml Document with possibly encrypting secure data
     * @param doc the XML Document to save
     * @param user the authenticated user performing this session operation
     * @param isImport if this Document is is imported as a bundle
     * @param allowUpdates if existing jobs may be updated
     * @throws Exception if the save fails 
     */
    public List<Job> save(Document doc, User user, boolean isImport, boolean allowUpdates) throws Exception {

        if (doc == null) {
            return null;
        }

        //if this job exists in the CronManager it may be updated
        //otherwise it will be added
        List<Job> jobs = CronManager.fromXML(doc, encryptor);
        save(jobs, user, isImport, allowUpdates);
        return jobs;
    }
    
    /**
     * Saves or merge the list of jobs with possibly encrypting secure data
     * @param newJobs the jobs to save or merge
     * @param deployedJobs the jobs deployed before from this file
     * @param user the authenticated user performing this session operation
     * @param fileName the name of the file being deployed
     * @throws Exception if the save fails 
     */
	public String deployJobs(List<Job> newJobs, List<Job> deployedJobs, User user, String fileName) throws Exception {
		List<Job> sysjobs = CronManager.list();
		StringBuffer message = new StringBuffer();
        // Jobs are matched by name and path against the list read once before the loop, so jobs
        // added in this loop are not seen by later ones.
        for (Job job : newJobs) {
			// Look for any existing job with same name and path.
            Job currentJob = CronManager.getSameJob(sysjobs, job);
            
            //check predelivered CredentialAlias
            CronManager.checkCredentialAlias(job, user);
            
            if (currentJob != null) {
            	// Job by this name exists
            	// If we have a deployed job list check if the current job
            	// belongs to this file
        		if (deployedJobs != null && deployedJobs.size() > 0) {
        			Job deployedJob = CronManager.getSameJob(deployedJobs, job);
        			if (deployedJob != null) {
        				message.append(mergeJob(job,deployedJob, currentJob));
        				CronManager.update(job, user.getName());
                	} else  {
                		// Issue a warning message deploying the current job
                		message.append("Found scheduler " + currentJob.getName() + " mapped to object " + currentJob.getFullPath());
                		message.append("\n Deploying scheduler " + job.getName() + " mapped to object " + job.getFullPath());
                		message.append("\n Current scheduler object will not be overwritten\n");
                    }
        		} else {
            		// Issue a warning message deploying the current job
            		message.append("Found scheduler " + currentJob.getName() + " mapped to object " + currentJob.getFullPath());
            		message.append("\n Deploying scheduler " + job.getName() + " mapped to object " + job.getFullPath());
            		message.append("\n Current scheduler object will not be overwritten\n");
        		}
        	} else // If not found, add this new job
        		CronManager.add(job, user.getName(), true);
        }

        // If the deployed job was not part of the job list to be deployed 
        // Then the user has moved the job out of the file and should disappear on deployment
        if (deployedJobs != null) {
        	// Relies on Job.equals, so jobs are removed by name; every deployed name missing from
        	// the new list is deleted.
        	deployedJobs.removeAll(newJobs);
        	for (Job job : deployedJobs) {
        		CronManager.delete(CronManager.getJobId(job.getName()));
        	}
        }
        return message.toString();
    }
    
	/**
     * Saves the list of jobs
     * @param jobs the mergedlist of jobs 
     * @param user the authenticated user performing this session operation
     * @param isImport if this Document is is imported as a bundle
     * @param allowUpdates if existing jobs may be updated
     * @throws Exception if the save fails 
     */
    public List<Job> save(List<Job> jobs, User user, boolean isImport, boolean allowUpdates) throws Exception {	
		List<Job> sysjobs = CronManager.list();
        for (Job job : jobs) {
            //IMPORTANT: jobs imported without allowUpdates are disabled
            if(isImport && !allowUpdates) job.setEnabled(false);
            // Look for any existing job with same name and path. 
            Job currentJob = CronManager.getMatchingJob(sysjobs, job);
            
            //check predelivered CredentialAlias
            CronManager.checkCredentialAlias(job, user);
            
            if (currentJob != null) {
            	// Without allowUpdates an existing matching job is left unchanged and the incoming
            	// one is skipped silently.
            	if (allowUpdates) CronManager.update(job, user.getName());
                // Job by this name exists 
            } else { // If not found, add this new job
            	CronManager.add(job, user.getName(), isImport); 
            }
        }
        return jobs;
    }
    /**
     * Merges the new Job with the version deployed before.
     * @param newjob the version on the file now being imported
     * @param deployedJob the version on the file that was imported before
     * @param currentJob the version that currently exists in the syatem.
     * @throws CronException if the merge does not succeed 
     */
	private String mergeJob(Job newjob, Job deployedJob, Job currentJob)	throws CronException {
		
		Map<String, String> currentParams = currentJob.getParameters();
		Map<String, String> newJobParams = newjob.getParameters();
		StringBuffer messageBuffer = null;
		
		// Compares the current version and the deployedJob versions.
		byte[] result = currentJob.compareTo(deployedJob);
        
        if (result[0] == 1)
        	// 1 is denotes disagreement
        	// if there is a description mismatch always retain the currentjob
        	newjob.setDescription(currentJob.getDescription()); 
        
        if (result [1] == 1) {
        	// Check if job mapped to same object
        	if (!newjob.getFullPath().equals(currentJob.getFullPath())) {
        		messageBuffer = new StringBuffer("Found scheduler " + currentJob.getName() + " mapped to object " + currentJob.getFullPath());
        		messageBuffer.append("\n Deploying scheduler " + newjob.getName() + " mapped to object " + newjob.getFullPath());
        		messageBuffer.append("\n Current scheduler object will not be overwritten\n");
        	}
    		// On a path change the new job keeps the current path and all current parameters,
    		// replacing every parameter from the file.
    		newjob.setFullPath(currentJob.getFullPath());
    		// Copy the current parameters over to the file to be deployed.
    		newJobParams.clear();
    		newJobParams.putAll(currentParams);
    		newjob.setParameters(newJobParams);
        } else {
        	// For params in the current set that are common with the deployed version
        	// retain the current version
        	for (String key : currentParams.keySet()) { 
    			// Only keys also in the new file keep their current values; keys only in the
    			// current job are dropped.
    			if(newJobParams.containsKey(key))
    				newJobParams.put(key,currentParams.get(key));
        	}
        	
        	newjob.setParameters(newJobParams);
        }
        if (result[2] == 1) {
        	// 1 is denotes disagreement
        	// if there is any pattern mismatches retain Always the current version
        	newjob.setPattern(currentJob.getPattern());
        }
        
        if (result[3] == 1) {
        	// 1 is denotes disagreement
        	// if there is any CredentialAlias mismatches retain Always the current version
        	newjob.setCredentialAlias(currentJob.getCredentialAlias());
        }
        // We retain the enabled state of the current job.
        newjob.setEnabled(currentJob.isEnabled());
        if (messageBuffer != null)
        	return messageBuffer.toString();
        return "";
	}
}
