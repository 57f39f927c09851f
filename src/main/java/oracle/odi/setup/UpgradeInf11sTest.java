/*
 * Command-line harness that converts repository interfaces to mappings through InterfaceToMapping
 * and checks the results. main first overrides the connection fields from a properties file. It
 * then converts the comma-separated interface ids in the first argument one by one through
 * testEach, or, with no arguments, converts everything through testAll. All repository work goes
 * through getOdiInstance, which builds one OdiInstance on first use and keeps it in a static
 * field, so connection settings must be final before that first call. The delete helpers pass
 * fixed or given ids to InterfaceToMapping.deletePop.
 */
package oracle.odi.setup;

import com.torrorix.repository.manager.upgrade.InterfaceToMapping;
import com.torrorix.security.InternalSecurityManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.TestUtils;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.project.OdiInterface;

/*
 * This class is used to test InterfaceToMapping#convertInterfaceToMapping()
 * and to check the results of the converted mappings.
 * 
 * Usage: 
 * %java oracle.odi.setup.UpgradeInf11sTest INFUID(or multiple INFUIDs separated by comma) [true(redirectmode)] [false(not eat exception)]
 * 
 * Without arguments all interfaces are converted.
 */
public class UpgradeInf11sTest {
   String masterRepositoryJdbcUrl ="jdbc:oracle:thin:@db-host.example:1524:r4"; 
   String masterRepositoryJdbcDriver = "oracle.jdbc.OracleDriver";
   String masterRepositoryJdbcUser = "repo_user";
   String masterRepositoryJdbcPassword = "<password>";
   /**
    * Built from the field values at construction time, so reassigning the four fields alone does
    * not change it; main rebuilds it after loading the properties.
    */
   JdbcProperties mMasterRepositoryJdbcProperties = new JdbcProperties(masterRepositoryJdbcUrl, masterRepositoryJdbcDriver, masterRepositoryJdbcUser, masterRepositoryJdbcPassword);
   String mWorkRepoName = "FUSIONAPPS_WREP";
   String odiUserName = "SUPERVISOR";
   String odiUserPassword = "<password>";
  
  /**
   * Shared by every instance of the class; once set, later changes to the connection fields do not
   * reach it.
   */
  static OdiInstance mOdiInstance = null;

  /**
   * Pairs the master connection, with its password turned into a char array, with the work
   * repository name, each with default pooling attributes.
   */
  protected OdiInstanceConfig createOdiInstanceConfig(JdbcProperties masterDBJdbcProperties, String workRepositoryName) {
    MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(masterDBJdbcProperties.getUrl(), masterDBJdbcProperties.getDriver(), 
                                                                   masterDBJdbcProperties.getUsername(), masterDBJdbcProperties.getPassword().toCharArray(), 
                                                                   new PoolingAttributes());
    WorkRepositoryDbInfo workInfo = workInfo = new WorkRepositoryDbInfo(workRepositoryName, new PoolingAttributes());
    
    return new OdiInstanceConfig(masterInfo, workInfo);
  }

  public OdiInstance getOdiInstance() {
    // Created on the first call and reused afterwards; the authentication is registered through
    // setCurrentThreadAuthentication on the thread making that first call.
    if (mOdiInstance == null) {
      mOdiInstance = OdiInstance.createInstance(createOdiInstanceConfig(mMasterRepositoryJdbcProperties, 
                                                                        mWorkRepoName));
      InternalAuthentication byPassAuthent = 
        new InternalAuthentication(new InternalSecurityManager("TORRORIX_INSTALL"), 
                                   mOdiInstance.getSecurityManager(), mOdiInstance);
      mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(byPassAuthent);
    }
    return mOdiInstance;
  }
  
