package oracle.odi.domain.topology;

import oracle.odi.domain.IMasterOdiEntity;

/**
 * The base class from which all first class object should be derived
 */
public abstract class OdiObject implements IMasterOdiEntity
{

}
