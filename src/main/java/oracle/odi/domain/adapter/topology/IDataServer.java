package oracle.odi.domain.adapter.topology;

import java.util.Collection;

import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.util.IObfuscatedString;

/**
 * IDataServer
 *
 */
public interface IDataServer extends IModelObject
{
   /**
    * Number of rows sent per batch update on this server.
    */
   int             getBatchUpdateSize();
   
   /**
    * Number of rows read per fetch on this server.
    */
   int             getFetchArraySize();
   
   String          getServerInstanceName();

   /**
    * Schema used when no other physical schema is specified.
    */
   IPhysicalSchema getDefaultPhysicalSchema();  
   
   Collection<? extends IPhysicalSchema> getPhysicalSchemas();
   
   @Override
   String getName();
   
   ITechnology getTechnology();
   
   IConnectionInfo getConnectionInfo();
   
   String getUsername();
   
   /**
    * Returns a obfuscated string instance containing the password of the data server user
    * 
    * @return IObfuscatedString instance representing the password.
    */
   IObfuscatedString getPassword();
}
