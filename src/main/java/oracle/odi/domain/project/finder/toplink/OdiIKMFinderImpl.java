/*
 * Points the inherited procedure and knowledge-module searches at OdiIKM entities and defines
 * nothing else.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.finder.IOdiIKMFinder;

public class OdiIKMFinderImpl
  extends AbstractOdiProcedureFinderImpl<OdiIKM>
  implements IOdiIKMFinder
{
  public OdiIKMFinderImpl()
  { super(OdiIKM.class); }
}
