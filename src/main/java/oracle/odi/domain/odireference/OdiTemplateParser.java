/*
 * Turns a template that mixes literal text with script blocks between "<%" and "%>" into a
 * BeanShell script whose out.print calls rebuild the text, runs it, and returns what was printed.
 * convert splits the template, escape makes literal runs fit inside quoted strings, and
 * replaceCode turns "<%=expr%>" into a print. transform binds odiRef, snpRef and the query
 * substitution values into one interpreter held in a field, then repeats the expansion until the
 * output stops changing. interpretBoolean evaluates a single expression in a fresh interpreter.
 */
package oracle.odi.domain.odireference;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.km.exception.OdiKMException;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.scripting.BSFUtils;

public class OdiTemplateParser 
{
	private static Logger JAVA_LOGGER =
		Logger.getLogger(OdiTemplateParser.class.getName());

	private static final String OUT = "out";
	private static final String PRINT_LEFT = OUT + ".print(";
	private static final String PRINT_RIGHT = ");";
	private static final String QUOTE = "\"";

	/**
	 * Shared by every transform call on this parser, so variables bound in one call stay visible
	 * to later calls unless they are rebound.
	 */
	private Interpreter mInterpreter = new Interpreter();
	
	/*
	 * Translations:
	 *     invalid \\ =>  \\\\
	 *     good    \\\\   \\\\
	 *     quote   \\"    \\"
	 *     return  \\n    \\n
	 *     normal  x      x
	 */

	private static String escape( String str ) 
	{
		char[] c = str.toCharArray();
		StringBuffer buf = new StringBuffer();
		int len = c.length;
		for( int x=0; x<len; x++ ) 
		{ 
			if( c[x]=='\n' || c[x]=='\r' ) 
			{ 
				buf.append( "\\n" );
	        } 
			else if( c[x]=='\t' ) 
			{ 
	    		buf.append( "\\t" ); 
	    	} 
			else if( c[x]=='\"' ) 
			{ 
	    		buf.append( "\\\"" ); 
	    	} 
			else if( c[x]=='\\' ) 
			{ 
	    		// Check for unicode

	    		int i = (x + 1);
	    		// Needs the 'u' plus four more characters; with fewer, the backslash falls through
	    		// to the doubling branch below.
	    		if( i < len && c[i] == 'u' && ((i + 4) < len) ) 
	    		{
	    			try 
	    			{
	    				String uni = str.substring((i + 1), (i + 5));
	    				buf.append((char) Integer.parseInt(uni, 16));
	    				// Moves past the four hex digits. If parsing fails, the backslash alone is
	    				// dropped and the 'u' and its digits are copied on the following passes.
	    				x = (i + 4);
	    			} 
	    			catch (NumberFormatException e) 
	    			{ 
		    			// drop this character reference since it is not
		    			// a valid unicode value
	    			}
	    		} 
	    		else if( i < len && c[i] == '\\' ) 
	    		{
	    			//  Already a "\\" do not escape
	 			
	    			buf.append( "\\\\" );
	    			// Consumes the second backslash, so the pair yields one doubled backslash and
	    			// not two.
	    			x = i;
	    		} 
	    		else 
	    		{
	    			//  Not a "\\" escape and skip
	    			buf.append( "\\\\" );
	    		}
	        } 
			else 
			{
				buf.append( c[x] );
	        } 
	    } 
		return buf.toString();
	}

	private static  String replaceText(String text)
	{
		// Example: the text Hi "x" gives out.print("Hi \"x\"");.
		return PRINT_LEFT + QUOTE + escape(text ) + QUOTE + PRINT_RIGHT;
	}
	
	private static String replaceCode(String code)
	{
		// "<%=odiRef.getX()%>" gives out.print(odiRef.getX()); any other block is copied unchanged
		// as script statements.
		if (code.startsWith("="))
		{
			return PRINT_LEFT + code.substring(1) + PRINT_RIGHT;
		}
		else
		{
			return code;
		}		
	}
	
