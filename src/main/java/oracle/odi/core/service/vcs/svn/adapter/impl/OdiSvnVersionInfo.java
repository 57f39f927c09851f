/*
 * Holds one Subversion history entry for a versioned object: its path, revision, author, ODI user,
 * message, date, a one-letter change type and an optional copy source. Some setters fill other
 * fields. setPath sets the name, setMessage marks merges with 'X', and setCopyPath marks replaces
 * with 'R' by comparing against the current path, so setPath must run before setCopyPath.
 * Whichever of setType, setMessage or setCopyPath assigns the type last wins. Equality and hashing
 * use path, revision and type only, and the object type display name is looked up from the path on
 * first request.
 */
package oracle.odi.core.service.vcs.svn.adapter.impl;

import java.util.Date;
import java.util.regex.Pattern;

import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVersionInfo;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.svn.utils.OdiSvnUtils;

public class OdiSvnVersionInfo extends OdiVersionInfo
{

    private String name;
    private String authorName;
    private String odiUserName;
    private long revision;
    private String message;
    private Date date;
    private char type;
    private String path;
    private String copyPath;
    private long copyRevision;
    private String odiObjTypeDisplayName;
    private boolean isChildFCO;

    public OdiSvnVersionInfo()
    {
        super();
    }

    @Override
    public OdiSvnVersionInfo clone()
    {
        // Copies every field except the cached display name, which the copy looks up again on
        // demand; the Date reference is shared rather than duplicated.
        OdiSvnVersionInfo vInfo = new OdiSvnVersionInfo();
        vInfo.name = this.name;
        vInfo.authorName = this.authorName;
        vInfo.odiUserName = this.odiUserName;
        vInfo.revision = this.revision;
        vInfo.message = this.message;
        vInfo.date = this.date;
        vInfo.type = this.type;
        vInfo.path = this.path;
        vInfo.copyPath = this.copyPath;
        vInfo.copyRevision = this.copyRevision;
        vInfo.isChildFCO = this.isChildFCO;
        
        return vInfo;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(name + ", Revision[" + revision);
        sb.append("] by: " + authorName);
        sb.append(" (ODI User: " + odiUserName);
        sb.append(") [" + date + "] with msg: \"" + message);
        // type stays '\0' until a setter assigns it, so entries without a type omit that part of
        // the text.
        if (type > 0)
            sb.append("\"\n\tType: " + type);
        sb.append(", Path: " + path);
        // The copy source appears only when set, e.g. " (from /trunk/X.xml revision 7)".
        if (copyPath != null)
            sb.append(" (from " + copyPath + " revision " + copyRevision + ")");
        return sb.toString();
    }

    /**
     * Identity is path, revision and type only. Name, author, message, date and copy source are
     * ignored. hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OdiSvnVersionInfo other = (OdiSvnVersionInfo) obj;
        if (path == null)
        {
            if (other.path != null)
                return false;
        }
        else if (!path.equals(other.path))
            return false;
        if (revision != other.revision)
            return false;
        if (type != other.type)
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 31 + ((path == null) ? 0 : path.hashCode());
        // Folds the 64-bit revision into an int by XORing its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (revision ^ (revision >>> 32));
        // The char widens to its code point, e.g. 'M' adds 77.
        result = 31 * result + type;
        return result;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public void setAuthorName(String authorName)
    {
        this.authorName = authorName;
    }

    @Override
    public void setRevisionFromString(String revision)
    {
        // Long.parseLong throws NumberFormatException on null, empty or non-numeric text such as
        // "r12".
        setRevision(Long.parseLong(revision));
    }

    public void setRevision(long revision)
    {
        this.revision = revision;
    }

    @Override
    public void setMessage(String message)
    {
        this.message = message;

        // check if this is a merge operation
        Pattern pattern = Pattern.compile("Version created for merge: ");
        // find() matches the marker anywhere in the message, not only at its start. A matching
        // message overrides any earlier type, while a non-matching one leaves type unchanged.
        if (message != null && pattern.matcher(message).find())
            type = 'X';
    }

    @Override
    public void setDate(Date date)
    {
        this.date = date;
    }

    public void setType(char type)
    {
        this.type = type;
    }

    @Override
    public void setPath(String path)
    {
        this.path = path;

        // The name is the text after the last "/", e.g. "a/b/Foo.xml" gives "Foo.xml"; with no
        // slash, lastIndexOf returns -1 and the whole path is used.
        setName(path != null ? path.substring(path.lastIndexOf("/") + 1)
                : null);
    }

    public void setCopyPath(String copyPath)
    {
        this.copyPath = copyPath;

        // copy source and target with the same path means a replace operation
        if (copyPath != null && copyPath.equals(path))
            type = 'R';
    }

    public void setCopyRevision(long copyRevision)
    {
        this.copyRevision = copyRevision;
    }

    public void setCopyRevisionFromString(String copyRevision)
    {
        setCopyRevision(Long.parseLong(copyRevision));
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getAuthorName()
    {
        return authorName;
    }

    @Override
    public String getRevisionAsString()
    {
        return String.valueOf(revision);
    }

    public long getRevision()
    {
        return revision;
    }

    @Override
    public String getMessage()
    {
        return message;
    }

    @Override
    public Date getDate()
    {
        return date;
    }

    public char getType()
    {
        return type;
    }

    public String getTypeAsString()
    {
        switch (type)
        {

        case 'A':
            // An added entry that has a copy source is reported as a rename, move or copy rather
            // than a plain add.
            return copyPath == null ? "Added" : "Rename_Move_Copy"; //$NON-NLS-1$ //$NON-NLS-2$

        case 'M':
            return "Modified"; //$NON-NLS-1$

        case 'R':
            return "Replaced"; //$NON-NLS-1$

        case 'X':
            return "Merged"; //$NON-NLS-1$

        case 'D':
            return "Deleted"; //$NON-NLS-1$
                
        default:
            // The unset type '\0' and any letter not listed here yield null.
            return null;
        
        }
    }

    @Override
    public String getPath()
    {
        return path;
    }

    public String getCopyPath()
    {
        return copyPath;
    }

    public long getCopyRevision()
    {
        return copyRevision;
    }

    public String getCopyRevisionAsString()
    {
        return String.valueOf(copyRevision);
    }

    @Override
    public String getOdiUserName()
    {
        return odiUserName;
    }

    @Override
    public void setOdiUserName(String odiUserName)
    {
        this.odiUserName = odiUserName;
    }

    public String getOdiPath()
    {
        return OdiSvnUtils.getOdiObjectPath(path, true);
    }

    @Override
    public String getOdiObjectTypeDisplayName()
    {
        if (odiObjTypeDisplayName == null)
        {
            // Computed once and kept, and not refreshed if the path changes later; a null result
            // is looked up again on the next call.
            odiObjTypeDisplayName = OdiVcsUtils.getObjectTypeForFile(path);
        }
        return odiObjTypeDisplayName;
    }
    
    public boolean isChildFCO()
    {
        return isChildFCO;
    }

    public void setIsChildFCO(boolean isChildFCO)
    {
        this.isChildFCO = isChildFCO;
    }
    
}
