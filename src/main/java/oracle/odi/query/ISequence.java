package oracle.odi.query;

/**
 * Interface that abstracts a sequence used for binding param names in the query.
 */
public interface ISequence
{

  /**
   * Keyword to be used in parameter names to denote
   * next value of sequence. 
   */
  final String NEXTVAL_KEYWORD = "_NEXTVAL";

  /**
   * Keyword to be used in parameter names to denote
   * current value of sequence. 
   */
  final String CURRVAL_KEYWORD = "_CURRVAL";   
      
  /**
   * Gets the name of the sequence.
   * 
   * @return name of the sequence  
   */
  public String getName();

  /**
   * Gets the name for next value of the sequence.
   * 
   * @return name for next value of the sequence  
   */
  public String getNameForNextValue();
  
  /**
   * Gets the name for current value of the sequence.
   * 
   * @return name for current value of the sequence  
   */
  public String getNameForCurrentValue();
  
  /**
   * Gets the sequence next value. The value type depends on the
   * sequence type.
   * 
   * @return sequence next value 
   */
  public Object getNextValue();

  /**
   * Gets the sequence current value. The value type depends on the
   * sequence type.
   * 
   * @return sequence current value 
   */
  public Object getCurrentValue();

  /**
   * Gets the sequence type.
   * 
   * @return sequence type
   */
  public int getType();


  /**
   * Native sequences are substituted as SQL text rather than bound as values.
   */
  public boolean isNative();
  
  public String getNativeSequenceLogicalSchemaName();
    
  /**
   * SQL inserted for the next value of a native sequence.
   */
  public String getNativeSequenceSubstitutionSql();    
  
  /**
   * SQL inserted for the current value of a native sequence.
   */
  public String getNativeSequenceCurrentSubstitutionSql();
}
