/*
 * Pairs a referenced source column with the executable text holder that refers to it. Both are
 * fixed at construction and returned unchanged by the getters, so reference breakers can reach the
 * referencing sub-component.
 */
package oracle.odi.interfaces.interactive.support.references;

import oracle.odi.domain.project.interfaces.ISourceColumn;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;

public class ReferenceToSourceColumn implements IReference
{

	private ISourceColumn mReferencedSourceColumn;

	private IExecutableTextHolder mReferencer;

	public ReferenceToSourceColumn(ISourceColumn pReferencedSourceColumn, IExecutableTextHolder pReferencer)
	{
		super();
		mReferencedSourceColumn = pReferencedSourceColumn;
		mReferencer = pReferencer;
	}

	@Override
	public ISourceColumn getReferencedObject()
	{
		return mReferencedSourceColumn;
	}

	@Override
	public IExecutableTextHolder getReferencer()
	{
		return mReferencer;
	}
	
	

}
