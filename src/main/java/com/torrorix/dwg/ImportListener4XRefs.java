package com.torrorix.dwg;

import com.torrorix.sql.SnpsQuery;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the objects written by an import or a generation, then marks them changed (IND_CHANGE) in
 * the repository so that their cross references are computed again.
 */
public class ImportListener4XRefs {

  /**
   * Duplicates are kept, so an object upserted twice is updated twice.
   */
  private final List<DwgObject> mObjects = new ArrayList<DwgObject>();

  public ImportListener4XRefs() {
  }

  public void objectUpserted(ImportEvent pEvent) {
    mObjects.add(pEvent.getObject());
  }

  /** Marks the collected objects that track changes as inserted ("I") or updated ("U"), then forgets them. */
  public void insertXRefs(boolean pInserted) throws Exception {
    for (DwgObject obj : mObjects) {
      // Objects without an IND_CHANGE column are skipped.
      if (!obj.hasIndChangeField())
        continue;
      // The same indicator applies to every collected object.
      String ind = pInserted ? "I" : "U";
      obj.setIndChange(ind);
      SnpsQuery qry = new SnpsQuery();
      qry.setDbConnection(obj.getRepositoryConnection().getConnectConnection());
      qry.setSqlTxt(obj.getUpdateIndChangeQry(null));
      // Parameters are bound in order: IND_CHANGE first, then the key values.
      qry.addParam(ind, Types.VARCHAR, "IND_CHANGE");
      qry.addParam(obj.getObjectIdentfiers());
      try {
        qry.executeUpdate();
      } finally {
        qry.close();
      }
    }
    // The list is cleared only when every update succeeds. After an exception, a later call
    // updates the earlier objects again.
    mObjects.clear();
  }
}
