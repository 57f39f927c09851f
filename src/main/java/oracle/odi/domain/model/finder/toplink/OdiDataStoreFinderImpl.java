/*
 * Answers data store lookups with EclipseLink expressions, mostly walking from a data store
 * through its sub-model to the model's code or release tag, and handing the expression to doFind
 * for one result or doFindAll for many. Two methods go further: the flexfield search drops
 * repeated rows before returning, and the search by foreign data store runs a report query over
 * references and returns their primary data stores as an unmodifiable collection.
 */
package oracle.odi.domain.model.finder.toplink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public class OdiDataStoreFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiDataStore> implements IOdiDataStoreFinder {

  public OdiDataStoreFinderImpl() {
    super(OdiDataStore.class);
  }

  /**
   * The model is reached through the sub-model, so a name is matched across every sub-model of the
   * model.
   */
  public OdiDataStore findByName(String pName, String pModelCode) {
    Expression expression = new ExpressionBuilder();
    return this.doFind(expression.get("subModel").get("model").get("code").equal(pModelCode).and(expression.get("name").equal(pName)));
  }

  public Collection<OdiDataStore> findByModel(String pModelCode) {
    Expression expression = new ExpressionBuilder();
    return this.doFindAll(expression.get("subModel").get("model").get("code").equal(pModelCode));
  }

  /**
   * Adds to the release tag test a match on the id of the data store's shortcut origin.
   */
  public Collection<OdiDataStore> findByReleaseTagValue(String pReleaseTagValue, Number pOriginatorId) {
    Expression expression = new ExpressionBuilder();
    return this.doFindAll(expression.get("subModel").get("model").get("releaseTag").equal(pReleaseTagValue).and(expression.get("shortcutOrig").get("dataStoreId").equal(
        pOriginatorId)));
  }

  public Collection<OdiDataStore> findByReleaseTagValue(String pReleaseTagValue) {
    Expression expression = new ExpressionBuilder();
    return this.doFindAll(expression.get("subModel").get("model").get("releaseTag").equal(pReleaseTagValue));
  }

  public Collection<OdiDataStore> findByShortcutReference(Number pOriginatorId) {
    Expression expression = new ExpressionBuilder();
    return this.doFindAll(expression.get("shortcutReference").get("dataStoreId").equal(pOriginatorId));
  }

  /**
   * The flexfield must be non-null and pValues non-empty, and each value must be a Long for a
   * numeric flexfield or a String otherwise.
   */
  public Collection<OdiDataStore> findByFlexFieldValues(OdiFlexField pFlexField, Object[] pValues) {

    Assert.notNull(pFlexField, "pFlexField");
    Assert.isTrue((pValues.length > 0), Messages.ERR_GENERAL_ARRAY_MUST_NOT_BE_EMPTY, new Object[] { "pValues" });

    for (Object value : pValues) {
      if (pFlexField.getFlexFieldType() == OdiFlexField.FlexFieldType.NUMERIC) {
        Assert.isInstanceOf(Long.class, value, "pValues");
      }
      else {
        Assert.isInstanceOf(String.class, value, "pValues");
      }
    }

    Expression expression = null;

    // Numeric flexfields are compared on numericValue and all others on shortTextValue, over any
    // of the data store's overridden flexfield values.
    if (pFlexField.getFlexFieldType() == OdiFlexField.FlexFieldType.NUMERIC) {
      expression = new ExpressionBuilder().anyOf("overridenFlexFieldValues").get("numericValue").in(pValues);
    }
    else {
      expression = new ExpressionBuilder().anyOf("overridenFlexFieldValues").get("shortTextValue").in(pValues);
    }

    // The results pass through a HashSet to drop repeated data stores, for example one matching
    // both 1L and 2L, so the returned order need not follow the query.
    Collection<OdiDataStore> result = new ArrayList<OdiDataStore>();
    result.addAll(new HashSet<OdiDataStore>(this.doFindAll(expression, true)));
    return result;
  }

  @Override
  public Collection<OdiDataStore> findByForeignDataStore(Number... pForeignDataStoreId) {

    Assert.notNull(pForeignDataStoreId, "pForeignDataStoreId");

    // Queries references rather than data stores: those whose foreign data store id is among the
    // given ids yield their primary data store, with duplicates removed by useDistinct.
    ExpressionBuilder reb = new ExpressionBuilder(OdiReference.class);
    ReportQuery query = new ReportQuery(OdiReference.class, reb.get("foreignDataStore").get("dataStoreId").in(pForeignDataStoreId));
    query.addAttribute("primaryDataStore");
    query.useDistinct();

    ArrayList<OdiDataStore> dss = new ArrayList<OdiDataStore>();
    for (ReportQueryResult result : (Vector<ReportQueryResult>) getTopLinkOdiEntityManager().executeQuery(query)) {
      dss.add((OdiDataStore) result.get("primaryDataStore"));
    }
    // The returned collection cannot be modified by callers.
    return Collections.unmodifiableCollection(dss);
  }

  @Override
  public Collection<OdiDataStore> findByModelAndResourceName(String pModelCode, String pResourceName) {
    Expression expression = new ExpressionBuilder();
    // Returns every data store in the model whose resource name matches, not just the first.
    return this.doFindAll(expression.get("subModel").get("model").get("code").equal(pModelCode).and(expression.get("resourceName").equal(pResourceName)));
  }

}
