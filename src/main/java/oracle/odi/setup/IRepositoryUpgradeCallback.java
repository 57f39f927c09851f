package oracle.odi.setup;

import java.util.List;
import java.util.Map;

/**
 * Listener interface of all the events during upgrade repositories for both master and work repositories
 */
public interface IRepositoryUpgradeCallback extends IOdiProgressMonitor {


	/**
	 * Invoked when the master repository upgrade starts.
	 */
	void masterRepositoryUpgradeStarted();

	/**
	 * Invoked when the master repository upgrade is finished.
	 */
	void masterRepositoryUpgradeFinished(UpgradeStatus status, Throwable pThrowable);

	/**
	 * Invoked when the topology upgrade starts.
	 */
	void topologyUpgradeStarted();

	/**
	 * Invoked when the topology upgrade ends. The status tells how it ended, and pThrowable
	 * carries the failure, if there was one.
	 */
	void topologyUpgradeFinished(UpgradeStatus status,  Throwable pThrowable);

	/**
	 * Invoked with the list of work repositories to be upgraded.
	 */
	void foundWorkrepositoryToProcess(List<String> listOfWorkRepositories);
	
	/**
	 * Invoked before the upgrade of a work repository begins.
	 * @param repositoryName
	 */
	void workRepositoryUpgradeStarted(String repositoryName);


	/**
	 * Invoked after the upgrade of a work repository is finished.
	 * @param repositoryName
	 */
	void workRepositoryUpgradeFinished(String repositoryName, UpgradeStatus status, Throwable pThrowable);

	/**
	 * This will be invoked before beginning of interface to mapping association
	 * @param repositoryName
	 */
	void workRepositoryInterfaceToMappingStarted(String repositoryName);

	/**
	 * This will be invoked after the interface to mapping association updation.
	 * @param repositoryName name of the work repository whose interfaces were processed
	 * @param pMappingIdToCompatibilityInfo map of mapping id to compatibility information
	 * @param pInterfaceMappingIdToNewInterfaceMappingId map of the old interface mapping id to the new one
	 * @param pInvalidInterfaces map of invalid interface's internal id to {@link Exception} 
	 */
	void workRepositoryInterfaceToMappingFinished(String repositoryName,Map<Long,String[]> pMappingIdToCompatibilityInfo,Map<Long,Long> pInterfaceMappingIdToNewInterfaceMappingId, Map<Long,Exception> pInvalidInterfaces);
	
	/**
	 * This will be invoked after the interface to mapping association updation.
	 * @param repositoryName
	 */
	void workRepositoryInterfaceToMappingFinished(String repositoryName, Map<Long,String[]> pMappingIdToCompatibilityInfo, Map<Long,Long> pInterfaceMappingIdToNewInterfaceMappingId, Map<Long,Exception> pInvalidInterfaces,Map<Long, Long> pMappingIdToNewMappingId);
	
	/**
	 * Status of the upgrade
	 */
	public enum UpgradeStatus {
		/**
		 * These statuses are passed to the finished callbacks. Only UPGRADED_SUCCESFULLY and
		 * ALREADY_UPTODATE describe a repository that ended up current.
		 */
		UPGRADED_SUCCESFULLY,
		ALREADY_UPTODATE,
		INVALID_STATE,
		CANNOT_CONNECT,
		UPGRADE_ERROR,
		VALIDATE_ERROR
	}
	
	/**
	 * Inorder to calculate percentage allocation of various steps this api will provide the percentage
	 * based on the master and work repository please calculate the percentage that are needs to be divided
	 * 
	 */
	public PercentageAllocation calculatePercentageBreakDown(JdbcProperties pMasterRepositoryJdbcProperties);
	
}