	/**
	 * Walks the input, turning each literal run before, between or after blocks into one print
	 * call. Example: a<%=x%>b becomes out.print("a");out.print(x);out.print("b");. Empty input
	 * still yields out.print("");. A "<%" with no later "%>" throws RuntimeException, and the
	 * first "%>" always closes a block.
	 */
	private static String convert(String input)
	{
        String startToken = "<%";
        String endToken = "%>";

		StringBuffer sb = new StringBuffer();
		int position = 0;
		while(true)
		{
			int start = input.indexOf(startToken, position);

			if (start == -1)
			{
				sb.append(replaceText(input.substring(position)));
				break;
			}

			if (start > position)
			{
				sb.append(replaceText(input.substring(position, start)));
			}
			
			int end = input.indexOf(endToken, start);

			if (end == -1)
				throw new RuntimeException("Missing end token: " + endToken);
				
			if (end > start)
			{
				String replacedCode = replaceCode(input.substring(start + 2, end));
		
				sb.append(replacedCode);
                // Append a line break after code that may end in a line comment
                int commentBlockIndex = replacedCode.lastIndexOf("//"); //$NON-NLS-1$
                // If the code contains // and there is no line break after the last comment marker, a
                // newline is added. Without it the comment would swallow the print call that
                // follows.
                if (commentBlockIndex >= 0 && replacedCode.lastIndexOf("\n") < commentBlockIndex + 2) { //$NON-NLS-1$
                    sb.append("\n"); //$NON-NLS-1$
                }
			}
			position = end + 2;				
		}

		return sb.toString();
	}
    
