package oracle.odi.core.persistence.toplink.support;

import java.text.MessageFormat;

import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;

import org.eclipse.persistence.expressions.ExpressionOperator;
import org.eclipse.persistence.internal.databaseaccess.DatabaseAccessor;
import org.eclipse.persistence.internal.sessions.AbstractSession;

public class DatabasePlatformHelper {
	
	/**
	 * Get metadata repository database specific current time stamp operator based on pOdiEntity
	 * This makes possible to use java Date mapping but assigns value using repository specific method
	 * @param pSession the abstract session
	 * @param pOdiEntity the current entity
	 * @return returns the operator for current time stamp, using Toplink's vocabulary. 
	 * @see IMasterOdiEntity, IWorkDevelopmentOdiEntity, IWorkRuntimeOdiEntity
	 * @see #getCurrentTimeStampOperatorForMasterRepository(AbstractSession)
	 * @see #getCurrentTimeStampOperatorForWorkRepository(AbstractSession)
	 */
	static public String getCurrentTimeStampOperator(AbstractSession pSession, IOdiEntity pOdiEntity) throws IllegalArgumentException { 
		ExpressionOperator currentTimeStampOperator = null;
		// The entity's repository interface picks the session, so the operator matches the
		// database holding that entity's table; master is tested first, so an entity implementing
		// both gets the master session.
		if (pOdiEntity instanceof IMasterOdiEntity) {
			// The platform is reached through the parent session, so pSession must be a child
			// session whose parent registers a session named "master-session".
			currentTimeStampOperator = ((DatabaseAccessor) pSession.getParent().getSessionForName("master-session").getAccessor()).getPlatform().getOperator(ExpressionOperator.currentTimeStamp().getSelector());
		} else if (pOdiEntity instanceof IWorkDevelopmentOdiEntity || pOdiEntity instanceof IWorkRuntimeOdiEntity) {
			// Development and runtime work entities share the "work-session" platform.
			currentTimeStampOperator = ((DatabaseAccessor) pSession.getParent().getSessionForName("work-session").getAccessor()).getPlatform().getOperator(ExpressionOperator.currentTimeStamp().getSelector());
		} else {
			// A null pOdiEntity fails no instanceof test and reaches this line, where getClass()
			// throws NullPointerException instead of IllegalArgumentException.
			throw new IllegalArgumentException(MessageFormat.format("pOdiEntity of type {0} does not implement any of the repository interface (IMasterOdiEntity, IWorkDevelopmentOdiEntity, IWorkRuntimeOdiEntity)", pOdiEntity.getClass()));
		}
		return getCurrentTimeStampOperatorFromExpressionOperator(currentTimeStampOperator);
	}

	/**
	 * Get metadata repository database specific current time stamp operator for master repository entities
	 * This makes possible to use java Date mapping but assigns value using repository specific method
	 * @param pSession the toplink session
	 * @return returns the operator for current time stamp, using Toplink's vocabulary. 
	 */
	static public String getCurrentTimeStampOperatorForMasterRepository(AbstractSession pSession) { 
		// Same lookup as the master branch above, for callers that already know the repository
		// type.
		ExpressionOperator currentTimeStampOperator = ((DatabaseAccessor) pSession.getParent().getSessionForName("master-session").getAccessor()).getPlatform().getOperator(ExpressionOperator.currentTimeStamp().getSelector());
		return getCurrentTimeStampOperatorFromExpressionOperator(currentTimeStampOperator);
	}

	/**
	 * Get metadata repository database specific current time stamp operator for work repository entities
	 * This makes possible to use java Date mapping but assigns value using repository specific method
	 * @param pSession the toplink session
	 * @return returns the operator for current time stamp, using Toplink's vocabulary. 
	 */
	static public String getCurrentTimeStampOperatorForWorkRepository(AbstractSession pSession) { 
		// Same lookup as the work branch above, for callers that already know the repository type.
		ExpressionOperator currentTimeStampOperator = ((DatabaseAccessor) pSession.getParent().getSessionForName("work-session").getAccessor()).getPlatform().getOperator(ExpressionOperator.currentTimeStamp().getSelector());
		return getCurrentTimeStampOperatorFromExpressionOperator(currentTimeStampOperator);
	}

	
	private static String getCurrentTimeStampOperatorFromExpressionOperator(ExpressionOperator currentTimeStampOperator) {
		// When the platform defines no override, the generic operator from the expression
		// framework is used, so the result is never built from null.
		if (currentTimeStampOperator==null) {
			currentTimeStampOperator = ExpressionOperator.currentTimeStamp();
		}
		StringBuffer timeStampFctBuff = new StringBuffer();
		// The operator's database strings are joined with no separator, e.g. {"CURRENT_TIMESTAMP"}
		// gives "CURRENT_TIMESTAMP"; any argument placeholders between parts are dropped.
		for (String dbString : currentTimeStampOperator.getDatabaseStrings()) {
			timeStampFctBuff.append(dbString);
		}
		return timeStampFctBuff.toString();
		
	}

}
