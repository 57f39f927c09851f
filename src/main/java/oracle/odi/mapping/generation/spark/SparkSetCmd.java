package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * This class encapsulates the logic to generate the Spark set operation commands
 */
@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.SparkSetCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkSetCmd.class)
public class SparkSetCmd extends SparkCommand
{
   private List<String>              operations;
   private List<List<MapExpression>> tgtAttrExprsList;
   private List<String>              tgtAttrNames;

   /**
    * Constructor
    * @param templateUtils
    * @param physicalNode
    */
   public SparkSetCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
   {
      super(templateUtils, physicalNode);
   }

   /**
    * Returns the command type.
    * @return SparkCommandType.SET
    */
   @Override
   @SuppressWarnings("static-method")
   @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSetCmd.getTypeEnum")
   public SparkCommandType getTypeEnum()
   {
      return SparkCommandType.SET;
   }

   /**
   * Gets the set operations.
   * @return The set operations.
   */
   @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSetCmd.getOperations")
   public List<String> getOperations()
   {
      return operations;
   }

   /**
   * Sets the operations.
   * @param operations The set operations.
   */
   public void setOperations(List<String> operations)
   {
      this.operations = operations;
   }

   /**
    * Gets the list of target attribute expressions list
    * @return The target schema attribute expression list
    */
   @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSetCmd.getTgtAttrExprsList")
   public List<List<MapExpression>> getTgtAttrExprsList()
   {
      return tgtAttrExprsList;
   }

   /**
    * Sets the target schema attribute expression list
    * @param tgtAttrExprsList List of target attribute expression
    */
   public void setTgtAttrExprsList(List<List<MapExpression>> tgtAttrExprsList)
   {
      this.tgtAttrExprsList = tgtAttrExprsList;
   }

   /**
   * Gets the list of target attribute names
   * @return List of target attribute name
   */
   @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSetCmd.getTgtAttrNames")
   public List<String> getTgtAttrNames()
   {
      return tgtAttrNames;
   }

   /**
   * Sets list of target attribute names
   * @param tgtAttrNames list of target attribute names
   */
   public void setTgtAttrNames(List<String> tgtAttrNames)
   {
      this.tgtAttrNames = tgtAttrNames;
   }

