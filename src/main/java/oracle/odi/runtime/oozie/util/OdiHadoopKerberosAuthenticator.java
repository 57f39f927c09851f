/*
 * Logs a Hadoop data server into Kerberos through JAAS and runs work under the resulting identity.
 * getLoginContext attempts a login only for the "KC" method or a non-blank decoded password, and
 * builds an in-memory Configuration naming Krb5LoginModule. It returns a logged-in LoginContext,
 * or null when no login was attempted. doInLoginContextSubject runs a Callable in Subject.doAs
 * with that context and logs out afterwards, or calls it directly when no context exists. Decoded
 * passwords live only in char arrays from getPass that clearPass overwrites in every method that
 * decodes one.
 */
package oracle.odi.runtime.oozie.util;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.hdfs.client.api.IOdiHDFSClient;

public class OdiHadoopKerberosAuthenticator {

    /**
     * getLoginContext fills this JVM-wide property from the KRB5_CONFIG environment variable only
     * when the property is unset.
     */
    public static final String PROP_KRB5_CONF = "java.security.krb5.conf"; //$NON-NLS-1$
    public static final String ENV_KRB5_CONFIG_PATH = "KRB5_CONFIG"; //$NON-NLS-1$
    /**
     * Application name that the custom Configuration answers; any other name gets an empty entry
     * array.
     */
    private static final String ODI_OOZIE_KERBEROS_JAAS_CONFIG_NAME = "oracle.odi.oozie.kerberos.login"; //$NON-NLS-1$
    private static final String KRB5_LOGIN_MODULE_CLASSNAME = "com.sun.security.auth.module.Krb5LoginModule"; //$NON-NLS-1$
    public static final String ENV_HADOOP_OPTIONS = "HADOOP_OPTS"; //$NON-NLS-1$
    /**
     * Ticket cache path used when the "KC" method is chosen and no explicit credentialLocation is
     * passed.
     */
    public static final String ENV_KERBEROS_TICKET_CACHE = "KRB5CCNAME"; //$NON-NLS-1$

    public static LoginContext getLoginContext(SnpConnect pHadoopDS) throws LoginException {
        return getLoginContext(pHadoopDS, null);
    }

    /*
     * Authenticate with Kerberos if a ticket cache is used or a user name/password is specified for the Hadoop DataServer.
     */
    public static LoginContext getLoginContext(SnpConnect pHadoopDS, String credentialLocation) throws LoginException {
        // A null data server returns null. So does a non-"KC" method with a missing or blank
        // password, so callers must read null as "no login attempted". A failed login throws
        // LoginException instead.
        if (pHadoopDS == null) {
            return null;
        }

        // This method owns the decoded array, and the finally block blanks it on every path,
        // including when login throws.
        final char[] passwd = getPass(pHadoopDS);
        final boolean isTicketCache = "KC".equals(pHadoopDS.getAuthenMethod()); //$NON-NLS-1$

        try {
            // authenticate if user name and password is specified
            if (isTicketCache || !(passwd == null || SnpsStringTools.isEmptyOrBlank(String.valueOf(passwd)))) {
                // Setting the property before login lets the login module find the krb5 file; an
                // existing property always wins, and the change stays for later logins in this
                // JVM.
                if (System.getProperty(PROP_KRB5_CONF) == null) {
                    String env_KRB5_CONFIG = System.getenv(ENV_KRB5_CONFIG_PATH);
                    if (env_KRB5_CONFIG != null) {
                        System.setProperty(PROP_KRB5_CONF, env_KRB5_CONFIG);
                    }
                }

                // The ticket cache needs no handler. The password handler answers only name and
                // password callbacks, reading passwd directly, so it is meaningful only during
                // lc.login() below, before the finally block blanks the array.
                CallbackHandler callback = isTicketCache ? null : new CallbackHandler() {
                    @Override
                    public void handle(Callback[] pCallbacks) throws IOException, UnsupportedCallbackException {
                        for (Callback cb : pCallbacks) {
                            if (cb instanceof NameCallback) {
                                NameCallback ncb = (NameCallback) cb;
                                ncb.setName(pHadoopDS.getUserName());
                            } else if (cb instanceof PasswordCallback) {
                                PasswordCallback pwdcb = (PasswordCallback) cb;
                                pwdcb.setPassword(passwd);
                            }
                        }
                    }
                };

                Configuration loginConfig = new Configuration() {
                    @Override
                    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                        if (!ODI_OOZIE_KERBEROS_JAAS_CONFIG_NAME.equals(name)) {
                            return new AppConfigurationEntry[0];
                        }

                        Map<String, String> options = new HashMap<String, String>();
                        // Example for a password login: useTicketCache=false, useKeyTab=false,
                        // debug and refreshKrb5Config from the oracle.odi.oozie.kerberos.login.*
                        // system properties (default false), and no ticketCache option.
                        options.put("useTicketCache", String.valueOf(isTicketCache)); //$NON-NLS-1$
                        options.put("useKeyTab", Boolean.FALSE.toString()); //$NON-NLS-1$
                        options.put("debug", System.getProperty("oracle.odi.oozie.kerberos.login.debug", Boolean.FALSE.toString())); //$NON-NLS-1$ //$NON-NLS-2$
                        options.put("refreshKrb5Config", System.getProperty("oracle.odi.oozie.kerberos.login.refreshKrb5Config", Boolean.FALSE.toString())); //$NON-NLS-1$ //$NON-NLS-2$
                        if (isTicketCache) {
                            // An explicit credentialLocation overrides KRB5CCNAME; if both are
                            // absent the option value is null.
                            options.put("ticketCache", credentialLocation == null ? System.getenv(ENV_KERBEROS_TICKET_CACHE) : credentialLocation); //$NON-NLS-1$
                        }
                        return new AppConfigurationEntry[] {
                                new AppConfigurationEntry(KRB5_LOGIN_MODULE_CLASSNAME, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)
                        };
                    }
                };

                // With a null Subject, LoginContext creates a new one, which login() fills with
                // the authenticated principal and credentials.
                LoginContext lc = new LoginContext(ODI_OOZIE_KERBEROS_JAAS_CONFIG_NAME, null, callback, loginConfig);
                lc.login();
                return lc;
            }
        } finally {
            clearPass(passwd);
        }

