/*
 * Builds adapter instances by reflection from the class name stored on each adapter type. The
 * Unknown type is rejected first. The class is then loaded and initialized, checked to implement
 * IOdiVcsAdapter, created through its no-argument constructor and given init() before it is
 * returned. Loading, instantiation and access failures are logged and rethrown as
 * OdiVcsAdapterException naming the VCS. Each call builds a new adapter; the adapter manager does
 * the caching.
 */
package oracle.odi.core.service.vcs.generic.adapter.impl;

import oracle.odi.core.service.vcs.generic.adapter.IOdiVcsAdapter;
import oracle.odi.core.service.vcs.generic.adapter.IOdiVcsAdapterFactory;
import oracle.odi.core.service.vcs.generic.adapter.OdiVcsAdapterType;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsAdapterException;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.internal.util.OdiLogger;

public class OdiVcsAdapterFactory implements IOdiVcsAdapterFactory {
  
  OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

  private static OdiVcsAdapterFactory theInstance;
  
  /**
   * Created on the first call and reused afterwards.
   */
  public static OdiVcsAdapterFactory getInstance() {
    if ( theInstance == null) {
      theInstance = new OdiVcsAdapterFactory();
    }
    return theInstance;
    
  }
  
  @Override
  public IOdiVcsAdapter createVcsAdapter(
    OdiVcsAdapterType pAdapterType) throws OdiVcsAdapterException {
    IOdiVcsAdapter vcsAdapter = null;
    logger.debug("OdiVcsAdapterFactory:createVcsAdapter() invoked for : " + pAdapterType);
    if ( pAdapterType == OdiVcsAdapterType.Unknown) {
      logger.error(Messages.VCS_INVALID_ADAPTER_TYPE);
      throw new OdiVcsAdapterException(Messages.VCS_INVALID_ADAPTER_TYPE);
    }
    
    String className = pAdapterType.getAdapterClassName();
    
    try {
      // Load the Adapter implementation class 
       Class clazz = Class.forName(className, true, getClassLoader());

      // Checked before instantiation, so a wrong class fails with an adapter error rather than a
      // ClassCastException at the cast.
      if (IOdiVcsAdapter.class.isAssignableFrom(clazz) == false) {
        logger.error(Messages.VCS_INVALID_ADAPTER_CLASS, className);
        throw new OdiVcsAdapterException(
                                         Messages.VCS_INVALID_ADAPTER_CLASS, className);
      }
      
      // Needs an accessible no-argument constructor; a missing constructor or an abstract class
      // surfaces as InstantiationException, and an inaccessible one as IllegalAccessException.
      vcsAdapter = (IOdiVcsAdapter) clazz.newInstance();
      
      // Initialize the adapter
      vcsAdapter.init();      
      
      logger.debug("OdiVcsAdapterFactory:createVcsAdapter() returning adapter: " + vcsAdapter);
      
      return vcsAdapter;
    } catch (ClassNotFoundException e) {
      // All three failures log and throw the same message with the VCS name, for example "Git" for
      // Git_Jgit, and keep the original exception as the cause.
      logger.error(
                   Messages.VCS_ERR_CREATE_ADAPTER,
                   pAdapterType.getVcsType().getVcsName());
      throw new OdiVcsAdapterException(e, Messages.VCS_ERR_CREATE_ADAPTER,
                                       pAdapterType.getVcsType().getVcsName());
    } catch (InstantiationException e) {
      logger.error(
                   Messages.VCS_ERR_CREATE_ADAPTER,
                   pAdapterType.getVcsType().getVcsName());
      throw new OdiVcsAdapterException(e, Messages.VCS_ERR_CREATE_ADAPTER,
                                       pAdapterType.getVcsType().getVcsName());
    } catch (IllegalAccessException e) {
      logger.error(
        Messages.VCS_ERR_CREATE_ADAPTER,
        pAdapterType.getVcsType().getVcsName());
      throw new OdiVcsAdapterException(e, Messages.VCS_ERR_CREATE_ADAPTER,
                                       pAdapterType.getVcsType().getVcsName());
    }

  }
 
  protected ClassLoader getClassLoader() {
    ClassLoader classLoader = OdiVcsAdapterFactory.class.getClassLoader();
    logger.debug("OdiVcsAdapterFactory:getClassLoader() : My classloader: " + classLoader);

    // The class's own loader is null only when the bootstrap loader loaded it, and in that case
    // the thread context loader is used. The method is protected, so subclasses can supply another
    // loader.
    if ( classLoader == null) {
      classLoader = Thread.currentThread().getContextClassLoader();
      logger.debug("OdiVcsAdapterFactory:getClassLoader() : returning current threads's context classloader: " + classLoader);
    }
    return classLoader;

  }
}
