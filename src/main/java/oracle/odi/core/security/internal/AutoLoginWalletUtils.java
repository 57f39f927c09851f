/*
 * Checks whether a zip file holds an auto-login wallet, and lists the connection names defined in
 * its tnsnames.ora. Both public methods open the zip, look up an entry through findEntry, and
 * close the zip in a finally block whether or not the lookup succeeds.
 */
package oracle.odi.core.security.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the credential zip of a database (an auto-login wallet, cwallet.sso, with the
 * tnsnames.ora of its connections).
 */
public class AutoLoginWalletUtils
{
    private static final String AUTO_LOGIN_WALLET = "cwallet.sso";
    private static final String TNSNAMES = "tnsnames.ora";
    /**
     * Matches a name at the start of a line, followed by optional blanks and '='. For example,
     * "DB1_high = (description=" yields DB1_high, while an indented line such as " (address=" does
     * not match, because '^' anchors to the first column of each line read.
     */
    private static final Pattern TNS_ENTRY = Pattern.compile("^([A-Za-z0-9_.\\-]+)\\s*=");

    /**
     * Tells whether the path names a zip holding an auto-login wallet.
     */
    public static boolean isCredentialZip(String pPath)
    {
        // The extension test ignores case, so "Wallet.ZIP" passes. A null path or any other
        // extension returns false without touching the disk.
        if (pPath == null || !pPath.toLowerCase().endsWith(".zip"))
        {
            return false;
        }
        try
        {
            ZipFile zip = new ZipFile(pPath);
            try
            {
                return findEntry(zip, AUTO_LOGIN_WALLET) != null;
            }
            finally
            {
                zip.close();
            }
        }
        catch (IOException e)
        {
            // A zip that cannot be opened or read counts as "not a credential zip" rather than as
            // an error.
            return false;
        }
    }

    /**
     * The names of the connections defined in the tnsnames.ora of the zip.
     */
    public static List<String> getConnectionsFromCredentialZip(String pPath) throws IOException
    {
        List<String> connections = new ArrayList<String>();
        // Unlike isCredentialZip, a failure to open the zip is not caught and reaches the caller
        // as an IOException.
        ZipFile zip = new ZipFile(pPath);
        try
        {
            ZipEntry entry = findEntry(zip, TNSNAMES);
            if (entry == null)
            {
                // A zip without a tnsnames.ora entry gives an empty list, not an error.
                return connections;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(zip.getInputStream(entry), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
            {
                Matcher matcher = TNS_ENTRY.matcher(line);
                if (matcher.find())
                {
                    // Names are added in file order, and duplicates are kept.
                    connections.add(matcher.group(1));
                }
            }
        }
        finally
        {
            zip.close();
        }
        return connections;
    }

    private static ZipEntry findEntry(ZipFile pZip, String pName)
    {
        for (ZipEntry entry : java.util.Collections.list(pZip.entries()))
        {
            String name = entry.getName();
            // The match is on the suffix with a leading slash, so "wallet/cwallet.sso" matches and
            // "xcwallet.sso" does not. The first matching entry in zip order wins.
            if (name.equals(pName) || name.endsWith("/" + pName))
            {
                return entry;
            }
        }
        return null;
    }
}
