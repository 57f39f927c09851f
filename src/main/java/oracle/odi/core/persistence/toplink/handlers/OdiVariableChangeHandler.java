/*
 * Rewrites references to an OdiVariable in dependent objects when its name changes during a
 * unit-of-work commit. preUpdate takes the old name from the backup clone and the new name from
 * the event object, and acts only when both are non-null and differ. It finds WorkText objects
 * cross-referencing the variable's internal id, refactors their text from old to new name, and
 * records changes for each text and its cross references. It then finds MapReference objects
 * pointing at the variable, refreshes each one's qualified name, and fixes every MapExpression
 * that cross-references it. Each modified object gets a change set from its descriptor's change
 * policy, added to the unit of work's change set by hand, so edits made inside this event go out
 * with the commit.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextCrossRef;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.descriptors.changetracking.ObjectChangePolicy;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * This handler is responsible for propagating the change of Variable name to its References 
 * present in oracle.odi.domain.texts.WorkText, oracle.odi.domain.mapping.MapReference and
 * oracle.odi.domain.mapping.expression.MapExpression objects
 */
public class OdiVariableChangeHandler extends DescriptorEventAdapter
{
  //The name of the work session.
  protected final static String RUNTIME_SESSION_NAME = "work-session";


  /**
   * The session is cast to UnitOfWorkImpl, so this handler only works when the event fires inside
   * a unit of work; its backup clone holds the variable as first read, which supplies the old
   * name.
   */
  public void preUpdate(DescriptorEvent descriptorevent)
  {
    UnitOfWorkImpl uow = (UnitOfWorkImpl) descriptorevent.getSession();
    UnitOfWorkChangeSet uowChangeSet = (UnitOfWorkChangeSet) uow.getUnitOfWorkChangeSet();
    OdiVariable originalVariable = (OdiVariable) uow.getBackupClone(descriptorevent.getSource());
    OdiVariable variableWithPropertyChanged = (OdiVariable) descriptorevent.getObject();
    propagateVariableNameChange(descriptorevent, uow, uowChangeSet, originalVariable, variableWithPropertyChanged);
  }


  private void propagateVariableNameChange(DescriptorEvent pDescriptorevent, UnitOfWorkImpl uow, UnitOfWorkChangeSet uowChangeSet, OdiVariable pOriginalVariable, OdiVariable pVariableWithPropertyChanged)
  {
    // A null name on either side, or equal names, means no rename; the method returns before both
    // the text propagation and the mapping propagation.
    if (pOriginalVariable == null || pOriginalVariable.getName() == null)
      return;
    if (pVariableWithPropertyChanged == null || pVariableWithPropertyChanged.getName() == null)
      return;
    if (pOriginalVariable.getName().equals(pVariableWithPropertyChanged.getName()))
      return;

    //prepare filter to get all work texts that reference the object used for the cross refactorization
    Expression workTextHavingThisVariableReferenced = new ExpressionBuilder();
    // anyOf joins the txtXRefs collection, so a text matches if any one of its cross references
    // has I_VAR equal to the variable's internal id.
    workTextHavingThisVariableReferenced = ((ExpressionBuilder) workTextHavingThisVariableReferenced).anyOf("txtXRefs").getField("I_VAR").equal(pOriginalVariable.getInternalId());

    ReadAllQuery query = new ReadAllQuery(WorkText.class, workTextHavingThisVariableReferenced);
    query.dontUseDistinct();
    // Conforming makes the results reflect objects already registered or changed in this unit of
    // work, not only committed rows.
    query.conformResultsInUnitOfWork();

    // With distinct off, a text with several matching cross references can come back more than
    // once; the HashSet keeps one of each, so no text is refactored twice.
    Collection workTexts = new HashSet((Collection) pDescriptorevent.getSession().executeQuery(query));

    for (Object o : workTexts)
    {
      WorkText workText = (WorkText) o;
      // Fetched before refactor runs, so it still holds the cross references as they were before
      // the rename.
      WorkText backUpWorkText = (WorkText) uow.getBackupClone(workText);
      new ArrayList();

      workText.refactor(pOriginalVariable.getName(), pVariableWithPropertyChanged.getName());

      ClassDescriptor relatedDescriptor = uow.getDescriptor(workText);
      ObjectChangePolicy relatedPolicy = relatedDescriptor.getObjectChangePolicy();

      // Computed after refactor so the change set captures the rewritten text.
      ObjectChangeSet changeSet = relatedPolicy.calculateChangesForExistingObject(workText, uowChangeSet, uow, relatedDescriptor, false);


      //now we have to calculate the changes for all the crossreferences (The old ones (not used anymore)
      //and the new ones (that have been correctly refactored)
      Collection<WorkTextCrossRef> crossRefToBeUpdated;

      // The union covers both dropped and newly created cross references. For example, backup {A,
      // B} and current {B, C} give {A, B, C}, so each gets a change set.
      crossRefToBeUpdated = CollectionUtils.union(backUpWorkText.getTxtXRefs(), workText.getTxtXRefs());

      for (WorkTextCrossRef workTextCrossRef : crossRefToBeUpdated)
      {
        ClassDescriptor textCrossRefClassDescriptor = uow.getDescriptor(workTextCrossRef);
        ObjectChangePolicy textCrossRefPolicy = textCrossRefClassDescriptor.getObjectChangePolicy();

        ObjectChangeSet changeSetCrossRef = textCrossRefPolicy.calculateChangesForExistingObject(workTextCrossRef, uowChangeSet, uow, textCrossRefClassDescriptor, false);

        uowChangeSet.addObjectChangeSet(changeSetCrossRef, uow, true);

      }

      uowChangeSet.addObjectChangeSet(changeSet, uow, true);

    }

    // Runs once per rename, after every work text has been handled.
    propagateVarNameChangeToMapping(pDescriptorevent, uow, uowChangeSet, pOriginalVariable);
  }


