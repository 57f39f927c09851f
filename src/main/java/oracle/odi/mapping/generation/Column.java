package oracle.odi.mapping.generation;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.mapping.generation.AbstractSyntaxTree.ASTClass;
import oracle.odi.mapping.generation.AbstractSyntaxTree.KMTemplate;

@ASTClass
@KMTemplate(name="Column")
public class Column
{
  private Table columnTable = null;
  private String columnName = "";
  
  // Reference ModelObject for attributes
  private IModelObject mRefObject;
  private ISelectItem  mSourceSelectItem = null;
  
  public Column(Table table, String name, IModelObject refObject)
  {
    columnTable = table;
    columnName = name;
    this.mRefObject = refObject;
  }
  
  public Table getTable()
  {
    return columnTable;
  }
  
  public String getTableName()
  {
    return columnTable.getName();
  }
  
  public String getName()
  {
    return columnName;
  }
  
  public boolean isNameQuoted()
  {
    // True only when the name both starts and ends with a double quote; a lone quote character
    // also counts.
    return (columnName.startsWith("\"") && columnName.endsWith("\""));
  }
  
  public String getUnquotedName()
  {
    // The length check keeps a lone quote intact; an empty pair of quotes becomes an empty name.
    if (isNameQuoted() && columnName.length() > 2)
    {
      return columnName.substring(1, columnName.length()-1);
    }
    return columnName;
  }
  
  public String getText()
  {
    return getName();
  }
  
  public IModelObject getRefObject()
  {
      return mRefObject;
  }
  
  public static Column getColumn(Table tab, MapPhysicalColumn col) throws AdapterException, MappingException
  {
    Column result = null;
    
    if (col == null)
    {
      throw new AdapterException("Internal Error: Cannot create column object with null physical column.");
    }
    
    String stageTableColumnName = col.getName();
    
    // Falls back to this attribute when its bound object is not itself a MapAttribute.
    IModelObject newRefObject = col.getReferencedAttribute();
    
    /*The actual reference object.*/
    IModelObject refObject = ((MapAttribute)newRefObject).getBoundObject();
    
    IMapComponent refComponent = null;
    
    /*
     * We need the actual referenced attribute rather than the Signature Attribute.
     * In case where the actual reference attribute is some type of Signature attribute, 
     * then one of its non-signature references is used instead.
     */
    MapAttribute refAttribute = (MapAttribute)newRefObject;
    if (refObject != null && refObject instanceof MapAttribute){
        refAttribute = (MapAttribute)refObject;
    }
    
    refComponent = refAttribute.getOwningComponent();
    // Signature attributes are swapped for a real attribute they reference, unless the expression
    // holds a function, since then the signature attribute is the value's origin.
    if (refComponent != null && col.getOwningNode() != null && (refComponent.isOfType("INPUTSIGNATURE")|| refComponent.isOfType("OUTPUTSIGNATURE")))
    {
       //Check if the attribute has a result of a function
      boolean hasFunction = MappingUtils.hasFunctionNode(refAttribute.getExpression());
      if (!hasFunction)
      {
        boolean refObjAssigned = false;
    	// Picks the first non-signature reference, but moves to the first character-typed one if
    	// there is one, and stops searching once a character attribute is chosen.
    	List<MapAttribute> refAttrs = refAttribute.getReferences(col.getOwningNode().getSignatureOwnerHolderStack(),false);
    	for (MapAttribute refAttr: refAttrs)
    	{
    	   if (refAttr.getOwningComponent() != null && (!refAttr.getOwningComponent().isOfType("INPUTSIGNATURE") && !refAttr.getOwningComponent().isOfType("OUTPUTSIGNATURE")))
    	   {
    		   if (!refObjAssigned)
    		   {
    			   newRefObject=refAttr;
    			   refObjAssigned=true;
    		   }
    		   //Always prefer the first CHAR attribute to the first non-CHAR attribute.
    		   else if (refAttr.isCharacterDataType())
    		   {
    			   newRefObject = refAttr;
    		   }
    		   if (((MapAttribute)newRefObject).isCharacterDataType())
    		   {
    			   break;
    		   }
    	   }
    	}
      } 
    }
    

    // Type is judged on the physical column, while the reference object may come from another
    // attribute.
    if( col.isNumericDataType())
    {
      result = new NumericColumn(tab,stageTableColumnName, col.getSize(), col.getScale(), newRefObject);
    }
    else if( col.isCharacterDataType())
    {
      result = new VarcharColumn(tab,stageTableColumnName, col.getSize(), newRefObject);
    }
    else // get generic column by default
    {
      result = new Column(tab, stageTableColumnName, newRefObject);
    }
    
    return result;
  }
  
