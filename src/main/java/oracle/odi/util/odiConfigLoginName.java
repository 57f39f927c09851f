/*
 * Command-line tool that prepares a client login setup in a directory. It writes a login XML file
 * for a master and work repository, and creates a password-protected wallet under that directory.
 * It then stores the encoded master repository password in the wallet and writes the user
 * preference file with the two save-credentials parameters set to YES. All values live in static
 * fields filled by main, and the file writers read them. main must therefore set loginDir and the
 * login fields before calling saveLoginsIntoXmlFile and savePreferenceToXml.
 */
package oracle.odi.util;

import com.torrorix.graphical.userparam.SnpsUserParam;
import com.torrorix.graphical.userparam.SnpsUserParamList;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.BufferedWriter;
import java.io.Console;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import oracle.odi.core.security.internal.PasswordProtectedWalletUtils;

public class odiConfigLoginName extends odiConfigUtilities{
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Not final; main and the file writers use these names together with loginDir to form the
	 * output paths.
	 */
	private static String LOGIN_FILE = "snps_login_work_12.xml";
	private static String PREFERENCE_FILE = "userpref1222.xml";
	private static final String NO = "NO";
	private static final String YES = "YES";
	/**
	 * Target directory for the login file, the preference file and the ewallet subfolder. It is
	 * set from the last argument in both branches of main.
	 */
	private static String loginDir;
	private static final String XML_LOGIN_TAG = "SnpsLogin";
	private static final String SAVE_LOGIN_CREDENTIALS = "SAVE_LOGIN_CREDENTIALS";
	private static final String SAVE_LOGIN_CREDENTIALS_WALLET = "SAVE_LOGIN_CREDENTIALS_WALLET";
	private static String  masterPwdPrompt = "Please input Master Repos DB Password:";
	private static String  walletPwdPrompt = "Please input Wallet Password:";

	/**
	 * Filled once by main and read by toXml and by the wallet calls. Null values are written as
	 * the literal text null in the XML.
	 */
	private static String loginName;
	private static String masterRepo;
	private static String masterPwd;
	private static String masterURL;
	private static String masterDriver;
	private static String workRepo;
	private static String walletPwd;


	/**
	 * Order matters: the login XML is written before the wallet is created, and the preference
	 * file is written last. A failure part way can therefore leave the login file without a wallet
	 * or without preferences.
	 */
	public static void main (String[] args) throws Exception {
		odiConfigLoginName config = new odiConfigLoginName();
		char[] masterRepDbPassword = null;
	    char[] walletPassword = null;

		// validate
		if (!validateArguments(args)) {
			throw new RuntimeException( "Invalid number of arguments... should be 6 or 8 \n"+ 
                                        " If the # of argument is 8 they should be in this order: <LoginName> <masterReposSchema> <masterReposPwd> <masterReposConnectionString> <masterReposDriver> <WorkReposName> <WalletPwd> <loginNameFileDir>\n" +
					                    " For Example: DIPC-ODI_Login ODI_REP s jdbc:oracle:thin:@repohost.example:1523:ora11g oracle.jdbc.OracleDriver WORKREPOS1 WalletPass123 /home/user1/.odi/oracledi\n");
		} // end-if

		if (validateArguments(args)) {
			// With 8 arguments both passwords are given in clear text. With 6 they are removed
			// from the list, and main prompts for the master password first, then the wallet
			// password.
			if (args.length == 8) {
				loginName = args[0];
				masterRepo = args[1];
				masterPwd = args[2]; //openned master repos password in clear text
				masterURL = args[3];
				masterDriver = args[4];
				workRepo = args[5];
				walletPwd = args[6]; //openned wallet password in clear text
				loginDir = args[7];
			} else {
				loginName = args[0];
				masterRepo = args[1];
				masterURL = args[2];
				masterDriver = args[3];
				workRepo = args[4];
				loginDir = args[5];
				masterRepDbPassword = config.getPassword(masterPwdPrompt);
				walletPassword = config.getPassword(walletPwdPrompt);
				walletPwd = new String(walletPassword);
				masterPwd = new String(masterRepDbPassword);
			}
				
			//save Logins info into snps_login_work_12.xml file
			saveLoginsIntoXmlFile();

			// The wallet is created in an ewallet folder beneath loginDir and protected by
			// walletPwd. The same password is then used to store the credentials.
			String walletFolder = loginDir  + "/ewallet";
			int expiresInDays = 0;
			System.out.println("wallet foler:" + walletFolder);
			PasswordProtectedWalletUtils.createWallet(walletFolder, walletPwd.toCharArray(),   expiresInDays);

			// The master password is encoded before it goes into the wallet, keyed by loginName
			// and the master schema name. The login XML itself always writes null for the password
			// fields.
			String pwd_cipher = SnpsStringTools.snpsEncode_backward_support(masterPwd.toCharArray(), null);
			PasswordProtectedWalletUtils.saveODIMasterReposCredentials(walletFolder, walletPwd.toCharArray(), loginName,
				   masterRepo,    pwd_cipher.toCharArray());

			// Each parameter is changed only if the singleton list already holds it. A missing
			// parameter is skipped silently, and the preference file is still written.
			SnpsUserParam uParam =  SnpsUserParamList.getInstance().getUserParam(SAVE_LOGIN_CREDENTIALS);
			if (uParam != null){	        
                uParam.setValue(YES);  
			}
			uParam =  SnpsUserParamList.getInstance().getUserParam(SAVE_LOGIN_CREDENTIALS_WALLET);
			if (uParam != null){	        
                uParam.setValue(YES);  
			}

			savePreferenceToXml();
			System.out.println("finished create login XML file successfully.");
		} // end-if
	}

	

