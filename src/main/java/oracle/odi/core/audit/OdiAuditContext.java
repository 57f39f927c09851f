/*
 * Holds the application name, user name, user GUID and operation name that an external application
 * supplies when it works on the repository, and exposes them through getters. The constants name
 * the two audit categories, the operation labels and the separators that the auditor uses to build
 * its audit messages.
 */
package oracle.odi.core.audit;

/**
 * Class which represents a component specific Audit Context. Specific audit context needs to be constructed
 * when external applications are performing operations on the ODI repository.
 */

public class OdiAuditContext{
	private String  mApplication_UserName;
	private String  mApplication_UserGUID;
	private String  mApplication_OperationName;
	private String  mApplication_Name;
	/**
	 * Category names checked on the auditor: the first is used for child objects, the second for
	 * first class objects.
	 */
	public static final String SCOAUDITCATNAME = "SecondClassObjectManipulating";
	public static final String FCOAUDITCATNAME = "FirstClassObjectManipulating";	
	public static final String ODI_OPERATION_CREATE = "Created";
	public static final String ODI_OPERATION_UPDATE = "Updated";
	public static final String ODI_OPERATION_DELETE = "Deleted";
	public static final String COLON = ":";
	public static final String CHILD_OBJECT = "Child Object";	
	
	
	
	/**
	 * The application name comes first here, followed by the user name, the GUID and the
	 * operation.
	 */
	public OdiAuditContext(String pApplication_Name, String pUserName, String pUserGUID, String pOperation)
	{
		mApplication_UserName=pUserName;
		mApplication_UserGUID=pUserGUID;
		mApplication_OperationName=pOperation;
		mApplication_Name = pApplication_Name;
	}
	
	public String getApplicationName()
	{
		 return mApplication_Name;
	}
		
	public String getApplication_UserName()
	{
		 return mApplication_UserName;
	}
	
	public String getApplication_UserGUID()
	{
		 return mApplication_UserGUID;
	}
	
	public String getApplication_OperationName()
	{
		 return mApplication_OperationName;
	}


}
