package oracle.odi.mapping.generation;

/** This interface specifies behavior for SqlStatements.  This contract 
 * dictates the returned objects referenced by the substitution variables in the KMTemplate, e.g., 
 * <code>&#60;%=snpRef.getTargetTable("FULL_TABLE_NAME")%&#62;</code>.
 */

public interface SqlStatement {
	/** Obtains the raw text of the SqlStatement.  The 
	 * template selection should be based on context supplied by the KM template variables.
	 * @param templateUtils the utils to access the template specified in <template>
	 * @return the SqlStatement text
	 */
	public String getText(TemplateUtils templateUtils) throws GenerationException;
}
