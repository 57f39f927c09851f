/*
 * Compacts the schedule IDs (I_PLAN_AGENT) of one work repository in an ODI repository database.
 * Each ID is renumbered to the next free value built as a counter with the repository ID appended,
 * and the same change is made in the dependent rows. main collects the arguments and password and
 * opens the shared connection. performUtility then reads every ID, keeps those whose last three
 * digits match the repository, renumbers them one by one, and finally stores the next counter
 * value in SNP_ID.
 */
package oracle.odi.bug25743386;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class odiScheduleIDRenumber {
    

    /**
     * Sets the table's next-ID counter to the loop counter reached in reNumberIPlanAgent, not to a
     * full suffixed ID.
     */
    private static final String snpIdStmt = "update SNP_ID set ID_NEXT=? where ID_TBL='SNP_PLAN_AGENT'";
    private static final String snpPlanAgentStmt = "select I_PLAN_AGENT from SNP_PLAN_AGENT";
    private static final String snpPlanUpdateStmt = "update SNP_PLAN_AGENT set I_PLAN_AGENT=? where I_PLAN_AGENT=?";
    private static final String snpVarPlanUpdateStmt = "update SNP_VAR_PLAN_AGENT set I_PLAN_AGENT=? where I_PLAN_AGENT=?";
    private static final String snpScheduleExecUpdateStmt = "update SNP_SCHEDULE_EXEC set SCHEDULE_ID=? where SCHEDULE_ID=?";
    /**
     * The foreign keys from the child tables are disabled around each renumbering, so parent and
     * child rows can take the new ID one statement at a time.
     */
    private static final String snpVarPlanAlterDisableStmt = "alter table SNP_VAR_PLAN_AGENT disable constraint FK_SNP_PLAN_AGENT";
    private static final String snpVarPlanAlterEnableStmt = "alter table SNP_VAR_PLAN_AGENT enable constraint FK_SNP_PLAN_AGENT";
    private static final String snpScheduleExecDisableStmt = "alter table SNP_SCHEDULE_EXEC disable constraint FK_SCHEDULE_ID"; 
    private static final String snpScheduleExecEnableStmt = "alter table SNP_SCHEDULE_EXEC enable constraint FK_SCHEDULE_ID";
        
    /**
     * iPlanAgent holds every ID read from SNP_PLAN_AGENT. iPlanAgentID holds only those belonging
     * to repoID, and is the list that gets renumbered and shrunk.
     */
    List <Long> iPlanAgent = new ArrayList<Long>();;
    List <Long> iPlanAgentID = new ArrayList<Long>();;
    /**
     * Hold the last pair passed to updateData.
     */
    long oldIDVal = 0;
    long newIDVal = 0;
    String repoID = "";
    String driverClass = "oracle.jdbc.driver.OracleDriver";
    String connectionURLThin = "";
    String userID = "";
    String userPassword = "";
    
    /**
     * Shared by every method after doConnect. It stays null if connecting failed.
     */
    Connection con = null;
    
    private void closeConnection(){
        if (con != null){
            try {
                System.out.print("  Closing down all connections."+"\n"+"\n");
                con.close();
            }catch (SQLException e) {
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    private Connection getConnection(){
        return con;
    }
    
    // starts here
    public static void main(String[] args) {
        
        odiScheduleIDRenumber app = new odiScheduleIDRenumber();
        char [] masterRepDbPassword;
        
        // Arguments are repoInternalID, connection string and username, plus the password as an
        // optional fourth; with three, the password is asked for interactively.
        if (app.validateArguments(args)){

            if (args.length == 4){//if password was passed in as part of the arguments

                app.doConnect(args[0], args[1], args[2], args[3]);

            }else{//we will prompt ...

                masterRepDbPassword = app.getPassword();
                app.doConnect(args[0], args[1], args[2], new String(masterRepDbPassword));

            }

            // connectUsingJdbcDriversProperty only prints connection errors, so a null connection
            // here skips all updates.
            if (app.getConnection() != null){
                app.performUtility();
            }
        } else {
            throw new RuntimeException("Invalid number of arguments... should be 3 or 4 \n If the # of argument is 3 they should be in this order: <repoInternalID> <reposConnectionString> <reposDbUsername> then you will be prompted for <reposDbPassword>\n If the # of argument is 4 they should be in this order: <repoInternalID> <reposConnectionString> <reposDbUsername> <reposDbPassword> \n");
        }
    }
    
    private boolean validateArguments(String[] arguments){        
        return (arguments.length == 3 || arguments.length == 4);
    }
    
    private void doConnect(String repoInternalID, String connectionString, String username, String password){
            
        repoID = repoInternalID;
        connectionURLThin = connectionString;
        userID = username;
        userPassword = password;

        connectUsingJdbcDriversProperty();        
    }
        
    private void connectUsingJdbcDriversProperty(){

        System.out.print("\n");
        System.out.print("USING jdbc.drivers PROPERTY"+"   "+"\n");
        System.out.print("\n");
        System.out.print("  Loading JDBC Driver  :" + driverClass+"\n");

        try {
            System.setProperty("jdbc.drivers",driverClass);
            Class.forName(driverClass);
            System.out.print("  Connecting to :" + connectionURLThin+"\n");
            // Any failure here is printed and swallowed, leaving con null.
            con = DriverManager.getConnection(connectionURLThin, userID, userPassword);
            System.out.print("  Connected as :" + userID+"\n");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void performUtility() {
        Statement stmt = null;        
        String nextId = null;
        int nextIdLength = 0;       
        List <Long> planAgentList = new ArrayList<Long>();
        HashSet<String> ipaIdSet = new HashSet<String>();
        try {
            stmt = getConnection().createStatement();
            ResultSet rs = stmt.executeQuery(snpPlanAgentStmt);
            while(rs.next()) {                
                Long idvalue = rs.getLong(1);
                iPlanAgent.add(idvalue);
            }
            // Auto-commit is turned off only after the read; each updateData and updateSnpID call
            // then commits its own work explicitly.
            getConnection().setAutoCommit(false);
           
            divideByWorkRep();
            reNumberIPlanAgent(iPlanAgentID);
            stmt.close();           
            closeConnection();
            
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    
    private void reNumberIPlanAgent(List <Long> iPlanAgent) {
        
        // Natural ascending order, so the last element is the largest ID and bounds the loop. At
        // least one ID must be present, since get(size-1) on an empty list throws.
        iPlanAgent.sort(null);        
        long largeVal = iPlanAgent.get(iPlanAgent.size()-1).longValue();
        int k = 0;
        long i = 1;
        long iseries;
        
        for (i =1; i < largeVal; i++){
            // The counter and repoID are joined as text: i=2 with repoID "001" gives 2001.
            iseries = Long.parseLong(i + repoID);
            System.out.println("i=" + iPlanAgent.contains(i) + " " + i);
            if (k == iPlanAgent.size()){
                break;
            }            
            // A missing candidate is given to the element at k, which is then removed. Because k--
            // and k++ cancel out, the next element moves into slot k. Example with repoID "001"
            // and IDs [3001, 5001]: 3001 becomes 1001, 5001 becomes 2001, and at i=3 the list is
            // empty, so the loop breaks.
            if (!iPlanAgent.contains(iseries)){
                System.out.println(iPlanAgent.get(k) + " " + i);
                oldIDVal = iPlanAgent.get(k).longValue();
                newIDVal= iseries;
                updateData(oldIDVal, newIDVal);
                iPlanAgent.remove(k--);
            }
            // If the candidate already exists, that element keeps its ID and k moves on. With
            // [1001, 3001], 1001 stays and 3001 becomes 2001.
            k++;
        }
        // Writes the counter value at which the loop stopped, such as 3 in the examples above.
        updateSnpID(i);
        
    }
        
    private void divideByWorkRep(){
        // Keeps only the IDs whose last three digits equal repoID. Each ID must therefore have at
        // least three digits, or substring throws.
        Iterator  iterator = iPlanAgent.iterator();
        while (iterator.hasNext()){
            Long ipaVal = (Long) iterator.next();  
            System.out.println(ipaVal);
            String ipaStr = String.valueOf(ipaVal);
            System.out.println(ipaStr);
            String ipaSubstr = ipaStr.substring(ipaStr.length()-3);
            if (repoID.equals(ipaSubstr)){
                iPlanAgentID.add(ipaVal);
            }
        }
    }   
    /**
     * Commits the SNP_ID change on its own, after all renumbering commits.
     */
    private void updateSnpID(long i){
        System.out.println("Updating sequence id");
        try {
            PreparedStatement pstmt = getConnection().prepareStatement(snpIdStmt);
            pstmt.setLong(1, i);
            pstmt.executeUpdate();
            getConnection().commit();
            pstmt.close();            
        }catch(SQLException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Moves one ID from oldIdVal to nextIdVal in the parent table and in both child tables, then
     * commits. A SQLException is rethrown as a RuntimeException carrying only its message.
     */
    private void updateData(long oldIdVal, long nextIdVal) {

        System.out.println("Update records - oldID="+oldIdVal+", newID="+nextIdVal);
        
        try {
            Statement stmt = getConnection().createStatement();
            stmt.execute(snpVarPlanAlterDisableStmt);
            stmt.execute(snpScheduleExecDisableStmt);
            
            //SNP_PLAN_AGENT
            PreparedStatement pstmt = getConnection().prepareStatement(snpPlanUpdateStmt);
            pstmt.setLong(1, nextIdVal);
            pstmt.setLong(2, oldIdVal);
        
            pstmt.executeUpdate();

            //SNP_VAR_PLAN_AGENT
            PreparedStatement pVarstmt = getConnection().prepareStatement(snpVarPlanUpdateStmt);
            pVarstmt.setLong(1, nextIdVal);
            pVarstmt.setLong(2, oldIdVal);
        
            pVarstmt.executeUpdate();

            //SNP_SCHEDULE_EXEC       
            PreparedStatement pSchedulestmt = getConnection().prepareStatement(snpScheduleExecUpdateStmt);
            pSchedulestmt.setLong(1, nextIdVal);
            pSchedulestmt.setLong(2, oldIdVal);
        
            pSchedulestmt.executeUpdate();
            
            // Constraints are re-enabled before the commit, after all three tables hold the new
            // ID.
            stmt.execute(snpVarPlanAlterEnableStmt);
            stmt.execute(snpScheduleExecEnableStmt);
            getConnection().commit();
        
            pstmt.close();
            pVarstmt.close();
            pSchedulestmt.close();
            stmt.close();
                    
        }catch(SQLException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    
    private char[] getPassword(){

        // With a console, readPassword reads without echoing. Without one, such as when input is
        // redirected, the raw stdin reader is used instead.
        Console console = System.console();
        char[] masterReposDbPassword = null;

        if (console != null){
            System.out.print("Please Input  Repos DB Password:");
            masterReposDbPassword = console.readPassword();

        } else {
            try{
                System.out.print("Please Input  Repos DB Password:");
                masterReposDbPassword= readinPassword();
            }catch(Exception e){
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return masterReposDbPassword;
    }

    private char[] readinPassword() throws Exception {

        ByteArrayOutputStream sb= new ByteArrayOutputStream();
        int i;
        // Stops at a newline, at end of stream (-1), or at a zero byte, since only values of 1 or
        // more continue the loop.
        while((i=System.in.read())>=1)
        {
            if(i=='\n')
            break;
            sb.write(i);
        }
        // The bytes are decoded as a whole line, and a carriage return before the newline is
        // removed.
        String line=sb.toString();
        if(line.endsWith("\r")) line=line.substring(0,line.length()-1);
        return line.toCharArray();
    }         
}
