/*
 * Holds a variable's name, scope, data type and value in a JAXB-mappable bean, and all four are
 * written as XML attributes. equals compares all four, treating two null names or two null values
 * as equal.
 */
package oracle.odi.debugfwk.core.internal.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.InvalidValueException;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IVariableBean;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class VariableBean implements IVariableBean, IJsonAble
{
   @XmlAttribute
   private String varName;
   @XmlAttribute
   private int varScope;
   @XmlAttribute
   private int varDataType;
   @XmlAttribute
   private String varValue;
   
   public VariableBean(){
       // Marks an unset bean with a null name and value and with -1 for scope and data type,
       // rather than the int default 0.
       this(null,-1,-1,null);
   }

    public VariableBean(String pName, int pScope, int pDataType, String pValue)
    {
        this.varName = pName;
        this.varScope = pScope;
        this.varDataType = pDataType;
        this.varValue = pValue;
    }

   @Override
   public String getVarName()
   {
      return this.varName;
   }

   void setVarName(String pName)
   {
      this.varName = pName;
   }

   @Override
   public int getVarScope()
   {
      return this.varScope;
   }

   void setVarScope(int pScope)
   {
      this.varScope = pScope;
   }

   @Override
   public int getVarDataType()
   {
      return this.varDataType;
   }

   void setVarDataType(int pDataType)
   {
      this.varDataType = pDataType;
   }

   @Override
   public String getVarValue() throws InvalidValueException
   {
      return this.varValue;
   }

   void setVarValue(String pValue) throws InvalidValueException
   {
      this.varValue = pValue;
   }

   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      
      if(obj instanceof IVariableBean)
      {
         IVariableBean varBean = (IVariableBean) obj;
         // Name and value are null-tested before equals is called, so a bean from the no-argument
         // constructor equals another such bean. Example: (null,-1,-1,null) against
         // (null,-1,-1,null) gives true; ("x",1,2,null) against ("x",1,2,"") gives false because
         // only one value is null.
         return (this.getVarDataType() == varBean.getVarDataType() &&
                (this.getVarName() == null ? varBean.getVarName() == null : this.getVarName().equals(varBean.getVarName())) &&
                this.getVarScope() == varBean.getVarScope() &&
                (this.getVarValue() == null ? varBean.getVarValue() == null : this.getVarValue().equals(varBean.getVarValue())));
      }
      return false;
   }
   
   
}
