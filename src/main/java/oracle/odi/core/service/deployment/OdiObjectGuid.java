/*
 * Describes one repository object for XML exchange: its entity class, global id, name, path, last
 * update time, source repository id and repository type. Because access is by field, each private
 * field maps straight to one attribute of an "Object" element, and the setters are not used while
 * reading or writing XML. Equality and hashing use only the global id, so two instances with the
 * same id but different names or paths are equal. toString gives a readable multi-line dump of
 * every field.
 */
package oracle.odi.core.service.deployment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.domain.IOdiEntity;

/**
 * The root element is named "Object"; with FIELD access, JAXB reads and fills the private fields
 * directly.
 */
@XmlRootElement(name = "Object")
@XmlAccessorType(XmlAccessType.FIELD)
public class OdiObjectGuid implements IOdiObjectGuid {

    /**
     * Serialized as the "class" attribute and returned by getType.
     */
    @XmlAttribute(name="class")
    private Class<? extends IOdiEntity> mType;

    @XmlAttribute(name="globalId")
    private String mGlobalId;

    @XmlAttribute(name="name")
    private String mName;

    @XmlAttribute(name="path")
    private String mPath;
    
    @XmlAttribute(name="lastupdatedtime")
    private String mLastUpdatedTime;
    
    @XmlAttribute(name="sourcerepositoryid")
    private String mSourceRepositoryId;
    
    @XmlAttribute(name="objectrepositorytype")
    private String mObjectRepositoryType;
    

    /**
     * JAXB needs a no-argument constructor to create the instance before it fills the fields while
     * unmarshalling.
     */
    public OdiObjectGuid() {

    }

    /**
     * Builds a key that holds only the global id, which is enough for equals and hashCode lookups;
     * every other field stays null.
     */
    public OdiObjectGuid(String mGlobalId) {
        this.mGlobalId = mGlobalId;
    }
    
    public OdiObjectGuid(Class<? extends IOdiEntity> mType, String mGlobalId, String mName, String pPath, String plastUpdatedTime, String pSourceRepositoryId, String pObjectRepositoryType) {
        this.mType = mType;
        this.mGlobalId = mGlobalId;
        this.mName = mName;
        this.mPath = pPath;
        this.mLastUpdatedTime = plastUpdatedTime;
        this.mSourceRepositoryId = pSourceRepositoryId;
        this.mObjectRepositoryType = pObjectRepositoryType;
    }

    public void setType(Class<? extends IOdiEntity> pType) {
        mType = pType;
    }

    @Override
    public Class<? extends IOdiEntity> getType() {
        return mType;
    }

    public void setGlobalId(String pGlobalId) {
        mGlobalId = pGlobalId;
    }

    @Override
    public String getGlobalId() {
        return mGlobalId;
    }

    public void setName(String pName) {
        mName = pName;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * The hash uses only mGlobalId, to stay consistent with equals; a null id hashes to 31 * 1 + 0
     * = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mGlobalId == null) ? 0 : mGlobalId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a subclass instance with the same id is never equal to
        // this one.
        if (getClass() != obj.getClass())
            return false;
        OdiObjectGuid other = (OdiObjectGuid) obj;
        // Two null ids count as equal, which matches the hash of 31 they share.
        if (mGlobalId == null) {
            if (other.mGlobalId != null)
                return false;
        } else if (!mGlobalId.equals(other.mGlobalId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Output begins with a newline and puts each field on its own labelled line; null fields
        // print as "null".
        str.append("\n");
        str.append("Type: ");
        str.append(mType);
        str.append("\n");
        str.append("GlobalID: ");
        str.append(mGlobalId);
        str.append("\n");
        str.append("Name: ");
        str.append(mName);
        str.append("\n");
        str.append("Path: ");
        str.append(mPath);
        str.append("\n");
        str.append("LastUpdateTime: ");
        str.append(mLastUpdatedTime);
        str.append("\n");
        str.append("SourceRepositoryID: ");
        str.append(mSourceRepositoryId);
        str.append("\n");
        str.append("ObjectRepositoryType: ");
        str.append(mObjectRepositoryType);
        str.append("\n");

        return str.toString();

    }

	/**
	 * Setters change fields after construction; changing the global id through setGlobalId changes
	 * hashCode, so do not call it while the object sits in a hashed collection.
	 */
	public void setPath(String pPath) {
		mPath = pPath;
	}

	@Override
	public String getPath() {
		return mPath;
	}

	public void setLastUpdatedTime(String pLastUpdatedTime) {
		mLastUpdatedTime = pLastUpdatedTime;
	}

	@Override
	public String getLastUpdatedTime() {
		return mLastUpdatedTime;
	}

	public void setSourceRepositoryId(String pSourceRepositoryId) {
		mSourceRepositoryId = pSourceRepositoryId;
	}

	@Override
	public String getSourceRepositoryId() {
		return mSourceRepositoryId;
	}

	public void setObjectRepositoryType(String pObjectRepositoryType) {
		mObjectRepositoryType = pObjectRepositoryType;
	}

	@Override
	public String getObjectRepositoryType() {
		return mObjectRepositoryType;
	}
    
}
