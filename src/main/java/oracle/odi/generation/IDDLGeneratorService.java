package oracle.odi.generation;

/**
 * Generator Service Interface for the DDL Generator
 */

public interface IDDLGeneratorService {

    /**
     * compute the Difference between Model and the Physical Data Store.
     * 
     * @param pModelId
     * @param pPhysicalSchemaId
     * @param pForceRegeneration
     * @return DDLDifferences returns the differences between the repository
     *         and the actual Database
     * @throws DDLGeneratorServiceException
     */
    public DDLDifferences computeDDLDifferences(Number pModelId, String pPhysicalSchemaId,
            boolean pForceRegeneration) throws DDLGeneratorServiceException;

    /**
     * Creates a Procedure
     * 
     * @param pProcName
     * @param pModelId
     * @param pPhysicalSchemaId
     * @param pDiff
     * @throws DDLGeneratorServiceException
     */
    public Number generateProcedure(String pProcName, Number pModelId,
            Number pPhysicalSchemaId, DDLDifferences pDiff) throws DDLGeneratorServiceException;

}
