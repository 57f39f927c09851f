package oracle.odi.domain.project;

/**
 * This interface defines procedure user, by which
 * we mean a user of a programmable node.
 */
public interface IProcedureUser extends 
    oracle.odi.domain.adapter.project.IProcedureUser 
{
    /*****************************************
     * Use this only in very rare cases: 
     * it is not expected to be called from the outside
     * Return the instance id
     * @return instance id
    *****************************************/
    Number getInstanceId();
}
