/*
 * Registers component types shipped in component jars into the repository, then brings existing
 * mappings and reusable mappings that use those types up to the new type version, writing an HTML
 * upgrade log. A caller gets the shared instance through getInstance and must call setOdiInstance
 * before KMs are loaded or mappings are searched. It then uses needUpgrade to decide,
 * upgradeComponent to parse the definition and KM files, and upgradeComponentTypeUsages to rewrite
 * usages with a per-type upgrader. The singleton, the finders, the log directory and the log
 * handler are static state shared by all calls.
 */
package oracle.odi.domain.mapping.component.registration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.persistence.Query;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapComponentRegistry;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.finder.IMapComponentTypeFinder;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.mapping.finder.IReusableMappingFinder;
import oracle.odi.domain.root.DefinitionParser;
import oracle.odi.domain.util.Assert;
import oracle.odi.scripting.odibuilder.JOdiBuilder;
import oracle.odi.scripting.odixml.OdiXMLParser;

import org.xml.sax.InputSource;

public class ComponentUpgradeService
{
  /**
   * Shared logger; the constructor sets its level to ALL so that FINE and FINER records also reach
   * the HTML file handler installed by setUpgradeLogger.
   */
  private static Logger logger = Logger.getLogger(ComponentUpgradeService.class.getName());
  /**
   * volatile so that the double-checked locking in getInstance hands other threads a fully
   * constructed instance.
   */
  private static volatile ComponentUpgradeService instance = null;

  /**
   * Supplies the adapter and the extraction directory; each later getInstance call replaces it.
   */
  private ComponentRegistryHelper registryHelper = null;

  /**
   * Only one handler is kept: setUpgradeLogger removes and closes the previous one before opening
   * a new one, so repeated getInstance calls do not write each line twice.
   */
  private static FileHandler upgradeFileHandler = null;

  private static String upgradeLogDir = null;

  /**
   * While false, seeded component types are refused both by upgradeComponentTypeUsages and by
   * getUserComponentUpgrader.
   */
  private boolean allowUpgradeSeeded = false;

  /**
   * Separator and width passed to ComponentRegistryHelper.flattenedVersion, so that
   * compareVersions can order versions by plain string comparison.
   */
  private static String VERSIONSEPARATOR   = ".";
  private static int    VERSIONSTRINGWIDTH = 10;

  /**
   * Static finders, reassigned by the constructor and by every later getInstance call from the
   * current helper's adapter; they load mappings by the ids that the native queries return.
   */
  public static IMappingFinder         mFinder  = null;
  public static IReusableMappingFinder rmFinder = null;

  /**
   * loadMapComponentKM and getMappingIdsForComponents both use this, so setOdiInstance must run
   * before either of them.
   */
  private OdiInstance odiInstance = null;
  /**
   * Filled from the current authentication by setOdiInstance; upgradeMapRootContainer lets a
   * non-supervisor change only mappings whose first user equals username.
   */
  private boolean isSupervisor = false;
  private String username = "";

  protected ComponentUpgradeService(ComponentRegistryHelper registryHelper)
  {
    this.registryHelper = registryHelper;

    // find the available directory to store upgrade log
    setUpgradeLogDir(buildLogDirectory());
    // The log directory is stored statically before the handler is opened, so later getInstance
    // calls reopen the handler in the same directory.
    setUpgradeLogger(upgradeLogDir, true);
    logger.setLevel(Level.ALL);

    // The finders come from the helper's adapter, so the helper must already carry its adapter
    // when the service is built.
    mFinder = (IMappingFinder)(this.getAdapter().getEntityManager()).getFinder(Mapping.class);
    rmFinder = (IReusableMappingFinder)(this.getAdapter().getEntityManager()).getFinder(ReusableMapping.class);
  }

  // Create singleton instance
  public static ComponentUpgradeService getInstance(ComponentRegistryHelper registryHelper)
  {
    // Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
    // the second test inside the lock stops two threads that both saw null from each building an
    // instance.
    if (null == instance)
    {
      synchronized (ComponentUpgradeService.class)
      {
        if (null == instance)
        {
          instance = new ComponentUpgradeService(registryHelper);
        }
      }
    }
    else
    {
      // On later calls the new helper replaces the old one, and the finders and the log handler
      // are rebuilt from it; this branch runs without the lock.
      instance.registryHelper = registryHelper;
      mFinder = (IMappingFinder)(instance.getAdapter().getEntityManager()).getFinder(Mapping.class);
      rmFinder = (IReusableMappingFinder)(instance.getAdapter().getEntityManager()).getFinder(ReusableMapping.class);
      instance.setUpgradeLogger(upgradeLogDir, true);
    }
    return instance;
  }

