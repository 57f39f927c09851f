package oracle.odi.mapping.generation;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.root.IMappingObject;

/**
 * Interface representing either a source expression or artificial map that has a source expression
 *
 * @see Expression#getSourceExpressions()
 */

@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.ISelectItem")
public interface ISelectItem {

  /**
   * Returns the text of this select item.
   *
   * @param templateUtils template utils
   * @return The text
   * @throws GenerationException If a generation exception happens
   */
  String getText(TemplateUtils templateUtils) throws GenerationException;

  /**
   * Sets referenced object.
   * @param refObject the referenced object
   */
  void setRefObject(IExpressionReferencedObject refObject);

  /**
   * Return the expression's referenced object
   * @return the expression's referenced object
   */
  IExpressionReferencedObject getRefObject();

  /**
   * Return the expression's referenced path
   * @return the expression's referenced path
   */
  MapPathSpecifier getRefPath();

  /**
   * Sets referenced path.
   * @param refPath the referenced path
   */
  void setRefPath(MapPathSpecifier refPath);

  /**
   * Returns true if this expression is an aggregation function false otherwise.
   * @param technology source or staging technology
   * @return boolean
   */
  boolean isAggregation(ITechnology technology);

  /**
   * Returns true if this expression is an window function.
   * @param technology source or staging technology
   * @return boolean
   */
  boolean hasWindowFunction(ITechnology technology);


  /**
   * Returns the length of the column/expression
   * @return Length of the column
   */
  int getMaxColumnLength();

  /**
   * Returns true of this expression has a correlated query
   *
   * @return boolean
   */
  boolean hasCorrelatedSubquery();

  /**
   * Returns the target column name
   *
   * @return String
   */
  String getTargetColumnName();


  /**
   * Sets the target column name
   *
   * @param targetColumnName
   */
  void setTargetColumnName(String targetColumnName);

  /**
   * Clones this SelectItem
   * @return the clone of this SelectItem
   */
  ISelectItem cloneSelectItem();

  /**
   * adds the connector point to the refAttributeWithPath
   * @param connectorPoint the connector point to be added to the path
   */
  void addPathPoint(MapConnectorPoint connectorPoint);


  /**
   * @return the refAttributeWithPath
   */
  public MapAttributeWithPath getRefAttributeWithPath();

  /**
   * Returns the query of this select item
   * @return SqlQuery
   */
  SqlQuery getQuery();

  /**
   * Returns the mapping object associated to this select item
   */
  IMappingObject getMappingObject();
  
	/**
	 * Returns the list of matching source attributes of this select item refereced object, either in the latest
	 * part of the refPath or as a join with the source set. Can return null.
	 */
	List<MapAttribute> getSourceAttributes();

  /**
   * Returns the first matching source attribute of this select item refereced object, either in the latest
   * part of the refPath or as a join with the source set. Can return null.
   */
  MapAttribute getMapAttribute() throws AdapterException, MappingException;

  /**
   * Returns the list of source expressions if this select item refers to
   * one or many source expressions. Can return null.
   * @return List<Expression>
   */
  List<Expression> getSourceExpressions();

  /**
   * Returns the array expression of this select item
   *
   * @return ArrayExpression
   */
  ArrayExpression getArrayExpression();

  /**
   * if select item is a correlated query return it else return null
   * @return
   */
  CorrelatedQuery getCorrelatedQuery();

  /**
   * return the string expression if this select item is a string expression else return null
   * @return
   */
  StringExpression getStringExpression();
}
