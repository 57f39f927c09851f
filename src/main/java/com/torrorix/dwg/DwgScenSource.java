package com.torrorix.dwg;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A repository object scenarios are generated from (mapping, package, interface, procedure, variable): SNP_SCEN
 * rows point to it by its id column (I_MAPPING, I_PACKAGE, I_POP, I_TRT or I_VAR).
 */
public abstract class DwgScenSource extends DwgObject {

  private static final List<String> SOURCE_COLUMNS = Arrays.asList("I_MAPPING", "I_PACKAGE", "I_POP", "I_TRT", "I_VAR");
  private static final Pattern KEY_COLUMN = Pattern.compile("(?:\\w+\\.)?(\\w+)\\s*=\\s*:");

  public DwgScenSource(DwgSecurityManager pSecurityToken) throws SecurityAccessException {
    super(pSecurityToken);
  }

  /** The scenarios generated from this object. */
  public Collection<SnpScen> getScenarios() throws Exception {
    // The id column is taken from the first "column = :param" of the standard where clause, with
    // or without a table prefix. A null clause is treated as empty.
    String where = getObjectDbGetStdWhereClause();
    Matcher m = KEY_COLUMN.matcher(where == null ? "" : where);
    // An object whose key column is not a scenario source column has no scenarios, so an empty
    // list comes back and no query runs.
    if (!m.find() || !SOURCE_COLUMNS.contains(m.group(1).toUpperCase()))
      return new ArrayList<SnpScen>();
    String column = m.group(1).toUpperCase();
    // Only the first identifier is bound, as a NUMERIC parameter named after the column, e.g.
    // I_PACKAGE=:I_PACKAGE.
    return SnpScen.getObjectLst(
      new SnpsParam[] { new SnpsParam(getObjectIdentfiers()[0].getRawValue(), Types.NUMERIC, column) },
      RepositoryConnection, SecurityConnection, SecurityToken, column + "=:" + column);
  }
}