        return null;
    }

    /**
     * Decodes, tests and blanks the password at once, using the same null-or-blank test that
     * getLoginContext uses to decide whether to log in.
     */
    public static boolean isNullOrBlankPassword(SnpConnect pHadoopDataServer) {
        final char[] passwd = getPass(pHadoopDataServer);
        boolean isNullOrBlank = passwd == null || SnpsStringTools.isEmptyOrBlank(String.valueOf(passwd));
        clearPass(passwd);
        return isNullOrBlank;
    }

    /**
     * Returns null when no password is stored. Otherwise it decodes with the attached OdiInstance,
     * or through the backward-support decoder when there is none. The caller owns the array and
     * must pass it to clearPass.
     */
    private static char[] getPass(SnpConnect pHadoopDataServer) {
        char[] passwd = null;

        String passwdEnc = pHadoopDataServer.getPass();
        if (passwdEnc != null) {
            OdiInstance odiInst = pHadoopDataServer.getOdiInstance();
            if (odiInst != null) {
                passwd = DwgObject.snpsDecode(passwdEnc, odiInst);
            } else {
                // backward support passwords
                passwd = SnpsStringTools.snpsDecode_backward_support(passwdEnc.toCharArray(), null);
            }
        }

        return passwd;
    }

    /**
     * Overwrites each character with a space in place; a null array is ignored.
     */
    private static void clearPass(char[] pPassword) {
        if (pPassword != null) {
            for (int n = 0; n < pPassword.length; ++n) {
                pPassword[n] = ' ';
            }
        }
    }

    /**
     * getDeclaredMethod finds only a method declared on the client's concrete class, not an
     * inherited one, and setAccessible allows a non-public one. The result is cast unchecked to T.
     */
    public static <T> T doInLoginContextUgi(final IOdiHDFSClient hdfsClient, Callable<T> callable) throws IOException {

        try {
            Method hdfsClient_doInLoginContextUgi_method = hdfsClient.getClass()
                        .getDeclaredMethod("doInLoginContextUgi", Callable.class); //$NON-NLS-1$
            hdfsClient_doInLoginContextUgi_method.setAccessible(true);
            return (T) hdfsClient_doInLoginContextUgi_method.invoke(hdfsClient, callable);
        } catch (Exception e) {
            Throwable cause = e;
            if (e instanceof InvocationTargetException) {
                cause = e.getCause();
            }

            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else {
                throw new RuntimeException(cause);
            }
        }
    }

    /*
     * If there is no ODI HadoopDS driver user name/password specified, just call callable.call
     *
     * Otherwise, invoke call within kerberos login.
     */
    public static <T> T doInLoginContextSubject(SnpConnect pHadoopDS, final Callable<T> callable) throws Exception {
        // A login failure is only logged as a warning and treated like no login, so the callable
        // still runs under the caller's current identity.
        LoginContext loginContext = null;
        try {
            loginContext = OdiHadoopKerberosAuthenticator.getLoginContext(pHadoopDS);
        } catch (LoginException ex) {
            AgentLogger.log(Level.WARNING, "Unable to log in using Hadoop DS user/password.  Fall back to execute in current login context.\n" //$NON-NLS-1$
                            + AgentLogger.getShortTrace(ex), ex);
        }

        if (loginContext == null) {
            return callable.call();
        }

        try {
            PrivilegedExceptionAction<T> action = new PrivilegedExceptionAction<T>() {
                @Override
                public T run() throws Exception {
                    return callable.call();
                }
            };
            // Checked exceptions from the callable come back wrapped in PrivilegedActionException.
            // The catch unwraps them so callers see the callable's own exception type.
            return Subject.doAs(loginContext.getSubject(), action);
        } catch (Exception e) {
            Throwable cause = e;
            if (e instanceof PrivilegedActionException) {
                cause = e.getCause();
            }

            if (cause instanceof Error) {
                throw (Error) cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            } else if (cause instanceof Exception) {
                throw (Exception) cause;
            } else {
                throw new RuntimeException(cause);
            }
        } finally {
            // Logout runs after success and failure alike. A logout failure thrown from here
            // replaces the callable's result or exception.
            try {
                loginContext.logout();
            } catch (LoginException e1) {
                AgentLogger.log(Level.INFO, "Problem logging out loginContext", e1); //$NON-NLS-1$
                throw new RuntimeException(e1);
            }
        }
    }

}
