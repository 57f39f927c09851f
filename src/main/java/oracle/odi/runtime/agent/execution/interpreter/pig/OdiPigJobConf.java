/*
 * Builds the Pig job settings from a Pig data server. The constructor loads Pig's default
 * properties, lays the data server's own properties over them, and prepends every file from the
 * ODI UDF folder to pig.additional.jars. It then maps the data server's exec type code to local or
 * mapreduce mode, and for mapreduce also looks up the linked Hadoop data server and takes its user
 * name. Any failure, including a missing Hadoop data server or an unreadable UDF folder, is
 * rethrown as OdiPigExecutorException. Executors later read the resulting properties and exec type
 * through the getters.
 */
package oracle.odi.runtime.agent.execution.interpreter.pig;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.stream.Stream;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.runtime.agent.execution.interpreter.OdiPigHelper;

import org.apache.pig.impl.util.PropertiesUtil;

public class OdiPigJobConf {

  private String mJobName;
  private String mExecType;
  private String mHadoopUserName;

  private Properties mPigProperties;
  private SnpConnect mHadoopDataserver;
  
  private static final String PIG_ADDITIONAL_JARS = "pig.additional.jars";

  /**
   * Properties are built before the exec type is checked, so even an unknown type code gets a full
   * property set but leaves mExecType null.
   */
  public OdiPigJobConf(SnpConnect pPigDataServer) {

    try {
      overridePigProperties(pPigDataServer);

      if ("L".equals(pPigDataServer.getPigExecType())) {
        mExecType = OdiPigConstants.LOCAL_MODE;
      }
      else if ("M".equals(pPigDataServer.getPigExecType())) {
        mExecType = OdiPigConstants.MR_MODE;

        // Only mapreduce mode needs a Hadoop data server; in local mode mHadoopDataserver and
        // mHadoopUserName stay null.
        SnpConnect hadoopDataServer = OdiPigHelper.getHadoopDataServer(pPigDataServer);

        // Thrown inside the try, so this error reaches callers wrapped in OdiPigExecutorException.
        if (null == hadoopDataServer) { throw new OdiAgentException(AgentExceptionKey.MISSING_HADOOP_DATASERVER_1,
                                                                    pPigDataServer.getConName()); }

        mHadoopDataserver = hadoopDataServer;
        mHadoopUserName = mHadoopDataserver.getUserName();
      }
    }
    catch (Exception e) {
      throw new OdiPigExecutorException(e);
    }
  }

  /**
   * Data server properties are set after the defaults load, so a key present in both takes the
   * data server's value.
   */
  private void overridePigProperties(SnpConnect pPigDataServer) throws Exception {
    mPigProperties = PropertiesUtil.loadDefaultProperties();
    Collection<SnpConnectProp> pigServerProperties = pPigDataServer.getDataServerProperties();
    for(SnpConnectProp pigServerProperty : pigServerProperties){
      mPigProperties.setProperty(pigServerProperty.getPropKey(), pigServerProperty.getPropValue());
    }
	addPigAdditionalJarsForUDF();
  }

  /**
   * Example on a Unix-like system: a UDF folder holding a.jar and b.jar plus an existing value
   * x.jar gives "/dir/a.jar:/dir/b.jar:x.jar", so the shipped jars come first.
   */
  private void addPigAdditionalJarsForUDF() throws Exception {
		if(mPigProperties != null) {
			StringBuilder allUDFjarpaths=new StringBuilder("");
			//scan odi shipped UDF folder and append to pigproperties
		    try (Stream<Path> s = Files.list(Paths.get(OdiPigHelper.getODIShippedUDFDir()))) {
		      // Files.list lists every entry in the folder, not only jar files, and in no
		      // guaranteed order; try-with-resources closes the directory stream.
		      s.forEach(eachFile-> allUDFjarpaths.append(eachFile.toAbsolutePath()).append(File.pathSeparatorChar));
		    }
		    if(allUDFjarpaths.length() > 0) {
		    	// Drops the separator appended after the last file.
		    	allUDFjarpaths.setLength(allUDFjarpaths.length()-1);
		    }
		    if(mPigProperties.getProperty(PIG_ADDITIONAL_JARS) != null) {
		    	// A user-supplied value is kept by appending it after the shipped jars rather than
		    	// replacing it.
		    	allUDFjarpaths.append(File.pathSeparatorChar).append(mPigProperties.getProperty(PIG_ADDITIONAL_JARS));
		    }
		    AgentLogger.log(Level.INFO,PIG_ADDITIONAL_JARS+" -"+ allUDFjarpaths);
		    mPigProperties.setProperty(PIG_ADDITIONAL_JARS, allUDFjarpaths.toString());
		}		
	}

  private void setJobNameFromExecutionContext() {

    mJobName = OdiPigConstants.ODI_PIG_JOB_NAME;

  }
  
  
  public Properties getPigProperties() {
    return mPigProperties;
  }

  public String getJobName() {
    return mJobName;
  }

  public String getExecType() {
    return mExecType;
  }

  public String getHadoopUserName() {
    return mHadoopUserName;
  }

  public SnpConnect getHadoopDataServer() {
    return mHadoopDataserver;
  }


}
