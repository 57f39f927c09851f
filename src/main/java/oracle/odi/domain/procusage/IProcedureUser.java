package oracle.odi.domain.procusage;

/**
 * Classes implementing this interface claim to make use of stored functions or procedures
 * and to have a correct generate call. The instanceId has to be provided to generate the generated procedure/
 * functions called to instantiate the generic OCI calls. 
 */
public  interface IProcedureUser {
   /**
    * @return The instance id of this instance
    */
    public Number getInstanceId();
}