  public static boolean validateArguments(String[] args) {
      return (args.length == 8 || args.length == 6) ;
  }

  /**
   * Prompts and reads a password without echo through the console when one exists. Otherwise it
   * falls back to reading a line from standard input, and any read failure is printed and rethrown
   * unchecked.
   */
  @Override
  public char[] getPassword(String prompt) 
  {
	 Console console = System.console();
     char[] thePassword = null;
	 if (console != null) {
	    System.out.print(prompt);
		thePassword = console.readPassword();
	 } else {
	    try{
		   System.out.print(prompt);
		   thePassword = readinPassword();
		} catch (Exception e) {
          e.printStackTrace();
		  throw new RuntimeException(e);
		}
	 }
	 return thePassword;
  }

  /**
   * Writes the whole singleton user-parameter list to loginDir/userpref1222.xml, including the YES
   * values set by main. The success message is printed even when the list is null and nothing is
   * written.
   */
  public static void savePreferenceToXml() throws IOException {

       String preferenceFile = loginDir + "/" + PREFERENCE_FILE;

       SnpsUserParamList   paramList = SnpsUserParamList.getInstance();
       
	   if(paramList != null) {           
           paramList.toXml(preferenceFile);           
       }
	   System.out.println("Successfully saved preference files.");
  }

