/*
 * Keeps a session number and an ordered list of ConnectorPointURI entries. Entries are appended,
 * searched from newest to oldest, and drained by cleanup, with each list operation synchronized on
 * the list. Equality and hashing use only the session number.
 */
package oracle.odi.util.serialization;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

public class SessionComponentMetadata
{
    @Override
    public int hashCode()
    {
        // Only sessionNo feeds the hash, matching equals; changing it through setSessionNo while
        // the object sits in a hash-based collection changes its hash.
        final int prime = 31;
        int result = 1;
        result =
                prime * result + ((sessionNo == null) ? 0 : sessionNo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes makes a subclass instance never equal to a base instance.
        if (getClass() != obj.getClass())
            return false;
        SessionComponentMetadata other = (SessionComponentMetadata)obj;
        if (sessionNo == null)
        {
            if (other.sessionNo != null)
                return false;
        }
        else if (!sessionNo.equals(other.sessionNo))
            return false;
        return true;
    }

    private String sessionNo;

    private List<ConnectorPointURI> dataURIs;

    public SessionComponentMetadata(String sessionNo)
    {
        // hasText rejects null, empty and whitespace-only values; setSessionNo does no such check.
        Assert.hasText(sessionNo, "sessionNo cannot be empty");
        this.sessionNo = sessionNo;
        this.dataURIs = new ArrayList<ConnectorPointURI>();
    }

    public String getSessionNo()
    {
        return sessionNo;
    }

    public void setSessionNo(String sessionNo)
    {
        this.sessionNo = sessionNo;
    }

    public void addDataURI(ConnectorPointURI uri)
    {
        // Locks on the list rather than on this, so every list access in the class is serialized
        // through the same monitor.
        synchronized (this.dataURIs)
        {
            this.dataURIs.add(uri);
        }
    }

    public ConnectorPointURI getLastDataURI()
    {
        ConnectorPointURI lastDataURI = null;
        synchronized (this.dataURIs)
        {
            if (!this.dataURIs.isEmpty())
            {
                lastDataURI = this.dataURIs.get(this.dataURIs.size() - 1);
            }
        }
        return lastDataURI;
    }

    public ConnectorPointURI getLastDataURI(String mcpName)
    {
        ConnectorPointURI lastDataURI = null;
        synchronized (this.dataURIs)
        {
            if (!this.dataURIs.isEmpty())
            {
                // Walks from the end so the most recently added match wins; with entries for "a,b"
                // then "b", asking for "b" returns the second one.
                for (int idx = this.dataURIs.size() - 1; idx >= 0; idx--)
                {
                    if (this.dataURIs.get(idx).matched(mcpName))
                    {
                        lastDataURI = this.dataURIs.get(idx);
                        break;
                    }
                }
            }
        }
        return lastDataURI;
    }

    public void cleanup()
    {
        synchronized (this.dataURIs)
        {
            // Each entry is removed before its cleanup runs, so handlers fire in insertion order,
            // and if one throws, that entry is already gone while later ones remain.
            while (!this.dataURIs.isEmpty())
            {
                ConnectorPointURI uri = this.dataURIs.remove(0);
                uri.cleanup();
            }
        }
    }
}
