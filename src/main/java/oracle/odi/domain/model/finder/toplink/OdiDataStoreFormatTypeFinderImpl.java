/*
 * Finds data store format types by name through doFind, and lists those whose Hive or generic flag
 * equals true through doFindAll. A type with both flags set appears in both lists.
 */
package oracle.odi.domain.model.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiDataStoreFormatType;
import oracle.odi.domain.model.finder.IOdiDataStoreFormatTypeFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiDataStoreFormatTypeFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiDataStoreFormatType> implements IOdiDataStoreFormatTypeFinder {

  public OdiDataStoreFormatTypeFinderImpl() {
    super(OdiDataStoreFormatType.class);
  }

  public OdiDataStoreFormatType findByName(String pName) {
    Expression expression = new ExpressionBuilder();
    return this.doFind(expression.get("name").equal(pName));
  }

  public Collection<OdiDataStoreFormatType> findHiveFormatTypes() {
    Expression expression = new ExpressionBuilder();
    return this.doFindAll(expression.get("isHiveType").equal(true));
  }

  public Collection<OdiDataStoreFormatType> findGenericFormatTypes() {
    Expression expression = new ExpressionBuilder();
    return this.doFindAll(expression.get("isGenericType").equal(true));
  }
}
