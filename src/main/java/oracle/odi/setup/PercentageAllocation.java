/*
 * Holds a progress share for the master repository and a map of load entries per work repository.
 * Lookups read a repository's two percentages from that map.
 */
package oracle.odi.setup;

import java.util.HashMap;

/**
 * Class to calculate percentage based on 
 * master and number of work repositories to upgrade
 * 
 */
public class PercentageAllocation {
	
	int masterPercentage;
	/**
	 * Keyed by work repository name. The map starts empty, but the setter can replace it with
	 * another map or with null, and the lookups handle both.
	 */
	HashMap<String,WorkObjectsAndInterfaces> workRepoLoad = new HashMap<String,WorkObjectsAndInterfaces>();

	public int getMasterPercentage() {
		return masterPercentage;
	}

	public void setMasterPercentage(int masterPercentage) {
		this.masterPercentage = masterPercentage;
	}

	/**
	 * Returns the live map, so a caller's changes affect later lookups.
	 */
	public HashMap<String,WorkObjectsAndInterfaces> getWorkRepoLoad() {
		return workRepoLoad;
	}

	public void setWorkRepoLoad(HashMap<String,WorkObjectsAndInterfaces> workRepoLoad) {
		this.workRepoLoad = workRepoLoad;
	}
	
	/**
	 * Returns 0 when the map is null or has no entry for the name. For example, a name that was
	 * never added yields 0 rather than an exception.
	 */
	public int getPercentageForWorkRepo(String repoName){
		int percentage =0;
		if (workRepoLoad!=null){
			WorkObjectsAndInterfaces workInIf = workRepoLoad.get(repoName);
			if (workInIf!=null){
				percentage = workInIf.getWorkObjectsPercentage();
			}
		}
		return percentage;
	}

	/**
	 * Does the same lookup but reads the entry's interface share.
	 */
	public int getPercentageForInterface(String repoName){
		int percentage =0;
		if (workRepoLoad!=null){
			WorkObjectsAndInterfaces workInIf = workRepoLoad.get(repoName);
			if (workInIf!=null){
				percentage = workInIf.getInterfacePercentage();
			}
		}
		return percentage;
	}

}
