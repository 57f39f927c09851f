package oracle.odi.core.service.vcs.generic.adapter;

/**
 * ODI VCS adapter interface
 *
 */


public interface IOdiVcsAdapter {
  
  /* Initialize - this can set the default values
   * 
   */
  public void init();
  
  /**
   * Name of the Adapter
   * 
   * @return the adapter name
   */
  public String getName();
}
