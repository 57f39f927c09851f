/*
 * A test case checking that model folders linked to each other as parents can be created and then
 * removed together. The test builds the three folders, named by FOLDER1 to FOLDER3, three times:
 * first with no links, then as a chain from FOLDER1 down to FOLDER3, then as the reverse chain.
 * Each time it commits them in one transaction and removes them in a later one. It ends by
 * checking that none of the names can still be found. computeOdiEntitiesToDelete also passes the
 * three folders to the superclass's cleanup list.
 */
package oracle.odi.core.persistence.toplink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.testframework.AbstractOdiInstanceTestCase;

/**
 * Tests that entities with self-references can be properly ordered to be
 * removed.  Model folder is used as a guinea pig because it supports
 * a self-reference.
 */
public class DeleteOrderAndSelfReference
 extends AbstractOdiInstanceTestCase
{
  public DeleteOrderAndSelfReference()
  {
    super("DELETE_SELF_REF");
  }

  /**
   * Field initializers run after super("DELETE_SELF_REF") returns, so getCode already sees
   * whatever the superclass constructor set up.
   */
  private final String FOLDER1 = getCode(1);
  private final String FOLDER2 = getCode(2);
  private final String FOLDER3 = getCode(3);

  protected void computeOdiEntitiesToDelete(Collection<IOdiEntity> pEntitiesToDelete)
  {
    super.computeOdiEntitiesToDelete(pEntitiesToDelete);

    // Looks up each folder by name at cleanup time, so whatever is still stored under that name is
    // handed to the superclass for deletion.
    pEntitiesToDelete.add(getModelFolderFinder().findByName(this.FOLDER1, null));
    pEntitiesToDelete.add(getModelFolderFinder().findByName(this.FOLDER2, null));
    pEntitiesToDelete.add(getModelFolderFinder().findByName(this.FOLDER3, null));
  }

  /**
   * Sorts a copy of the input so that each folder comes before its descendants. With FOLDER2 under
   * FOLDER1 and FOLDER3 under FOLDER2, compare(folder1, folder3) climbs from folder3 through
   * folder2 to folder1, returns -1, and places folder1 first.
   */
  private List<OdiModelFolder> orderModelFoldersForDelete(Collection<OdiModelFolder> pModelFolders)
  {
    List<OdiModelFolder> orderedModelFolders = new ArrayList(pModelFolders);
    Collections.sort(orderedModelFolders,
                     new Comparator<OdiModelFolder>()
                     {
                       // The walk starts at pModelFolder's parent, so a folder never counts as its
                       // own ancestor. It stops when getParentModelFolder returns null at the
                       // root.
                       private boolean isAncestor(OdiModelFolder pPossibleAncestor,
                                                  OdiModelFolder pModelFolder)
                       {
                         OdiModelFolder ancestor = pModelFolder.getParentModelFolder();
                         while (ancestor != null)
                         {
                           if (ancestor.equals(pPossibleAncestor))
                           {
                             return true;
                           }
                           ancestor = ancestor.getParentModelFolder();
                         }
                         return false;
                       }

                       public int compare(OdiModelFolder pO1,
                                          OdiModelFolder pO2)
                       {
                         if (pO1.equals(pO2))
                         {
                           return 0;
                         }
                         if (isAncestor(pO1, pO2))
                         {
                           return -1;
                         }
                         else
                         if (isAncestor(pO2, pO1))
                         {
                           return 1;
                         }
                         else
                         {
                           // Folders in different branches compare as equal, and Collections.sort
                           // is stable, so they keep their input order.
                           return 0;
                         }
                       }
                     });
    return orderedModelFolders;
  }

  /**
   * Adds to the collection returned by the first findByName, so that collection must accept
   * addAll. The names are gathered in the order 1, 3, 2.
   */
  private Collection<OdiModelFolder> getModelFoldersToDelete(boolean pOrdered)
  {
    Collection<OdiModelFolder> modelFolders = getModelFolderFinder().findByName(this.FOLDER1);
    modelFolders.addAll(getModelFolderFinder().findByName(this.FOLDER3));
    modelFolders.addAll(getModelFolderFinder().findByName(this.FOLDER2));

    // Removes nulls through the iterator, so the loop can change the collection while walking it
    // without a ConcurrentModificationException.
    for (Iterator iter = modelFolders.iterator(); iter.hasNext();)
    {
      OdiModelFolder modelFolder = (OdiModelFolder) iter.next();
      if (modelFolder == null)
      {
        iter.remove();
      }
    }

    // When pOrdered is true, the result is the sorted list from orderModelFoldersForDelete.
    // Otherwise it is the gathered collection with nulls removed.
    if (pOrdered)
    {
      return orderModelFoldersForDelete(modelFolders);
    }
    else
    {
      return modelFolders;
    }
  }

  public void testModelFolderModelFolder()
  {
    // One template serves all three rounds, and each execute call is a separate transaction, so
    // each round's folders are committed before removeModelFolders runs.
    TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());

    template.execute(new ITransactionCallback()
                     {
                       public Object doInTransaction(ITransactionStatus pStatus)
                       {
                         OdiModelFolder folder1 =
                           new OdiModelFolder(FOLDER1);
                         OdiModelFolder folder2 =
                           new OdiModelFolder(FOLDER2);
                         OdiModelFolder folder3 =
                           new OdiModelFolder(FOLDER3);

                         getOdiInstance().getTransactionalEntityManager().persist(folder1);
                         getOdiInstance().getTransactionalEntityManager().persist(folder2);
                         getOdiInstance().getTransactionalEntityManager().persist(folder3);

                         return null;
                       }
                     });
    removeModelFolders(template);

    template.execute(new ITransactionCallback()
                     {
                       public Object doInTransaction(ITransactionStatus pStatus)
                       {
                         OdiModelFolder folder1 =
                           new OdiModelFolder(FOLDER1);
                         // Each constructor is given the folder built just before it, chaining
                         // FOLDER1, then FOLDER2, then FOLDER3.
                         OdiModelFolder folder2 =
                           new OdiModelFolder(folder1, FOLDER2);
                         OdiModelFolder folder3 =
                           new OdiModelFolder(folder2, FOLDER3);

                         getOdiInstance().getTransactionalEntityManager().persist(folder1);
                         getOdiInstance().getTransactionalEntityManager().persist(folder2);
                         getOdiInstance().getTransactionalEntityManager().persist(folder3);

                         return null;
                       }
                     });
    removeModelFolders(template);

    
    template.execute(new ITransactionCallback()
                     {
                       public Object doInTransaction(ITransactionStatus pStatus)
                       {
                         OdiModelFolder folder3 =
                           new OdiModelFolder(FOLDER3);
                         // Builds the chain the other way round, so FOLDER3 is at the top and
                         // FOLDER1 at the bottom.
                         OdiModelFolder folder2 =
                           new OdiModelFolder(folder3, FOLDER2);
                         OdiModelFolder folder1 =
                           new OdiModelFolder(folder2, FOLDER1);

                         // The persist order stays 1, 2, 3 even though folder1 is now the deepest,
                         // so folder1 is passed to persist before the folders above it.
                         getOdiInstance().getTransactionalEntityManager().persist(folder1);
                         getOdiInstance().getTransactionalEntityManager().persist(folder2);
                         getOdiInstance().getTransactionalEntityManager().persist(folder3);

                         return null;
                       }
                     });
    removeModelFolders(template);


    // After nulls are dropped, an empty result means that none of the three names still resolves
    // after the last removal.
    assertTrue(getModelFoldersToDelete(false).isEmpty());
  }

  private void removeModelFolders(TransactionTemplate pTemplate)
  {
    pTemplate.execute(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        // Removes the folders in their gathered order (1, 3, 2) without sorting, in one removeAll
        // call.
        getOdiInstance().getTransactionalEntityManager().removeAll(getModelFoldersToDelete(false));

        return null;
      }
    });
  }
}
