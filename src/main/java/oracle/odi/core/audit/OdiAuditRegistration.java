package oracle.odi.core.audit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import oracle.security.jps.service.audit.AuditRegistration;

/**
 * Class which acts as plugin for an ODI component. It registers its specific 
 * audit.xml and xliff file (XLF file form base language).
 *
 */

public class OdiAuditRegistration implements AuditRegistration{
 /**
  * The component type under which the audit definitions are registered.
  */
 String compType = "ODI";
 String ODI_COMPONENT_XML="component_events.xml";
 String ODI_COMPONENT_XLF_JAR="component_events_xlf.jar";

  
  public String getCompType(){
		  return compType;
  }
  
  /** returns the input stream of the component audit xml*/
  public InputStream getAuditDefinition() throws 
		FileNotFoundException, IOException{
	  // Resolved relative to this class's package. The result is null if the resource is absent.
	  return this.getClass().getResourceAsStream(ODI_COMPONENT_XML);
  }
  
  /** returns the input stream of the component audit xliff*/
  public InputStream getAuditXlf() throws 
		FileNotFoundException, IOException{
	  // Resolved from the class loader root, unlike the XML, which is package-relative.
	  return this.getClass().getClassLoader().getResourceAsStream(ODI_COMPONENT_XLF_JAR);
  }
  
  public boolean isUpgradeable(int newMajor, int newMinor, int oldMajor, int oldMinor)
  {
	// Always reports the definitions as not upgradeable between versions.
	return false;
  }

  public boolean enableAuditService()
  {
	return true;  
  }
 }
