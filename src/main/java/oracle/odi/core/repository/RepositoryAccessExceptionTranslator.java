package oracle.odi.core.repository;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.res.SnpResObject;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.PersistenceException;

import oracle.odi.core.resources.Messages;

import org.eclipse.persistence.exceptions.ConcurrencyException;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.InvalidDataAccessApiUsageException;
import org.springframework.jdbc.support.SQLExceptionTranslator;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;

/**
 * This class is responsible for converting persistence related exceptions
 * (JPA, Spring, Eclipselink etc) into appropriate un-checked RepositoryAccessExceptions.
 * 
 */
public class RepositoryAccessExceptionTranslator {

    /**
     * Maps a unique-constraint name, looked for in the error text, to the display name of the
     * object it guards.
     */
    private static Map<String,String> constraintMap = new HashMap<String,String>();
    
    private static final String SNP_UFUNC = "SNP_UFUNC";
    static {
    	constraintMap.put("AK_KM_TEMPLATE", SnpResObject.getString("displayablename.Template"));
        constraintMap.put("AK_FOLDER_NAME", SnpResObject.getString("displayablename.SnpFolder"));
        constraintMap.put("AK_DIAGRAM_NAME", SnpResObject.getString("displayablename.SnpDiagram"));
        constraintMap.put("AK_PROFILE_NAME", SnpResObject.getString("displayablename.SnpProfile"));
        // The ufunc entry maps to a marker value rather than a display name;
        // translateSpringException checks for it to pick a dedicated message.
        constraintMap.put("AK_SNP_UFUNC", SNP_UFUNC);
    }
    /**
     * Returns the value for the first constraint name found in the message, or null when none
     * matches; HashMap order decides which name wins if several match.
     */
    private String getDisplayName(String errorMessage)
    {
    	Iterator<Entry<String,String>> it = constraintMap.entrySet().iterator();
    	String value = null;
    	while(it.hasNext())
    	{
    		Entry<String,String> e = it.next();
    		// A null message would throw here, so this relies on the integrity exception always
    		// having a message.
    		if(errorMessage.contains(e.getKey()))
    		{
    			value = e.getValue();
    			break;
    		}
    	}    	
    	return value;
    }
	/**
	 * Converts a JPA/Eclipselink/Spring/other exception
	 * into an appropriate Repository Exception 
	 * @param nativeException the exception to be translated
	 */	
	public RepositoryAccessException translateExceptionIfPossible(RuntimeException nativeException) {
	    // Returns null when the exception is not recognised as a persistence error, so callers
	    // must handle an untranslated exception themselves.
	    RepositoryAccessException result = null;	    
	    if (nativeException instanceof DataAccessException) {
	        result = translateSpringException((DataAccessException) nativeException, RepositoryResourceFailureException.RepositoryType.ODI);
	    } else if (nativeException instanceof EclipseLinkException) {
	        result = translateEclipseLinkException((EclipseLinkException) nativeException);
	    } else if (nativeException instanceof PersistenceException && nativeException.getCause() instanceof EclipseLinkException){
	        result =  translateEclipseLinkException((EclipseLinkException) nativeException.getCause());
	    } else {
	        // Uses JPA to translate exception	        
	        DataAccessException dataAccessException = EntityManagerFactoryUtils.convertJpaAccessExceptionIfPossible(nativeException);
	        
	        if (dataAccessException != null) {
	            result = translateSpringException(dataAccessException, RepositoryResourceFailureException.RepositoryType.ODI);
	        } 
	    }

		return result;
	}
	
