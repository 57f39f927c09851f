/*
 * Swaps the JVM-wide URL package prefixes system property between a value saved for non-WebLogic
 * use and one saved for WebLogic use. preWebLogic saves the current value as the non-WebLogic one
 * and, if postWebLogic has already run, restores the WebLogic value. postWebLogic saves the
 * current value as the WebLogic one and restores the non-WebLogic value. postWebLogic throws
 * unless preWebLogic was called first. All state lives in static fields.
 */
package oracle.odi.core.security.support.csf;

import javax.naming.Context;

import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.AuthenticationServiceException;

/**
 * Updates the URL package prefixes system property.
 *
 * This class is not thread-safe.
 */
public class SavedUrlPkgPrefixes
{
    private static boolean initializedPreWebLogic = false;
    private static boolean initializedPostWebLogic = false;
    private static String nonWebLogicUrlPkgPrefixes = null;
    private static String  webLogicUrlPkgPrefixes = null;

    public static void preWebLogic()
    {
        nonWebLogicUrlPkgPrefixes = System.getProperty
            (Context.URL_PKG_PREFIXES);

        // On the first call nothing is restored, because no WebLogic value has been saved yet.
        if (initializedPostWebLogic)
        {
            if (webLogicUrlPkgPrefixes != null)
            {
                System.setProperty
                    (Context.URL_PKG_PREFIXES,
                     webLogicUrlPkgPrefixes);
            }
            else
            {
                // A null saved value means the property is removed, because System.setProperty
                // rejects null values.
                if (System.getProperty(Context.URL_PKG_PREFIXES)
                    != null)
                {
                    System.getProperties().remove(
                        Context.URL_PKG_PREFIXES);
                }
            }
        }

        initializedPreWebLogic = true;
    }

    public static void postWebLogic()
    {
        // The value is saved before the order check, so a call that throws still overwrites the
        // saved WebLogic value.
        webLogicUrlPkgPrefixes = System.getProperty
            (Context.URL_PKG_PREFIXES);

        if (!initializedPreWebLogic)
        {
            throw new AuthenticationServiceException
                (Messages.ERR_SECURITY_WRONG_API_USAGE,
                 SavedUrlPkgPrefixes.class.getName());
        }

        if (nonWebLogicUrlPkgPrefixes != null)
        {
            System.setProperty
                (Context.URL_PKG_PREFIXES,
                 nonWebLogicUrlPkgPrefixes);
        }
        else
        {
            // Removing the property, rather than leaving it in place, restores the state in which
            // it was unset.
            if (System.getProperty(Context.URL_PKG_PREFIXES)
                != null)
            {
                System.getProperties().remove
                    (Context.URL_PKG_PREFIXES);
            }
        }

        initializedPostWebLogic = true;
    }
}
