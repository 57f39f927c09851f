package oracle.odi.interfaces.interactive.support.issues.computers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.issues.IIssuesComputer;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.SetWithObjectWrappers;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Checks one data set: journalized source datastores, duplicate aliases, datastores left
 * unconnected, ordered source joins, and whether target mappings reference the sources when an LKM
 * applies. Issues are appended in that order, and a duplicate alias ends the run early.
 */
public class IssuesComputerDataSet
  implements IIssuesComputer<DataSet>
{
  /**
   * Thrown by buildTreeSet on the first fatal problem in a join set. The message key doubles as
   * the exception message, so callers surface it as the issue text.
   */
  public static class OdiInvalidJoinsException
    extends OdiUncheckedException
  {
    public OdiInvalidJoinsException(String pMessageKey,Object ... pMsgArgs)
    {
      super(new InterfaceExceptionMsgHandle(pMessageKey),pMsgArgs);
    }
  }

  /**
   * Pairs a join with the localized message that explains why it is in error. buildTreeSet fills a
   * list of these so that the failing join can also be reported before the exception.
   */
  private static class ErrorJoin
  {

    private GenericClause mJoin;
    private String mMessage;

    public ErrorJoin(GenericClause pJoin,String pMessage)
    {
      mJoin = pJoin;
      mMessage = pMessage;
    }


    public GenericClause getJoin()
    {
      return mJoin;
    }


    public String getMessage()
    {
      return mMessage;
    }
  }

  private static ResourceBundle resodi_interface=
                  ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");

  /**
   * Returns every issue found. The list is empty when nothing is wrong and is never null.
   */
  public Collection<IInterfaceIssue> computeIssues(DataSet pDataSet, IActionHelper pActionHelper)
  {
    //List of discovered issues
    Collection<IInterfaceIssue> issues = new ArrayList<IInterfaceIssue>();

    Collection<SourceDataStore> sourceDataStores = pDataSet.getSourceDataStores();

    //We check that no 2 datastores have the same alias, it's impossible
    // to have correct references.
    Map<String,SourceDataStore> allAliases = new LinkedHashMap<String,SourceDataStore>();
    // The first journalized datastore is kept. It is reported only once a second one shows up, so
    // a single journalized source raises no issue.
    SourceDataStore journalizedDataStore = null;//Used to return a CRITICAL error if more than one datastores are Journalized
    boolean foundMultiple = false;
    for(SourceDataStore sourceDataStore : sourceDataStores)
    {
      //Too much Journalized
      if(sourceDataStore.isJournalized())
      {
        if(journalizedDataStore == null)
        {
          journalizedDataStore = sourceDataStore;
        }
        else
        {
          // The first journalized datastore is reported just once, on the second hit. Each later
          // one is reported as it is met. With three journalized sources, three issues are raised.
          if(!foundMultiple)
          {
            issues.add(
              new InterfaceIssue(
                      journalizedDataStore,
                      IInterfaceIssue.Origin.DATASETS_DESIGN,
                      IInterfaceIssue.Severity.CRITICAL,
                              resodi_interface.getString("IssuesComputerDataSet.IssueMsg1")));
            foundMultiple = true;
          }

          issues.add(
                   new InterfaceIssue(
                           sourceDataStore,
                           IInterfaceIssue.Origin.DATASETS_DESIGN,
                           IInterfaceIssue.Severity.CRITICAL,
                           resodi_interface.getString("IssuesComputerDataSet.IssueMsg1")));
        }
      }

      //Multiple datastore with same ALIAS
      if(allAliases.containsKey(sourceDataStore.getAlias()))
      {
        // A duplicate alias makes the alias-keyed map and the reference lookups ambiguous. The
        // method returns at once with whatever was collected so far, and the join checks are
        // skipped.
        issues.add(
                     new InterfaceIssue(
                                         pDataSet,
                                         IInterfaceIssue.Origin.DATASETS_DESIGN,
                                         IInterfaceIssue.Severity.FATAL,
                                         MessageFormat.format(resodi_interface.getString("IssuesComputerDataSet.IssueMsg2"), sourceDataStore.getAlias())));
        //If there are 2 tables with the same name, then no need to go further
        return issues;
      }

      //OK add the table to the list
      allAliases.put(sourceDataStore.getAlias(),sourceDataStore);
    }

    //We're valid at this point with the #of datastores
    Collection<Set<String>> sets = new ArrayList<Set<String>>();

    // Each pass of this loop removes one connected group of aliases from allAliases, so the loop
    // ends. For example, aliases A and B joined together plus an unjoined C give two sets, [A, B]
    // and [C].
    while(!allAliases.isEmpty())
    {
      Set<String> currentSet = new HashSet<String>();
      sets.add(currentSet);
      this.growSet(currentSet, allAliases.keySet().iterator().next(), allAliases,pActionHelper);
    }

    //Two sets means there are at least 2 islands of not connected datastores
    if(sets.size() > 1)
    {
      // Builds text such as "[A, B] ; [C]" for the message. Order inside each bracket follows
      // HashSet iteration, so it is not stable.
      StringBuilder sb = new StringBuilder();
      boolean firstSet = true;
      for(Set<String> oneSet : sets)
      {
        if(firstSet)
        {
          firstSet = false;
        }
        else
        {
          sb.append(" ; ");
        }

        sb.append('[');
        boolean firstAlias = true;
        for(String alias : oneSet)
        {
          if(firstAlias)
          {
            firstAlias = false;
          }
          else
          {
            sb.append(", ");
          }

          sb.append(alias);
        }
        sb.append(']');
      }

      String aliases = sb.toString();
      issues.add(
              new InterfaceIssue(
                      pDataSet,
                      IInterfaceIssue.Origin.DATASETS_DESIGN,
                      IInterfaceIssue.Severity.CRITICAL,
                      MessageFormat.format(resodi_interface.getString("IssuesComputerDataSet.IssueMsg3"), aliases)));
    }

    //OK at this point, we think all source datastores are at least joinable into something
    //If there are ordered joins required, check if they're correct...

    //First check joins for source
    Predicate predicateForJoins = new Predicate()
    {
      private OdiInterface.ExecutionLocation mExecutionLocation;
      public boolean evaluate(Object pObject)
      {
        Join join = (Join) pObject;
        mExecutionLocation = OdiInterface.ExecutionLocation.SOURCE;

        return join.getExecutionLocation().equals(mExecutionLocation) && join.isOrdered();
      }
    };

    // Only ordered joins executed on the source are gathered and validated here.
    this.checkJoinsWithPredicate(pDataSet, pActionHelper, issues, predicateForJoins);

    checkTargetMappingReferenceToSourceIfLKMSet(pDataSet, pActionHelper, issues);

    return issues;
  }

  /**
   * If any lKM is applied then we must have at least one interface column referencing the source datastores
   * directly
   * @param pDataSet  data set under test
   * @param pActionHelper  action helper to provide objects
   * @param issues to add found issues into
   */
  private void checkTargetMappingReferenceToSourceIfLKMSet(DataSet pDataSet, IActionHelper pActionHelper,
                                                           Collection<IInterfaceIssue> issues)
  {

    boolean hasLKM = false;
    boolean referenceSourceDS = false;
    // check if there is any LKM set in interface or any SourceSet contained in DataSet
    if(pActionHelper.getOdiInterface().getStagingArea()!= null && pActionHelper.getOdiInterface().getStagingArea().getLKM()!=null || !pDataSet.getSourceSets().isEmpty())
    {
      hasLKM = true;
    }

    if(hasLKM)
    {
      // no source store so nothing to check
      if(pDataSet.getSourceDataStores().isEmpty())
      {
        return;
      }

      // One mapping that references any source column is enough to satisfy the check.
      for(TargetMapping targetMapping : pDataSet.getMappings())
      {
        IReference[] sourceColRef = pActionHelper
            .getReferenceManagerToDataStoreFull()
            .getReferencesFrom(ExecutableTextHolderFactory.getExecutableTextHolderFor(targetMapping));
        
        // The check tolerates a null reference array.
        if (sourceColRef != null && sourceColRef.length > 0)
        {
          referenceSourceDS = true;
          break;
        }
      }

      // Raised once per data set, and only when no mapping references a source.
      if(!referenceSourceDS)
      {
        issues.add( new InterfaceIssue(
                pDataSet,
                IInterfaceIssue.Origin.DATASETS_DESIGN,
                IInterfaceIssue.Severity.CRITICAL,
                MessageFormat.format(resodi_interface.getString("IssuesComputerDataSet.LKMWithNoSourceColumnRefenceInTarget"),pDataSet.getName())));
      }
    }
  }
  
  /**
   * Filters the data set's joins with the predicate, splits them into connected groups, and
   * validates each group's ordering against the technology of the group's first join. An exception
   * from one group adds a single data-set issue and does not stop the other groups.
   */
  private void checkJoinsWithPredicate(DataSet pDataSet, IActionHelper pActionHelper, Collection<IInterfaceIssue> pIssues,
                                       Predicate predicateForJoins)
  {
    //Get required set of joins...
    Set<Join> joinsSet = SetWithObjectWrappers.getBasicHashSet(new HashHelperIdentityHashCode<Join>());
    joinsSet.addAll(pDataSet.getJoins());
    CollectionUtils.filter(joinsSet,predicateForJoins);

    //set of sets of joins...
    Collection<Set<Join>> collectionOfJoinSets = new ArrayList<Set<Join>>();

    //Here we compute how many different sets of joins there actually are.
    while(!joinsSet.isEmpty())
    {
      //Creates a new list of joins
      Set<Join> currentSet = SetWithObjectWrappers.getBasicHashSet(new HashHelperIdentityHashCode<Join>());

      //Add it to list of lists....
      collectionOfJoinSets.add(currentSet);

      //PopClause to enter in who will populate the currentSet
      Join firstJoin = joinsSet.iterator().next();

      //THIS is where the recursive join set discovery happens.
      this.growJoins(currentSet, firstJoin, joinsSet, pActionHelper);

      //Check for joins correctness in current set
      OdiTechnology technology = null;
      //Take the technology from whichever datastore is attached to the first join
      if(firstJoin.getAttachedDataStore1() != null)
      {
        OdiLogicalSchema lSchema = firstJoin.getAttachedDataStore1().getLogicalSchema();
        if(lSchema != null)
        {
          technology = lSchema.getTechnology();
        }
      }
      else if(firstJoin.getAttachedDataStore2() != null)
      {
        OdiLogicalSchema lSchema = firstJoin.getAttachedDataStore2().getLogicalSchema();
        if(lSchema != null)
        {
          technology = firstJoin.getAttachedDataStore2().getLogicalSchema().getTechnology();
        }
      }

      if(technology != null)
      {

        //Build the join trees to validate the whole set of joins
        ArrayList<ErrorJoin> errors = new ArrayList<ErrorJoin>();
        try
        {
          // Errors added to the list before an exception is thrown are reported per join. When the
          // exception is caught, an additional data-set-level issue is raised.
          buildTreeSet(currentSet, technology, null, errors);

          for(ErrorJoin error : errors)
          {
            pIssues.add(
                             new InterfaceIssue(
                                                 error.getJoin(),
                                                 IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                 IInterfaceIssue.Severity.CRITICAL,
                                                 error.getMessage()));
          }

        }
        catch(OdiInvalidJoinsException e)
        {
          for(ErrorJoin error : errors)
          {
            pIssues.add(
                             new InterfaceIssue(
                                                 error.getJoin(),
                                                 IInterfaceIssue.Origin.DATASETS_DESIGN,
                                                 IInterfaceIssue.Severity.CRITICAL,
                                                 error.getMessage()));
          }
          pIssues.add(
                         new InterfaceIssue(
                                             pDataSet,
                                             IInterfaceIssue.Origin.DATASETS_DESIGN,
                                             IInterfaceIssue.Severity.CRITICAL,
                                             e.getMessage()));
        }
      }
      else
      {
        pIssues.add(
                      new InterfaceIssue(
                                          pDataSet,
                                          IInterfaceIssue.Origin.DATASETS_DESIGN,
                                          IInterfaceIssue.Severity.CRITICAL,
                                          resodi_interface.getString("IssuesComputerDataSet.IssueMsg4")));
      }
    }
  }

  /**
   * Recursively adds to the current set pJoin and every join of pJoinsSet connected to it
   * through a common datastore.
   *
   * @param pCurrentSet Set of joins in which to add pJoins to from pJoinsSet
   *
   * @param pJoin The currently allowed join in the gathering.
   * @param pJoinsSet Bank of joins from which one can pick
   * @param pActionHelper Action helper to get the data stores from.
   */
  private void growJoins(Set<Join> pCurrentSet, Join pJoin, Set<Join> pJoinsSet, IActionHelper pActionHelper)
  {
    // Removing the join from the bank before recursing keeps each join visited once and stops
    // cycles.
    pCurrentSet.add(pJoin);
    pJoinsSet.remove(pJoin);


    // Follows the path from this join to its datastores, then from each datastore to the other
    // joins that reference it. Recursion depth can reach the number of joins.
    IReference[] referencesToDataStores = pActionHelper.getReferenceManagerToDataStoreFull().getReferencesFrom(ExecutableTextHolderFactory.getExecutableTextHolderFor(pJoin));
    for(int iToDataStore = 0;iToDataStore < referencesToDataStores.length;iToDataStore++)
    {
      SourceDataStore dataStore = (SourceDataStore) referencesToDataStores[iToDataStore].getReferencedObject();

      IReference[] referencesToOtherJoins = pActionHelper.getReferenceManagerToDataStoreFull().getReferencesTo(dataStore);
      for(int iToOtherJoins = 0;iToOtherJoins < referencesToOtherJoins.length;iToOtherJoins++)
      {
        IInterfaceSubComponent interfaceSubComponent = referencesToOtherJoins[iToOtherJoins].getReferencer().getInterfaceSubComponent();
        if(interfaceSubComponent instanceof Join)
        {
          Join otherJoin = (Join) interfaceSubComponent;
          //if join is still in the joins set, then continue gathering from it
          if(pJoinsSet.contains(otherJoin))
          {
            this.growJoins(pCurrentSet, otherJoin, pJoinsSet, pActionHelper);
          }
        }
      }
    }
  }

  /**
   * Basically, given the AbstractReference mgmt facility + an alias, explore all connections until all simlinked
   * aliases (via joins and / or joined datastores in filters, gather all aliases of impacted datastores in a set.
   * After that we'll have a "cloud" of datastores.
   *
   * @param pCurrentSet   The set the current DS (alias) should join.
   * @param pFeedSourceDataStoreAlias first feed DS (alias) for current iteration
   * @param pAllAliases  Set from which aliases should be removed
   * @param pActionHelper support class to compute the DS relationships (reference mngmt etc...)
   */
  private void growSet(Set<String> pCurrentSet, String pFeedSourceDataStoreAlias, Map<String,SourceDataStore> pAllAliases, IActionHelper pActionHelper)
  {
    // Removing the alias from the map marks it visited. The containsKey check below depends on
    // this to stop recursion.
    pCurrentSet.add(pFeedSourceDataStoreAlias);
    SourceDataStore feedSourceDataStore = pAllAliases.remove(pFeedSourceDataStoreAlias);

    List<IReference> referencesToThisDataStore = new ArrayList<IReference>(Arrays.asList(pActionHelper.getReferenceManagerToDataStoreFull().getReferencesTo(feedSourceDataStore)));
    for(IReference referenceToThisDS : referencesToThisDataStore)
    {
      //At this point, the "referencer" should be a WHERE clause or JOIN
      IExecutableTextHolder referencer = referenceToThisDS.getReferencer();
      
      // Only clauses (joins or filters) link datastores. Other referencers such as mappings are
      // ignored, so a datastore referenced only by mappings stays in its own group.
      if (referencer.getInterfaceSubComponent()instanceof GenericClause)
      {
        List<IReference> referencesToOtherDataStores = new ArrayList<IReference>(Arrays.asList(pActionHelper.getReferenceManagerToDataStoreFull().getReferencesFrom(referencer)));

        for(IReference referenceToOtherDS : referencesToOtherDataStores)
        {
          String otherAlias = ((SourceDataStore) referenceToOtherDS.getReferencedObject()).getAlias();

          if(pAllAliases.containsKey(otherAlias))
          {
            this.growSet(pCurrentSet, otherAlias, pAllAliases, pActionHelper);
          }
        }
      }
    }
  }

  /**
   * Children are listed in the order filters, joins, mappings, source sets, then source
   * datastores.
   */
  public Collection<IInterfaceSubComponent> getChildrenComponents(DataSet pDataSet)
  {
    Collection<IInterfaceSubComponent> rez = new ArrayList<IInterfaceSubComponent>();

    rez.addAll(pDataSet.getFilters());
    rez.addAll(pDataSet.getJoins());
    rez.addAll(pDataSet.getMappings());
    rez.addAll(pDataSet.getSourceSets());
    rez.addAll(pDataSet.getSourceDataStores());

    return rez;
  }

  /**
   * A leaf's user object is taken to be an alias String. Inner nodes hold a Join and are only
   * descended into. A null node returns false.
   */
  public static boolean containsTable(DefaultMutableTreeNode pTreeNode, String pTableAlias)
  {
    if(pTreeNode == null)
    {
      return false;
    }

    if(pTreeNode.isLeaf())
    {
      return ((String) pTreeNode.getUserObject()).equals(pTableAlias);
    }

    for(int i = 0;i < pTreeNode.getChildCount();i++)
    {
      if(IssuesComputerDataSet.containsTable((DefaultMutableTreeNode) pTreeNode.getChildAt(i), pTableAlias))
      {
        return true;
      }
    }

    return false;
  }


  public static Collection<DefaultMutableTreeNode> buildTreeSet(Collection<Join> pPopClauses,
                                                                OdiTechnology pTechno,
                                                                Collection<Set<String>> pAlreadyAgregatedTables)
          throws OdiInvalidJoinsException
  {
    return buildTreeSet(pPopClauses, pTechno, pAlreadyAgregatedTables, null);
  }

  /**
   * A method used to build OdiTreeNodes from the pPopClauses collection.  If {code}pAlreadyAgregatedTables != null{code}
   * Then it's initialized with the predefined sets (post-filter + source-set) + then the clauses.
   *
   * @param pPopClauses Joins to gather into trees
   * @param pTechno Technology whose outer join capabilities are checked
   * @param pAlreadyAgregatedTables List of collection of aliases that are already joined by filters and or sourcesets
   *
   * @param pErrorClauses Collection receiving the joins in error, may be null.
   * @throws OdiInvalidJoinsException The ery first exception triggerred.
   */
  public static Collection<DefaultMutableTreeNode> buildTreeSet(Collection<Join> pPopClauses,
                                                                OdiTechnology pTechno,
                                                                Collection<Set<String>> pAlreadyAgregatedTables,
                                                                Collection<ErrorJoin> pErrorClauses)
          throws OdiInvalidJoinsException
  {
    // With null or empty input this returns an empty list without checking the technology.
    if(pPopClauses == null || pPopClauses.isEmpty())
    {
      return new ArrayList<DefaultMutableTreeNode>();
    }

    TechnoCapacity technoCap = new TechnoCapacity(pTechno);

    if(pAlreadyAgregatedTables == null)
    {
      pAlreadyAgregatedTables = new ArrayList<Set<String>>();
    }

    Iterator it = pPopClauses.iterator();
    while (it.hasNext())
    {
      Join cur = (Join)it.next();
      // Any unordered join aborts the build. At most one error is recorded, for the first
      // unordered join found.
      if (!cur.isOrdered()) 
      {
        String message = resodi_interface.getString("NON_ORDERED_JOIN_CLAUSE");
        if(pErrorClauses != null)
        {
          pErrorClauses.add(new ErrorJoin(cur, message));
        }
        throw new OdiInvalidJoinsException("NON_ORDERED_JOIN_CLAUSE");
      }
    }
      
    Join[] orderedPopClauses = pPopClauses.toArray(new Join[pPopClauses.size()]);

    //sort the joins by their clause order
    Arrays.sort(orderedPopClauses, new Comparator<Join>() 
    {

      // Sorts ascending by clause order. Equal orders compare as 0 and are rejected by the
      // duplicate check just after.
      public int compare(Join o1, Join o2)
      {
        int i1 = o1.getClauseOrder();
        int i2 = o2.getClauseOrder();
        if(i1 == i2)
        {
          return 0;
        }
        if(i1 > i2)
        {
          return 1;
        }

        return -1;
      }
    });

    //Check for duplicate order numbers
    boolean aDup = false;
    int lastOrdNum = -1;
    Join prec = null;
    Join lastDup = null;
    // Each run of equal orders is recorded in full. For example, orders 1,2,2,2 record the three
    // joins with order 2, the first one via prec. Every run is collected before the single throw.
    for(int i = 0;i < orderedPopClauses.length;i++)
    {
      Join cur = orderedPopClauses[i];
      int curOrdNum = cur.getClauseOrder();

      if(prec != null)
      {
        //duplicate detected !
        if(lastOrdNum == curOrdNum)
        {
          //first one
          if(lastDup == null)
          {
            aDup = true;
            if(pErrorClauses != null)
            {
              pErrorClauses.add(new ErrorJoin(prec,
                                              resodi_interface.getString("DUPLICATE_JOIN_ORDER_NUMBERS")));
            }
          }

          //add the current one in anyway
          if(pErrorClauses != null)
          {
            pErrorClauses.add(new ErrorJoin(cur,
                                            resodi_interface.getString("DUPLICATE_JOIN_ORDER_NUMBERS")));
          }

          lastDup = cur;
        }
        else
        {
          lastDup = null;
        }
      }

      prec = cur;
      lastOrdNum = curOrdNum;
    }

    if(aDup)
    {
      throw new OdiInvalidJoinsException("DUPLICATE_JOIN_ORDER_NUMBERS");
    }

    //there will be the full gathering after this loop !
    Collection<DefaultMutableTreeNode> theTrees = new ArrayList<DefaultMutableTreeNode>();

    //For each current clause, gather the TWO aliases into ONE single tree.
    for(int i = 0;i < orderedPopClauses.length;i++)
    {
      Join currentClause = orderedPopClauses[i];
      String table1 = currentClause.getAttachedDataStore1().getAlias();
      String table2 = currentClause.getAttachedDataStore2().getAlias();

      DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode(currentClause);

      //Now finds, for the current clause, THE tree belonging to the table, maybe one, maybe both
      //maybe not at all (in this case the tree containing both will be added at the end
      //of the clause.
      DefaultMutableTreeNode found1 = null;
      DefaultMutableTreeNode found2 = null;

      Set<String> container1 = null;
      Set<String> container2 = null;
      // If an alias appears in several predefined groups, the last matching group wins.
      for(Set<String> curContainer : pAlreadyAgregatedTables)
      {
        if(curContainer.contains(table1))
        {
          container1 = curContainer;
        }

        if(curContainer.contains(table2))
        {
          container2 = curContainer;
        }
      }

      if(container1 == null)
      {
        container1 = new HashSet<String>();
        container1.add(table1);
      }
      if(container2 == null)
      {
        container2 = new HashSet<String>();
        container2.add(table2);
      }

      // Both aliases are already in the same group, whether predefined or because the join
      // references the same alias twice. Such a join would close a cycle, so it is rejected.
      if(container1.equals(container2))
      {
        //Just jump out !!!
        String message =
                resodi_interface.getString("JOIN_DUPLICATE_REFERENCE");
        if(pErrorClauses != null)
        {
          pErrorClauses.add(new ErrorJoin(currentClause, message));
        }
        throw new OdiInvalidJoinsException("JOIN_DUPLICATE_REFERENCE");
      }

      Iterator itTree = theTrees.iterator();
      while(itTree.hasNext())
      {
        DefaultMutableTreeNode currentTree = (DefaultMutableTreeNode) itTree.next();

        boolean iteratorDeleted = false;
        Iterator itCont = container1.iterator();
        // found1 stays set after its tree is removed from theTrees. Later trees are therefore only
        // searched for table2.
        while(itCont.hasNext() && found1 == null)
        {
          String cont1 = (String) itCont.next();
          if(containsTable(currentTree, cont1))
          {
            found1 = currentTree;
            itTree.remove();
            iteratorDeleted = true;//delete the obj fromArray there must be no more check...
          }
        }

        Iterator itCont1 = container2.iterator();
        while(itCont1.hasNext() && found2 == null)
        {
          String cont2 = (String) itCont1.next();
          if(containsTable(currentTree, cont2))
          {
            // The same tree holds both aliases, so this join would connect a tree to itself.
            if(iteratorDeleted)
            {
              //Just jump out !!!
              String message =
                      resodi_interface.getString("JOIN_DUPLICATE_REFERENCE2");
              if(pErrorClauses != null)
              {
                pErrorClauses.add(new ErrorJoin(currentClause, message));
              }
              throw new OdiInvalidJoinsException("JOIN_DUPLICATE_REFERENCE2");
            }

            found2 = currentTree;
            itTree.remove();
          }
        }
      }

      //Check if there are already Trees created for the Join clause,
      if(found1 == null)
      {
        // if not then create a leaf for the table
        found1 = new DefaultMutableTreeNode(table1);
      }

      if(found2 == null)
      {
        // if not then create a leaf for the table
        found2 = new DefaultMutableTreeNode(table2);
      }

      //Check if the join is compatible with outer and global capabilities...
      //and if not then swap tables
      //IF the capa is set to INNER this means no way to attack left side.
      //ok org inner -> left -> transform to right.

      //LEFT OUTER
      if((currentClause.isOuter1() && !technoCap.isCapaLeftOut()) ||
         //RIGHT OUTER
         (currentClause.isOuter2() && !technoCap.isCapaRightOut()))
      {
        DefaultMutableTreeNode swapNode = found1;
        found1 = found2;
        found2 = swapNode;

        //Outer parmaeters are attached to the DAtastores in the Join :(
        SourceDataStore swapDS = currentClause.getAttachedDataStore1();
        currentClause.setAttachedDataStore1(currentClause.getAttachedDataStore2());
        currentClause.setAttachedDataStore2(swapDS);

        //nowswap the outers
        boolean swapString = currentClause.isOuter1();
        currentClause.setOuter1(currentClause.isOuter2());
        currentClause.setOuter2(swapString);
      }

      // Child 0 is the left side and child 1 the right side after any swap. The new node replaces
      // the merged trees in theTrees.
      currentNode.add(found1);
      currentNode.add(found2);

      theTrees.add(currentNode);
    }

    return theTrees;
  }
}
