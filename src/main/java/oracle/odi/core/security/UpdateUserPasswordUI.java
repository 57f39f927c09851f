package oracle.odi.core.security;

import java.io.Console;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * This class is a part of password reset solution, which will invoke {@link UpdateUserPassword} to update a user's
 * password.
 * 
 */
public abstract class UpdateUserPasswordUI
{

    /**
     * Each entry must end with the driver class in parentheses; main extracts the text between the
     * first "(" and the last character.
     */
    static String[] driverClassz =
    {"Oracle JDBC Driver (oracle.jdbc.OracleDriver)", "MySQL JDBC Driver (com.mysql.jdbc.Driver)",
          "Microsoft SQL Server DataDirect JDBC Driver (weblogic.jdbc.sqlserver.SQLServerDriver)",
          "IBM DB2 DataDirect Driver (weblogic.jdbc.db2.DB2Driver)",
          "Sybase DataDirect Driver (weblogic.jdbc.sybase.SybaseDriver)",
          "IBM DB2 JDBC Type 2 Driver (COM.ibm.db2.jdbc.app.DB2Driver)",
          "IBM DB2 Universal JDBC Driver (com.ibm.db2.jcc.DB2Driver)",
          "IBM Toolbox for Java (com.ibm.as400.access.AS400JDBCDriver)",
          "Microsoft SQL Server 2005 Driver for JDBC (com.microsoft.sqlserver.jdbc.SQLServerDriver)",
          "Sybase jConnect for JDBC (com.sybase.jdbc2.jdbc.SybDriver)",};

    public static void main(String[] args) throws Exception
    {
        // The tool takes no arguments; everything is read interactively from the console.
        if (args.length != 0)
        {
            System.out.println(format("UpdatePwdTool.usage"));
            System.exit(1);
        }

        // let's display the list of databases and ask for repository's db schema

        String driver_choice_prompt = ""; // let's construct the menu
        for (int i = 0; i < driverClassz.length; i++)
        {
            // Menu numbers start at 1, so the chosen number minus one indexes driverClassz.
            int index = i + 1; // for display purpose
            // Single-digit numbers get a leading space so entries 1 to 10 line up.
            String pad = (index < 10) ? " " : "";
            driver_choice_prompt += "\t" + pad + index + ":  " + driverClassz[i] + "\n";
        }
        driver_choice_prompt += format("UpdatePwdTool.driver"); // ask for selection

        String driverId = getText(driver_choice_prompt);
        // Non-numeric input throws NumberFormatException, and a number outside 1..10 throws
        // ArrayIndexOutOfBoundsException below; neither is caught.
        int selectedId = new Integer(driverId).intValue();
        // now construct driverClass
        String driverClassStr = driverClassz[selectedId - 1];
        int bracketStarts = driverClassStr.indexOf("(");
        // For "Oracle JDBC Driver (oracle.jdbc.OracleDriver)" this yields
        // "oracle.jdbc.OracleDriver", dropping the closing parenthesis.
        String driverClass = driverClassStr.substring(bracketStarts + 1, driverClassStr.length() - 1);

        String repos_db_schema = getText(format("UpdatePwdTool.schema"));
        char[] repos_db_pwd = getPassword(format("UpdatePwdTool.dbpwd")); // the db schema's password

        String url = getText(format("UpdatePwdTool.url"));

        String username_to_be_updated = getText(format("UpdatePwdTool.user")); // supervisor or any user
        
        char[] user_new_password = getPassword(format("UpdatePwdTool.pwd")); // the user's new pwd
        char[] user_new_password2 = getPassword(format("UpdatePwdTool.pwdConfirm")); // confirm again the new_password

        // Arrays.equals compares contents, so two separately typed passwords match only if every
        // character is the same.
        if (!Arrays.equals(user_new_password, user_new_password2)) throw new RuntimeException(
            format("UpdatePwdTool.pwdNotMatch"));

        System.out.println(format("UpdatePwdTool.beginInstr", username_to_be_updated));

        UpdateUserPassword.doUpdate(url, driverClass, repos_db_schema, repos_db_pwd, username_to_be_updated,
            user_new_password);
        System.out.println(format("UpdatePwdTool.finishInstr", username_to_be_updated));

    }

    /**
     * To get user input.
     * 
     * @param key message for the prompt.
     * @return non-null and non-blank text entered.
     */
    static String getText(String key)
    {
        // The prompt is printed before the console check, so it appears even when reading fails.
        System.out.print(key);
        System.out.print(" ");
        Console console = System.console();
        if (console == null)
        {
            // Without an interactive console (for example, input redirected) reading is
            // impossible, so the tool stops here.
            throw new IllegalArgumentException(format("updatePwd.noConsoleException"));
        }
        // Input is trimmed; a blank or space-only answer is rejected.
        String text = console.readLine().trim();
        if (text.length() == 0) throw new RuntimeException("You need to provide non-blank value for:<" + key + ">");
        return text;
    }

    /**
     * To get user input (password)
     * 
     * @param key message for the prompt.
     * @return the password entered.
     */
    static char[] getPassword(String key)
    {
        System.out.print(key);
        System.out.print(" ");
        Console console = System.console();
        if (console == null)
        {
            throw new IllegalArgumentException(format("updatePwd.noConsoleException"));
        }

        // readPassword does not echo and returns a char array, so the password is not kept as a
        // String here.
        return console.readPassword();
    }

    /**
     * Loaded once when the class initialises; a missing bundle fails class loading.
     */
    private static ResourceBundle msg = ResourceBundle.getBundle("com/torrorix/res/security");

    /** Return the formatted string for this message, or the key itself if it cannot be formatted. */
    private static String format(String key, String... args)
    {
        // Any failure, such as a missing key, is reported on stderr and the raw key is returned,
        // so output never stops on a bad message.
        try
        {
            MessageFormat mf = new MessageFormat(msg.getString(key));
            return mf.format(args);
        }
        catch (Exception e)
        {
            System.err.println("Warning: " + e);
        }
        return key;
    }
}
