/*
 * Base for repository entities that adds an internal version starting at 1, creation and
 * last-change user and date fields, and a preCommit hook that does nothing by default. An entity
 * counts as new when it has no internal id. Its text form joins the simple class name with
 * getName, which is empty unless overridden.
 */
package oracle.odi.domain.support;

import java.util.Date;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.IOdiEntity;

public abstract class AbstractOdiEntity extends AbstractRepositoryEntity implements IOdiEntity {
    /**
     * The initial value of the internal version.
     */
    public static final int STARTING_INTERNAL_VERSION = 1;

    private int internalVersion = STARTING_INTERNAL_VERSION;

    private String firstUser;

    private String lastUser;

    private Date firstDate;

    private Date lastDate;

    private boolean wasNew = false;

    /**
     * True only while getInternalId returns null, that is, before an id has been assigned.
     */
    public boolean isNew() {
        return getInternalId() == null;
    }

    @Override
    public boolean isInstanceLevelSecurityNeeded() {
        return false;
    }

    public int getInternalVersion() {
        return internalVersion;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getFirstUser() {
        return firstUser;
    }

    @Override
    public String getLastUser() {
        return lastUser;
    }

    @Override
    public Date getFirstDate() {
        return firstDate;
    }

    @Override
    public Date getLastDate() {
        return lastDate;
    }

    @Override
    public String toString() {
        String cname = getClass().getName();
        // Strips the package. For a.b.Foo, lastIndexOf gives 3 and substring(4) yields Foo. With
        // no dot, idx is -1 and the whole name is kept.
        int idx = cname.lastIndexOf('.');
        String sname = cname.substring(idx + 1);
        return (sname + " " + getName());
    }

    /**
     * Method called at preCommit event
     */
    public void preCommit(IOdiEntityManager em) {

    }



}
