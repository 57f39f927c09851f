/*
 * Identifies a domain object by its entity class and a Serializable internal id, and can carry
 * either a DwgObject or an IOdiEntity alongside. Each constructor fills at most one of those two,
 * so the other stays null until a setter runs. There is no equals or hashCode override, so two
 * instances compare by reference even when their type and id match.
 */
package oracle.odi.core.service.deployment;

import com.torrorix.dwg.DwgObject;

import java.io.Serializable;

import oracle.odi.domain.IOdiEntity;

public class OdiObjectId {

    private Class<? extends IOdiEntity> mType;

    /**
     * Package-private, so classes in this package can read or replace the id without the
     * accessors.
     */
    Serializable mInternalId;
    
    private DwgObject dwgObject; 
    
    private IOdiEntity odiEntity;

    public OdiObjectId(Class<? extends IOdiEntity> mType, Serializable mInternalId, DwgObject dwgObject) {
    
        this.mType = mType;
        this.mInternalId = mInternalId;
        this.dwgObject = dwgObject;
    }
    
    public OdiObjectId(Class<? extends IOdiEntity> mType, Serializable mInternalId, IOdiEntity odiEntity) {
        
        this.mType = mType;
        this.mInternalId = mInternalId;
        this.odiEntity = odiEntity;
    }
    

    /**
     * Leaves both the DwgObject and the entity null.
     */
    public OdiObjectId(Class<? extends IOdiEntity> mType, Serializable mInternalId) {
        this.mType = mType;
        this.mInternalId = mInternalId;
    }

    public void setType(Class<? extends IOdiEntity> pType) {
        mType = pType;
    }

    public Class<? extends IOdiEntity> getType() {
        return mType;
    }

    public void setInternalId(Serializable pInternalId) {
        mInternalId = pInternalId;
    }

    public Serializable getInternalId() {
        return mInternalId;
    }

	public DwgObject getDwgObject() {
		return dwgObject;
	}

	public void setDwgObject(DwgObject pDwgObject) {
		this.dwgObject = pDwgObject;
	}

	public IOdiEntity getOdiEntity() {
		return odiEntity;
	}

	public void setOdiEntity(IOdiEntity pOdiEntity) {
		// The entity is only set through the constructor; this setter leaves it unchanged.
	}
}
