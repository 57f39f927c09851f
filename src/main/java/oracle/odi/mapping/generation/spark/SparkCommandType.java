package oracle.odi.mapping.generation.spark;

/**
 * Spark Command Type
 */
public enum SparkCommandType {
  /**
   * Load
   */
  LOAD("Load"),

  /**
   * Filter
   */
  FILTER("Filter"),

  /**
   * Group By
   */
  GROUP("Group"),

  /**
   * Join
   */
  JOIN("Join"),

  /**
   * Lookup
   */
  LOOKUP("Lookup"),

  /**
   * Distinct
   */
  DISTINCT("Distinct"),

  /**
   * Order By
   */
  ORDERBY("Order By"),

  /**
   * Expression
   */
  EXPRESSION("Expression"),

  /**
   * Split
   */
  SPLIT("Split"),

  /**
   * Set
   */
  SET("Set"),

  /**
   * Subquery filter
   */
  SUBQUERYFILTER("Subquery Filter"),

  /**
   * Pivot
   */
  PIVOT("Pivot"),

  /**
   * Unpivot
   */
  UNPIVOT("Unpivot"),

  /**
   * Store
   */
  STORE("Store"),
  
  /**
   * Call Script
  */
  CALLSCRIPT("Call Script"),
  
  /**
   * SQL Load
  */
  SQLLOAD("Sql Load"),
  
  /**
   * Flatten
  */
  FLATTEN("Flatten"),
  
  /**
   * Start Streaming
   */
   STARTSTREAMING("Start Streaming"),
   
   /**
   * Key Based Lookup
   */
   KEYBASEDLOOKUP("Key Based Lookup"),
   
   /**
   * Input Signature
   */
   INPUTSIG("Input Signature"),
   
   /**
   * Output Signature
   */   
   OUTPUTSIG("Output Signature")
   ;

  /**
   * Display text for the type, for example "Call Script" for CALLSCRIPT.
   */
  private String typeValue;

  /**
   * Constructor
   *
   * @param typeValue The type value
   */
  private SparkCommandType(String typeValue)
  {
    this.typeValue = typeValue;
  }

  /**
   * Gets the value.
   *
   * @return The value.
   */
  public String getValue()
  {
    return this.typeValue;
  }
}
