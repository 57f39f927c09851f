package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.OutputConnectorPoint;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.RootIssue;

/**
 * <p>
 * The InputSignature component is a signature component whose output attributes
 * represent the inputs of its owner.
 */

public class InputSignature extends SignatureComponentDelegate {
   public static final String COMPONENT_TYPE_NAME = "INPUTSIGNATURE";    

   /**
     * Constructor for instances created from an existing Map Component
     * 
     * @param pComponent
     *            an existing instance of a Map Component
     */

   public InputSignature(MapComponent pComponent) throws MappingException {
       super(pComponent);
       internalInitialize();
   }
   
   protected InputSignature(final MapComponentType type) throws MappingException {
      super(type);
      
      internalInitialize();
   }

   /**
     * Constructor for instances created programmatically, when adding a new
     * InputSignature to owner component
     */
   public InputSignature(MapComponentOwner pOwner, String pName) throws MappingException,  AdapterException {
      super(pOwner, COMPONENT_TYPE_NAME, pName);
      // Expandable component owners must create signatures through their own factory calls, so
      // direct construction is refused after the superclass constructor has run.
      if(pOwner.isComponent() && ((IMapComponent) pOwner).getDelegate() instanceof ExpandableComponentDelegate){
         throw new MappingException("Input signature constructor call is not supported for an expandable component.  Please use the createInputSignature or createComponent calls.");
      }
      internalInitialize();
   }

   public static class InputSignatureAttributeDelegate extends DefaultDelegate.DefaultAttributeDelegate {
       public InputSignatureAttributeDelegate(MapAttribute attr) {
           super(attr);
       
       }

       @Override
       public List<MapRootContainer.MappingChange> customSyncAttribute(
                 boolean resetCachedSyncState, boolean includeDeletions) throws MappingException, AdapterException {
           return super.customSyncAttribute(resetCachedSyncState,includeDeletions);
       }
   }

   @Override
   public Class getAttributeDelegateClass() {
       return InputSignatureAttributeDelegate.class;
      
   }
   
   /**
    * This is intentionally empty and is called from every constructor.
    */
   private void internalInitialize (){
      
   }

   /**
    * Always returns true.
    */
   @Override
   public boolean connectFrom(MapAttribute fromAttr, MapPathSpecifier path) {
       // Any upstream attribute may be connected, with no checks.
       return true;
   }
  

   /**
    * Creates a single output attribute corresponding to the provided from
    * attribute, whose expression references it.
    */
   @Override
   protected void afterAttributeConnectTo(
      MapConnectorPoint scopingInputPoint, MapAttribute from, 
      MapPathSpecifier pathSpec)
      throws MappingException, AdapterException {
      
      MapAttribute newAttr =
         this.getOutputConnectorPoint(0).createAttribute(from.getName());
         // Data type, size and scale are copied from the source attribute when the output
         // attribute is created.
         newAttr.setDataType(from.getDataType(), from.getSize(), from.getScale());
      
      MapPathSpecifier refNamePathSpec = null;
      // The path is put into the reference only when the component splits paths from this
      // attribute; otherwise a plain reference is used.
      if (this.getConcreteComponent().isSplitPathFrom(from)) {
         refNamePathSpec = pathSpec;
      }
      newAttr.setExpressionText(from.getRefName(refNamePathSpec));
      
   }
   
   /** 
    * Returns true if the specified technology is supported for the component delegate; false
    * otherwise.
    * @param techno The target technology
    * @param issues Potential issues found
    * @return true if the component is valid
    * @throws MappingException if an error occurs
    */
   @Override 
   public boolean isValidForTechnology (ITechnology techno,List <RootIssue> issues) throws MappingException{
       return super.isValidForTechnology(techno, issues);
   }

   /** 
    * Returns true if the specified technology is recommended for the component delegate; false
    * otherwise.
    * @param techno The target technology
    * @param issues Potential issues found
    * @return true if the component is recommended
    * @throws MappingException if an error occurs
    */
   @Override 
   public boolean isRecommendedForTechnology (ITechnology techno,List <RootIssue> issues) throws MappingException{
       // Kafka is still valid for this component, but it is never recommended.
       if(techno.getInternalName().equals("KAFKA")) {
           return false;
       }
       else {
           return super.isRecommendedForTechnology(techno, issues);
       }
   }
   
   @Override
   public boolean isExpressionHidden(MapAttribute attribute)
                 throws MapComponentException, MappingException {
       // Expressions on output attributes are hidden; they hold the reference to the source or the
       // default value.
       return attribute.getOwner() instanceof OutputConnectorPoint;
   }

   @Override
   public boolean validateReorderComponent(IMapComponent skippedComponent,
                 MappingException.MessageHolder reason) {
       // Reordering is allowed only when no component is skipped.
       if(skippedComponent == null){
           return true;
       }
       return false;
         
   }

   public MapAttribute createInputAttribute(IModelObject boundObject, IDataType datatype, Integer size, Integer scale) throws AdapterException, MappingException {
       MapAttribute result = null;
       // When the owner holds signatures, an existing output attribute with the bound object's
       // name is rebound and reused. In that case the datatype, size and scale arguments are
       // ignored.
       if(this.getComponentOwner().isComponent() && ((IMapComponent)this.getComponentOwner()).isSignatureOwnerHolder()){
           result = findOutputAttribute(boundObject.getName());
           if(result != null){
               result.setBoundObject(boundObject, getAdapter().getFCOObject(boundObject));
               return result;
           }
       }
       if (result == null) {
           result = getOutputPoint().createAttribute(boundObject.getName());
           result.setDataType(datatype, size, scale);
           result.bindTo(boundObject);
       }
       return result;
   }
   

       /**
        * Gets the default value for this attribute, if any
        * @param attr - the attribute in question
        * @return the current value for the default value for an attribute.
        *         Note that the empty string could be returned as a default value
        */
      public String getDefaultValue(MapAttribute attr) {
          // The expression text serves as the default value. An empty string is returned when
          // there is no expression.
          return (attr.getExpression() == null) ? "":attr.getExpression().getText();
      }

       /**
        * Sets the default value for the passed-in attribute of this input signature.
        * @param attr the attribute
        * @param value the value
        */
       public void setDefaultValue(MapAttribute attr, String value) throws MappingException {
           attr.setExpressionText(value);
       }
       
}
