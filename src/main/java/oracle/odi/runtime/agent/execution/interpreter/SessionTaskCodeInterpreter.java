package oracle.odi.runtime.agent.execution.interpreter;

import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpTaskNameCodeInterpretor;
import com.torrorix.dwg.snpreference.SnpReference;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.execution.connection.IDataServerConnectionProvider;

/**
 * Handles code interpretation.
 * 
 * 
 * 
 */
public class SessionTaskCodeInterpreter
 {

    /* code type : source or target */
    public static final String CODE_SOURCE = "C";

    /**
     * Any order type other than CODE_TARGET is treated as source, not only CODE_SOURCE.
     */
    public static final String CODE_TARGET = "D";

	private static final String DOMAIN_MESSAGES_BUNDLE_NAME = "oracle/odi/domain/resources/messages";

    /**
     * Lookup key into the bundle above. It must match the bundle entry exactly.
     */
    private static final String MSG_KEY_ERROR_DURING_INTERPRETER = "Erreur_lors_de_l'interpr00e9t";


    /**
     * the session executor
     * 
     */
    private ISessionContext sessExecutor;

    /**
     * Constructor.
     * 
     * 
     * @param pSessionContext
     *            the session context
     */
    public SessionTaskCodeInterpreter(ISessionContext pSessionContext) {
        sessExecutor = pSessionContext;
    }

    /**
     * Holds the transformed code together with the reference used, so a caller can reuse that
     * reference.
     */
    static public class CIResult
     {
        String transformedCode;
        SnpReference snpReference;
        public CIResult(SnpReference pSnpReference, String pCode){
        	snpReference = pSnpReference;
            transformedCode = pCode;
		}
		/**
		 * @param pTransformedCode the transformedCode to set
		 */
		public void setTransformedCode(String pTransformedCode) {
			transformedCode = pTransformedCode;
		}
		/**
		 * @return the transformedCode
		 */
		public String getTransformedCode() {
			return transformedCode;
		}
		/**
		 * @param pSnpReference the snpReference to set
		 */
		public void setSnpReference(SnpReference pSnpReference) {
			snpReference = pSnpReference;
		}
		/**
		 * @return the snpReference
		 */
		public SnpReference getSnpReference() {
			return snpReference;
		}        
    }
    /**
     * Code interpretation.
     * 
     * 
     * @param pStepCtx
     *            the step context
     * @param pSessTaskCtx
     *            the session task context
     * @param pCode
     *            the code to be transformed
     * @param pOrderType
     *            the code type : source or target
     * @param pPhase
     *            the code gen phase
     * 
     * @return the transformed code
     * @throws Exception
     *             if an error occurred
     */
    public synchronized CIResult codeInterpretation(
        ISessionStepContext pStepCtx,
        ISessionTaskContext pSessTaskCtx,
        String pCode,
        String pOrderType,
        int pPhase)
        throws Exception {
    	// A new reference is built for each call with the requested phase.
    	SnpReferenceInterne snpReference = new SnpReferenceInterne(
                pPhase,
                sessExecutor.getRepositoryConnection(),
                sessExecutor.getSecurityConnection(),
                sessExecutor.getSecurityToken());
    	return codeInterpretation(
                snpReference,
                pStepCtx,
                pSessTaskCtx,
                pCode,
                pOrderType,
                pPhase);
    }
    
    /**
     * Code interpretation.
     * 
     * 
     * @param pStepCtx
     *            the step context
     * @param pSessTaskCtx
     *            the session task context
     * @param pCode
     *            the code to be transformed
     * @param pOrderType
     *            the code type : source or target
     * @param pPhase
     *            the code gen phase
     * 
     * @return the transformed code
     * @throws Exception
     *             if an error occurred
     */
    public synchronized CIResult codeInterpretation(
    	SnpReferenceInterne snpReference,
        ISessionStepContext pStepCtx,
        ISessionTaskContext pSessTaskCtx,
        String pCode,
        String pOrderType,
        int pPhase)
        throws Exception {
        // Starts with the untransformed code. It is replaced only when transformation succeeds.
        CIResult result = new CIResult(snpReference,pCode);
        String beginTag, endTag;

        snpReference.setLegacyIdCompatible(
            sessExecutor
                .getOdiInstance()
                .getMasterRepository()
                .isLegacyIdCompatibleMode());
        //snpReference is passed in so that it can be reused
        //(e.g. by a caller reusing the executor in a loop)
        result.setSnpReference(snpReference);
        snpReference.setSrcContextCode(pSessTaskCtx.getColContextCode());
        snpReference.setDestContextCode(pSessTaskCtx.getDefContextCode());
        snpReference.setDestLSchemaName(pSessTaskCtx.getDefLschemaName());
        snpReference.setSrcLSchemaName(pSessTaskCtx.getColLschemaName());
        snpReference.setSrcConnect(pSessTaskCtx.getSrcDataServer());
        snpReference.setDestConnect(pSessTaskCtx.getTargetDataServer());
        snpReference.setCurrentSession(sessExecutor);
        snpReference.setCurrentStep(pStepCtx);
        snpReference.setCurrentTask(pSessTaskCtx);
        // The task context must also implement IDataServerConnectionProvider, or this cast throws
        // ClassCastException.
        snpReference.setDataServerConnectionProvider(
            (IDataServerConnectionProvider) pSessTaskCtx);

        //a null pOrderType leaves the current context/connection unset
        if (pOrderType != null) {
            if (pOrderType.equals("D")) {
                /* target order */
                snpReference.setCurrentContextCode(pSessTaskCtx.getDefContextCode());
                snpReference.setLSchemaName(pSessTaskCtx.getDefLschemaName());
                snpReference.setCurrentConnect(pSessTaskCtx.getTargetDataServer());
                snpReference.setIsDefaultConnection(true);
            } else {
                /* source order */
                snpReference.setCurrentContextCode(pSessTaskCtx.getColContextCode());
                snpReference.setLSchemaName(pSessTaskCtx.getColLschemaName());
                snpReference.setCurrentConnect(pSessTaskCtx.getSrcDataServer());
                snpReference.setIsDefaultConnection(false);
            }
        }

        // do not reuse the previous taskName3 set
        snpReference.setTaskName3Internal(pSessTaskCtx.getTaskName3());

        // A null order type selects no data server classpath. CODE_TARGET selects the target, and
        // any other value selects the source.
        SnpCodeInterpretor snpCodeInterpretor =
            SnpCodeInterpretor.getInstance(
                String.valueOf(sessExecutor.getSnpSession().hashCode()),
                snpReference,
                pOrderType == null ? SnpCodeInterpretor.ClasspathSource.NONE :
            		(CODE_TARGET.equals(pOrderType) ? 
                SnpCodeInterpretor.ClasspathSource.TGT_DATASERVER : SnpCodeInterpretor.ClasspathSource.SRC_DATASERVER));

        endTag = null;
        // Phase picks the tag pair: 1 is <? ?>, 2 is <$ $>, 3 is <@ @>. Any other phase throws
        // before any code is transformed.
        if (pPhase == 1) {
            beginTag = "<?";
            endTag = "?>";
        } else if (pPhase == 2) {
            beginTag = "<$";
            endTag = "$>";
        } else if (pPhase == 3) {
            beginTag = "<@";
            endTag = "@>";
        } else {
            throw new OdiRuntimeException(
                "Unknown Codegeneration Phase " + pPhase);
        }

        // Tags are set on every call because calls for the same session key may use different
        // phases.
        snpCodeInterpretor.setTagDebut(beginTag);
        snpCodeInterpretor.setTagFin(endTag);

        // XML PIs are escaped before and unescaped after the transformation
        try {
         	//pre process
            pCode = preProcess(pPhase, pCode);
            // Transform runs again until no begin tag is left, so substitutions that emit tags of
            // the same phase are expanded as well.
            while (pCode.indexOf(beginTag) > -1) {
                pCode = snpCodeInterpretor.transform(pCode, pSessTaskCtx.getTaskName3());
            }
            //apply additional transformations
          	pCode = applyAdditionalTransformations(
              pPhase, pCode, pSessTaskCtx, snpReference);
          	
		} catch (Exception transformException) {
            AgentLogger.log(
                    OdiLevels.FINE,
                    LoggerUtils.getNonNullExceptionMessage(
                            transformException),
                    transformException);
            StringWriter str = new StringWriter();
            transformException.printStackTrace(new PrintWriter(str));
            String msg = str.toString();
            // The message shows the code as it stood when the failure happened, possibly partly
            // transformed, with XML PIs restored.
            String unescaped = postProcess(pPhase, pCode);
            String errorMessage = ErrorMessageUtils.buildErrorMessage(
            	DOMAIN_MESSAGES_BUNDLE_NAME, 
            	Locale.getDefault(), 
            	MSG_KEY_ERROR_DURING_INTERPRETER, 
            	pSessTaskCtx.getScenTaskNo(), 
            	msg,
            	unescaped);
            // Only the stack trace text of the cause is carried into the message. The cause itself
            // is not chained.
            throw new SnpsSimpleMessageException(errorMessage);
        } finally {
    		//post process (for both exception/no exception cases) 
            pCode = postProcess(pPhase, pCode);
        }
        
        // The code stored here has already been unescaped by the finally block.
        result.setTransformedCode(pCode);

        return result;
    }
    
    /**
     * Apply additional transformations: in phase 1, the nested "<$" ... "$>"
     * tags are substituted as well.
     * 
     * @param pPhase code gen phase
     * @param pCode code to transform
     * @param pSessTaskCtx the session task context
     * @param pSnpReference the reference used for the substitution
     * @return the transformed code
     * @throws Exception if an error occurred
     */
    private String applyAdditionalTransformations(
        int pPhase,
        String pCode,
        ISessionTaskContext pSessTaskCtx,
        SnpReferenceInterne pSnpReference)
        throws Exception
    {
		// nested substitution of codes for task names
    	if (pPhase == 1)
    	{
	        SnpTaskNameCodeInterpretor snpCodeInterpretorTaskName =
	            SnpTaskNameCodeInterpretor.getInstance(
	                String.valueOf(
	                    sessExecutor
	                        .getSnpSession()
	                        .hashCode())
	                        + SnpCodeInterpretor.INSTANCE_NAME_TASKNAME,
	                pSnpReference,
	                sessExecutor.getSnpSession());
	        snpCodeInterpretorTaskName.setTagDebut("<$");
	        snpCodeInterpretorTaskName.setTagFin("$>");
	
	        int oldInterpretationLocation = 
	        	pSnpReference.getInterpretationLocation();
	        // In phase 1, "<$" tags left after the main loop are expanded here by the task-name
	        // interpreter. Each pass sees interpretation location 2, and the previous value is
	        // restored after every pass.
	        while (pCode.indexOf("<$") > -1)
	        {
	        	//interpretation location 2 during the nested substitution
	            pSnpReference.setInterpretationLocation(2);
	            pCode = snpCodeInterpretorTaskName.transform(
	            	pCode, pSessTaskCtx.getTaskName3());
	            pSnpReference.setInterpretationLocation(
	                    oldInterpretationLocation);
	        }
    	}        
        
		return pCode;
    }
    
    /**
     * Pre process the source code.
     * 
     * @param pPhase code gen phase
     * @param pCode source code
     * @return processed code
     */
    private String preProcess(int pPhase, String pCode) {
        if (1 == pPhase) {
            pCode = escapeXMLpi(pCode, "<?", "?>");
        }
        return pCode;
    }
    
    /**
     * Post process the source code.
     * 
     * @param pPhase code gen phase
     * @param pCode source code
     * @return source code
     */
    private String postProcess(int pPhase, String pCode) {
        //undo all XML PIs escapes
        if (1 == pPhase) {
            pCode = unescapeXMLpi(pCode, "<?", "?>");
        }
		return pCode;
    }
    
	/**
	 * Escape all processing instructions indicated by "<?" ... "?>"
	 * 
	 * @param defTxt text to escape for xml pis
	 * 
	 * @param beginTag escape start tag
	 * @param endTag escape end tag
	 * 
	 * @return escaped text
	 */
	public static String escapeXMLpi(String defTxt, String beginTag, String endTag) {
	    final String unescapedOpen = escapeForRegex(beginTag);
	    final String unescapedClose = escapeForRegex(endTag);
	
	    // escapeTag puts a backslash after the first character of each tag, so "<?" becomes "<\?"
	    // and "?>" becomes "?\>". For example, "<?xml version='1.0'?>" is escaped to "<\?xml
	    // version='1.0'?\>" and is no longer seen as a phase-1 tag.
	    final String escapedOpen = escapeForRegex(escapeTag(beginTag));
	    final String escapedClose = escapeForRegex(escapeTag(endTag));
	
	    // The tag must be followed directly by "xml" in any case and at least one more character.
	    // "." does not cross line terminators, so a PI split over lines stays unescaped.
	    final Pattern unescapedPattern = Pattern.compile(
        	"(" + unescapedOpen + ")([xX][mM][lL])" + "(.+?)" + "(" + unescapedClose + ")");
	    final Matcher unescapedMatcher = unescapedPattern.matcher(defTxt);
	
	    return unescapedMatcher.replaceAll(
        	escapedOpen + "$2" + "$3" + escapedClose);
	}

	/**
	 * Unescape all processing instructions indicated by "<\?" ... "\?>"
	 * 
	 * @param defTxt text to unescape for xml pis
	 * 
	 * @param beginTag unescape start tag
	 * @param endTag unescape end tag
	 * 
	 * @return unescaped text
	 */
	public static String unescapeXMLpi(String defTxt, String beginTag, String endTag) {
		final String unescapedOpen = escapeForRegex(beginTag);
		final String unescapedClose = escapeForRegex(endTag);
		
		final String escapedOpen = escapeForRegex(escapeTag(beginTag));
		final String escapedClose = escapeForRegex(escapeTag(endTag));
		
		final Pattern escapedPattern = Pattern.compile(
			"(" + escapedOpen + ")([xX][mM][lL])" + "(.+?)" + "(" + escapedClose + ")");
		final Matcher escapedMatcher = escapedPattern.matcher(defTxt);
		
		return escapedMatcher.replaceAll(
			unescapedOpen + "$2" + "$3" + unescapedClose);
	}
	
	/**
	 * Escape a tag by inserting a backslash after its first char.
	 * 
	 * Example: "<$" becomes "<\$" 
	 */
	private static String escapeTag(final String s) {
		// A one-character tag is returned unchanged.
		final StringBuffer sb = new StringBuffer();
		for(final char c : s.toCharArray()) {
			if (sb.length() == 1)
		  		sb.append('\\');
	      	sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Escape a string for use in regex.
	 */
	private static String escapeForRegex(final String s) {
		// Only ? + | . $ * and backslash are escaped. The result is a literal pattern only for
		// tags without other regex metacharacters such as ( [ { or ^. Escaping '$' and '\' also
		// makes the same text usable as a literal in a replaceAll replacement.
		final StringBuffer sb = new StringBuffer();
		for(final char c : s.toCharArray()) {
			if (c == '?'
				|| c == '+'
				|| c == '|' 
				|| c == '.' 
				|| c == '$' 
				|| c == '*' 
				|| c == '\\') {
		  		sb.append('\\');
			}
	      	sb.append(c);
		}
		return sb.toString();
	}    
}