  /**
   * Convenience method for getColumn method. This one take the attribute without a source select item.
   * @param tab Parent table.
   * @param attr Attribute object
   * @return Column object
   * @throws AdapterException
   * @throws MappingException
   */
  public static Column getColumn(Table tab, MapAttribute attr) throws AdapterException, MappingException
  {
  	return getColumn(tab, attr, null);
  }
  
  /**
   * Return a Column object from a MapAttribute object. The datatype of the attribute is used.
   * @param tab Parent table.
   * @param attr Attribute object.
   * @param sourceSelectItem Source select item recorded on the column.
   * @return Column object
   * @throws AdapterException
   * @throws MappingException
   */
  public static Column getColumn(Table tab, MapAttribute attr, ISelectItem sourceSelectItem) throws AdapterException, MappingException
  {
    Column result = null;

    String sqlAccessName  = attr.getSQLAccessName(false);
    
    // The return value is not used.
    attr.getBoundObject();
    
    if( attr.isNumericDataType() )
    {
      result = new NumericColumn(tab, sqlAccessName, attr.getSize(), attr.getScale(), attr);
    }
    else if(attr.isCharacterDataType() )
    {
      result = new VarcharColumn(tab, sqlAccessName, attr.getSize(), attr);
    }
    else // get generic column by default
    {
      result = new Column(tab, sqlAccessName, attr);
    }
    // Only this overload records a source select item; the other overloads leave it null.
    result.setSourceSelectItem(sourceSelectItem);
    
    return result;
  }
  
  private static boolean isNumericDataType(IDataType type)
  {
    boolean result = false;
    
    // Matches by substring, so names like "INTEGER", "BIGINT" or "INTERVAL" count as numeric, and
    // this is checked before the character test.
    result = type.getName().toUpperCase().indexOf("NUMBER") >= 0;
    result = result || type.getName().toUpperCase().indexOf("FLOAT") >= 0;
    result = result || type.getName().toUpperCase().indexOf("INT") >= 0;
    result = result || type.getName().toUpperCase().indexOf("LONG") >= 0;
    result = result || type.getName().toUpperCase().indexOf("NUMERIC") >= 0;
    
    return result;
  }
  
  private static boolean isCharacterDataType(IDataType type)
  {
    boolean result = false;
    
    // A name holding both numeric and character markers is treated as numeric, since the numeric
    // test runs first.
    result = type.getName().toUpperCase().indexOf("CHAR") >= 0 || type.getName().toUpperCase().indexOf("STRING") >= 0 ||
    type.getName().toUpperCase().indexOf("RAW") >= 0;
    
    return result;
  }
  
  public static Column getColumn(Table tab, IColumn col) throws AdapterException, MappingException
  {
    Column result = null;
    
    if (col == null)
    {
      throw new AdapterException("Internal Error: Cannot create column object with null column model object.");
    }
    
    String stageTableColumnName = col.getName();
    
    if( isNumericDataType(col.getDataType()) )
    {
      // Columns built from a model column have no reference object.
      result = new NumericColumn(tab, stageTableColumnName, col.getLength(), col.getScale(), null);
    }
    else if(isCharacterDataType(col.getDataType()) )
    {
      result = new VarcharColumn(tab, stageTableColumnName, col.getLength(), null);
    }
    else // get generic column by default
    {
      result = new Column(tab, stageTableColumnName, null);
    }
    
    return result;
  }

	public ISelectItem getSourceSelectItem() {
		return mSourceSelectItem;
	}

	public void setSourceSelectItem(ISelectItem selectItem) {
		this.mSourceSelectItem = selectItem;
	}
}
