/*
 * Checks an expression's SQL by building a query for its single interface component, running it
 * against the database, and turning the outcome into a CheckResponse. First, the factory's check
 * helper builds a DataAccessInfo with the JMS flag set and no row count. A bad schema mapping or a
 * missing physical connection becomes an internal-error response, and a driver or connection
 * failure becomes a connection-problem response. Only if that phase succeeds is the SQL executed:
 * a database rejection becomes a DB error response, and otherwise the response is OK.
 */
package oracle.odi.interfaces.data.impl;

import java.sql.SQLException;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.data.CheckResponse;
import oracle.odi.interfaces.data.DataAccessInfo;
import oracle.odi.interfaces.data.IJMSCallBack;
import oracle.odi.interfaces.data.IOdiInterfaceExpressionChecker;
import oracle.odi.interfaces.data.OdiConnectionNotFoundException;
import oracle.odi.interfaces.data.PhysicalSchemasConflictException;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * Implementation of the {@link IOdiInterfaceExpressionChecker} interface: uses {@link IOdiInterfaceDataAccessHelper}
 * 
 */

public class OdiInterfaceExpressionCheckerBasic implements IOdiInterfaceExpressionChecker {

  /**
   * @see oracle.odi.interfaces.data.IOdiInterfaceExpressionChecker#checkExpression(oracle.odi.core.OdiInstance, oracle.odi.interfaces.interactive.support.IExecutableTextHolder, oracle.odi.interfaces.data.IJMSCallBack)
   */
  @Override
  public CheckResponse checkExpression(OdiInstance pOdiInstance, IExecutableTextHolder pExecutableTextHolder, IJMSCallBack pJMSCallBack) {
    // Phase 1: create a DataAccessInfo
    DataAccessInfo dataAccessInfo;
    try {
      dataAccessInfo =
          OdiInterfaceDataAccessHelperFactory.getCheckDataAccessHelper().createDataAccessInfo(pOdiInstance,
              new IInterfaceSubComponent[] {pExecutableTextHolder.getInterfaceSubComponent()}, null, true, false);
    }
    catch (InexistentMappingException e) {
      return CheckResponse.buildInternalErrorResponse("A mapping from Logical to Physical schema is badly defined", e);
    }
    catch (PhysicalSchemasConflictException e) {
      // Unlike the other failures, a schema conflict does not produce a CheckResponse; it reaches
      // the caller as an unchecked OdiRuntimeException.
      throw new OdiRuntimeException(e);
    }
    catch (OdiConnectionNotFoundException e) {
      return CheckResponse.buildInternalErrorResponse("Could not find a physical schema for the executable", e);
    }
    catch (SQLException e) {
      return CheckResponse.buildConnectionProblemResponse(e);
    }
    catch (ClassNotFoundException e) {
      return CheckResponse.buildConnectionProblemResponse(e);
    }
    // Phase 2: execute the SQL
    try {
      dataAccessInfo.executeSQL();
    }
    catch (SQLException e) {
      return CheckResponse.buildDBErrorResponse(e);
    }

    // Phase 3: OK
    return CheckResponse.buildOKResponse();
  }

}