  public void generateDump(long id) {
    try {
      oracle.odi.domain.mapping.finder.IMappingFinder finder = null;
      finder = (IMappingFinder)
        getOdiInstance().getTransactionalEntityManager().getFinder(Mapping.class);
      // Looks the mapping up by id and hands it to TestUtils.checkResults; any exception,
      // including one from the lookup, is printed and swallowed.
      Mapping map=(Mapping) finder.findById(id);
      TestUtils.checkResults(map);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  
  public void testEach(long infid){
      try {
        // Each conversion waits 60 seconds first, so converting three ids spends at least three
        // minutes sleeping.
        Thread.sleep(60000);
    } catch (InterruptedException e1) {
        e1.printStackTrace();
    }
    
    System.out.println("== " + infid);
    // Sets a static prefix, so it applies to every InterfaceToMapping use in this process, not
    // just this instance.
    InterfaceToMapping.prefix = "A_";
    InterfaceToMapping ui = new InterfaceToMapping(getOdiInstance());
    OdiInterface map = null;
    // Insertion-ordered maps, so the two reporting loops below visit results in the order the
    // conversion added them.
    Map<Long, InterfaceToMapping.PopInfo> popInfoMap =  new LinkedHashMap<Long, InterfaceToMapping.PopInfo>();
    Map<Long, Exception> failMap =  new LinkedHashMap<Long, Exception>();
    Runtime r = Runtime.getRuntime();
    
    // Used heap is totalMemory minus freeMemory; for example, 512 MB total with 190 MB free prints
    // 322 MB as bytes. Collecting garbage before and after the conversion separates retained
    // memory from garbage.
    r.gc();
    System.out.println("before convert: " + 
    (r.totalMemory() - r.freeMemory()));
      
    // Fills popInfoMap with per-pop results and failMap with failures as it converts.
    map = ui.convertInterfaceToMapping(ui.getOdiInstance(), infid, 
                                       popInfoMap, failMap, true, false);
        
    System.out.println("after convert: " + 
    (r.totalMemory() - r.freeMemory()));
        
    r.gc();
    System.out.println("after convert gc: " + 
    (r.totalMemory() - r.freeMemory()));
    
    Set<Map.Entry<Long, InterfaceToMapping.PopInfo>> dset = popInfoMap.entrySet();
    Iterator<Map.Entry<Long, InterfaceToMapping.PopInfo>> dit = dset.iterator();
    while (dit.hasNext()) {
        
        Map.Entry<Long, InterfaceToMapping.PopInfo> dentry = dit.next();
        InterfaceToMapping.PopInfo pop = dentry.getValue();
        // Only the first mapping id of each pop is checked; a failed check is printed and the loop
        // goes on, but an exception from the lookup, which sits outside the try, ends the method.
        Long id = pop.getMapId()[0];
       
       oracle.odi.domain.mapping.finder.IMappingFinder finder = null;
       finder = 
           (IMappingFinder)getOdiInstance().getTransactionalEntityManager().getFinder(Mapping.class);
       Mapping mapping=(Mapping) finder.findById(id);
       try{
       TestUtils.checkResults(mapping);
       }catch(Exception e){
           e.printStackTrace();
       }
    }
    Set<Map.Entry<Long, InterfaceToMapping.PopInfo>> dset1 = popInfoMap.entrySet();
    Iterator<Map.Entry<Long, InterfaceToMapping.PopInfo>> dit1 = dset1.iterator();
    while (dit1.hasNext()) {
        
        Map.Entry<Long, InterfaceToMapping.PopInfo> dentry = dit1.next();
        InterfaceToMapping.PopInfo pop = dentry.getValue();
        boolean invalid = pop.getIsInvalid();
        long id = pop.getPopId();
        
        // The repository is queried through isInvalid11Interface only when the pop is not already
        // flagged invalid but reports error issues.
        if(!invalid && pop.hasErrorIssues()){
            invalid =InterfaceToMapping.isInvalid11Interface(getOdiInstance(), pop.getPopId()); 
        }
        if (invalid)
            System.out.println("The interface with id " + id + " is invalid");
    }
    
    System.out.println("== map = " + map);
  }
  
  public void testAll(){
      System.out.println("== testAll==");
      
      boolean is11gCompatible = false;
      // Passes is11gCompatible as false and null as the third argument to convertAllInterfaces.
      InterfaceToMapping.convertAllInterfaces(getOdiInstance(), is11gCompatible, null);  
  }
  
  public void deleteAllPops(){
       InterfaceToMapping.deleteAllPops(getOdiInstance());
  }

    public void deleteAll() {
        InterfaceToMapping ui = new InterfaceToMapping(getOdiInstance());
        // Each id from 42153 to 42155 is deleted twice, first ascending then descending, with the
        // last argument false.
        for (int i = 42153; i <= 42155; i++) {
            System.out.println("== delete pop :" + i);
            InterfaceToMapping.deletePop(getOdiInstance(), i, false);
        }
        
        for (int i = 42155; i >= 42153; i--) {
            System.out.println("== delete pop :" + i);
            InterfaceToMapping.deletePop(getOdiInstance(), i, false);
        }
        
    }
    
    public void deleteAllMapping() {
        InterfaceToMapping ui = new InterfaceToMapping(getOdiInstance());
        // Same double pass as deleteAll, over ids 202 to 213 with the last argument true.
        for (int i = 202; i <= 213; i++) {
            System.out.println("== delete mapping :" + i);
            InterfaceToMapping.deletePop(getOdiInstance(), i, true);
        }
        
        for (int i = 213; i >= 202; i--) {
            System.out.println("== delete mapping :" + i);
            InterfaceToMapping.deletePop(getOdiInstance(), i, true);
        }
        
    }

  public void deleteMapping(long id){
        InterfaceToMapping ui = new InterfaceToMapping(getOdiInstance());     
            System.out.println("== delete mapping :" + id);
            // Passes true as the last argument, as deleteAllMapping does and deleteAll does not.
            InterfaceToMapping.deletePop(getOdiInstance(), id, true);
  }
  
  public void deleteMappings(){
     InterfaceToMapping ui = new InterfaceToMapping(getOdiInstance()); 
     System.out.println("== delete mapping :");
     InterfaceToMapping.deletePop(getOdiInstance(), 7321L, true);
     InterfaceToMapping.deletePop(getOdiInstance(), 7323L, true);
  }

  public static void main(String[] args) {
      // Redirect mode is switched on before anything else, so it is on whatever the second
      // argument says.
      OdiInterface.setRedirectMode(true);
      UpgradeInf11sTest ut = new UpgradeInf11sTest();
      
      try {
          Properties properties = new Properties();
          String rootDir = System.getenv("ADE_VIEW_ROOT");
          // Settings come from setting.properties under the directory named by ADE_VIEW_ROOT; if
          // reading fails, the stack trace is printed and the field defaults stay in use.
          FileInputStream inpStream = new FileInputStream(new File(rootDir+File.separator+"odi"+File.separator+"src"+File.separator+"javadev"+File.separator+"setting.properties"));
          properties.load(inpStream);
          ut.masterRepositoryJdbcUrl=properties.getProperty("sMasterDBUrl");
          System.out.println("Using Master repository JDBC URL: "+ut.masterRepositoryJdbcUrl);
          ut.masterRepositoryJdbcDriver=properties.getProperty("sMasterDBDriver");
          System.out.println("Using Master repository JDBC Driver: "+ut.masterRepositoryJdbcDriver);
          ut.masterRepositoryJdbcUser=properties.getProperty("sMasterDBUsername");
          System.out.println("Using Master User: "+ut.masterRepositoryJdbcUser);
          ut.masterRepositoryJdbcPassword=properties.getProperty("sMasterDBPassword");
          System.out.println("Using Master Pwd: ********");
          // Rebuilt because the field initializer captured the defaults; this has to happen before
          // the first getOdiInstance call caches the instance.
          ut.mMasterRepositoryJdbcProperties = new JdbcProperties(ut.masterRepositoryJdbcUrl, ut.masterRepositoryJdbcDriver, ut.masterRepositoryJdbcUser, ut.masterRepositoryJdbcPassword);
          ut.mWorkRepoName=properties.getProperty("sWorkRepositoryName");
          System.out.println("Using Work Repository: "+ut.mWorkRepoName);
          ut.odiUserName="SUPERVISOR";
          ut.odiUserPassword="<password>";
          
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      
      if(args.length>0){
          if(args.length>1){
              if("true".equals(args[1])){
                  OdiInterface.setRedirectMode(true);
              }
              if(args.length>2&&"false".equals(args[2])){
                  // Only the exact string false as the third argument changes EAT_EXCEPTION, and
                  // it is read only when a second argument is also present.
                  InterfaceToMapping.EAT_EXCEPTION=false;
              }
          }
          
          // For example, 101,102 converts 101 then 102; a non-numeric id makes Long.parseLong
          // throw and stops main, leaving later ids unconverted.
          String[] ids = args[0].split(",");
          for (int i=0;i<ids.length;i++){
              ut.testEach(Long.parseLong(ids[i]));
          }
      }else{
          // With no arguments the conversion is delegated to testAll instead of per-id testEach
          // calls.
          ut.testAll();
      }  
  } 


}