  /**
   * Returns true only when the repository already holds a type of the same name whose version
   * compareVersions ranks below the jar's, and at least one mapping uses it. For example, a
   * repository at 1.1 and a jar at 1.1 compare to 0 and give false, while a repository version
   * ranked above the jar's throws, and that exception is logged here and rethrown.
   */
  public boolean needUpgrade(OdiComponent compInJar)
  {
    logger.info("Checking if need to upgrade component [" + compInJar.getName() + "] in " + compInJar.getComponentJarFile());
    boolean result = true;
    try
    {
      // && short-circuits, so the usage count query runs only after the version check has passed.
      result = versionCheckForComponentLoad(getAdapter(), compInJar) && componentTypeIsInUse(compInJar);
    }
    catch (RuntimeException e)
    {
      logger.info("Abort component upgrading process");
      throw e;
    }

    return result;
  }

  private boolean versionCheckForComponentLoad(OdiAdapter adapter, OdiComponent _component)
  {
    logger.fine("Version for registering type [" + _component.getName() + "] in jar is " + _component.getVersion());

    MapComponentRegistry registry = MapComponentRegistry.getInstance(adapter);
    // The first type whose name matches, ignoring case, decides the result; a type missing from
    // the repository returns false, so a brand-new component is never reported as needing an
    // upgrade.
    for (MapComponentType type : registry.getAvailableComponentTypes())
    {
      if (type.getName().equalsIgnoreCase(_component.getName()))
      {
        logger.fine("Checking version, current version for component type [" + type.getName() + "] in repo is " + type.getComponentTypeVersion() + ", registering version is " + _component.getVersion());
        int result = compareVersions(type.getComponentTypeVersion(), _component.getVersion());

        if (result < 0)
          return true; // new component version register.
        else if (result == 0)
          return false; // same component version register.
        else
        {
          logger.warning(" Version of the component in the archives is older than the component version in the repository! ");
          // A repository version newer than the jar's is treated as an error, not as a no-op.
          throw new RuntimeException(" Component version in the archive is older than the one in the repository ");
        }
      }
    }

    // The component in jar cannot be found in repo.
    logger.fine("Cannot find component type [" + _component.getName() + "] in repo.");
    return false;
  }

  private boolean componentTypeIsInUse(OdiComponent compInJar)
  {
    MapComponentType compType = getComponentTypeByName(compInJar.getName());
    // A type missing from the repository counts as not in use.
    if (compType != null)
    {
      long count = getComponentTypeUsageCount(compType);
      logger.fine("The count of component type usage for [" + compInJar.getName() + "] in repo is: " + count);
      // Any positive count, such as one mapping holding the component, means the type is in use.
      return count > 0;
    }

    return false;
  }

  private long getComponentTypeUsageCount(MapComponentType compType)
  {
    return mFinder.getCountOfUsageOfComponentType(compType);
  }

  /**
   * Only times and logs registerOrUpgradeComponentType; the RuntimeException it throws passes
   * through unchanged.
   */
  public void upgradeComponent(OdiComponent comp)
  {
    // upgrade component type definition
    logger.info("Start upgrading component [" + comp.getName() + "] in repo...");
    long start = System.currentTimeMillis();
    registerOrUpgradeComponentType(comp);
    long end = System.currentTimeMillis();
    logger.info("Finish upgrading component [" + comp.getName() + "] in repo. --- Cost: " + (end - start) + "ms");
  }

