package oracle.odi;

import com.torrorix.dwg.function.SnpsFunctionBase;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.security.Authentication;
import oracle.odi.oditools.OdiAbstractToolRunner;

/**
 * Runs an ODI tool command from an Oozie Java action. The repository connection comes from the
 * system properties the action sets before (ODI_MASTER_DRIVER, ODI_MASTER_URL, ODI_MASTER_USER,
 * ODI_MASTER_ENCODED_PASS, ODI_SECU_WORK_REP, ODI_USER and ODI_ENCODED_PASS, the passwords already
 * decoded).
 */
public class OdiToolRunnerForOozie extends OdiAbstractToolRunner {

    public OdiToolRunnerForOozie() {
    }

    /**
     * Runs the tool command given as the first argument; a failure is rethrown unchecked.
     */
    public void run(String[] pArgs) {
        try {
            // Only the first argument is read. An empty array throws
            // ArrayIndexOutOfBoundsException, which is rethrown as it is.
            executeTool(pArgs[0]);
        } catch (RuntimeException e) {
            // Unchecked exceptions are rethrown unchanged so they are not wrapped twice.
            throw e;
        } catch (Exception e) {
            // Checked exceptions are wrapped because run declares none.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void initInstance(boolean pWorkRepoNameMandatory) throws Exception {
        // A missing system property gives null. The password properties then fail on toCharArray.
        MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(System.getProperty("ODI_MASTER_URL"),
            System.getProperty("ODI_MASTER_DRIVER"), System.getProperty("ODI_MASTER_USER"),
            System.getProperty("ODI_MASTER_ENCODED_PASS").toCharArray(), new PoolingAttributes());
        // Without a mandatory work repository name, the instance connects to the master repository
        // only.
        WorkRepositoryDbInfo workInfo = pWorkRepoNameMandatory
            ? new WorkRepositoryDbInfo(System.getProperty("ODI_SECU_WORK_REP"), new PoolingAttributes()) : null;
        mOdiInstance = OdiInstance.createInstance(new OdiInstanceConfig(masterInfo, workInfo));
        Authentication auth = mOdiInstance.getSecurityManager().createAuthentication(System.getProperty("ODI_USER"),
            System.getProperty("ODI_ENCODED_PASS").toCharArray());
        // The authentication is bound to the current thread only, so the tool must run on this
        // thread.
        mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
    }

    @Override
    protected void uninitInstance() {
        if (mOdiInstance != null) {
            mOdiInstance.close();
            // Clearing the field makes a second uninitInstance do nothing.
            mOdiInstance = null;
        }
    }

    /**
     * The tools take their repository connection from the instance that initInstance opens, so
     * nothing is set on the tool here.
     */
    @Override
    protected void setConnectionParamsFromEnv(SnpsFunctionBase pTool) {
    }
}
