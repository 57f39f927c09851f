/*
 * Drives the builder to set up a test environment. initTestBase declares where settings come from
 * and, in the default case, adds a named resource bundle plus a long list of named properties
 * whose values are mostly ${...} placeholders or fixed names. reposConnect then uses those names
 * to declare a user-creation step against the master database. It also creates a master and a work
 * repository, each with its own JDBC driver, URL and login. Each element opened with type is
 * closed with end, and elements holding others are closed with end plus their name, so call order
 * forms a nested tree.
 */
package oracle.odi.scripting.odibuilder;

/**
 * This JavaBuilder file handles basic test initialization and repository connection
 */
public class JOdiBuilderTestBase extends JOdiBuilder
{
    /**
     * The calls here only declare builder elements; the property names set here are the ones
     * reposConnect references as ${...}.
     */
    public void initTestBase() {
        // When the test.setting.file system property is set, only a file-based bundle is declared
        // and none of the else-branch properties, so this method gives no values to the names
        // reposConnect uses.
        if (System.getProperty("test.setting.file") != null) {
            this.type("resourcebundle", new Object[][] {
                p("file", System.getProperty("test.setting.file")) 
            });
            this.end();
        } else {
            // The default bundle is looked up by name, and the properties after it draw their
            // values from ${...} keys such as repository.master.url that this code does not
            // define.
            this.type("resourcebundle", new Object[][] {
                p("name", "odi-testcases") 
            });
            this.end();
            // Each property is opened with type and closed at once with end, so the properties are
            // siblings, not nested.
            this.type("property", p("name", "sMasterDBUrl"), p("value", "${repository.master.url}"));
            this.end();
            this.type("property", p("name", "sMasterDBDriver"), p("value", "${repository.master.driver}"));
            this.end();
            this.type("property", p("name", "sMasterDBUsername"), p("value", "${repository.master.username}"));
            this.end();
            this.type("property", p("name", "sMasterDBPassword"), p("value", "${repository.master.password}"));
            this.end();
            this.type("property", p("name", "sMasterDBTechnology"), p("value", "${repository.master.technology}"));
            this.end();
            this.type("property", p("name", "sWorkDBUrl"), p("value", "${repository.work.url}"));
            this.end();
            this.type("property", p("name", "sWorkDBDriver"), p("value", "${repository.work.driver}"));
            this.end();
            this.type("property", p("name", "sWorkDBUsername"), p("value", "${repository.work.username}"));
            this.end();
            this.type("property", p("name", "sWorkDBPassword"), p("value", "${repository.work.password}"));
            this.end();
            this.type("property", p("name", "sWorkDBTechnology"), p("value", "${repository.work.technology}"));
            this.end();
            this.type("property", p("name", "sWorkRepositoryName"), p("value", "${repository.work.name}"));
            this.end();
            // Source and target data servers reuse the master repository's URL and driver,
            // differing only in their literal usernames, passwords and names.
            this.type("property", p("name", "sSRCDataServerURL"), p("value", "${repository.master.url}"));
            this.end();
            this.type("property", p("name", "sSRCDataServerDriverClass"), p("value", "${repository.master.driver}"));
            this.end();
            this.type("property", p("name", "sSRCDataServerUsername"), p("value", "ODIREP_SRC"));
            this.end();
            this.type("property", p("name", "pSRCDataServerPassword"), p("value", "ODIREP_SRC"));
            this.end();
            this.type("property", p("name", "sTRGDataServerURL"), p("value", "${repository.master.url}"));
            this.end();
            this.type("property", p("name", "sTRGDataServerDriverClass"), p("value", "${repository.master.driver}"));
            this.end();
            this.type("property", p("name", "sTRGDataServerUsername"), p("value", "ODIREP_TGT"));
            this.end();
            this.type("property", p("name", "pTRGDataServerPassword"), p("value", "ODIREP_TGT"));
            this.end();
            // reposConnect uses this system account to run the user-creation statements,
            // separately from the master repository login.
            this.type("property", p("name", "sSystemMSTUsername"), p("value", "${system.username}"));
            this.end();
            this.type("property", p("name", "sSystemMSTPassword"), p("value", "${system.password}"));
            this.end();
            this.type("property", p("name", "sWorkRepositoryName0"), p("value", "WORK0"));
            this.end();
            this.type("property", p("name", "sWorkRepositoryName1"), p("value", "WORK1"));
            this.end();
            this.type("property", p("name", "sWorkRepositoryName2"), p("value", "WORK2"));
            this.end();
            // Numeric ids are given as strings; reposConnect passes its own literal repository ids
            // rather than reading these.
            this.type("property", p("name", "iMasterRepID"), p("value", "0"));
            this.end();
            this.type("property", p("name", "iWorkRepID"), p("value", "1"));
            this.end();
            this.type("property", p("name", "iWorkRepID2"), p("value", "2"));
            this.end();
            this.type("property", p("name", "iWorkRepID3"), p("value", "3"));
            this.end();
            this.type("property", p("name", "sDefaultSupervisorUsername"), p("value", "${odi.username}"));
            this.end();
            this.type("property", p("name", "sDefaultSupervisorPass"), p("value", "${odi.password}"));
            this.end();
            this.type("property", p("name", "sSRCDataServerName"), p("value", "REAL_SRC_DATASERVER"));
            this.end();
            this.type("property", p("name", "sTRGDataServerName"), p("value", "REAL_TRG_DATASERVER"));
            this.end();
            this.type("property", p("name", "TechnologyName"), p("value", "ORACLE"));
            this.end();
            this.type("property", p("name", "sSRCLogicalSchemaName"), p("value", "REAL_SRC_LOG_SCHEMA"));
            this.end();
            this.type("property", p("name", "sSRCModel"), p("value", "SRC_MODEL_FINAL"));
            this.end();
            this.type("property", p("name", "sTRGLogicalSchemaName"), p("value", "REAL_TRG_LOG_SCHEMA"));
            this.end();
            this.type("property", p("name", "sTRGModel"), p("value", "TRG_MODEL_FINAL"));
            this.end();
            this.type("property", p("name", "sContextCode"), p("value", "REAL_INTERFACE_CONTEXT"));
            this.end();
            this.type("property", p("name", "sFolderName"), p("value", "DIFFLOGSCMA_INTERFACE_FOLDER"));
            this.end();
            this.type("property", p("name", "sProjectName"), p("value", "DIFFLOGSCMA_INTERFACE_PROJ"));
            this.end();
            this.type("property", p("name", "sInterfaceName"), p("value", "DIFFLOGSCMA_INTERFACE"));
            this.end();
            this.type("property", p("name", "sScenarioName"), p("value", "INTERFACE_SCENARIO"));
            this.end();
            this.type("property", p("name", "sScenarioVersion"), p("value", "1"));
            this.end();
            // Both directories resolve from the ADE_VIEW_ROOT placeholder, with dist nested under
            // the root dir.
            this.type("property", p("name", "sOdiDistDir"), p("value", "${ADE_VIEW_ROOT}/odi/dist"));
            this.end();
            this.type("property", p("name", "sOdiRootDir"), p("value", "${ADE_VIEW_ROOT}/odi"));
            this.end();
        }
    }

