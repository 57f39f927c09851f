/*
 * Runs the inherited procedure and knowledge-module searches against OdiCKM entities and adds
 * nothing else.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.finder.IOdiCKMFinder;

public class OdiCKMFinderImpl
  extends AbstractOdiProcedureFinderImpl<OdiCKM>
  implements IOdiCKMFinder
{
  public OdiCKMFinderImpl()
  { super(OdiCKM.class); }
}