   /**
    * Returns a map of places holder to their values.
    * @return the map of placeholders to their values
    */
   @Override
   protected Map<String, Object> getPlaceholderMap() throws GenerationException
   {
      // The placeholder keys are local and annotated so each one is registered as a documented
      // substitution variable.
      Map<String, Object> placeholderMap = super.getPlaceholderMap();

      @AbstractSyntaxTree.SubstitutionVariable(name = "OPERATIONS", type = String.class, descKey = "SubstitutionVariable.SparkSetCmd.OPERATIONS")
      String KEY_OPERATIONS = "OPERATIONS";

      @AbstractSyntaxTree.SubstitutionVariable(name = "TGT_ATTREXPRS_LIST", type = String.class, descKey = "SubstitutionVariable.SparkSetCmd.TGT_ATTREXPRS_LIST")
      String KEY_TGT_ATTREXPRS_LIST = "TGT_ATTREXPRS_LIST";

      @AbstractSyntaxTree.SubstitutionVariable(name = "TGT_ATTREXPRS_LIST_DF", type = String.class, descKey = "SubstitutionVariable.SparkSetCmd.TGT_ATTREXPRS_LIST_DF")
      String KEY_TGT_ATTREXPRS_LIST_DF = "TGT_ATTREXPRS_LIST_DF";

      @AbstractSyntaxTree.SubstitutionVariable(name = "TGT_ATTRNAMES_LIST", type = String.class, descKey = "SubstitutionVariable.SparkSetCmd.KEY_TGT_ATTRNAMES")
      String KEY_TGT_ATTRNAMES = "TGT_ATTRNAMES_LIST";

      @AbstractSyntaxTree.SubstitutionVariable(name = "SOURCE_ZERO", type = String.class, descKey = "SubstitutionVariable.SparkSetCmd.SOURCE_ZERO")
      String KEY_SOURCE_ZERO = "SOURCE_ZERO";

      @AbstractSyntaxTree.SubstitutionVariable(name = "OPS", type = List.class, descKey = "SubstitutionVariable.SparkSetCmd.OPS")
      String KEY_OPS = "OPS";

      @AbstractSyntaxTree.SubstitutionVariable(name = "IS_DISTINCT_FLAGS", type = List.class, descKey = "SubstitutionVariable.SparkSetCmd.IS_DISTINCT_FLAGS")
      String KEY_IS_DISTINCT_FLAGS = "IS_DISTINCT_FLAGS";

      @AbstractSyntaxTree.SubstitutionVariable(name = "IS_STANDARD_FLAGS", type = List.class, descKey = "SubstitutionVariable.SparkSetCmd.IS_STANDARD_FLAGS")
      String KEY_IS_STANDARD_FLAGS = "IS_STANDARD_FLAGS";

      @AbstractSyntaxTree.SubstitutionVariable(name = "NEXT_SOURCES", type = List.class, descKey = "SubstitutionVariable.SparkSetCmd.NEXT_SOURCES")
      String KEY_KEY_NEXT_SOURCES = "NEXT_SOURCES";

      @AbstractSyntaxTree.SubstitutionVariable(name = "WINDOWING", type = String.class, descKey = "SubstitutionVariable.SparkSetCmd.WINDOWING")
      String KEY_WINDOWING = "WINDOWING";

      @AbstractSyntaxTree.SubstitutionVariable(name = "ALL_SOURCES_DF", type = List.class, descKey = "SubstitutionVariable.SparkSetCmd.KEY_ALL_SOURCES_DF")
      String KEY_KEY_ALL_SOURCES_DF = "ALL_SOURCES_DF";

      @AbstractSyntaxTree.SubstitutionVariable(name = "TGT_ATTRNAMES_DF", type = List.class, descKey = "SubstitutionVariable.SparkSetCmd.KEY_TGT_ATTRNAMES_DF")
      String KEY_TGT_ATTRNAMES_DF = "TGT_ATTRNAMES_DF";

      // OPERATIONS
      placeholderMap.put(KEY_OPERATIONS, getOperations());

      // TGT_ATTREXPRS_LIST
      List<List<String>> tgtAttrExprTextsList = new ArrayList<List<String>>();
      // The index advances once per operand, so each expression list below is converted against its
      // own input schema's connector point.
      int inputSchemaIdx = 0;
      // One inner list per set operand; throws NullPointerException if the expressions list was
      // never set.
      for (List<MapExpression> tgtAttrExprs : getTgtAttrExprsList())
      {
         tgtAttrExprTextsList.add(convertExprs(getParentScript().getInputSchemas().get(inputSchemaIdx++).getConnectorPoint(),
               tgtAttrExprs, false));
      }
      placeholderMap.put(KEY_TGT_ATTREXPRS_LIST, tgtAttrExprTextsList);

      // TGT_ATTREXPRS_LIST_DF - Used for multi map translation
      List<List<String>> tgtAttrExprTextsListDF = new ArrayList<List<String>>();
      // SQL-expression mode takes unqualified names, otherwise expressions are qualified for the
      // DataFrame form.
      boolean qualified = true;
      if (useSQLExpressions())
         qualified = false;
      inputSchemaIdx = 0;
      for (List<MapExpression> tgtAttrExprs : getTgtAttrExprsList())
         tgtAttrExprTextsListDF.add(convertExprsDF(getParentScript().getInputSchemas().get(inputSchemaIdx++).getConnectorPoint(),
               tgtAttrExprs, false, qualified));
      placeholderMap.put(KEY_TGT_ATTREXPRS_LIST_DF, tgtAttrExprTextsListDF);

      // TGT_ATTRNAMES_LIST - the same target attribute names for every input schema
      List<List<String>> tgtAttrNamesList = new ArrayList<List<String>>();
      // One copy of the same names list per input schema, so templates can index names by operand
      // like the expression lists.
      for (int i = 0; i < getParentScript().getInputSchemas().size(); i++)
         tgtAttrNamesList.add(getTgtAttrNames());
      placeholderMap.put(KEY_TGT_ATTRNAMES, tgtAttrNamesList);

      // SOURCE_ZERO - Used for multi map translation
      placeholderMap.put(KEY_SOURCE_ZERO, getParentScript().getInputSchemas().get(0).getName());

      // Split the operations into atomic operation and DISTINCT/ALL. 
      // Operation info is required for generating the join condition for set operations in multimap.
      List<String> ops = new ArrayList<String>();
      List<Boolean> isDistinctFlags = new ArrayList<Boolean>();
      List<Boolean> isStandardFlags = new ArrayList<Boolean>();
      // Maps "UNION..." to "U", "MINUS..." to "M" and anything else to "I". For example "UNION
      // ALL" gives U, not distinct, not standard; "INTERSECT" gives I, not distinct, standard. The
      // three lists stay index-aligned with the operations list.
      for (String op: getOperations())
      {
         ops.add(op.startsWith("UNION") ? "U" : (op.startsWith("MINUS") ? "M" : "I"));
         isDistinctFlags.add(op.endsWith("DISTINCT"));
         isStandardFlags.add(!op.endsWith("DISTINCT") && !op.endsWith("ALL"));
      }
      
      // Add NEXT_SOURCE info - All sources except the first -  needed for multimap translation 
      List<String> nextSources = new ArrayList<String>();
      // Starts at 1 because the first source is published separately as SOURCE_ZERO; with N inputs
      // this holds N-1 names.
      for (int i = 1; i < getParentScript().getInputSchemas().size(); i++)
         nextSources.add(getParentScript().getInputSchemas().get(i).getName());
      
      // Add ALL_SOURCES - All sources for use in projection clause while defining the insert columns
      List<String> allSources = new ArrayList<String>();
      for (int i = 0; i < getParentScript().getInputSchemas().size(); i++)
         allSources.add(getParentScript().getInputSchemas().get(i).getName());
      
      // Add important lists
      placeholderMap.put(KEY_OPS, ops);
      placeholderMap.put(KEY_IS_DISTINCT_FLAGS, isDistinctFlags);
      placeholderMap.put(KEY_IS_STANDARD_FLAGS, isStandardFlags);
      placeholderMap.put(KEY_KEY_NEXT_SOURCES, nextSources);
      placeholderMap.put(KEY_WINDOWING, getStreamEnableWindowing());
      placeholderMap.put(KEY_KEY_ALL_SOURCES_DF, allSources);
      
      // Add TGT_ATTRNAMES_DF - Used for multi map translation
      List<String> attrNamesDF = getPrefixedTgtAttrNamesDF();
      // Each name becomes "<outputSchema>_<attr>", e.g. output "SET1" and attr "ID" give
      // "SET1_ID".
      placeholderMap.put(KEY_TGT_ATTRNAMES_DF, attrNamesDF);
      
      
      return placeholderMap;
   }

