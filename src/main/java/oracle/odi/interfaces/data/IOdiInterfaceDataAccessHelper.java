package oracle.odi.interfaces.data;

import java.sql.SQLException;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * This interface helps create a
 * {@link DataAccessInfo} from various ODI objects.
 */
public interface IOdiInterfaceDataAccessHelper {

  /**
   * Creates the {@link DataAccessInfo} from an array of interface elements.
   * 
   * @param pOdiInstance
   *          the odi instance used to retrieve physical connections information (physical schemas, logical schemas and
   *          technologies).
   * @param pInterfaceSubComponents
   *          the elements that need to be taken into account.
   * @param pJMSCallBack
   *          the parsing that the caller wants to be done with the #JMS syntax.
   * @param pJMS
   *          set this parameter to true is this is for a JMS interface.
   * @param pCountLine
   *          set this parameter to true if the resulting {@link DataAccessInfo#getSQL()} should include the number of
   *          rows returned by the query.
   * @return the {@link DataAccessInfo} object containing infos.
   * @throws PhysicalSchemasConflictException
   *           if two logical schemas involved in the query have the same name, but are attached to different physical
   *           schemas.
   * @throws InexistentMappingException
   *           if there is no mapping for a logical schema involved in the query
   * @throws OdiConnectionNotFoundException
   *           if there is no physical connection designed for a logical schema of the query.
   * @throws ClassNotFoundException
   *           if the driver for the connection cannot be found
   * @throws SQLException
   *           if there was a problem to get the Connection through the driver
   */
  DataAccessInfo createDataAccessInfo(OdiInstance pOdiInstance, IInterfaceSubComponent[] pInterfaceSubComponents, IJMSCallBack pJMSCallBack, boolean pJMS,
      boolean pCountLine) throws PhysicalSchemasConflictException, InexistentMappingException, OdiConnectionNotFoundException, SQLException, ClassNotFoundException;
}
