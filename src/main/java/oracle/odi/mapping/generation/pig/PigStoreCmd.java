/*
 * Builds a Pig store command. Typed accessors keep the store settings in the command's property
 * map, and initPlaceholderMap copies them into template placeholders together with derived values.
 * When flattening is requested without explicit field lists, it rewrites the parent script's first
 * input schema one level at a time and records one field list per level. It also lines up the
 * target expressions with the logical component's attribute order.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.StoreCmd;
import oracle.odi.mapping.generation.TemplateUtils;

public class PigStoreCmd extends StoreCmd implements PigCommand
{
  public PigStoreCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode){
    super(templateUtils, physicalNode);
  }

  @Override
  public List<String> getRegisterPaths() {
    return (List<String>)getPropertyValue("REGISTER_PATHS");
  }
  @Override
  public void setRegisterPaths(List<String> registerPaths) {
    setPropertyValue("REGISTER_PATHS", registerPaths);
  }
  /**
   * Same pattern as the other Pig commands: fetch or create the list, append the path, store the
   * list again.
   */
  @Override
  public void addRegisterPath(String registerPath) {
    List<String> existingRegisterPaths = getRegisterPaths();
    if (existingRegisterPaths == null) {
      existingRegisterPaths = new ArrayList<String>();
    }
    existingRegisterPaths.add(registerPath);
    setRegisterPaths(existingRegisterPaths);
  }

  public String getDirectory() {
    return (String)getPropertyValue("DIRECTORY");
  }
  public void setDirectory(String directory) {
    setPropertyValue("DIRECTORY", directory);
  }

  public String getStoreFunction() {
    return (String)getPropertyValue("STORE_FUNCTION");
  }
  public void setStoreFunction(String storeFunction) {
    setPropertyValue("STORE_FUNCTION", storeFunction);
  }

  public String getStoreFuncArgs() {
    return (String)getPropertyValue("STORE_FUNC_ARGS");
  }
  /**
   * Colons in the arguments become underscores before storing; a null value is stored unchanged.
   */
  public void setStoreFuncArgs(String storeFuncArgs) {
    if (storeFuncArgs != null) {
      storeFuncArgs = storeFuncArgs.replaceAll(":", "_");
    }
    setPropertyValue("STORE_FUNC_ARGS", storeFuncArgs);
  }

  /**
   * An unset property reads as false.
   */
  public boolean isFlattenInput() {
    Boolean result = (Boolean)getPropertyValue("FLATTEN_INPUT");
    return result != null && result;
  }
  /**
   * Once a parent script exists, its input and output schemas are cleared, because flattening
   * changes the field layout that initPlaceholderMap later reads from the input schema.
   */
  public void setFlattenInput(boolean flattenInput) {
    setPropertyValue("FLATTEN_INPUT", flattenInput);
    if (getParentScript()!=null) {
      getParentScript().setInputSchemas(null);
      getParentScript().setOutputSchema(null);
    }
  }

  public List<String> getFlattenFieldLists() {
    return (List<String>)getPropertyValue("FLATTEN_FIELD_LISTS");
  }
  public void setFlattenFieldLists(List<String> flattenFieldList){
    setPropertyValue("FLATTEN_FIELD_LISTS", flattenFieldList);
  }

  public boolean isDeleteResultDir() {
    Boolean result = (Boolean)getPropertyValue("DELETE_RESULT_DIR");
    return result != null && result;
  }
  public void setDeleteResultdir(boolean deleteResultDir){
    setPropertyValue("DELETE_RESULT_DIR", deleteResultDir);
  }

  @Override
  protected void initPlaceholderMap() throws GenerationException {
    // Returns early once the map exists, so the flattening below runs at most once and does not
    // rewrite the schema again.
    if (placeholderMap != null) return;
    super.initPlaceholderMap();

    placeholderMap.put("DELETE_RESULT_DIR",             isDeleteResultDir());

    placeholderMap.put("REGISTER_PATHS",                getRegisterPaths());
    placeholderMap.put("DIRECTORY",                     getDirectory());
    placeholderMap.put("STORE_FUNCTION",                getStoreFunction());
    placeholderMap.put("STORE_FUNC_ARGS",               getStoreFuncArgs());

    // if flattening is requested and no field lists were given explicitly:
    //   flatten the tuple/bag fields of the input schema one level at a time
    //   until no tuple or bag remains, recording one field list per level.
    List<String> flattenFieldLists = getFlattenFieldLists();
    // Explicit field lists take precedence. Example: fields $0 (scalar) and $1 (a tuple holding a
    // and b) give the level list "$0, flatten($1)". The schema then holds $0, a and b, and the
    // loop repeats while any tuple or bag is left.
    if (isFlattenInput() && flattenFieldLists == null) {
      flattenFieldLists = new ArrayList<String>();
      // Only the first input schema is flattened, and it is cast to PigSchema and PigField below.
      Schema inputSchema = getParentScript().getInputSchemas().get(0);
      while (((PigSchema)inputSchema).containsTupleOrBag()) {

        StringBuilder flattenFieldList = new StringBuilder();
        List<Field> newChildFields = new ArrayList<Field>();

        for(Field field : inputSchema.getFields()) {

          if (flattenFieldList.length() > 0) {
            flattenFieldList.append(", ");
          }

          // A scalar field is kept as is, while a tuple or bag is wrapped in flatten() and
          // replaced by its child fields.
          if ( ! ((PigField)field).isTupleOrBag() ) {
            flattenFieldList.append("$");
            flattenFieldList.append(field.getIndex());
            newChildFields.add(field);
          } else {
            flattenFieldList.append("flatten($");
            flattenFieldList.append(field.getIndex());
            flattenFieldList.append(")");
            for(Field childField : field.getChildFields()) {
              newChildFields.add(childField);
              // Each promoted child takes its former parent's name as prefix and loses its parent
              // link, so it becomes a top-level field of the next level.
              childField.setPrefix(field.getName());
              childField.setParentField(null);
            }
          }
        }

        // This changes the parent script's input schema itself, not a copy, so later readers see
        // the flattened fields.
        inputSchema.setFields(newChildFields);
        flattenFieldLists.add(flattenFieldList.toString());
      }
      // No tuple or bag in the input means no levels were recorded, and the placeholder is then
      // set to null rather than to an empty list.
      if (flattenFieldLists.size() == 0) {
        flattenFieldLists = null;
      }
    }
    placeholderMap.put("FLATTEN_FIELD_LISTS",flattenFieldLists);

    // order the target expressions by the target attributes of the logical component;
    // target attributes without a matching input expression get "null" as expression text.
    
    List<String> orderedTgtAttrExprTexts = null;
    List<String> orderedTgtAttrNames = null;
    List<MapExpression> tgtAttrExprs = getTgtAttrExprs();
    // With no target expressions, both TGT_ATTREXPRS and TGT_ATTRNAMES stay null.
    if (tgtAttrExprs != null && tgtAttrExprs.size() > 0) {
      orderedTgtAttrExprTexts = new ArrayList<String>();
      orderedTgtAttrNames = new ArrayList<String>();
      // A set is used so that membership is checked against the command's expressions while the
      // order comes from the logical attributes.
      Set<MapExpression> inputTgtExprsSet = new HashSet<MapExpression>();
      for (MapExpression inputTgtExpr : tgtAttrExprs) {
        inputTgtExprsSet.add(inputTgtExpr);
      }
      try {
        List<MapAttribute> tgtAttrs = getPhysicalNode().getLogicalComponent().getAttributes();
        for(MapAttribute tgtAttr : tgtAttrs) {
          MapExpression outputTgtAttrExpr = tgtAttr.getExpression();
          // Example: attributes A and B where only A's expression is among the command's
          // expressions give the texts [text of A, "null"] and the names [A, B].
          if (inputTgtExprsSet.contains(outputTgtAttrExpr)) {
            orderedTgtAttrExprTexts.add(getExprText(null, outputTgtAttrExpr));
          } else {
            orderedTgtAttrExprTexts.add("null");
          }

          // switch ':' to '_' in target attribute names
          orderedTgtAttrNames.add(tgtAttr.getName().replaceAll(":", "_"));

        }
      }
      catch (Exception e) {
        // Any failure while reading the logical attributes is wrapped, so callers only have to
        // handle GenerationException.
        throw new GenerationException("Failed ordering target expression in store command.", e);
      }
    }
    placeholderMap.put("TGT_ATTREXPRS",                 orderedTgtAttrExprTexts);
    placeholderMap.put("TGT_ATTRNAMES",                 orderedTgtAttrNames);

    // DELETE_RESULT_DIR is registered last, although it was put into the map first.
    placeholderKeys.add("REGISTER_PATHS");
    placeholderKeys.add("DIRECTORY");
    placeholderKeys.add("STORE_FUNCTION");
    placeholderKeys.add("STORE_FUNC_ARGS");
    placeholderKeys.add("FLATTEN_FIELD_LISTS");
    placeholderKeys.add("TGT_ATTREXPRS");
    placeholderKeys.add("TGT_ATTRNAMES");
    placeholderKeys.add("DELETE_RESULT_DIR");
  }
}
