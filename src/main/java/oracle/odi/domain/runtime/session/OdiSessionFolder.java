package oracle.odi.domain.runtime.session;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.runtime.session.finder.OdiSessionCriteria;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

/**
 * Session folder, grouping sessions by keywords.
 */
public class OdiSessionFolder extends AbstractOdiEntity implements IWorkRuntimeOdiEntity
{
    /**
     * class version for serializable interface.
     */
    private static final long serialVersionUID = 1L;

    private OdiSessionFolder()
    {
    }

    /**
     * Create a new session folder.
     * 
     * @param pName
     *            the name of the session folder.
     */

    public OdiSessionFolder(String pName)
    {
        this.setName(pName);
    }

    /*
     * Internal identifier of the session folder.
     */
    private Number sessionFolderId;

    public Number getSessionFolderId()
    {
        return sessionFolderId;
    }

    /*
     * Name of the session folder. Mandatory, at most NAME_MAX_LENGTH characters.
     */
    private String name;

    /**
     * Name limit 400 characters inclusive; the keyword limit of 250 is exclusive (see
     * setKeywords).
     */
    public static final int NAME_MAX_LENGTH = 400;
    public static final int KEYWORDS_MAX_TOTAL_LENGTH = 250;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return this.name;
    }

    /*
     * Comma-separated list of the keywords of the session folder. Total length
     * below KEYWORDS_MAX_TOTAL_LENGTH.
     */
    private String keywords;

    public String[] getKeywords()
    {
        if (this.keywords != null)
        {
            // Splits on commas with no trimming; trailing empty strings are dropped by
            // String.split.
            return this.keywords.split(",");
        }

        // A folder with no keywords yields an empty array, not null.
        return new String[0];
    }

    public Collection<OdiSession> getSessions(IOdiSessionFinder pFinder)
    {
        // find the sessions matching the keywords of this folder
        OdiSessionCriteria criteria = new OdiSessionCriteria();
        criteria.setKeywords(this.getKeywords());
        // The 0 passed with the criteria is forwarded to the finder unchanged; the result is
        // wrapped read-only.
        return Collections.unmodifiableCollection(pFinder.findByCriteria(criteria, 0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId()
    {
        return this.getSessionFolderId();
    }

    /**
     * {@inheritDoc} Session folders have no security container.
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return null;
    }

    /**
     * Set Session Folder name, Mandatory attribute. Maximum length 400.
     */
    public void setName(String pName)
    {
        // Null and empty or whitespace-only names are rejected before the length check, which
        // needs a non-null value.
        Assert.hasText(pName, "Name"); //$NON-NLS-1$
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Name",
                        NAME_MAX_LENGTH }); 

        this.name = pName;
    }

    /**
     * Set the keywords.
     * 
     * @param pKeywords
     *            the keywords, stored comma-separated.
     */
    public void setKeywords(String[] pKeywords)
    {

        StringBuilder builder = new StringBuilder();

        // Throws NullPointerException on a null array; an empty array stores an empty string, not
        // null.
        for (String keyword: pKeywords)
        {
            // Keywords containing commas are split into several keywords when read back by
            // getKeywords.
            builder.append(keyword);
            builder.append(","); //$NON-NLS-1$
        } // for

        if (builder.length() > 0)
        {
            // Example: {"a","b"} builds "a,b," and becomes "a,b" once the trailing comma is
            // removed.
            builder.deleteCharAt(builder.length() - 1); // remove last separator
        }
        // Strictly less than 250, so a joined string of exactly 250 characters is rejected.
        Assert.isTrue(builder.length() < KEYWORDS_MAX_TOTAL_LENGTH,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] {
                        "Keywords total length", KEYWORDS_MAX_TOTAL_LENGTH }); //$NON-NLS-1$

        this.keywords = builder.toString();
    }
}
