package oracle.odi.core.datasource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.sql.DataSource;

/**
 * Interface for DataSources that provides a mechanism for specifying the edition
 * that a connection should be in.
 * getConnection places each returned connection in the specified edition.
 */
public interface EditioningDataSource extends DataSource
{
  /**
   * The specified edition in which connections of this datasource must be working
   *
   * @return the edition of this datasource
   */
  public String getEdition();

  /**
   * Set the edition in which connections should be working. Might be <b>null </b>
   * @param pEdition
   */
  public void setEdition(String pEdition);

  /**
   * Returns the wrapped, non-editioning data source that the proxy forwards calls to.
   */
  public DataSource getActualDataSource();
  
      /**
     * Handles all the calls to the proxy of an editioning datasource.
     * getEdition is a known method and is diverted to edition field.
     * setEdition is a known method and sets the edition field (without actually setting the edition on the proxied Connection)
     * getConnection will actually set the edition on the proxied Connection
     *
     */
    static class EditioningDataSourceInvocationHandler implements InvocationHandler
    {
        private String mEdition;
        private DataSource mActualDataSource;

        public EditioningDataSourceInvocationHandler(DataSource pDataSource,
                                                     String pEdition)
        {
            mEdition = pEdition;
            mActualDataSource = pDataSource;
        }

        public String getEdition()
        {
            return mEdition;
        }

        public void setEdition(String pEdition)
        {
            mEdition = pEdition;
        }

        /**
         * Dispatches on the method name only. Any method not matched here is forwarded to the
         * wrapped data source.
         */
        public Object invoke(Object pProxy,
                             Method pMethod,
                             Object[] pArgs) throws Throwable
        {
            try
            {
                // Equality is proxy identity, so two proxies over the same data source and edition
                // are still unequal.
                if (pMethod.getName().equals("equals"))
                {
                    return (pProxy == pArgs[0]) ? Boolean.TRUE : Boolean.FALSE;
                }
                else if (pMethod.getName().equals("hashCode"))  
                {
                    // Uses the handler's identity hash, which stays consistent with the
                    // identity-based equals above.
                    return new Integer(this.hashCode());    
                }
                else if (pMethod.getName().equals("getConnection"))
                {
                    // Covers both getConnection overloads, because the original arguments are
                    // passed through unchanged.
                    Connection c = (Connection) pMethod.invoke(mActualDataSource, pArgs);

                    // A null edition leaves the connection in whatever edition the database
                    // session already uses.
                    if (mEdition != null)
                    {
                      try
                      {
                        //TODO: set the Edition on the specific connection without using PreparedStatement
                        PreparedStatement stmt = c.prepareStatement("ALTER SESSION SET EDITION=" + mEdition);
                        try
                        {
                          // The edition name is concatenated into the SQL as is, so it must be a plain
                          // edition identifier.
                          stmt.execute();
                        }
                        finally
                        {
                          stmt.close();
                        }
                      }
                      catch (Throwable t)
                      {
                        try
                        {
                          c.close();
                        }
                        catch (Exception closeEx)
                        {
                          // keep the original failure
                        }
                        throw t;
                      }
                    }
                    return c;
                }
                else if (pMethod.getName().equals("getEdition") && (pArgs == null))
                {
                    return this.getEdition();
                }
                else if (pMethod.getName().equals("setEdition") && (pArgs != null) && (pArgs.length == 1) && (pArgs[0] instanceof String || pArgs[0] == null))
                {
                    this.setEdition((String) pArgs[0]);
                    return null;
                }
                else if (pMethod.getName().equals("getActualDataSource") && (pArgs == null))
                {
                    return this.getActualDataSource();
                }
                else
                {
                    // Exceptions thrown by the target come back wrapped, and the catch below
                    // unwraps them so callers see the original SQLException or other error.
                    return pMethod.invoke(mActualDataSource, pArgs);
                }
            }
            catch (InvocationTargetException ex)
            {
                throw ex.getTargetException();
            }

        }

        public DataSource getActualDataSource()
        {
            return mActualDataSource;
        }
    }
}
