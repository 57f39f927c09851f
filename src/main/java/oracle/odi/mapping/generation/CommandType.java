package oracle.odi.mapping.generation;

/**
 * Enumeration of abstract commands.
 */
public enum CommandType {
	/**
	 * The display values are what getType returns, so they reach generated text and descriptions;
	 * renaming one changes that output.
	 */
	CALLSCRIPT("Call script"),
	DISTINCT("Distinct"),
	EXPRESSION("Expression"),
	FILTER("Filter"),
	FLATTEN("Flatten"),
	GROUP("Group"),
	JOIN("Join"),
	LOAD("Load"),
	LOOKUP("Lookup"),
	ORDERBY("Order By"),
	PIVOT("Pivot"),
	SET("Set"),
	SPLIT("Split"),
	STAR("Star"),
	STORE("Store"),
	SUBQUERYFILTER("Subquery Filter"),
	UNPIVOT("Unpivot");
	
	/**
	 * The type's value.
	 */
	private String typeValue;
	
	/**
	 *  Constructor.
	 *  
	 *  @param typeValue The type's value.
	 */
	private CommandType(String typeValue) {
		this.typeValue = typeValue;
	}
	
	/**
	 * Gets this type's value.
	 *  
	 *  @return The type's value.
	 */
	public String getValue() {
		return typeValue;
	}
	
	
}
