package oracle.odi.generation;

import java.io.File;

/**
 * pInsert, pUpdate and pDelete are boxed Booleans, so callers may pass null.
 */
public interface IDataServiceGenerator {



	/**
	 * Generates a ODI Datasource Service.
	 * 
	 * @param pModelId
	 *            The id of the model which is used as the source for the
	 *            service.
	 * @param pName
	 *            The name of the Datasource Service.
	 * @param pOutputPath
	 *            The filename where to generate the service.
	 * @param pReplace
	 *            Indicates whether to replace an existing file
	 * @throws DataServiceGeneratorException
	 *             Fails to Generate the Datasource Service.
	 */
	public void generateDataService(Number pModelId, String pName, File pOutputPath, Boolean pReplace, Boolean pInsert, Boolean pUpdate,
			Boolean pDelete) throws DataServiceGeneratorException;

}
