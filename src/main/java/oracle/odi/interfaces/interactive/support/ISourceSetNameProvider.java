package oracle.odi.interfaces.interactive.support;

import oracle.odi.domain.project.interfaces.SourceDataStore;

/**
 * An implementation of this class is responsible for providing the IPrecomputeAsSourceSetNameCreator with new names for the source set to create.
 * The ISourceSetNameProvider can be notified from the events happening in there (name added, removed or renamed)
 */
public interface ISourceSetNameProvider extends ISourceSetListener{
	/**
	 * A name must be proposed for a source set related to the passed data stores. The interface is responsible to provide such a name.
	 */
	public String giveNewName (SourceDataStore [] pDataStoresToUse);
}