    private static void saveLoginsIntoXmlFile() throws IOException {
		String loginFile = loginDir + "/" + LOGIN_FILE;
		BufferedWriter bwriter =null;
		// The stream is opened with append false, so an existing login file is overwritten. The
		// writer encodes in UTF-8 to match the header. If opening fails, the exception leaves
		// before the try, and there is nothing to close.
		bwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(loginFile, false), "UTF-8"));

		try {
			bwriter.write(XML_HEADER+"\n");
			bwriter.write("<" + XML_LOGIN_TAG+ ">"+"\n");

			bwriter.write(toXml() );

			bwriter.write( "</" + XML_LOGIN_TAG+ ">"+"\n");

		} finally {
			bwriter.close();
		}
	}
	
    /**
     * Builds the single SnpLogin object element. Non-null values go inside CDATA sections and null
     * values as bare null text. ILogin, LoginDef and LoginType are fixed at 0, 0 and 1, matching
     * the layout shown after the class.
     */
    private static String toXml() {
		StringBuffer result = new StringBuffer();
		result.append("<Object class=\"com.torrorix.dwg.dbobj.SnpLogin\">"+"\n"+"\t");
		result.append ("\t"+ "<Field name=\"ILogin\" type=\"com.torrorix.sql.DbInt\">");
		result.append("<![CDATA[" + 0 + "]]>");
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"LoginName\" type=\"java.lang.String\">");
		if(loginName != null) {
			result.append("<![CDATA[" + loginName + "]]>");
		} else {
			result.append("null");
		}
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"LoginUser\" type=\"java.lang.String\">");
		result.append("null");
		result.append("</Field>"+ "\n");

		// The login user and password fields are always written as null. Only the database schema,
		// driver, URL and work repository come from the arguments.
		result.append ("\t"+ "<Field name=\"LoginPass\" type=\"java.lang.String\">");
		result.append("null");
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"LoginDef\" type=\"java.lang.String\">");
		result.append("<![CDATA["+"0"+"]]>");
		result.append("</Field>"+ "\n");


		result.append ("\t"+ "<Field name=\"LoginDbuser\" type=\"java.lang.String\">");
		if(masterRepo != null) {
			result.append("<![CDATA[" + masterRepo + "]]>");
		} else {
			result.append("null");
		}
		result.append("</Field>"+ "\n");

		// The database password is not stored in this file. main saves it separately in the
		// wallet.
		result.append ("\t"+ "<Field name=\"LoginDbpass\" type=\"java.lang.String\">");
		result.append("null");
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"LoginDbdriver\" type=\"java.lang.String\">");
		if(masterDriver != null) {
			result.append("<![CDATA[" + masterDriver + "]]>");
		} else {
			result.append("null");
		}
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"LoginDburl\" type=\"java.lang.String\">");
		if(masterURL != null) {
			result.append("<![CDATA[" + masterURL + "]]>");
		} else {
			result.append("null");
		}
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"LoginType\" type=\"java.lang.String\">");
		result.append("<![CDATA["+"1"+"]]>");
		result.append("</Field>"+ "\n");

	
		result.append ("\t"+ "<Field name=\"LoginWorkRepository\" type=\"java.lang.String\">");
		if(workRepo != null) {
			result.append("<![CDATA[" + workRepo + "]]>");
		} else {
			result.append("null");
		}
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"FirstIUser\" type=\"com.torrorix.sql.DbInt\">");
		result.append("null");
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"LastDate\" type=\"java.sql.Timestamp\">");
		result.append("null");
		result.append("</Field>"+ "\n");

		result.append ("\t"+ "<Field name=\"LastIUser\" type=\"com.torrorix.sql.DbInt\">");
		result.append("null");
		result.append("</Field>"+ "\n");



		result.append("</Object>"+"\n");

		return result.toString();

	}  

}


//layout of the generated login file:
//<?xml version="1.0" encoding="UTF-8"?>
//<SnpsLogin>
//<Object class="com.torrorix.dwg.dbobj.SnpLogin">
//	<Field name="ILogin" type="com.torrorix.sql.DbInt"><![CDATA[0]]></Field>
//	<Field name="LoginName" type="java.lang.String"><![CDATA[LOGIN_NAME]]></Field>
//	<Field name="LoginUser" type="java.lang.String">null</Field>
//	<Field name="LoginPass" type="java.lang.String">null</Field>
//	<Field name="LoginDef" type="java.lang.String"><![CDATA[0]]></Field>
//	<Field name="LoginDbuser" type="java.lang.String"><![CDATA[MASTER_SCHEMA]]></Field>
//	<Field name="LoginDbpass" type="java.lang.String">null</Field>
//	<Field name="LoginDbdriver" type="java.lang.String"><![CDATA[JDBC-DRIVER-CLASS]]></Field>
//	<Field name="LoginDburl" type="java.lang.String"><![CDATA[JDBC-URL]]></Field>
//	<Field name="LoginType" type="java.lang.String"><![CDATA[1]]></Field>
//	<Field name="LoginWorkRepository" type="java.lang.String"><![CDATA[WORK_REPOSITORY_NAME]]></Field>
//	<Field name="FirstIUser" type="com.torrorix.sql.DbInt">null</Field>
//	<Field name="LastDate" type="java.sql.Timestamp">null</Field>
//	<Field name="LastIUser" type="com.torrorix.sql.DbInt">null</Field>
//</Object>
//</SnpsLogin>
