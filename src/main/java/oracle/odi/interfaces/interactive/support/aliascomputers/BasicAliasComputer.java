package oracle.odi.interfaces.interactive.support.aliascomputers;

import com.torrorix.tools.core.SnpsStringTools;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.interfaces.interactive.IAliasComputer;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;

/**
 * Helper Class used to compute default alias from a given Datastore. <br>
 * Performs uppercase + alphanum (if normalizing) + cut if string length exceeds 128
 */
public class BasicAliasComputer implements IAliasComputer
{
  private boolean mNormalize;

  public BasicAliasComputer(boolean pNormalize)
  {
    super();
    this.mNormalize = pNormalize;
  }

  public BasicAliasComputer()
  {
    this(true);
  }

  /**
   * Compute the alias for given Datastore. No modification of dataset are done.
   */
  public String computeAliasForDataStore(IDataStore<?, ?> pDataStore, DataSet pDataSet)
  {
    String alias = null;
    if (pDataStore instanceof OdiDataStore)
    { // ODI DataStore
      OdiDataStore odiDataStore = (OdiDataStore) pDataStore;
      alias = odiDataStore.getDefaultAlias();
    }
    else
    {
      if (pDataStore instanceof OdiInterface.TargetDataStore)
      { // TargetDataStore
        OdiInterface.TargetDataStore target = (OdiInterface.TargetDataStore) pDataStore;
        alias = target.getName();
      }
      else
      { // Unknown
        // Only ODI datastores and interface target datastores are supported; any other type
        // throws.
        throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("CREATE_ALIAS_INVALID_DS_TYPE"), pDataStore.getClass().getName());
      }
    }

    // Normalize
    if (mNormalize)
    {
      // Normalizing keeps only alphanumerics and upper-cases them, before the cut, so the 128
      // limit applies to the final text.
      alias = SnpsStringTools.strToAlphanum(alias).toUpperCase();
    }

    // cut
    if (alias.length() > 128)
    {
      alias = alias.substring(0, 128);
    }
    return alias;
  }
}
