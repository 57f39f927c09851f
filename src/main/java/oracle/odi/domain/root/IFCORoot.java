package oracle.odi.domain.root;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;

/**
 * Base interface for all FCO classes
 */

public interface IFCORoot
  extends IRoot,
    IOdiEntity,
    IWorkDevelopmentOdiEntity
{

}