  private void propagateVarNameChangeToMapping(DescriptorEvent pDescriptorevent, UnitOfWorkImpl uow, UnitOfWorkChangeSet uowChangeSet, OdiVariable pOriginalVariable)
  {
    HashSet<MapReference> mapRefs = findMapRefsByVariable(pDescriptorevent, pOriginalVariable);
    for (MapReference mapRef : mapRefs)
    {
      // Each map reference is updated before the expressions that point at it are fixed.
      propagateVarNameChangeToMapRef(uow, uowChangeSet, mapRef);

      Collection<MapExpression> mapExprs = findMapExprsByMapRef(pDescriptorevent, mapRef);
      for (MapExpression mapExpr : mapExprs)
      {
        propagateVarNameChangeToMapExpr(uow, uowChangeSet, mapExpr);
      }
    }
  }


  private void propagateVarNameChangeToMapExpr(UnitOfWorkImpl uow, UnitOfWorkChangeSet uowChangeSet, MapExpression mapExpr)
  {
    Logger LOG = MappingUtils.JAVA_LOGGER;
    try
    {
      // The expression text is fixed in place before its change set is computed, so that change
      // set includes the new text.
      mapExpr.fixExpressionText();
      ClassDescriptor mapExprClassDescriptor = uow.getDescriptor(mapExpr);
      ObjectChangePolicy mapExprPolicy = mapExprClassDescriptor.getObjectChangePolicy();
      ObjectChangeSet changeSetMapExpr = mapExprPolicy.calculateChangesForExistingObject(mapExpr, uowChangeSet, uow, mapExprClassDescriptor, false);
      uowChangeSet.addObjectChangeSet(changeSetMapExpr, uow, true);
    }
    catch (AdapterException e)
    {
      // A failure in one expression is logged at info level and its change set is skipped; the
      // loop in the caller continues with the remaining expressions.
      LOG.info(e.getMessage());
    }
    catch (MappingException e)
    {
      LOG.info(e.getMessage());
    }
  }


  private Collection<MapExpression> findMapExprsByMapRef(DescriptorEvent pDescriptorevent, MapReference mapRef)
  {
    //prepare filter to get all mapExpr that reference the object used for the cross refactorization
    Expression mapExprtHavingThisVariableReferenced = new ExpressionBuilder();
    // Selects expressions whose mCrossReferences include an entry with I_REF_MAP_REF equal to this
    // map reference's internal id.
    mapExprtHavingThisVariableReferenced = ((ExpressionBuilder) mapExprtHavingThisVariableReferenced).anyOf("mCrossReferences").getField("I_REF_MAP_REF").equal(mapRef.getInternalId());

    ReadAllQuery mapExprQuery = new ReadAllQuery(MapExpression.class, mapExprtHavingThisVariableReferenced);
    mapExprQuery.dontUseDistinct();
    mapExprQuery.conformResultsInUnitOfWork();

    return new HashSet((Collection) pDescriptorevent.getSession().executeQuery(mapExprQuery));
  }


  private void propagateVarNameChangeToMapRef(UnitOfWorkImpl uow, UnitOfWorkChangeSet uowChangeSet, MapReference mapRef)
  {
    // The qualified name is reset from the reference text, and then the change set is computed so
    // it records that new value.
    mapRef.setQualifiedName(mapRef.getRefText());
    ClassDescriptor mapRefClassDescriptor = uow.getDescriptor(mapRef);
    ObjectChangePolicy mapRefPolicy = mapRefClassDescriptor.getObjectChangePolicy();
    ObjectChangeSet changeSetMapRef = mapRefPolicy.calculateChangesForExistingObject(mapRef, uowChangeSet, uow, mapRefClassDescriptor, false);
    uowChangeSet.addObjectChangeSet(changeSetMapRef, uow, true);
  }


  private HashSet<MapReference> findMapRefsByVariable(DescriptorEvent pDescriptorevent, OdiVariable pOriginalVariable)
  {
    //prepare filter to get all mapRef that reference the object used for the cross refactorization
    Expression mapRefHavingThisVariableReferenced = new ExpressionBuilder();
    // Both conditions must hold, so a reference to a different kind of object that happens to
    // share the variable's numeric id is not matched.
    mapRefHavingThisVariableReferenced = ((ExpressionBuilder) mapRefHavingThisVariableReferenced).get("mRefObjNumericId").equal(pOriginalVariable.getInternalId()).and(((ExpressionBuilder) mapRefHavingThisVariableReferenced).get("mAdapterInterfaceType").equal("oracle.odi.domain.adapter.relational.IVariable"));

    ReadAllQuery mapRefQuery = new ReadAllQuery(MapReference.class, mapRefHavingThisVariableReferenced);
    mapRefQuery.dontUseDistinct();
    mapRefQuery.conformResultsInUnitOfWork();

    // The HashSet removes duplicate rows the non-distinct query may return.
    return new HashSet((Collection) pDescriptorevent.getSession().executeQuery(mapRefQuery));
  }
}