    private RepositoryAccessException translateEclipseLinkException(EclipseLinkException eclipseLinkException) {
        RepositoryAccessException result = null;
        
        if (eclipseLinkException instanceof DatabaseException) {
            Throwable internalEx = eclipseLinkException.getInternalException();
            
            if (internalEx instanceof SQLException) {                                            
                // If the internal exception is SQLException, then we use the JDBC specific exception translator to 
                // translate the exception
                result = translateSQLException((SQLException)internalEx);
                
                // If its is communication related failure, we make sure its wrapper is marked as RES_FAILURE
                DatabaseException dbEx = (DatabaseException) eclipseLinkException;                
                // A communication failure is forced to a resource failure even when the SQL state
                // itself did not map to one.
                if (dbEx.isCommunicationFailure() && !(result instanceof RepositoryResourceFailureException)) {                                    
                    result = new RepositoryResourceFailureException(eclipseLinkException, Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
                }
            }
        } else if (eclipseLinkException instanceof ConcurrencyException || eclipseLinkException instanceof OptimisticLockException) {
            // EclipseLink lock conflicts become the repository ConcurrencyFailureException, not an
            // integrity or resource error.
            result = new ConcurrencyFailureException(eclipseLinkException, Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);
        } else {
            // Other EclipseLink exceptions are left uncategorized
            result = new UncategorizedRepositoryAccessException(eclipseLinkException);
        }
        
        return result;
    }
	
	/**
	 * Converts a SQL Exception happening at the JDBC layer into an appropriate RepositoryAccessException
	 */
	public RepositoryAccessException translateSQLException(SQLException nativeException) {
		RepositoryAccessException result;
		RepositoryResourceFailureException.RepositoryType repositoryType = RepositoryResourceFailureException.RepositoryType.ODI;
		
		// Extracts the impacted repository if there's an information about it in the exception
		if (nativeException instanceof SQLMasterReposException) {
			// The repository-specific wrapper is removed so that Spring sees the underlying SQL
			// state, while the repository type is kept.
			nativeException = ((SQLMasterReposException)nativeException).getSQLException();
			repositoryType = RepositoryResourceFailureException.RepositoryType.MASTER;
		} else if (nativeException instanceof SQLWorkReposException) {
			nativeException = ((SQLWorkReposException)nativeException).getSQLException();
			repositoryType = RepositoryResourceFailureException.RepositoryType.WORK;
		}
		
		// We use Spring JDBC regular Exception translator to deal with the exception for us 
		// because it allows us to make the difference between SQL errors related to the repository
		// integrity and repository resource failures for example. 
		SQLExceptionTranslator springExceptionTranslator = new SQLStateSQLExceptionTranslator();
		// The task and SQL arguments are null because only the exception is known here.
		DataAccessException springException = springExceptionTranslator.translate(null, null, nativeException);
		
		// Then we use the translate operation on the recognized Spring Exception to translate the original SQL Exception.
		result = translateSpringException(springException, repositoryType);		
		return result;				
	}
	
	/**
	 * This method is responsible for performing the actual transformation of the spring exception into a RepositoryAccessException
    */
	private RepositoryAccessException translateSpringException(DataAccessException dataAccessException, RepositoryResourceFailureException.RepositoryType pRepositoryType) 
	{
		RepositoryAccessException result; 
		
        // The order of the Exception rules below matters
        if (dataAccessException instanceof DataAccessResourceFailureException) {
            // Resource failures are tested first, so a failing connection is never reported as an
            // integrity or usage error.
            result = new RepositoryResourceFailureException(dataAccessException.getCause(), pRepositoryType, Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);                   
        } else if (dataAccessException instanceof org.springframework.dao.ConcurrencyFailureException) {
            result = new ConcurrencyFailureException(dataAccessException.getCause(), Messages.ERR_REPOSITORY_ACCESS_ERROR_WHILE_ACCESSING, pRepositoryType);
        } else if (dataAccessException instanceof DataIntegrityViolationException ||
        			dataAccessException.getCause() instanceof SQLIntegrityConstraintViolationException ) {
        	String displayName = getDisplayName(dataAccessException.getMessage());
        	if(displayName != null)
        	{
        		if(SNP_UFUNC.equals(displayName))
        		{
        			result = new RepositoryIntegrityViolationException(dataAccessException.getCause(), Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_UFUNC_SYNTAX);
        		}
        		else{
        			result = new RepositoryIntegrityViolationException(dataAccessException.getCause(), Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION, displayName);
        		}
        	}
        	else
        	{
        		result = new RepositoryIntegrityViolationException(dataAccessException.getCause(), Messages.ERR_REPOSITORY_ACCESS_ERROR_WHILE_ACCESSING, pRepositoryType);
        	}                                   
        } else if (dataAccessException instanceof InvalidDataAccessApiUsageException) {
            result = new InvalidRepositoryAccessApiUsageException(dataAccessException.getCause(), Messages.ERR_REPOSITORY_ACCESS_GENERAL_ERROR_WHILE_ACCESSING);                         
        } else {
            // Anything not matched above keeps only its cause; the Spring wrapper itself is
            // dropped.
            result = new UncategorizedRepositoryAccessException(dataAccessException.getCause());
        }                    
	    
		return result;
	}	   
}
