/*
 * Answers marker-group queries by building EclipseLink expressions over the mapped "project" and
 * "code" attributes and passing them to the inherited doFind or doFindAll. A group counts as
 * global when its project reference is null, and project-scoped lookups navigate from the project
 * to its code. Each code argument is checked with Assert.hasText before any expression is built.
 */
package oracle.odi.domain.marker.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.marker.finder.IOdiMarkerGroupFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * This is the finder for marker group entities.
 */
public class OdiMarkerGroupFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiMarkerGroup> implements
                                                                                                   IOdiMarkerGroupFinder
{
  public OdiMarkerGroupFinderImpl()
  {
    super(OdiMarkerGroup.class);
  }

  @Override
  public Collection<OdiMarkerGroup> findAllGlobals()
  {
    ExpressionBuilder expression = new ExpressionBuilder();
    // Testing for a null project mirrors the in-memory test in OdiMarkerGroup.isGlobal.
    return super.doFindAll(expression.get("project").isNull());
  }

  @Override
  public OdiMarkerGroup findGlobalByCode(String pCode)
  {
    Assert.hasText(pCode, "pCode");
    ExpressionBuilder expB = new ExpressionBuilder();
    // The null-project test keeps a project group that shares the same code from matching a global
    // lookup.
    return super.doFind(expB.get("project").isNull().and(expB.get("code").equal(pCode)));
  }
  
  @Override
  public OdiMarkerGroup  findByCode(String pCode, String pProjectCode)
  {
    Assert.hasText(pProjectCode, "pProjectCode");
    Assert.hasText(pCode, "pCode");
    ExpressionBuilder expB = new ExpressionBuilder();
    // Following project to its code only matches rows that have a project, so a global group never
    // matches here even when its code is equal.
    return super.doFind( expB.get("project").get("code").equal(pProjectCode).and(expB.get("code").equal(pCode)) );
  }
  
  @Override
  public Collection<OdiMarkerGroup>  findByProject(String pProjectCode)
  {
    Assert.hasText( pProjectCode, "pProjectCode" );
    ExpressionBuilder expB = new ExpressionBuilder();
    return super.doFindAll( expB.get("project").get("code").equal( pProjectCode ) );
  }
}
