package oracle.odi.mapping.generation;

/** Constant expressions used to render string values, prepending and post-pending with single-quotes.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name="StringConstant")
public class StringConstant extends StringExpression {
    /** The raw string value, rendered wrapped in quotes.
	 */
	private String value;
	public StringConstant(String s) {
		// The parent receives the unquoted string, so only getText() adds the quotes. Embedded
		// quotes are doubled: "it's" renders as 'it''s'.
		super(s, null);
		this.value = s;
	}
	public String getText() {
		return "'" + value.replace("'", "''") + "'";
	}
}