    /**
     * This relies on the ${...} properties from initTestBase; main calls initTestBase first so
     * every placeholder there is resolved.
     */
    public void reposConnect()
    {
        // Opened here and closed only by end("reposusercreation") after the statements, so the
        // connection and statements below are its children.
        this.type("reposusercreation", new Object[][] {
            p("technology", "${sMasterDBTechnology}") 
        });
        // Uses the master driver and URL but logs in as the system account, not as the master
        // repository user.
        this.type("jdbcconnection", p("driver", "${sMasterDBDriver}"), p("url", "${sMasterDBUrl}"));
        this.end();
        this.type("connection", p("username", "${sSystemMSTUsername}"), p("password", "${sSystemMSTPassword}"));
        this.end();
        // These statements use %user% and %password% tokens rather than ${...} properties, and are
        // declared in order: create the user, grant connect, then grant resource.
        this.type("statement", new Object[][] {
            p("text", "CREATE USER %user% IDENTIFIED BY %password%") 
        });
        this.end();
        this.type("statement", new Object[][] {
            p("text", "grant connect to %user%") 
        });
        this.end();
        this.type("statement", new Object[][] {
            p("text", "grant resource to %user%") 
        });
        this.end();
        this.end("reposusercreation");
        // Declared after the user-creation block closes, with create=true and logging in as the
        // master repository user.
        this.type("repository", p("type", "master"), p("technology", "${sMasterDBTechnology}"), p("reposid", "1"), p("odiuser", "${sDefaultSupervisorUsername}"), p("odipassword", "${sDefaultSupervisorPass}"), p("create", "true"));
        this.type("jdbcconnection", p("driver", "${sMasterDBDriver}"), p("url", "${sMasterDBUrl}"));
        this.end();
        this.type("connection", p("username", "${sMasterDBUsername}"), p("password", "${sMasterDBPassword}"));
        this.end();
        this.end("repository");
        // The work repository follows the master one and carries the work repository name; its id
        // is 2, while the master's is 1.
        this.type("repository", p("type", "work"), p("technology", "${sWorkDBTechnology}"), p("reposid", "2"), p("name", "${sWorkRepositoryName}"), p("odiuser", "${sDefaultSupervisorUsername}"),
                p("odipassword", "${sDefaultSupervisorPass}"), p("create", "true"));
        this.type("jdbcconnection", p("driver", "${sWorkDBDriver}"), p("url", "${sWorkDBUrl}"));
        this.end();
        this.type("connection", p("username", "${sWorkDBUsername}"), p("password", "${sWorkDBPassword}"));
        this.end();
        this.end("repository");
    }

    /**
     * Wraps the two setup calls with console status messages.
     */
    public void connect()
    {
        try
        {
            initTestBase();
            reposConnect();
            System.out.println("Test initialization and repository connect completed successfully!!!");
        }
        catch (RuntimeException ex)
        {
            // The same exception is rethrown after the message, so callers still see the failure;
            // an Error passes through without this message.
            System.out.println("Test initialization or repository connect failed.");

            throw ex;
        }
    }

    /**
     * Runs the same two steps as connect, but without its status messages or catch.
     */
    public static void main(String[] args)
    {
        JOdiBuilderTestBase base = new JOdiBuilderTestBase();
        base.initTestBase();
        base.reposConnect();
    }
}
