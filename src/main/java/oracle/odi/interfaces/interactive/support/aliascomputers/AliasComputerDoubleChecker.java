package oracle.odi.interfaces.interactive.support.aliascomputers;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.interfaces.interactive.IAliasComputer;

/**
 * Helper Class used to compute alias from a given computed Alias (ideally from {@link BasicAliasComputer}). <br>
 * If this alias is already existing, it adds an increasing index at end of alias.<br>
 * <br>
 * Example: Using Internal AliasComputer ( {@link AliasComputerFixed}) for alias : "EMP"<br>
 * If no other Datastore alias in Dataset is set to "EMP", "EMP" is returned.<br>
 * If an other DataStore has already alias "EMP", "EMP1" is returned<br>
 * If an other DataStore has already alias "EMP" and "EMP1", "EMP2" is returned<br>
 */
public class AliasComputerDoubleChecker implements IAliasComputer
{
  private IAliasComputer mInternAliasComputer;

  public AliasComputerDoubleChecker(IAliasComputer pInternAliasComputer)
  {
    super();
    mInternAliasComputer = pInternAliasComputer;
  }

  public AliasComputerDoubleChecker(boolean pNormalize)
  {
    this(new BasicAliasComputer(pNormalize));
  }

  public AliasComputerDoubleChecker()
  {
    this(true);
  }

  public String computeAliasForDataStore(IDataStore<?, ?> pDataStore, DataSet pDataSet)
  {
    //First Intern alias
    String alias = mInternAliasComputer.computeAliasForDataStore(pDataStore, pDataSet);

    return checkAlias(alias, pDataSet);
  }

  /**
   * On a clash, retries pAlias plus the next index and rescans every source datastore from the
   * start until a full pass finds none. Example: EMP and EMP1 taken gives EMP2.
   */
  private String checkAlias(String pAlias, DataSet pDataSet)
  {
    // Check if Alias is unique, if it is not, append an int in the alias

    String checkedAlias = pAlias;
    boolean unique = false;

    int inc = 0;

    while (!unique)
    {
      inc++;
      unique = true;
      for (SourceDataStore sourceDataStore : pDataSet.getSourceDataStores())
      {
        // Every source datastore alias must be non-null here.
        if (sourceDataStore.getAlias().equals(checkedAlias))
        {
          unique = false;
          String incStr = Integer.toString(inc);
          // The suffix never pushes the alias past 128 characters: a 128-character alias with
          // index 12 keeps its first 126 characters plus "12".
          if (pAlias.length() + incStr.length() > 128)
          {  
            checkedAlias = pAlias.substring(0, 128 - incStr.length()) + incStr;
          }
          else
          {
            checkedAlias = pAlias + incStr;
          }
          break;
        }
      }
    }
    return checkedAlias;
  }
}
