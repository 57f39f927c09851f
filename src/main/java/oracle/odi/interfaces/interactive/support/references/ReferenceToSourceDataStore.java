/*
 * Pairs a referenced source data store with the executable text holder that refers to it. Both are
 * fixed at construction and returned unchanged by the getters, so reference breakers can reach the
 * referencing sub-component.
 */
package oracle.odi.interfaces.interactive.support.references;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;

public class ReferenceToSourceDataStore implements IReference
{

	private SourceDataStore mReferencedDataStore;

	private IExecutableTextHolder mReferencer;

	public ReferenceToSourceDataStore(SourceDataStore pReferencedDataStore, IExecutableTextHolder pReferencer)
	{
		super();
		mReferencedDataStore = pReferencedDataStore;
		mReferencer = pReferencer;
	}

	@Override
	public SourceDataStore getReferencedObject()
	{
		return mReferencedDataStore;
	}

	@Override
	public IExecutableTextHolder getReferencer()
	{
		return mReferencer;
	}
	
	

}
