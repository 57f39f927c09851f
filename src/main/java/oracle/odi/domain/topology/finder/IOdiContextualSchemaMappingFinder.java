package oracle.odi.domain.topology.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;

/**
 * Interface of the Finder used to search for contextual mapping instances.
 * @see oracle.odi.domain.topology.OdiContextualSchemaMapping
 */
public interface IOdiContextualSchemaMappingFinder extends IFinder
{

   /**
    * Finds all the contextual mappings associated to a logical schema.
    * @param pLogicalSchemaName Name of the logical schema to use.
    * @return A collection of contextual mappings
    */
   Collection<OdiContextualSchemaMapping> findByLogicalSchema(String pLogicalSchemaName);

   /**
    * Finds all the contextual mappings associated to a physical schema.
    * @param pPhysicalSchemaId Internal ID of the physical schema to use.
    * @return A collection of contextual mappings
    */
   Collection<OdiContextualSchemaMapping> findByPhysicalSchema(Number pPhysicalSchemaId);

   /**
    * Finds all the contextual mappings associated to a context.
    * @param pContextCode Code of the context to use.
    * @return A collection of contextual mappings
    */
   Collection<OdiContextualSchemaMapping> findByContext(String pContextCode);

   /**
    * Finds the contextual mapping associated to a logical schema for a context.
    * @param pLogicalSchemaName Name of the logical schema to use.
    * @param pContextCode Code of the context to use.
    * @return A contextual mapping or null if not found.
    */
   OdiContextualSchemaMapping findByLogicalSchema(String pLogicalSchemaName, String pContextCode);
}
