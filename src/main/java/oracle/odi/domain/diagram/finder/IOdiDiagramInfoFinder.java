/*
 * Declares queries for diagram records by model code, or by model code plus sub-model code.
 */
package oracle.odi.domain.diagram.finder;

import java.util.Collection;

import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.finder.IFinder;

public interface IOdiDiagramInfoFinder extends IFinder
{
  public Collection<OdiDiagramInfo> findByModel(String pModelCode);
  
  public Collection<OdiDiagramInfo> findBySubModel(String pModelCode, String pSubModelCode);
}
