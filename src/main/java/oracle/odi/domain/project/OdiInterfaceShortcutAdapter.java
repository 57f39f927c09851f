package oracle.odi.domain.project;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutable;

/**
 * @exclude Implementation class for shortcutable pattern
 */
public class OdiInterfaceShortcutAdapter implements IOdiShortcutConsumer {
  private OdiInterface mOdiInterface;

  private OdiInstance mOdiInstance;

  private OdiInterfaceShortcutAdapter() {}

  /**
   * @exclude
   */
  public OdiInterfaceShortcutAdapter(OdiInterface pOdiInterface,
                                     OdiInstance pOdiInstance) {
    mOdiInterface = pOdiInterface;
    mOdiInstance = pOdiInstance;
  }

  @Override
  public IOdiShortcutable getBaseObject() {
    return mOdiInterface.getUnderlyingTable();
  }

  @Override
  public IOdiShortcutable getShortcut() {
    return mOdiInterface.getUnderlyingShortcutTable();
  }

  @Override
  public boolean setShortcutable(IOdiShortcutable pShortcutable) {
    // Rebinding reads columns from the real datastore behind the given shortcutable; a value that
    // is not an OdiDataStore fails here with ClassCastException.
    OdiDataStore realDS = ((OdiDataStore)pShortcutable).getRealObject();
    OdiInterface.TargetDataStore tgtDS= mOdiInterface.getTargetDataStore();
    List<TargetColumn> cols = tgtDS.getColumns();
    // Columns and key name are captured before the swap so the columns can be handed over and the
    // key name restored right after it.
    String keyName = tgtDS.getKeyName();
    
    tgtDS.setUnderlyingOdiDataStore((OdiDataStore)pShortcutable, cols);
    tgtDS.setKeyName(keyName);
    
    // Each target column is relinked to the same-named column of the real datastore; a column with
    // no match keeps its current link.
    for (TargetColumn col : tgtDS.getColumns()) { 
    	OdiColumn odiColumn = realDS.getColumn( col.getName());
    	if( odiColumn != null){ 
    		col.setUnderlyingOdiColumn( odiColumn); 
    	}
    }    
    
    // Persists the changed interface through the transactional entity manager; the method returns
    // true on every path that reaches here.
    mOdiInstance.getTransactionalEntityManager().persist(mOdiInterface);
    return true;
  }

  @Override
  public IOdiEntity getConsumerEntity() {
    return mOdiInterface;
  }

  @Override
  public boolean setShortcutableForDeMaterialize(IOdiShortcutable pShortcutable) {
    // De-materializing takes the same rebinding path as a normal shortcut change.
    return setShortcutable(pShortcutable);
  }

  @Override
  public IRepositoryEntity getConsumer() {
    return mOdiInterface;
  }
}
