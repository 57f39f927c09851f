/*
 * Looks up PropertyDefinition entities with EclipseLink queries, each built once and then reused.
 * Each finder method asks findQuery for a query registered under its name constant; on the first
 * call it builds the selection criteria, registers the query with addQuery, and then runs it with
 * the caller's values. A definition is treated as global when its mPDOwner, mCPROwner and mCTOwner
 * are all null. findGlobalDefs loads every global definition once into a static map grouped by
 * owner class name, and resetCachedFinderResults forces that map to be rebuilt.
 */
package oracle.odi.domain.mapping.properties.finder.toplink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.mapping.finder.IPropertyDefinitionFinder;
import oracle.odi.domain.mapping.properties.PropertyDefinition;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

public class PropertyDefinitionFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<PropertyDefinition> implements IPropertyDefinitionFinder
{

  /**
   * Keys under which each built query is registered, so later calls fetch it with findQuery
   * instead of building it again.
   */
  private static final String FINDALLGLOBALDEFS = "findAllGlobalDefs";
  private static final String FINDBYNAME = "findByName";
  private static final String FINDBYOWNERCLASSANDNAME = "findByOwnerClassAndName";
  private static final String FINDGLOBALDEFS = "findGlobalDefs";
  private static final String FINDGLOBALDEFBYNAME = "findGlobalDefByName";

  public PropertyDefinitionFinderImpl()
  {
    super(PropertyDefinition.class);
  }

  /**
   * Uses a ReadObjectQuery, so it yields one matching global definition rather than a collection.
   */
  @Override
  public PropertyDefinition findGlobalDefByName(String pOwnerClassName, String pName)
  {
    DatabaseQuery query = findQuery(FINDGLOBALDEFBYNAME);
    if (null == query)
    {
      query = new ReadObjectQuery(PropertyDefinition.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression expression =
        builder.get("mOwnerClassName").equal(builder.getParameter("mOwnerClassName"));
      expression = expression.and(builder.get("mName").equal(builder.getParameter("mName")));
      expression = expression.and(builder.get("mPDOwner").isNull());
      expression = expression.and(builder.get("mCPROwner").isNull());
      expression = expression.and(builder.get("mCTOwner").isNull());
      query.setSelectionCriteria(expression);

      // Arguments are declared in the same order as the values passed to executeQuery below: owner
      // class name first, then name.
      query.addArgument("mOwnerClassName");
      query.addArgument("mName");

      addQuery(FINDGLOBALDEFBYNAME, query);
    }
    return (PropertyDefinition)executeQuery(query, pOwnerClassName, pName);
  }

  /**
   * Static, so the flag and the map below are shared by every instance of this finder, not held
   * per object.
   */
  private static boolean globalDefsQueryBuilt = false;
  private static Map<String, List<PropertyDefinition>> propertyDefinitionsByName;

  // Resets the in-memory cache of global definitions so the next lookup reloads it.
  public static void resetCachedFinderResults()
  {
    // Only the flag is cleared; the old map stays in place until the next findGlobalDefs call
    // replaces it.
    globalDefsQueryBuilt = false;
  }

  @Override
  public Collection<PropertyDefinition> findGlobalDefs(String pOwnerClassName)
  {
    // On the first call, or after a reset, every global definition is read in a single query and
    // grouped by owner class name. For example, A and B owned by "X" and C owned by "Y" give
    // {X:[A,B], Y:[C]}.
    if (!globalDefsQueryBuilt)
    {
      Collection<PropertyDefinition> propertyDefinitions = findAllGlobalDefs();
      propertyDefinitionsByName = new HashMap<String, List<PropertyDefinition>>();
      
      for (PropertyDefinition pd : propertyDefinitions)
      {
        List<PropertyDefinition> propertyDefinitionsForName =
          propertyDefinitionsByName.get(pd.getOwnerClassName());
        if (null == propertyDefinitionsForName)
        {
          propertyDefinitionsForName = new ArrayList<PropertyDefinition>();
          propertyDefinitionsByName.put(pd.getOwnerClassName(), propertyDefinitionsForName);
        }

        propertyDefinitionsForName.add(pd);
      }
      
      // Set only after the map is fully filled, so later calls skip the query and read from the
      // map.
      globalDefsQueryBuilt = true;
    }

    List<PropertyDefinition> pd = propertyDefinitionsByName.get(pOwnerClassName);
    // An owner class with no global definitions, such as "Z" in the example above, gets a new
    // empty list rather than null.
    return null == pd ? new ArrayList<PropertyDefinition>() : pd;
  }

  @Override
  public Collection<PropertyDefinition> findAllGlobalDefs()
  {
    DatabaseQuery query = findQuery(FINDALLGLOBALDEFS);
    if (null == query)
    {
      query = new ReadAllQuery(PropertyDefinition.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      // Selects only rows where all three owner references are null, which is the same global
      // condition that findGlobalDefByName uses.
      Expression expression = builder.get("mPDOwner").isNull();
      expression = expression.and(builder.get("mCPROwner").isNull());
      expression = expression.and(builder.get("mCTOwner").isNull());
      query.setSelectionCriteria(expression);

      addQuery(FINDALLGLOBALDEFS, query);
    }
    return (Collection<PropertyDefinition>)executeQuery(query);
  }

  @Override
  public Collection<PropertyDefinition> findByOwnerClassAndName(String pOwnerClassName, String pName)
  {
    DatabaseQuery query = findQuery(FINDBYOWNERCLASSANDNAME);
    if (null == query)
    {
      // Unlike findGlobalDefByName, this query does not check the owner references, so definitions
      // that have owners are returned as well.
      query = new ReadAllQuery(PropertyDefinition.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression expression =
        builder.get("mOwnerClassName").equal(builder.getParameter("mOwnerClassName"));
      expression = expression.and(builder.get("mName").equal(builder.getParameter("mName")));
      query.setSelectionCriteria(expression);
      query.addArgument("mOwnerClassName");
      query.addArgument("mName");

      addQuery(FINDBYOWNERCLASSANDNAME, query);
    }
    return (Collection<PropertyDefinition>)executeQuery(query, pOwnerClassName, pName);
  }

  @Override
  public Collection<PropertyDefinition> findByName(String pName)
  {
    DatabaseQuery query = findQuery(FINDBYNAME);
    if (null == query)
    {
      query = new ReadAllQuery(PropertyDefinition.class);
      ExpressionBuilder builder = new ExpressionBuilder();
      // Matches on name alone, across every owner class and whether or not the definition has
      // owners.
      Expression expression = builder.get("mName").equal(builder.getParameter("mName"));
      query.setSelectionCriteria(expression);
      query.addArgument("mName");

      addQuery(FINDBYNAME, query);
    }
    return (Collection<PropertyDefinition>)executeQuery(query, pName);
  }
}
