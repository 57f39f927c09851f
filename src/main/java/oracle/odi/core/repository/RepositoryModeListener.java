package oracle.odi.core.repository;

/**
 * This interface is implemented by any class that want to listen for changes in the repository mode
 * (GUID vs LEGACY mode for IDs).
 *
 */
public interface RepositoryModeListener
{
	/**
	 * Describes the two modes the repository can be in
	 */
	public static enum RepositoryMode {
		/**
		 * ODI_11G stands for the legacy integer ID mode and ODI_12C for the GUID mode; Repository
		 * maps its legacy flag to these two values.
		 */
		ODI_11G, ODI_12C
	}
	
	/**
	 * This method is called when the repository mode changes.
	 * 
	 * @param previousMode the previous mode
	 * @param newMode the new mode
	 */
	public void repositoryModeChanged(RepositoryMode previousMode, RepositoryMode newMode);
	
	/**
	 * Notifies that the listener has been added, with the current mode of the repository.
	 * 
	 * @param initialMode the initial mode of the repository 
	 */
	public void repositoryModeInit(RepositoryMode initialMode);
}