   /**
    * Creates a new SparkSetCmd
    * @return newly created Spark SetCommand
    */
   @Override
   protected SparkCommand createNewCommand()
   {
      return new SparkSetCmd(getTemplateUtils(), getPhysicalNode());
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException
   {
      // Copies nothing when the source is not a SparkSetCmd, not even the base class state.
      if (fromCmd instanceof SparkSetCmd)
      {
         super.copyFrom(fromCmd, deep);

         SparkSetCmd fromSetCmd = (SparkSetCmd) fromCmd;
         // A shallow copy shares the lists with the source, so later edits to one command's lists
         // show in the other.
         if (!deep)
         {
            setOperations(fromSetCmd.getOperations());
            setTgtAttrExprsList(fromSetCmd.getTgtAttrExprsList());
            setTgtAttrNames(fromSetCmd.getTgtAttrNames());
         }
         else
         {
            // A deep copy builds new lists but still shares the MapExpression and String elements;
            // a null list stays null.
            List<String> clonedOperations = null;
            if (fromSetCmd.getOperations() != null)
            {
               clonedOperations = new ArrayList<String>();
               clonedOperations.addAll(fromSetCmd.getOperations());
            }
            setOperations(clonedOperations);

            List<List<MapExpression>> clonedTgtAttrExprsList = null;
            if (fromSetCmd.getTgtAttrExprsList() != null)
            {
               clonedTgtAttrExprsList = new ArrayList<List<MapExpression>>();
               for (List<MapExpression> tgtAttrExprs : fromSetCmd.getTgtAttrExprsList())
               {
                  // Each inner list is copied too, so the copy can change an operand's expressions
                  // without touching the source.
                  List<MapExpression> clonedTgtAttrExprs = new ArrayList<MapExpression>();
                  clonedTgtAttrExprs.addAll(tgtAttrExprs);

                  clonedTgtAttrExprsList.add(clonedTgtAttrExprs);
               }
            }
            setTgtAttrExprsList(clonedTgtAttrExprsList);

            List<String> clonedTgtAttrNames = null;
            if (fromSetCmd.getTgtAttrNames() != null)
            {
               clonedTgtAttrNames = new ArrayList<String>();
               clonedTgtAttrNames.addAll(fromSetCmd.getTgtAttrNames());
            }
            setTgtAttrNames(clonedTgtAttrNames);
         }
      }
   }

   /**
    * Returns whether this command is a "Selector" command.
    * @return false
    */
   @Override
   protected boolean isSelector()
   {
      return false;
   }

   /*
    * {@inheritDoc}
    */
   @Override
   protected boolean isDecorator()
   {
      return false;
   }

   /**
    * Gets the list of prefix target attribute names
    * @return List of attribute name
    */
   @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkExpressionCmd.getPrefixedTgtAttrNamesDF")
   public List<String> getPrefixedTgtAttrNamesDF() throws GenerationException
   {
      List<String> prefixedAttrNames = new ArrayList<String>();
      // Any failure, including a null names list or missing output schema, is rethrown as a
      // GenerationException.
      try
      {
         // Qualifying with output schema name
         for (String attrName : getTgtAttrNames())
         {
            String prefixedName = getParentScript().getOutputSchema().getName() + "_" + attrName;
            prefixedAttrNames.add(prefixedName);
         }

         return prefixedAttrNames;
      }
      catch (Exception e)
      {
         throw new GenerationException("SparkExpressionCmd.InvalidOutputSchema", e);
      }
   }

}
