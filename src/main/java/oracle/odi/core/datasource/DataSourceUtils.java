package oracle.odi.core.datasource;

import java.lang.reflect.Proxy;

import javax.sql.DataSource;

/**
 * Static helpers for wrapping a plain DataSource so that every connection it hands out is switched
 * to a given edition.
 */
public abstract class DataSourceUtils
{

  /**
   * Gets an editionning data source from a "normal" data source and an edition
   *
   * @param pDataSource The plain un-edition enabled data source
   * @param pEdition the name of the edition. May be either <b>null</b> or the name of an existing edition.
   * @return the editionning datasource
   */
  public static EditioningDataSource getEditioningDataSource(DataSource pDataSource,
                                                             String pEdition)
  {
    // Unwrap an existing editioning proxy first, so proxies never nest and the new edition
    // replaces the old one instead of running two ALTER SESSION statements.
    if (pDataSource instanceof EditioningDataSource)
    {
      pDataSource = ((EditioningDataSource) pDataSource).getActualDataSource();
    }

    // The JDK dynamic proxy implements only EditioningDataSource, so every DataSource call is
    // routed through the handler below.
    EditioningDataSource editionningDataSource =
      (EditioningDataSource)Proxy.newProxyInstance(DataSourceUtils.class.getClassLoader(), new Class[]
                                                   { EditioningDataSource.class }, new EditioningDataSource.EditioningDataSourceInvocationHandler(pDataSource,
                                                                                                                             pEdition));

    return editionningDataSource;
  }


}