	/**
	 * Transform a string template into generated script text.
	 */
    public String transform(final OdiRef odiRef, String template)
    {
    	String result = template;
		String preExecutionString = null;
		// Saved so the finally block can restore it whatever happens inside.
		ClassLoader previousContextClassLoader = Thread.currentThread().getContextClassLoader();
		
    	try
    	{
    		/*
			 * Use the scripting class loader as the thread context class loader.
			 */
			ClassLoader classLoader = BSFUtils.getClassLoader();
			Thread.currentThread().setContextClassLoader(classLoader);
    		
    		JAVA_LOGGER.fine("java.classpath="
                             + System.getProperty("java.classpath"));

			mInterpreter.eval("import " + OdiKMException.class.getName() + ";");

			// The same object is bound under both names, so templates may use either.
			mInterpreter.set("snpRef", (Object) odiRef);
			mInterpreter.set("odiRef", (Object) odiRef);
			
			SqlQuery sourceQuery = odiRef.getSourceQuery();
			if (sourceQuery != null)
			{
				Map<String, Object> substitutionMap = sourceQuery.getTemplateSubstitutionMap();
				for (String key: substitutionMap.keySet())
				{
					// Insert-statement values are set after source-query values, so a key present
					// in both ends up with the insert statement's value.
					mInterpreter.set(key, substitutionMap.get(key));
				}
			}
			SqlInsertStatement insertStatement = odiRef.getSqlInsertStatement();
			if (insertStatement != null)
			{
				Map<String, Object> substitutionMap = insertStatement.getTemplateSubstitutionMap();
				for (String key: substitutionMap.keySet())
				{
					mInterpreter.set(key, substitutionMap.get(key));
				}
			}
			
			// Each pass rebinds out to a fresh writer, expands the current template, and feeds the
			// output back in as the next template with blank lines removed. Output that itself
			// contains "<%" blocks is therefore expanded on the next pass. The loop stops early
			// once a pass changes nothing.
			for( int i=0; i < 15; i++ ) // Allow up to 15 iterations of transformation in case of referenced code
			{
				StringWriter sw = new StringWriter();
				PrintWriter out = new PrintWriter(sw);
				
				mInterpreter.set("stringWriter", sw);
				mInterpreter.set("out", out);
				
				String econtent = SnpsStringTools.getPureText(template);
				econtent = SnpsStringTools.escapeUnicode( econtent, false );
				
				preExecutionString = convert( econtent );
	
				mInterpreter.eval(preExecutionString);
				
				// result keeps the printed text with its blank lines; the filtered copy built
				// below is used only for the comparison and the next pass.
				result = sw.getBuffer().toString();
				
				result = SnpsStringTools.unescapeUnicode( result );

				// Remove blank lines
		
				StringBuffer newResult = new StringBuffer();
				
				int idx = result.indexOf("\n",0);
				if( idx > -1 )
				{
					// The first line is kept even if it is blank. Later lines that are empty or
					// only whitespace are dropped, and text after the last newline is kept.
					// Example: "a\n\n  \nb" becomes "a\nb".
					newResult.append( result.substring(0,idx+1) );
		
					int pos = idx+1;
					int len = result.length();
					while (len > pos )
					{
						int idx1 = result.indexOf("\n", pos);
						if( idx1 > -1 )
						{
							String line = result.substring(pos, idx1);
							
							String testLine = line.trim();
		
							if( testLine.length() > 0 )
								newResult.append( result.substring(pos, idx1+1) );
							
							pos = idx1+1;
							
						}
						else
						{
							newResult.append( result.substring(pos) );
							break;
						}
					}
				}
				else
					newResult.append( result );
				
				if( newResult.toString().equals( template ) )
					break;
				else
					template = newResult.toString();
					
			}

			// Always append a trailing space
			result = result + " "; 
		}
		catch (EvalError e)
		{
			String errorMsg = e.getMessage();
			
			if( e instanceof TargetError )
			{
				TargetError te = (TargetError)e;
				Throwable tt = te.getTarget();
				if (tt instanceof OdiKMException)
				{
					// Exceptions of this type thrown by the script reach the caller unchanged
					// instead of becoming error text.
					throw (OdiKMException)tt;
				}
				
				errorMsg += "\nTarget error:\n" + te.getTarget().getMessage();
			}
			
			errorMsg += "\nPre-execution text:\n" + preExecutionString;
			
			try
			{
				// getErrorText can itself fail; that part of the report is then left out.
				errorMsg += "\nError text:\n" + e.getErrorText();
			}
			catch (Exception e1) {}
			
			// For any other script error the method returns this report instead of throwing; it
			// holds the message, the target message, the generated script and the error text, and
			// gets no trailing space.
			result = "\n" + errorMsg + "\n";
			JAVA_LOGGER.warning("bsh evaluation error result:\n" + result);
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(stream);
			e.printStackTrace(printStream);
			
			JAVA_LOGGER.warning(stream.toString());
		}
		finally
		{
			/*
			 * Set back old thread context class loader
			 */
			Thread.currentThread().setContextClassLoader(previousContextClassLoader);
		}
				
		return result;
    }
    
    /**
     * Evaluates "result = expression" in a fresh interpreter and returns the result. Any
     * evaluation error, a non-Boolean result or a null result (which fails on unboxing) is logged
     * and gives false.
     */
    public static boolean interpretBoolean(String testExpression)
    {
    	try
    	{
    		Interpreter interpreter = new Interpreter();
    		interpreter.eval("result = " + testExpression);
    		return (Boolean)interpreter.get("result");
    	}
    	catch (EvalError e)
    	{
			JAVA_LOGGER.info("OdiTemplateParser.interpretBoolean(" + testExpression + ")");
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(stream);
			e.printStackTrace(printStream);
			
			JAVA_LOGGER.warning(stream.toString());
    	}
    	catch (Exception e)
    	{
			JAVA_LOGGER.info("OdiTemplateParser.interpretBoolean(" + testExpression + ")");
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(stream);
			e.printStackTrace(printStream);
			
			JAVA_LOGGER.warning(stream.toString());
    	}
    	return false;
    }
}
