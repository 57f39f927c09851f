package oracle.odi.runtime.agent.utils.jit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import oracle.odi.agent.logging.AgentLogger;

/**
 * Supported return types for a connection object.
 * 
 *
 */
public class JITObjectWrapper
{
	   /**
	    * Exact class lookup: values of these types are returned unwrapped and without a warning;
	    * subclasses or primitive arrays are not matched.
	    */
	   private static final Set<Class<?>> PRIMITIVE_CLASSES = new HashSet<>(Arrays.asList(new Class<?>[]{Boolean.class,
			    Character.class,
			    Byte.class,
			    Short.class,
			    Integer.class,
			    Long.class,
			    Float.class,
			    Double.class,
			    Void.class,
			    String.class}));

	   /**
	    * Given a real object created from yet another connection, the returned wrapper object should
	    * pass along all method calls to a corresponding object from the same pool of connection as
	    * the one originally used to create the outer wrapping object.
	    */
	   public static Object wrapObject(final DataSource pDataStore, Method pCalledMethod, Object[] pCalledArgs, Object objToWrap)
	   {
		    if (objToWrap == null)
		    {
		        return null;
		    }
		    
	        //only getMetaData returning a DatabaseMetaData is proxied in JIT mode,
	        //so that its calls are replayed on a fresh connection from the data source
		    if ("getMetaData".equals(pCalledMethod.getName()) && objToWrap instanceof DatabaseMetaData)
		    {
			    Class<?> clazz = objToWrap.getClass();
	            // The proxy implements every interface of the concrete metadata class and its
	            // superclasses, so callers can cast it to DatabaseMetaData or any vendor interface
	            // it carries.
	            return Proxy.newProxyInstance(clazz.getClassLoader(), 
	            		getAllInterfaces(clazz), 
	            		new JITObjectWrapperProxyInvocationHandler(pDataStore, pCalledMethod, pCalledArgs, objToWrap));
        	}
		    //any other non-primitive, non-String return type is unexpected; log a warning
		    else if (!PRIMITIVE_CLASSES.contains(objToWrap.getClass()))
		    {
		    	// The Throwable is never thrown; it only carries a message and a stack trace
		    	// showing which caller reached an unexpected return type.
		    	Throwable ex = new Throwable("Method " + 
		    			pCalledMethod.getReturnType().getName() + " " + 
		    			pCalledMethod.getName() + 
	    				"(" + Arrays.toString(pCalledMethod.getParameterTypes()) + ")" +
	    				" not expected by JIT Connection class: " +
	    				pCalledMethod.getDeclaringClass().getName() +
	    				"\nAgent JIT Connection currently only works with limited methods that return a Statement, DatabaseMetaData, primitive type, String, or void.");
		    	
		    	AgentLogger.logStackTrace(Level.WARNING, ex);
		    }
		    
		    // Unexpected types are still returned as-is, so they stay bound to the connection that
		    // produced them.
		    return objToWrap;
	   }
	   
	   /**
	    * Walks up the superclass chain collecting directly declared interfaces without duplicates;
	    * superinterfaces of those interfaces are not expanded.
	    */
	   private static Class<?>[] getAllInterfaces(Class<?> clazz)
	   {
		   ArrayList<Class<?>> interfaces = new ArrayList<>();
		   
		   while(clazz != null)
		   {
			   // An interface has no superclass, so it is added itself and the walk ends.
			   if (clazz.isInterface())
			   {
				   interfaces.add(clazz);
				   clazz = null;
			   }
			   else
			   {
				   for (Class<?> anInterface : clazz.getInterfaces())
				   {
					   if (!interfaces.contains(anInterface))
					   {
						   interfaces.add(anInterface);
						   
					   }
				   }
				   
				   clazz = clazz.getSuperclass();
			   }
		   }
		   
		   return interfaces.toArray(new Class[interfaces.size()]);
	   }
	   
	   /**
	    * This invocation handler is used by the proxy, which wraps a connection-scoped object.
	    * When a method invocation occurs on any method of the wrapper object, the invoke method
	    * is called, which invokes the same method on the respective transient child object.
	    * 
	    *
	    */
	   private static class JITObjectWrapperProxyInvocationHandler implements InvocationHandler
	   {
		    private DataSource mDataStore;
			private Method mCalledMethod;
			private Object[] mCalledArgs;

	        /**
	         * The wrapped object is not stored; each call is replayed on a fresh connection rather
	         * than on it.
	         */
	        public JITObjectWrapperProxyInvocationHandler(DataSource pDataStore, Method pCalledMethod, Object[] pCalledArgs, Object pWrappedObject)
	        {
	        	mDataStore = pDataStore;
	        	mCalledMethod = pCalledMethod;
	        	mCalledArgs = pCalledArgs;
	        }
	        
	        /**
	         * Each proxied call opens a connection, re-runs the original method (for example
	         * getMetaData) with its saved arguments, invokes the requested method on that result,
	         * then closes the connection.
	         */
	        @Override
	        public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
	        {
	        	Connection conn = null;
				try
				{
					//obtain a fresh connection from the data source
	            	conn = mDataStore.getConnection();
	            	
	                //get the right class & method to invoke;
	                Method calledMethod = conn.getClass().getMethod(
	                		mCalledMethod.getName(),
	                		mCalledMethod.getParameterTypes());						                
	                Object obj = calledMethod.invoke(conn, mCalledArgs);
	                
	                // A returned value is not wrapped again; a result set (for example from getTables)
	                // is copied, as the finally block closes the connection it reads from.
	                Object result = method.invoke(obj, args);
	                if (result instanceof ResultSet)
	                {
	                	CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
	                	rowSet.populate((ResultSet) result);
	                	return rowSet;
	                }
	                return result;
				}
				catch (Throwable th)
				{
	                // Reflection failures arrive as InvocationTargetException; their cause is
	                // rethrown after logging, so callers see the SQL cause rather than the
	                // wrapper.
	                AgentLogger.logStackTrace(Level.WARNING, th);
					//throw the throwable to client
					if (th instanceof InvocationTargetException && th.getCause() != null)
					{
						throw th.getCause();
					}
					throw th;
				}
				finally
	            {
					if(null != conn)
					{
						try
						{
							// A failure on close is only logged, so it never hides the call's
							// result or its original exception.
							conn.close();
						}
						catch (SQLException ex)
						{
							AgentLogger.logStackTrace(Level.WARNING, ex);
						}
					}										               
	            }
	        }
	    }
}
