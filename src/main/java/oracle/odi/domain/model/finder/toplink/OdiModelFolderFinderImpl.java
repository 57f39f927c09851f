/*
 * Looks up model folders by name with EclipseLink expressions that are passed to the inherited
 * doFindAll or doFind, which works on the OdiModelFolder type given in the constructor.
 */
package oracle.odi.domain.model.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.finder.IOdiModelFolderFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiModelFolderFinderImpl extends
                                     AbstractTopLinkOdiEntityManagerFinder
                                      <OdiModelFolder> implements IOdiModelFolderFinder
{
    
    public OdiModelFolderFinderImpl()
  {
    super(OdiModelFolder.class);
  }

  @Override
  public Collection<OdiModelFolder> findByName(String pName)
  {
    ExpressionBuilder expB = new ExpressionBuilder();
    // Returns every folder with this name, whatever its parent is.
    return doFindAll(expB.get("name").equal(pName));
  }

  @Override
  public OdiModelFolder findByName(String pName,
                                String pParentModelFolderName)
  {
    ExpressionBuilder expB = new ExpressionBuilder();
    // A null parent name matches folders whose parentModelFolder is null, which are top-level
    // folders; otherwise the parent is matched by its own name, so parent "Sales" with name "EU"
    // finds only an EU folder directly under a folder named Sales.
    if (pParentModelFolderName == null)
      return doFind(expB.get("parentModelFolder").equal(null).and(expB.get("name").equal(pName)));
    else
      return doFind(expB.get("parentModelFolder").get("name").equal(pParentModelFolderName).and(expB.get("name").equal(pName)));
  }

    
}
