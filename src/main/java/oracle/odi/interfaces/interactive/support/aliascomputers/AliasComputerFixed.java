package oracle.odi.interfaces.interactive.support.aliascomputers;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.interfaces.interactive.IAliasComputer;

/**
 * Basic Helper class (thus Internal) used to return a Fixed alias string.
 *
 * This {@link IAliasComputer} shall be used rarely<br>
 * Normal way is to use {@link AliasComputerDoubleChecker} or {@link BasicAliasComputer}<br>
 */
public class AliasComputerFixed implements IAliasComputer
{
  private String mAlias;

  /**
   * Aliases longer than 128 characters are cut to their first 128, the same limit the other alias
   * computers apply. The datastore and dataset are ignored.
   */
  public AliasComputerFixed(String pAlias)
  {
    super();

    // Cut if pAlias is too long
    if (pAlias.length() > 128)
    {
      this.mAlias = pAlias.substring(0, 128);
    }
    else
    {
      this.mAlias = pAlias;
    }
  }

  public String computeAliasForDataStore(IDataStore<?, ?> pDataStore, DataSet pDataSet)
  {
    return mAlias;
  }
}
