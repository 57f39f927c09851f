package oracle.odi.core.service.vcs.generic.adapter.impl;

import java.util.Date;

import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;

/**
 * A version of a file in a version control system: its path, revision, author and message.
 * Subclasses hold the revision in the form of their system.
 */
public abstract class OdiVersionInfo implements IOdiVersionInfo
{
    protected String name;
    protected String authorName;
    protected String odiUserName;
    protected String message;
    protected Date date;
    protected String path;

    public OdiVersionInfo()
    {
    }

    public String getName()
    {
        return name;
    }

    /**
     * Does not change the path; the next setPath overwrites this name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public String getAuthorName()
    {
        return authorName;
    }

    public void setAuthorName(String authorName)
    {
        this.authorName = authorName;
    }

    public String getOdiUserName()
    {
        return odiUserName;
    }

    public void setOdiUserName(String odiUserName)
    {
        this.odiUserName = odiUserName;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    /**
     * Sets the path; the name is the part after the last '/'.
     */
    @Override
    public void setPath(String path)
    {
        this.path = path;
        // Example: "a/b/c.xml" gives "c.xml". A path without '/' is kept whole, since lastIndexOf
        // returns -1. A trailing '/' gives an empty name, and a null path clears the name.
        setName(path != null ? path.substring(path.lastIndexOf("/") + 1) : null);
    }

    /**
     * Gets the display name of the type of the ODI object held in the file.
     */
    public String getOdiObjectTypeDisplayName()
    {
        // Derived from the path set last, so it ignores any name given through setName.
        return OdiVcsUtils.getObjectTypeForFile(path);
    }
}
