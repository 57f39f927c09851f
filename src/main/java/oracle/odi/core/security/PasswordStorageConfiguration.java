package oracle.odi.core.security;

/**
 * Where a master repository keeps the passwords of its users and data servers: in the repository
 * itself (internal storage), or in an external credential store reached through a server (CSF).
 */
public abstract class PasswordStorageConfiguration
{
    /**
     * Tells whether the passwords are kept in the repository.
     */
    public abstract boolean isInternal();

    /**
     * Passwords are kept, encrypted, in the repository.
     */
    public static class InternalPasswordStorageConfiguration extends PasswordStorageConfiguration
    {
        public InternalPasswordStorageConfiguration()
        {
        }

        @Override
        public boolean isInternal()
        {
            return true;
        }
    }

    /**
     * Passwords are kept in the credential store of an application server.
     */
    public static class CsfPasswordStorageConfiguration extends PasswordStorageConfiguration
    {
        /**
         * Set only by the constructor. Nothing is checked, so a null host or a port of 0 is kept
         * as given.
         */
        private final int mServer;
        private final String mHost;
        private final int mPort;
        private final String mUsername;
        private final String mPassword;
        /**
         * The array is stored and returned without a copy, so blanking it through either side
         * blanks it for both.
         */
        private final char[] mPasswordClear;

        /**
         * @param pServer kind of the server: 1 for WebLogic, 2 for WebSphere
         * @param pHost host of the server
         * @param pPort port of the server
         * @param pUsername user connecting to the server
         * @param pPassword password of the user, encrypted with the master repository cipher
         * @param pPasswordClear password of the user in clear, used instead of pPassword when set
         */
        public CsfPasswordStorageConfiguration(int pServer, String pHost, int pPort, String pUsername,
                                               String pPassword, char[] pPasswordClear)
        {
            mServer = pServer;
            mHost = pHost;
            mPort = pPort;
            mUsername = pUsername;
            mPassword = pPassword;
            mPasswordClear = pPasswordClear;
        }

        @Override
        public boolean isInternal()
        {
            return false;
        }

        public int getServer()
        {
            return mServer;
        }

        public String getHost()
        {
            return mHost;
        }

        public int getPort()
        {
            return mPort;
        }

        public String getUsername()
        {
            return mUsername;
        }

        public String getPassword()
        {
            return mPassword;
        }

        public char[] getPasswordClear()
        {
            return mPasswordClear;
        }
    }
}
