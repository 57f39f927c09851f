package oracle.odi.domain.mapping;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IMapping;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.root.IFCORoot;
import oracle.odi.mapping.generation.UserFunctionInfo;

/**
 * This is the core interface supported by the Map Root Container object, the top level object which 
 * contains and manages all map components and references. 
 */
public interface IMapRootContainer extends IMapComponentOwner, IFCORoot,IMapping
{
	/**
	 * Metadata version tags returned by getMetadataVersion; "11" marks mappings for which
	 * is11gMapping reports true.
	 */
	String METADATA_VERSION_12 = "12";
	String METADATA_VERSION_11 = "11";
	

	/**
	 * Get the map reference for the source and destination models.

	 * @param sourceModel - source model
	 * @param destModel   - destination model
	 * @return            - MapReference for source and destination models
	 */
	MapReference getReference(IModelObject sourceModel, IModelObject destModel) throws AdapterException;

	/**
	 * Get the map reference for the model object.
	 * @param someModel
	 * @throws AdapterException
	 */
	MapReference getReference(IModelObject someModel) throws AdapterException;
	
	/**
     * Creates an empty map reference.
	 * @param spaceID
	 */
	MapReference createEmptyReference(String spaceID) throws AdapterException;

	/**
	 * Returns the default Context for this Map.
	 */
	IContext getDefaultContext() throws AdapterException;

    /**
     * Narrowed here to the root container, this lookup covers the whole mapping rather than a
     * nested owner.
     */
    @Override
    IMapComponent findComponent(String componentName) throws MapComponentException;

    /**
     * Returns the project this mapping belongs to.
     */
    IProject getProject();

    /**
     * Returns the folder holding this mapping inside its project.
     */
    @Override
    IFolder getFolder();

	/**
	 * Expected to agree with getMetadataVersion returning METADATA_VERSION_11.
	 */
	@Override
	boolean is11gMapping();

    /**
     * Returns one of the METADATA_VERSION constants, recording which format this mapping is stored
     * in.
     */
    String getMetadataVersion();

	/**
	 * Changing the version changes what is11gMapping reports, so set it only to match the stored
	 * format.
	 */
	void setMetadataVersion(String metaVersion);

        /**
         * Removes all references which have this component as the key reference.
         * @param component - remove all references with this component
         */
	void deleteReferencesTo(IMapComponent component);
    
	/**
     * Removes all references which have the owner of cp as the key reference.
     * @param cp 
     */
	void deleteReferencesTo(MapConnectorPoint cp);
        
    /**
     * Resets the cached user functions of the project and technology related components. 
     * Should be called after making changes to user functions and their target functions. 
     */
    void resetUserFunctionMap();

    /**
     * Initializes the cached project user functions.
     * 
     * @throws oracle.odi.domain.mapping.expression.parser.ExpressionParseException
     */
	void initProjectUserFunctionMap() throws AdapterException, ExpressionParseException;
    
    /**
     * Gets a list of the user functions matching the given criteria.
     * 
     * @param targetLanguage 
     * @param functionName the name of the function to find
     * @param numParams the number of parameters that the function must have to match
     * @param technology 
     * 
     * @return a list of UserFunctionInfo objects that match the function name
     */
    List<UserFunctionInfo> getUserFunctionInfos(String targetLanguage, String functionName, Integer numParams,  ITechnology technology) throws ExpressionParseException, AdapterException;

    /**
     * initialize Logical Expression User Functions
     * @param technology
     * @param targetLanguageName
     * @throws ExpressionParseException
     */
    void initTechnoLEUserFunctionMap(ITechnology technology, String targetLanguageName) throws ExpressionParseException, AdapterException;

    /**
     * Gets the Logical Expression User Functions.
     * @param technology
     * @param targetLanguage
     * @param numParams
     * @throws ExpressionParseException
     */
    List<UserFunctionInfo> getLEUserFunctionInfos(ITechnology technology, String targetLanguage, Integer numParams) throws ExpressionParseException, AdapterException;

}
