package oracle.odi.domain.mapping;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.exception.MappingException;

/**
 * Represents an entity which owns a Signature.
 */
public interface IMapSignatureOwner extends IMapComponentOwner, IOdiEntity
{
	/**
	 * Gets an unwrapped representation of <code>this</code> object.
	 */	
	IMapSignatureOwner getRealObject();

    /**
	 * Sets the target load order expression text.
	 */
    public void setTargetLoadOrderText(String pValue) throws MappingException, AdapterException;    
}