  public void registerOrUpgradeComponentType(OdiComponent comp)
  {
    logger.info("Registering or upgrading component type" + comp.getComponentJarFile() + " with version " + comp.getVersion());
    long start = System.currentTimeMillis();
    try
    {
      // The definition and KM files are extracted into the helper's directory and deleted after
      // parsing. When parsing fails, the exception is logged and thrown on, so the deletes are
      // skipped and the files stay on disk.
      File compDefFile = comp.extractComponentDefinitionFile(this.registryHelper.getComponentExtractedDirectory());
      InputStream compDefStream = new FileInputStream(compDefFile);

      InputSource xmlSource = new InputSource(compDefStream);
      xmlSource.setPublicId(compDefFile.getCanonicalPath());// used for reference resolution

      //Parse Definition XML
      DefinitionParser parser = DefinitionParser.getInstance(this.getAdapter(), true /* forceToParse */);
      parser.parseXML(xmlSource);

      // The definition file is deleted only after parseXML returns; the KM files are extracted
      // afterwards into the same directory.
      compDefFile.delete();

      /// Parse Knowledge module XML
      List<File> kmFiles = comp.extractComponentKMResource(this.registryHelper.getComponentExtractedDirectory());
      // loadMapComponentKM throws when none of the KM files is well formed, which also leaves
      // those files on disk.
      loadMapComponentKM(comp.getName(), kmFiles);

      for (File kmFile : kmFiles)
        kmFile.delete();

      logger.fine(" Successfully registered component " + comp.getComponentJarFile());
    }
    catch (Exception e)
    {
      // The cause's message is logged on its own as well as with the full exception, and the
      // original is wrapped in an unchecked RuntimeException so callers need not declare it.
      if (e.getCause() != null)
        logger.log(Level.SEVERE, e.getCause().getMessage());
      logger.log(Level.SEVERE, e.getMessage(), e);
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    long end = System.currentTimeMillis();
    logger.info("Finished registering/upgrading component type [" + comp.getName() + "] with version " + comp.getVersion() + " --- Cost: " + (end - start) + " ms");
  }

  /**
   * Parse the KM file and persists it in the repo
   *
   * @param componentKMFiles list of component KM file to process
   */
  public void loadMapComponentKM(String componentName, List<File> componentKMFiles)
  {
    try
    {
      OdiXMLParser parser = OdiXMLParser.createParser(this.odiInstance);
      JOdiBuilder kmProcessor = new JOdiBuilder(parser.getETLHelper());
      kmProcessor.type("transaction");
      kmProcessor.getParser().setGlobalIdRequired(false);

      //Parse KM XML
      kmProcessor.type("odixml");
      kmProcessor.type("design", new Object[][] { { "resetlog", "false" } });

      logger.info("Now registering KM for component: [" + componentName + "]");

      List<File> invalidComponentKMFiles = new ArrayList<>();
      String invalidComponentKMFilePath = "";
      boolean componentKMProcessed = false;

      for (File componentKMResource : componentKMFiles)
      {
        // Validate KM before processing
        boolean isValidComponentKMFile = validateComponentKMFile(componentKMResource);
        if (isValidComponentKMFile)
        {
          componentKMProcessed = true;
          kmProcessor.type("xmlfile", new Object[][] { kmProcessor.p("resourceName", componentKMResource.getCanonicalPath()) });
          kmProcessor.end("xmlfile");
        }
        else
        {
          invalidComponentKMFiles.add(componentKMResource);
        }
      }

      // The ends mirror the opens in reverse order: design, then odixml, then the argument-less
      // end for the block opened first.
      kmProcessor.end("design");
      kmProcessor.end("odixml");
      kmProcessor.end();

      for (File invalidComponentKMFile : invalidComponentKMFiles)
      {
        // Each invalid path is quoted and padded so the message lists them all; two bad files give
        // "  'a.xml'     'b.xml'   ".
        invalidComponentKMFilePath += "  '" + invalidComponentKMFile.getCanonicalPath() + "'   ";
      }
      if (invalidComponentKMFilePath != "")
      {
        String componentKMProcessedMessage = " One or more of the component KM files {" + invalidComponentKMFilePath + "} could not be processed due to failures or malformed definition ";
        // Example: three files with one malformed load two and log a warning naming the third,
        // while three malformed files throw. An empty list loads nothing and raises nothing,
        // because no path is collected.
        if (!componentKMProcessed)
        {
          // throw an exception if all problems in parsing KMs, otherwise log warning message for problemic kms
          throw new RuntimeException(componentKMProcessedMessage);
        }
        else
        {
          logger.warning(componentKMProcessedMessage);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including the all-invalid case above, reaches the caller wrapped once more in
      // a RuntimeException.
      throw new RuntimeException(e);
    }
  }

  /**
   * This method validates the KM file
   *
   * @return true if the file can be parsed as well-formed XML
   */
  private boolean validateComponentKMFile(File componentKMFile)
  {
    try
    {
      InputStream compDefStream = new FileInputStream(componentKMFile);
      InputSource xmlSource = new InputSource(compDefStream);
      // Validate the document for well-formed and valid
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(false);
      factory.setNamespaceAware(true);
      factory.setExpandEntityReferences(false);
      // Must set it to ON to avoid XXE
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.parse(xmlSource);
    }
    catch (Exception e)
    {
      logger.log(Level.FINE, e.getMessage(), e);
      return false;
    }
    return true;
  }

  /**
   * Preconditions fail fast with unchecked exceptions before any mapping is touched: the type must
   * exist, must not be seeded unless allowUpgradeSeeded is set, and its repository version must
   * equal the jar's. With a mapping name, only mappings and reusable mappings of that name are
   * upgraded; with a null or empty name, every one that uses the type is upgraded.
   */
  public void upgradeComponentTypeUsages(OdiComponent comp, String mappingName)
  {
    boolean foundUsage = false;
    long start = System.currentTimeMillis();

    // find component type
    MapComponentType compType = getComponentTypeByName(comp.getName());
    if (compType == null)
    {
      logger.warning("Skip upgrading mappings because cannot find copmonent type in repo for " + comp.getName());
      throw new IllegalArgumentException("No component type in repo for " + comp.getName());
    }

    // check if allow upgrading seeded components
    if (compType.isSeeded() && !this.allowUpgradeSeeded)
    {
      logger.warning("Skip upgrading mappings because don't support upgrade seeded component usages for " + comp.getName());
      throw new IllegalArgumentException("Currently we don't support for upgrading seeded component: " + comp.getName());
    }

    // check the versions to guarantee the extracted component jar's version is the same as the version in the repo
    if (compareVersions(comp.getVersion(), compType.getComponentTypeVersion()) != 0)
    {
      logger.warning("Skip upgrading mappings because for the component type [" + comp.getName() + "], the version in the component jar is " + "'" + comp.getVersion() + "', " + "while the version in the repo is " + "' " + compType.getComponentTypeVersion() + "'.");
      throw new IllegalStateException("Incorrect component type version for [" + comp.getName() + "]: " + "the version in the component jar is " + comp.getVersion() + ", which is not the same as the component type version " + compType.getComponentTypeVersion() + " in the repository.");
    }

    try
    {
      // One upgrader instance serves every mapping; upgradeMapRootContainer points it at each
      // mapping in turn through setCurrentMapping.
      DefaultComponentUpgrader upgraderInstance = getUserComponentUpgrader(compType, comp);
      if (null != mappingName && !mappingName.isEmpty())
      {
        boolean foundMapping = false;
        // getMIDs searches non-reusable mappings and getRMIDs reusable ones, so one name can match
        // one of each, and both are upgraded.
        for (Serializable id : getMIDs(mappingName, compType))
        {
          Mapping mapping = (Mapping)mFinder.findById(id);
          foundMapping = true;
          upgradeMapRootContainer(compType, upgraderInstance, mapping);
        }

        for (Serializable id : getRMIDs(mappingName, compType))
        {
          ReusableMapping rm = (ReusableMapping)rmFinder.findById(id);
          foundMapping = true;
          upgradeMapRootContainer(compType, upgraderInstance, rm);
        }

        if (!foundMapping)
          logger.warning("No mapping or resuable mapping named [" + mappingName + "] that contains component [" + comp.getName() + "], skip upgrading component type usages process...");
      }
      else
      {
        // A null name drops the NAME filter from the query, so every mapping using the type is
        // returned.
        for (Serializable id : getMIDs(null, compType))
        {
          foundUsage = true;
          Mapping mapping = (Mapping)mFinder.findById(id);
          upgradeMapRootContainer(compType, upgraderInstance, mapping);
        }

        for (Serializable id : getRMIDs(null, compType))
        {
          foundUsage = true;
          ReusableMapping rm = (ReusableMapping)rmFinder.findById(id);
          upgradeMapRootContainer(compType, upgraderInstance, rm);
        }

        if (!foundUsage)
          logger.warning("No mapping or resuable mapping contains component [" + comp.getName() + "], skip upgrading component type usages process...");
      }
    }
    catch (Exception e)
    {
      // Per-mapping upgrade failures are caught inside the two-argument upgradeMapRootContainer
      // and let the loop go on; anything reaching this catch, such as a failed upgrader load or
      // query, ends the remaining work and is only logged.
      logger.log(Level.WARNING, e.getMessage(), e);
      logger.warning("Skip upgrading component type usages because cannot load proper upgrader for " + comp.getName());
    }

    long end = System.currentTimeMillis();
    logger.info("End of upgrading component type usages of [" + comp.getName() + "] --- Cost: " + (end - start) + "ms");
  }

  /**
   * Returns at once for a null container, and for a user who is neither supervisor nor the
   * container's first user. The container is upgraded when at least one component of the type
   * stores a version that compareVersions ranks below the type's version; if every component
   * already stores the type's own version, each comparison gives 0 and it is skipped with a
   * warning.
   */
  private void upgradeMapRootContainer(MapComponentType compType, DefaultComponentUpgrader upgraderInstance, MapRootContainer mrc)
      throws MappingException
  {
    boolean needUpgrade = false;
    if (null == mrc)
      return;

    // check current user
    if (!this.isSupervisor && !username.equals(mrc.getFirstUser()))
    {
      logger.info("Skip upgrading (reusable) mapping '" + mrc.getName() + "', because current logon usename '" + username + "' is not the supervisor and is not the same as the mapping owner '" + mrc.getFirstUser() + "'.");
      return;
    }

    for (IMapComponent component : mrc.getAllComponentsOfType(compType.getName()))
    {
      if (compareVersions(component.getPersistentComponent().getComponentTypeVersion(), compType.getComponentTypeVersion()) < 0)
      {
        needUpgrade = true;
        // One lower version is enough, so the loop stops at the first one it finds.
        break;
      }
    }
    if (needUpgrade)
    {
      logger.fine("Trying to upgrade component type usages in (reusable) mapping: " + mrc.getName());
      upgradeMapRootContainer(upgraderInstance, mrc);
    }
    else
    {
      logger.warning("All the versions of [" + compType.getName() + "] component in (reusable) mapping [" + mrc.getName() + "] are greater than or equal to target version: " + compType.getComponentTypeVersion() + ", skip upgrading this (reusable) mapping...");
    }
  }

  private List<Serializable> getMIDs(String mappingName, MapComponentType compType)
  {
    logger.info("Start to find mapping that uses [" + compType.getName() + "]");
    long startFind = System.currentTimeMillis();
    // A one-element array, so the IN list gets a single placeholder.
    List<Serializable> ids = getMappingIdsForComponents(mappingName, false, new MapComponentType[] { compType });
    long endFind = System.currentTimeMillis();
    logger.info(ids.size() + " mappings are found. --- Cost:" + (endFind - startFind) + "ms");
    return ids;
  }

  private List<Serializable> getRMIDs(String mappingName, MapComponentType compType)
  {
    logger.info("Start to find reusable mapping that uses [" + compType.getName() + "]");
    long startFind = System.currentTimeMillis();
    List<Serializable> ids = getMappingIdsForComponents(mappingName, true, new MapComponentType[] { compType });
    long endFind = System.currentTimeMillis();
    logger.info(ids.size() + " reusable mappings are found. --- Cost:" + (endFind - startFind) + "ms");
    return ids;
  }

  /**
   * Optimization to construct native query for getting the mapping ids
   */
  private List<Serializable> getMappingIdsForComponents(String name, boolean reusable, MapComponentType[] components)
  {
    // An empty array would leave "IN ()", so it is rejected up front.
    if (components.length == 0)
      throw new RuntimeException();

    List<Serializable> ids = new ArrayList<Serializable>();
    // values bound to the positional parameters, in order
    List<Object> params = new ArrayList<Object>();

    StringBuilder selectString = new StringBuilder();
    selectString.append("SELECT DISTINCT m.I_MAPPING from SNP_MAPPING m JOIN SNP_MAP_COMP mc ON (m.I_MAPPING = mc.I_OWNER_MAPPING) WHERE ");
    if (null != name && !name.isEmpty())
    {
      selectString.append("m.NAME=? AND ");
      params.add(name);
    }

    if (reusable)
      selectString.append("m.IS_REUSABLE='Y'");
    else
      selectString.append("m.IS_REUSABLE='N'");
    selectString.append(" AND ");
    selectString.append("mc.TYPE_NAME IN (");
    // first suppresses the comma before the first placeholder; two types give "IN (?,?)".
    boolean first = true;
    for (MapComponentType c : components)
    {
      if (!first)
        selectString.append(",");
      first = false;
      selectString.append("?");
      params.add(c.getName());
    }
    selectString.append(")");

    // A fresh entity manager from odiInstance, closed in finally whether the query succeeds or
    // throws.
    JpaOdiEntityManager em = (JpaOdiEntityManager)this.odiInstance.createEntityManager();
    try
    {
      Query query = em.createNativeQuery(selectString.toString());
      for (int i = 0; i < params.size(); i++)
        query.setParameter(i + 1, params.get(i));
      ServiceUtils.setJDBCFetchSize(query);
      ServiceUtils.setWorkSession(query);
      ids = (List<Serializable>)query.getResultList();
    }
    finally
    {
      em.close();
    }
    return ids;
  }

  /**
   * Runs the upgrader stages in a fixed order: setCurrentMapping, preUpgrade, upgrade and
   * postUpgrade, then persists through the adapter. The reported total covers the three stages but
   * not persisting. Any exception is logged as a warning and swallowed, so a failing mapping is
   * not persisted and the caller continues with the next one.
   */
  private void upgradeMapRootContainer(DefaultComponentUpgrader upgrader, MapRootContainer mapping)
  {
    // Used only to label log lines, for example "reusable mapping [M]".
    StringBuilder sb = new StringBuilder();
    if (null != mapping)
    {
      if (mapping instanceof ReusableMapping)
        sb.append("reusable ");
      sb.append("mapping [").append(mapping.getName()).append("]");
    }
    else
    {
      // The only caller in this class returns before reaching here with null.
      logger.log(Level.WARNING, "The upgrading mapping should not be null! Skip upgrading current mapping...");
    }
    try
    {
      upgrader.setCurrentMapping(mapping);

      long startTime = System.currentTimeMillis();
      upgrader.preUpgrade();// runs preUpgrade
      long endTime = System.currentTimeMillis();
      long total = endTime - startTime;
      logger.info("  Prepare upgrade for " + sb + " complete. --- Cost: " + (endTime - startTime) + "ms");
      
      startTime = System.currentTimeMillis();
      upgrader.upgrade();// runs upgrade
      endTime = System.currentTimeMillis();
      logger.info("  Upgrade " + sb + " complete. --- Cost: " + (endTime - startTime) + "ms");
      total += (endTime - startTime);
      
      startTime = System.currentTimeMillis();
      upgrader.postUpgrade();// runs postUpgrade
      endTime = System.currentTimeMillis();
      logger.info("  Post upgrade for " + sb + " complete. --- Cost: " + (endTime - startTime) + "ms");
      total += (endTime - startTime);
      
      getAdapter().persist(mapping);
      logger.info("  Persist " + sb + " complete. --- Total Time : " + total + "ms");
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, "Upgrade " + sb + " failed: " + e.getMessage(), e);
    }
  }

  private OdiAdapter getAdapter()
  {
    return (OdiAdapter)this.registryHelper.getAdapter();
  }

  /**
   * Rejects null through Assert, then copies the supervisor flag and the user name from the
   * current authentication. When none is available, or reading it throws, the defaults stay: not a
   * supervisor, and an empty name.
   */
  public void setOdiInstance(OdiInstance instance)
  {
    Assert.notNull(instance, "odi instance can not be null");
    this.odiInstance = instance;
    try
    {
      Authentication auth = instance.getSecurityManager().getCurrentAuthentication();
      if (auth != null)
      {
        this.isSupervisor = auth.isSupervisor();
        this.username = auth.getUserName();
      }
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * @return the logger
   */
  public static Logger getLogger()
  {
    return logger;
  }

  /**
   * The directory is static, so this affects the shared handler; it takes effect the next time
   * setUpgradeLogger runs, which getInstance does on every later call.
   */
  public void setUpgradeLogDir(String upgradeLogDir)
  {
    ComponentUpgradeService.upgradeLogDir = upgradeLogDir;
  }

  /**
   * Calculates the upgrade log directory: the temp directory, or else the component lookup directory of the registry helper.
   * @return the log directory; the result directory is not guaranteed to exist
   */
  private String buildLogDirectory()
  {
    String dir = System.getProperty("java.io.tmpdir");
    if (dir == null && null != this.registryHelper)
    {
      dir = this.registryHelper.getComponentLookupDirectory();
    }
    // verify the existence of this folder
    File logDirectory = new File(dir);
    try
    {
      if (!logDirectory.exists())
        logDirectory.mkdirs();
    }
    catch (Exception e)
    {
      logger.warning("Create default component directory failed: Please create the default component directory " + e.getMessage());
    }
    return dir;
  }

  /**
   * "%g" is the generation number, so with a limit of 1048576 bytes and a count of 2 the log
   * rotates between comp_upgrade_log_0.html and comp_upgrade_log_1.html, and append true keeps the
   * entries of earlier runs. On IOException the handler is dropped, and records still go to the
   * logger's other handlers.
   */
  private void setUpgradeLogger(String logDirectory, boolean html)
  {
    try
    {
      if (null != upgradeFileHandler)
      {
        logger.removeHandler(upgradeFileHandler);
        upgradeFileHandler.close();
      }

      upgradeFileHandler = new FileHandler(logDirectory + (File.separator) + "comp_upgrade_log_%g.html", 1048576, 2, true);
      upgradeFileHandler.setFormatter((Formatter)new UpgradeLogHtmlFormatter());
      // FINEST on the handler, together with ALL on the logger, lets every record down to FINEST
      // into the file.
      upgradeFileHandler.setLevel(Level.FINEST);
      logger.addHandler(upgradeFileHandler);
    }
    catch (IOException e)
    {
      logger.log(Level.WARNING, e.getMessage(), e);
      upgradeFileHandler = null;
    }
  }

  //Inner class to format the log file in html
  private class UpgradeLogHtmlFormatter extends Formatter
  {
    /**
     * SimpleDateFormat is not thread-safe, which is why format is synchronized.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm");

    @Override
    public synchronized String format(LogRecord rec)
    {
      StringBuffer buf = new StringBuffer(1000);
      // Example: SEVERE (1000) exceeds WARNING (900) and is shown in red, while CONFIG, FINE and
      // the lower levels fall to the last branch.
      if (rec.getLevel().intValue() > Level.WARNING.intValue())
        buf.append("<tr style=\"color:Red\">\n");
      else if (rec.getLevel() == Level.WARNING)
        buf.append("<tr style=\"color:OrangeRed\">\n");
      else if (rec.getLevel() == Level.INFO)
        buf.append("<tr style=\"color:ForestGreen\">\n");
      else
        buf.append("<tr style=\"color:LimeGreen\">\n");
      buf.append("\t<td width=\"60px\">").append(rec.getLevel()).append("</td>\n");
      buf.append("\t<td width=\"100px\">").append(calcDate(rec.getMillis(), sdf)).append("</td>\n");
      buf.append("\t<td>").append(formatMessage(rec));

      // The stack trace goes inside a pre block so that its line breaks survive in the HTML.
      if (rec.getThrown() != null)
      {
        try
        {
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          rec.getThrown().printStackTrace(pw);
          pw.close();
          buf.append("<br><pre>").append(sw.toString()).append("</pre>");
        }
        catch (Exception e)
        {
        }
      }

      buf.append("</td>\n");
      buf.append("</tr>\n");
      return buf.toString();
    }

    @Override
    public String getHead(Handler h)
    {
      // The heading shows the time the file was opened, through new Date().
      return "<!DOCTYPE html>\n<head>\n<style type=\"text/css\">\ntable { width: 100% }\nth { font:bold 10pt Tahoma; }\ntd { font:normal 10pt Tahoma; }\nh1 {font:normal 11pt Tahoma;color:Purple;}\n</style>\n</head>\n<body>\n<h1><b><i>" + new Date() + "</i></b></h1>\n<table border=\"0\" cellpadding=\"5\" cellspacing=\"3\">\n<tr align=\"left\">\n\t<th style=\"width:10%\">Level</th>\n\t<th style=\"width:15%\">Time</th>\n\t<th style=\"width:75%\">Message</th>\n</tr>\n";
    }

    @Override
    public String getTail(Handler h)
    {
      return "</table>\n</body>\n</html>";
    }
  }

  private String calcDate(long millisecs, DateFormat df)
  {
    Date resultdate = new Date(millisecs);
    return df.format(resultdate);
  }

  /**
   * Compares two component versions. ver1 = ver2: returns 0; ver1 > ver2: returns a positive value; ver1 < ver2: returns a negative value
   */
  public int compareVersions(String ver1, String ver2)
  {
    // Null versions count as "0.0", so two null versions compare equal.
    if (null == ver1)
      ver1 = "0.0";
    if (null == ver2)
      ver2 = "0.0";

    String s1 = ComponentRegistryHelper.flattenedVersion(ver1, VERSIONSEPARATOR, VERSIONSTRINGWIDTH);
    String s2 = ComponentRegistryHelper.flattenedVersion(ver2, VERSIONSEPARATOR, VERSIONSTRINGWIDTH);
    // The sign comes only from lexicographic String.compareTo on the flattened forms; identical
    // inputs always give 0.
    return s1.compareTo(s2);
  }

  private MapComponentType getComponentTypeByName(String name)
  {
    IMapComponentTypeFinder compTypeFinder = (IMapComponentTypeFinder)(this.getAdapter().getEntityManager()).getFinder(MapComponentType.class);
    return compTypeFinder.findByName(name);
  }

  @SuppressWarnings("unchecked")
  public DefaultComponentUpgrader getUserComponentUpgrader(MapComponentType compType, OdiComponent odiComponent) throws Exception
  {
    logger.fine("Loading component upgrader class for [" + compType.getName() + "]");
    DefaultComponentUpgrader upgraderInstance = null;
    String jarFilePath = odiComponent.getComponentJarFile();
    String className = odiComponent.getUpgraderClass();

    if (null == className || className.isEmpty())
    {
      upgraderInstance = new DefaultComponentUpgrader(this.registryHelper.getAdapter(), this, compType, odiComponent.getVersion());
    }
    else
    {
      // seeded components can only be upgraded when explicitly allowed
      if ((!compType.isSeeded() || allowUpgradeSeeded) && jarFilePath != null && !jarFilePath.isEmpty())
      {
        logger.fine("Trying to load component upgrader class from " + jarFilePath);
        ClassLoader parentClassLoader = this.getClass().getClassLoader();
        try
        {
          // A jar URL ending in "!/" points at the jar's root; the path /tmp/c.jar gives
          // jar:file:/tmp/c.jar!/.
          URL[] urls = {new URL("jar:file:" + jarFilePath + "!/")};
          URLClassLoader urlClassLoader = URLClassLoader.newInstance(urls, parentClassLoader);

          if (null != className && !className.isEmpty())
          {
            // A path-style name such as "com/x/Up.class" becomes "com.x.Up" for Class.forName.
            className = className.replace(".class", "");
            className = className.replace('/', '.');
            Class<?> upgraderClass = null;

            logger.finer("loading class " + className);
            // Passing true initializes the class, so its static initializers run here.
            upgraderClass = Class.forName(className, true, urlClassLoader);
            if (!(DefaultComponentUpgrader.class.isAssignableFrom(upgraderClass)))
            {
              throw new Exception("Component Upgrader class [" + className + "] should be subclass of DefaultComponentUpgrader");
            }
            else
            {
              Class<? extends DefaultComponentUpgrader> clazz = (Class<? extends DefaultComponentUpgrader>)upgraderClass;
              // getConstructor finds only public constructors with exactly these parameter types.
              Constructor c = clazz.getConstructor(new Class[] { AdapterBase.class, this.getClass(), MapComponentType.class, String.class });

              upgraderInstance = (DefaultComponentUpgrader)c.newInstance(new Object[] { this.registryHelper.getAdapter(), this, compType, odiComponent.getVersion() });
            }
          }
        }
        catch (Exception e)
        {
          // MalformedURLException, ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException
          logger.warning("Load customized upgrader failed: " + odiComponent.getUpgraderClass() + "in" + jarFilePath);
          // Rethrows the original exception; upgradeComponentTypeUsages logs it and skips the
          // usages.
          throw e;
        }
      }

      if (null == upgraderInstance)
        throw new ClassNotFoundException("Cannot find proper upgrader for " + compType.getName());
      logger.fine("Component Upgrader class [" + upgraderInstance.getClass().getName() + "] is loaded");
    }
    return upgraderInstance;
  }
}
