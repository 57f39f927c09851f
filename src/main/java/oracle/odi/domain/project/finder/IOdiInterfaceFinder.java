package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiInterface;

/** This class returns the <b>interfaces</b> that matches the designated query */
public interface IOdiInterfaceFinder extends IFinder {

  /**
   * This method is used to retrieve the set of interfaces associated with the target data store id. The data store id
   * is an immutable value in ODI. You may retrieve a data store id using the OdiDataStore.getId() method.
   * @param pDataStoreId is the id of the data store that we want to retrieve the interface for.
   * @return Collection of OdiInterface objects
   * @see OdiDataStore#getId()
   */
  Collection<OdiInterface> findByTargetDataStore(Number pDataStoreId);

  /**
   * This method is used to retrieve the set of interfaces associated with the target data store shortcut id. The data
   * store id is an immutable value in ODI. You may retrieve a data store id using the OdiDataStoreShortcut.getId()
   * method.
   * @param pDataStoreShortcutId is the id of the data store shortcut that we want to retrieve the interface for.
   * @return Collection of OdiInterface objects
   * @see OdiDataStoreShortcut#getId()
   */
  Collection<OdiInterface> findByTargetDataStoreShortcut(Number pDataStoreShortcutId);

  /**
   * This method is used to retrieve the set of interfaces which are dependent on the given source <code>pInterfaceId</code>.
   * The <code>pInterfaceId</code> is an immutable value in ODI. You may retrieve this using the Interface.getId() method.
   * @param pInterfaceId is the id of the interface for which we search for the dependent interfaces.
   * @return Collection of OdiInterface objects that match the search criteria.
   * @see OdiInterface#getId()
   */
  Collection<OdiInterface> findBySourceInterface(Number pInterfaceId);

  /**
   * This method is used to retrieve the set of interfaces which are dependent on the given interface
   * shortcut<code>pInterfaceShortcutId</code>.
   * @param pInterfaceShortcutId the interface id within this collection is used to search for interfaces containing
   *          this interface shortcut or for accessing this interface directly. The interface id is an immutable value
   *          in ODI. You may retrieve this using the OdiInterfaceShortcut.getId() method.
   * @return Collection of OdiInterface objects that match the search criteria.
   * @see OdiInterfaceShortcut#getId()
   */
  Collection<OdiInterface> findBySourceInterfaceShortcut(Number pInterfaceShortcutId);

  /**
   * This method is used to retrieve the set of interfaces associated with a source data store id. The
   * <code>pDataStoreId</code> is an immutable value in ODI. You may retrieve a data store id using the
   * OdiDataStore.getId() method.
   * @param pDataStoreId is the id of the data store we would like to retrieve associated interfaces for.
   * @return Collection of OdiInterface objects
   * @see OdiDataStore#getId()
   */
  Collection<OdiInterface> findBySourceDataStore(Number pDataStoreId);

  /**
   * This method is used to retrieve the set of interfaces associated with a source data store shortcut id. The
   * <code>pDataStoreShortcutId</code> is an immutable value in ODI. You may retrieve a data store id using the
   * OdiDataStoreShortcut.getId() method.
   * @param pDataStoreShortcutId is the id of the data store shortcut we would like to retrieve associated interfaces
   *          for.
   * @return Collection of OdiInterface objects
   * @see OdiDataStoreShortcut#getId()
   */
  Collection<OdiInterface> findBySourceDataStoreShortcut(Number pDataStoreShortcutId);

  /**
   * This method retrieves the set of interfaces based on the interface name <code>pInterfaceName</code> for a
   * designated project by the project code <code>pProjectCode</code>.
   * @param pInterfaceName the name of the interface which we use to filter the result set.
   * @param pProjectCode the code of the project in which we search for the interface in.
   * @return Collection of OdiInterface objects
   */
  Collection<OdiInterface> findByName(String pInterfaceName, String pProjectCode);

  /**
   * This method retrieves the set of interfaces based on the interface name <code>pInterfaceName</code> for a
   * designated project by the project code <code>pProjectCode</code> and under a folder with the name
   * <code>pFolderName</code>.
   * @param pInterfaceName the name of the interface which we use to filter the result set.
   * @param pProjectCode the code of the project in which we search for the interface.
   * @param pFolderName the name of the folder in which we search for the interface.
   * @return Collection of OdiInterface objects
   */
  Collection<OdiInterface> findByName(String pInterfaceName, String pProjectCode, String pFolderName);

  /**
   * This method retrieves the set of interfaces where a designated interface is used via a shortcut. The interface id
   * is an immutable value in ODI. You may retrieve this using the Interface.getId() method.
   * @param pInterfaceId the interface id within this collection is used to search for interfaces containing this
   *          interface shortcut. The interface id is an immutable value in ODI. You may retrieve this using the
   *          OdiInterfaceShortcut.getId() method.
   * @return Collection of OdiInterface objects that match the search criteria.
   * @see OdiInterface#getId()
   * @see OdiInterfaceShortcut#getId()
   */
  Collection<OdiInterface> findUsedInInterface(Number pInterfaceId);

  /**
   * This method retrieves the set of interfaces for a designated project by the project code
   * <code>pProjectCode</code> and under a folder with the name <code>pFolderName</code>.
   * @param pProjectCode is the code of the project in which we search for the interfaces.
   * @param pFolderName is the name of the folder in which we search for the interface.
   * @return Collection of OdiInterface objects
   */
  Collection<OdiInterface> findByProject(String pProjectCode, String pFolderName);

  /**
   * This method retrieves the set of interfaces for a designated project by the project code
   * <code>pProjectCode</code> and under a folder with the id <code>pFolderId</code>.
   * @param pProjectCode is designated project in which we search for the interface.
   * @param pFolderId is the id of the folder in which we search for the interface.
   * @return Collection of OdiInterface objects
   */
  Collection<OdiInterface> findByProject(String pProjectCode, Number pFolderId);

  /**
   * This method retrieves the set of interfaces in which this column is used in an expression of a target column of the
   * interface. The column id is an immutable value in ODI. You may retrieve it with the getId() method from the
   * OdiColumn object.
   * @param pColumnId of the column used as expression in a target column.
   * @return Collection of OdiInterface objects
   */
  Collection<OdiInterface> findTargetColumnUsed(Number pColumnId);

  /**
   * This method retrieves the set of interfaces in which the given release tag information is used.
   * @param pProjectCode the designated project code within which to find the interfaces
   * @param pRelTagName the release tag name to search for
   * @param pRelTagValue the release tag value to use during the search
   * @return Collection of OdiInterface objects
   */
  Collection<OdiInterface> findByReleaseTagValue(String pProjectCode, String pRelTagName, Number pRelTagValue);

  /**
   * This method retrieves the set of interface shortcuts which are references to the interface identified by the
   * give reference id.
   * @param pInterfaceReferenceId is the interface reference id.
   * @return Collection of interfaces that are referenced by this interface reference id.
   */
  Collection<OdiInterface> findByShortcutReference(Number pInterfaceReferenceId);

}
