package oracle.odi.domain.mapping;

import java.lang.reflect.Method;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.project.IMapAttribute;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapConnectionException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.placeholders.DataTypePlaceHolder;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;

import org.apache.commons.lang.StringUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@AbstractSyntaxTree.MappingASTClass(
  descriptionKey = "MappingASTClass.MapAttribute"
)
public class MapAttribute extends PropertyOwner implements IExpressionReferencedObject, IMapAttributeOwner, IMapExpressionOwner, IMapAttribute, IMapReferenceOwner {

  public static final String EXPRESSION_PROPERTY_KEY = "EXPRESSION";
  public static final String PROPKEY_TECHNICAL_DESCRIPTION = "TECHNICAL_DESCRIPTION";

  public static final int NAME_MAX_LENGTH = 128;

  private static final String PROPKEY_DATA_FORMAT = "DATA_FORMAT";


  @OneToOne
  private ValueHolderInterface mOwner = new ValueHolder();

  private String mAlias;

  /**
   * The position of the attribute.
   */
  private Integer mPosition;

  /** MapReference to the bound model object */
  @OneToOne(cascade = CascadeType.ALL)
  private ValueHolderInterface mBoundObject = new ValueHolder();

  private boolean mIsDerivedName = false;

  /**
   * The value holder holds the datatype when it is a MappingDataType.
   */
  private ValueHolderInterface mLocalDatatype = new ValueHolder();
  /**
   * The value holder holds a MapReference to an external datatype.
   */
  private ValueHolderInterface mExternalDatatype = new ValueHolder();

  public static final int UNDEFINED = Integer.MIN_VALUE;

  private MapReference getExternalDatatypeReference() {
    return (MapReference)getValueHolderValue(mExternalDatatype);
  }

  private IDataType getLocalDatatype() {
    return (IDataType)getValueHolderValue(mLocalDatatype);
  }

  /**
   * Return the the attribute's datatype, either the local one or the
   * referenced external one
   */
  protected IDataType internalGetDataType() throws AdapterException {
    // Check if a local datatype is set, if not then retreive the external
    // datatype
    IDataType locDT = getLocalDatatype();
    if (locDT != null) {
      return locDT;
    }

    MapReference extDTRef;
    if ((extDTRef = getExternalDatatypeReference()) != null) {
      return (IDataType)extDTRef.getReferencedObject();
    }
    ;
    return null;
  }

  protected Integer internalGetSize() {
    return mLength;
  }

  protected Integer internalGetScale() {
    return mScale;
  }

  /**
   * Try to set the attribute's datatype as a reference to an external datatype,
   * otherwise define it locally
   * @param datatype
   * @param pColSize
   * @param pColScale
   * @param convertNullTechToGeneric
   * @return true if the datatype changed
   * @throws MappingException
   * @throws AdapterException
   */
  private boolean internalSetDataType(IDataType datatype, Integer pColSize, Integer pColScale,
                                      boolean convertNullTechToGeneric) throws MappingException,
                                                                               AdapterException {

    // Returns whether the stored datatype actually changed; callers combine this with size/scale
    // and format changes to decide if the attribute was modified.
    boolean result = false;

    // Null is passed
    if (datatype == null) {
      if (getExternalDatatypeReference() != null || getLocalDatatype() != null) {
        result = true;
      }
      getRootContainer().setReferenceValue(this, "mExternalDatatype", null);
      mLocalDatatype.setValue(null);
      return result;
    }

    IMapComponent component = getOwningComponent();
    IModelObject boundObj = getBoundObject();
    ITechnology attrTechno = null;
    // In case the attribute is bound, take it's technology
    if (boundObj instanceof IColumn) {
      IColumn boundCol = (IColumn)boundObj;
      ILocation loc = boundCol.getObjectLocation(component.getMapRootContainer().getDefaultContext());
      if (loc != null) {
        attrTechno = loc.getTechnology();
      }
      ;
    }
    ;
    if (attrTechno == null) {
      attrTechno = component.getBoundTechnology();
    }
    ;
    // Attempt to use the generic techno
    if (attrTechno == null && convertNullTechToGeneric) {
      attrTechno = MappingGenericTechnology.getInstance(getAdapter()).getTechnology();
    }
    ;
    ITechnology dtTechno = datatype.getTechnology();

    // datatype and attribute are from different technos
    if (attrTechno != null && !attrTechno.equals(dtTechno)) {
      ITechnology targetTechno = attrTechno;
      // Convert the datatype to the same technology
      IDataType.ConvertedDataType convertedType =
        datatype.getConvertedDataType(attrTechno, pColSize, pColScale);
      if (convertedType != null && convertedType.dataType != null) {
        datatype = convertedType.dataType;
      }
    }
    // Invariant: at most one of the local datatype (MappingDataType) and the external reference is
    // set; each branch clears the other one.
    if (datatype instanceof MappingDataType) {
      if (!datatype.equals(getLocalDatatype()) ||
          getExternalDatatypeReference() != null) {
        result = true;
      }
      mLocalDatatype.setValue((MappingDataType)datatype);
      getRootContainer().setReferenceValue(this, "mExternalDatatype", null);
    } else {
      if (getExternalDatatypeReference() == null) {
        result = true;
      } else {
        String externalDataTypeName =
          getExternalDatatypeReference().getQualifiedName();
        String datatypeName = datatype.getQualifiedName();
        // compare the datatypes by their qualified names
        if (!datatypeName.equals(externalDataTypeName)) {
          result = true;
        }
      }
      getRootContainer().setReferenceValue(this, "mExternalDatatype",
                                           getRootContainer().getReference(datatype, null,
                                                                           isPersistent()));
      mLocalDatatype.setValue(null);
    }
    return result;
  }

  private Integer mScale = null;

  private Integer mLength = null;

  private boolean mRequired = false;

  /**
   * The aggregation function of the attribute, such as SUM, AVG, COUNT;
   * 'AUTO' by default.
   */
  private String mGroupFunction = "AUTO";

  /**
   * Expressions contained by this attribute
   */
  @OneToMany(cascade = CascadeType.ALL)
  private List<MapExpression> mExpressions = new ArrayList<>();

  /**
   * The list of the attribute's child attributes
   */
  @OneToMany(cascade = CascadeType.ALL)
  private List<MapAttribute> mChildAttributes = new ArrayList<>();

  @Transient
  private MapComponentDelegate.AttributeDelegate mDelegate = null;

  /**
   * Role for attributes
   */
  private AttributeType mAttributeType;

  public enum AttributeType {
    PROJECTOR, DECORATOR
  };

  /**
   * Attributes referencing this one
   */
  @Transient
  private List<MapExpressionXRef> mForwardReferences =
    new ArrayList<MapExpressionXRef>();

  private String mFCOGlobalId = null;

  private MapAttribute() {
    super(/* persistent */false);
  }

  /**
   * The qualified name of the attribute, kept to describe it after deletion.
   */
  @Transient private String mOriginalQualifiedName = null;

  protected MapAttribute(MapConnectorPoint owner, String name) throws MappingException,
                                                                     AdapterException {
    super(owner, owner.generateUniqueAttributeName(name));
    internalSetOwner(owner);
    mAlias = null;
    getRootContainer().setReferenceValue(this, "mBoundObject", null);
    mRequired = true;
    mAttributeType = AttributeType.PROJECTOR;

    initialize();
    mOriginalQualifiedName = toString();
  }

  protected MapAttribute(MapConnectorPoint owner, String name, IDataType datatype, Integer size,
                         Integer scale) throws MappingException, AdapterException {
    // The name is made unique here and again inside the delegated constructor; the datatype is set
    // after the owner is assigned because technology resolution needs the owning component.
    this(owner, owner.generateUniqueAttributeName(name));
    setDataType(datatype, size, scale);
    // Size and scale are stored after setDataType; they are not touched inside
    // internalSetDataType.
    mScale = scale;
    mLength = size;

    mOriginalQualifiedName = toString();
  }

  private void initialize() throws MapComponentException, PropertyException {
  }


  /**
   * @param owner the owner to set
   */
  protected void setOwner(MapConnectorPoint owner) {
    internalSetOwner(owner);
    // A null owner means the attribute is being deleted; the name is switched to its post-delete
    // form.
    if (owner == null) {
      super.internalSetNameAfterDelete();
    }
  }

  public MapComponentDelegate.AttributeDelegate getDelegate() throws MappingException {
    if (mDelegate == null) {
      mDelegate =
        getOwningConnectorPoint().getOwningComponent().getComponentType().createAttributeDelegate(this);
    }
    return mDelegate;
  }

  @Override
  public void setName(String name) throws MappingException {
    // The derived-name flag is true only when the new name equals the bound object's name; any
    // other name counts as fixed by the user.
    internalSetName(name);

    // set the derived name manually set to true or false
    if (isBoundAttribute()) {
      String boundObjName = getBoundObjectName();
      if (name.equals(boundObjName)) {
        setIsDerivedName(true);
        return;
      }
    }
    setIsDerivedName(false);
  }

  protected void internalSetName(String name) throws MappingException {
    super.checkName(name, NAME_MAX_LENGTH);

    // check if attribute already exists name
    try {
      // Duplicate names within the owning connector point are rejected; the lookup's
      // AdapterException is swallowed, so no check happens in that case.
      MapAttribute attr = getOwningConnectorPoint().findAttribute(name);
      if (attr != null && !attr.equals(this)) {
        throw new MapComponentException("MappingObject.Duplicate_Err", name,
                                        getOwningConnectorPoint().getDisplayableTypeName(),
                                        getOwningConnectorPoint().getFullName());
      }
    } catch (AdapterException e) {
      // do nothing
    }

    // Renaming to the same name stops here, after validation, so no reference maps are rebuilt or
    // events posted.
    if (name.equals(getName())) {
      return;
    }

    ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);

    // Remove the references from this attribute
    try {
      ((MapComponent)getOwningComponent()).removeAttributeXMapEntries(this);
    } catch (AdapterException e) {
      // do nothing
    }

    // Order matters: the component's cross-map entries are removed under the old name before
    // renaming and re-added afterwards, so lookups never hold a stale name.
    super.setName(name);

    try {
      updateReferences();
      ((MapComponent)getOwningComponent()).addAttributeXMapEntries(this);
    } catch (AdapterException e) {
    }
  }

  private void updateReferences() throws MappingException, AdapterException {
    postMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.UPDATE, this));
  }

  /**
   * Post a map change event to the owning connector point, the forward
   * references and the owning component
   * @param event
   */
  protected void postMapChangeEvent(MapChangeEvent event) throws MappingException,
                                                                 AdapterException {

    // Events go first to the owning connector point, then to each referencing expression, then to
    // the owning component.
    getOwningConnectorPoint().handleMapChangeEvent(event);


    // copy list to avoid concurrent exceptions
    List<MapExpressionXRef> refs = new ArrayList<>();
    refs.addAll(mForwardReferences);

    for (MapExpressionXRef ref : refs) {
      ref.handleMapChangeEvent(event);
    }

    getOwningConnectorPoint().getOwningComponent().handleMapChangeEvent(event);
  }

  /**
   * Delete the forward references to this attribute.
   * This delete is cascaded to all expressions referencing the attribute
   */
  protected void deleteForwardReferences(boolean removeReferencingExpressions) {
    if (getOwningComponent() != null) {
      ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);
    }
    // Iterates a copy because the DELETE handlers may remove references from mForwardReferences
    // during the loop.
    List<MapExpressionXRef> refs = new ArrayList<>();
    refs.addAll(mForwardReferences);
    String eventInfo = "";
    // The event info tells the referencing expressions whether they should be removed, not just
    // updated.
    if (removeReferencingExpressions) {
      eventInfo = "REMOVE_REFERENCING_EXPRESSIONS";
    }
    for (MapExpressionXRef ref : refs) {
      // Expressions whose owning component is gone or is being deleted are skipped; they need no
      // notification.
      if (ref.getExpression().getOwningComponent() == null) {
        // The referencing expression is already removed probably?
        continue;
      }
      MapComponent refOwningComponent =
        ref.getExpression().getOwningComponent().getConcreteComponent();
      if (refOwningComponent != null && refOwningComponent.isToBeDeleted()) {
        // The referencing expression is already removed probably?
        continue;
      }
      ref.getExpression().handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE,
                                                                  MapChangeEvent.EventTime.AFTER,
                                                                  this, eventInfo));
    }
    // All references are dropped afterwards, including the skipped ones.
    mForwardReferences.clear();
  }

  /**
   * Remove the expression references from this mapAttribute
   * @throws MappingException
   */
  protected void removeExpressionReferences() throws MappingException {
    List<MapExpression> exprs = getExpressions();
    for (MapExpression expr: exprs) {
      expr.removeCrossReferences();
    }
  }

  /**
   * Return the full name of the MapAttribute
   * This returns the name with the form component.connectorpoint.attribute,
   * prefixed with the full name of the owning component
   *
   * @return the full name of this MapAttribute
   */
  @Override
  public String getFullName() {
    // Example: component MAP1.JOIN, point OUTPUT, attribute ID gives MAP1.JOIN.OUTPUT.ID; without
    // an owning point the result is <NO_OWNER>.ID.
    String compositeOwnerQualifier = "";
    if (getOwningConnectorPoint() != null && getOwningConnectorPoint().getOwningComponent() != null) {
      compositeOwnerQualifier = getOwningConnectorPoint().getOwningComponent().getFullName() + ".";
    }
    String qualifiedName =
      (getOwningConnectorPoint() == null ? "<NO_OWNER>" : compositeOwnerQualifier +
                                                          getOwningConnectorPoint().getName()) +
      "." + getName();
    return qualifiedName;
  }

  public String getContextualName(IMapComponent contextComp) {
    String compositeOwnerQualifier = "";
    if (getOwningConnectorPoint() != null && getOwningConnectorPoint().getOwningComponent() != null) {
      compositeOwnerQualifier =
          getOwningConnectorPoint().getOwningComponent().getContextualName(contextComp) + ".";
    }
    String qualifiedName =
      (getOwningConnectorPoint() == null ? "<NO_OWNER>" : compositeOwnerQualifier +
                                                          getOwningConnectorPoint().getName()) +
      "." + getName();
    return qualifiedName;
  }

  /**
   * Get the reference name of this attribute
   *
   * @return the reference name of this MapAttribute
   */
  public String getRefName() {
    return getRefName(false);
  }

  /**
   * This is a helper method to get the map attribute Ref Keys from input attributes
   * which also consider the upstream scoping input attributes if applicable
   * (MapConnectorPoints that 'scope' or eliminate data)
   *
   * @return a string array of the available mappingAttribute RefNames for this attribute
   * @throws MappingException
   * @throws AdapterException
   */
  public String[] getRefKeys() throws MappingException, AdapterException {
    return internalGetRefKeys(null, null);
  }


  /**
   * This is a helper method to get the map attribute Ref Keys from input attributes
   * which also consider the upstream scoping input attributes if applicable
   * (MapConnectorPoints that 'scope' or eliminate data)
   * The target component is passed in to allow routing path inclusion applicable for the
   * referenced target component
   *
   * @param targetComponent
   * @return
   * @throws MappingException
   * @throws AdapterException
   */
  public String[] getRefKeys(IMapComponent targetComponent) throws MappingException,
                                                                   AdapterException {
    return internalGetRefKeys(targetComponent, null);
  }


  /**
   * This is a helper method to get the map attribute Ref Keys from input attributes
   * which also consider the upstream scoping input attributes if applicable
   * (MapConnectorPoints that 'scope' or eliminate data)
   * The target component and target point is passed in to allow routing path inclusion
   * applicable for the referenced target component and mappingConnectorPoint
   *
   * @param targetComponent
   * @param targetPoint
   * @return
   * @throws MappingException
   * @throws AdapterException
   */
  public String[] getRefKeys(IMapComponent targetComponent,
                             MapConnectorPoint targetPoint)
    throws MappingException, AdapterException {

    return internalGetRefKeys(targetComponent, targetPoint);

  }

  /**
   * Helper method to return ref keys for MapAttribute in this component
   * The other methods provide a wrapper along with specified component or points
   * to allow for routes to be traced
   */
  private String[] internalGetRefKeys(IMapComponent targetComponent,
                                      MapConnectorPoint targetPoint) throws MappingException,
                                                                            AdapterException {

    // Ten candidate reference keys, each null until built; only the non-null ones reach the
    // result. Example for component EMP, attribute SAL with alias E and composite qualifier "P.":
    // key=EMP.SAL, key3=E.SAL, key5=P.EMP.SAL, key7=P.E.SAL.
    String key10 = null;
    String key9 = null;
    String key8 = null;
    String key7 = null;
    String key6 = null;
    String key5 = null;
    String key4 = null;
    String key3 = null;
    String key2 = null;
    String key = null;

    IMapComponent comp = getOwningComponent();
    key = comp.getName() + "." + quoteString(getName());

    String attrBoundObjName = getBoundObjectName();
    if (attrBoundObjName != null && attrBoundObjName.length() > 0) {
      String compBoundObjName = comp.getBoundObjectName();
      if (comp.getComponentType().isDataStorageComponent() &&
           comp.getBoundObjectName() != null) {
        key2 = comp.getName() + "." + attrBoundObjName;
      }
    }
    // check to see if the component has an alias set
    String compAlias = comp.getAlias();
    if (compAlias != null && !compAlias.equals(comp.getName())) {
      key3 = compAlias + "." + quoteString(getName());
    }


    // Always include the connector point qualified reference

    key4 = comp.getName() + "." + quoteString(getOwningConnectorPoint().getName()) + "." +
           quoteString(getName());

    String compositeQualifier = comp.getCompositeQualifier();

    if (compositeQualifier != null && compositeQualifier.length() > 0) {
      key5 = compositeQualifier + key;
      if (key3 != null) {
        key7 = compositeQualifier + key3;
      }
      key8 = compositeQualifier + key4;
    }

    // if bound to a datastore and also the datastore has a model
    if (attrBoundObjName != null && attrBoundObjName.length() > 0 &&
        comp.getBoundObject() instanceof IDataStore) {
      IDataStore datastore = (IDataStore)comp.getBoundObject();
      key9 =
          datastore.getModel().getName() + "." + datastore.getName() + "." + attrBoundObjName;
      key10 =
          datastore.getModel().getName() + "." + key;
    }

    if (key10 == null) {
      IMapComponent owningComp = getOwningComponent();
      if (owningComp != null) {
        MapComponentDelegate delegate = owningComp.getDelegate();
        if (delegate instanceof DatastoreComponent) {
          DatastoreComponent datastoreComp = (DatastoreComponent)delegate;
          IDataStore dataStore = datastoreComp.getBoundDataStore();
          if (dataStore != null) {
            IModel model = dataStore.getModel();
            if (model != null) {
              key10 = model.getName() + "." + key;
            }
          }
        }
      }
    }

    // Order matters: longer composite-qualified keys come first so later consumers match them
    // before the shorter, more ambiguous forms.
    List<String> baseKeyList = new ArrayList<String>();
    // Add this in earlier processing to avoid ambiguity processing the longer path
    // qualified keys before the shorter ones later by delegates/traversers
    if (getOwningComponent().getOutputConnectorPointCount() == 1) {
      // add all variants of qualification to list to expound all possibilities
      // to the traverser/delegate

      if (key5 != null) {
        baseKeyList.add(key5);
      }

      if (key7 != null) {
        baseKeyList.add(key7);
      }

      if (key8 != null) {
        baseKeyList.add(key8);
      }

      if (key != null) {
        baseKeyList.add(key);
      }

      if (key2 != null) {
        baseKeyList.add(key2);
      }

      if (key3 != null) {
        baseKeyList.add(key3);
      }


      if (key4 != null) {
        baseKeyList.add(key4);
      }

      // key10 (model + component key) takes precedence over key9 (model + datastore + bound name);
      // at most one model-qualified key is added.
      if (key10 != null) {
        baseKeyList.add(key10);
      } else
        if (key9 != null) {
          baseKeyList.add(key9);
        }
    } else {
      // add the more fully qualified names only
      if (key8 != null) {
        baseKeyList.add(key8);
      }
      if (key4 != null) {
        baseKeyList.add(key4);
      }
    }

    List<String> finalKeyList = new ArrayList<String>();
    // now see if the path optimizer needs to kick in
    boolean processed = false;
    if ((targetComponent != null) || (targetPoint != null)) {

      List<MapPathSpecifier> paths = null;
      if (targetPoint != null) {
       paths = targetPoint.getAllPathsFrom(getOwningConnectorPoint(), true);
      } else {
       paths = targetComponent.getAllPathsFrom(getOwningConnectorPoint(), true);
      }
      // A path suffix is added only when more than one route exists; with a single route the plain
      // keys are already unambiguous. Example: key EMP.SAL with two paths gives EMP.SAL@<path1>
      // and EMP.SAL@<path2>.
      if (paths != null && paths.size() > 1) {
        processed = true;
        for (MapPathSpecifier path : paths) {
          // have to do this to inform the path it's not
          // qualified with the referencing component
          // this in order to alleviate unique anchor point names
          // in different upstream steps
          path.setStartAttribute(this);
          for (String baseKey : baseKeyList) {
            finalKeyList.add((baseKey + "@" + path.getMinimizedPathString()));
          }
        }
      }
    }
    // No target given, or at most one path found: return the base keys unchanged.
    if (!processed) {
      finalKeyList.addAll(baseKeyList);
    }
    String[] result = new String[finalKeyList.size()];
    finalKeyList.toArray(result);
    return result;
  }

  /**
   * Return a reference name to the attribute
   *
   * @param minimize Set to true to leave out the composite qualifier
   * @return the reference name of this MapAttribute
   */
  public String getRefName(boolean minimize) {
    return getRefName(null, minimize);
  }

  /**
   * Return a reference based on the path specification without attribute minimization
   */
  public String getRefName(MapPathSpecifier path) {
    return getRefName(path, false);
  }

  /**
   * Return a reference name to the attribute, qualified with the path if given.
   *
   * @param path
   * @param minimize
   * @return
   */
  public String getRefName(MapPathSpecifier path,
                           boolean minimize) {

    MapComponent comp = getOwningConnectorPoint().getOwningComponent();

    // minimize=true leaves out the composite qualifier; the connector point name appears only when
    // the component has more than one output point. Example: two output points gives EMP.OUT1.SAL,
    // one gives EMP.SAL.
    String compositeQualifier = "";
    if (!minimize) {
      compositeQualifier = comp.getCompositeQualifier();
    }

    int outputCPCount = comp.getOutputConnectorPointCount();
    String CPQualifier = "";
    if (outputCPCount > 1) {
      MapConnectorPoint owningCP = getOwningConnectorPoint();
      CPQualifier = quoteString(owningCP.getName()) + ".";
    }

    String result =
      compositeQualifier + quoteString(comp.getName()) + "." + CPQualifier + quoteString(getName());


    // include the path string
    if (path != null) {
      String pathStr = path.getMinimizedPathString();
      if (pathStr != null && pathStr.length() > 0) {
        result = result + ("@" + pathStr);
      }
    }
    return result;
  }


  /**
   * Get the default sql alias name for the mapping attribute
   */
  public String getSQLAliasName() throws MappingException, AdapterException {
    String result;
    IMapComponent owningComp = getOwningConnectorPoint().getOwningComponent();
    String delegateResult = owningComp.getDelegate().getSQLAliasName(this);
    if (delegateResult != null) {
      return delegateResult;
    }
    result = "";
    ITechnology techno = getOwningComponent().getBoundTechnology();
    if (techno == null) {
      techno = MappingGenericTechnology.getInstance(getAdapter());
    }
    String attrName = getName();
    ILanguage language = techno.getDefaultLanguageImpl();
    if (language != null) {
      char[] delimiters = language.getObjectDelimeters();
      boolean containsWordSep = false;
      // The uppercased/lowercased name is computed but not used below.
      String name = techno.getInternalName().equalsIgnoreCase("POSTGRESSQL") ? attrName.toLowerCase(Locale.ENGLISH) : attrName.toUpperCase(Locale.ENGLISH);
      String wordSep = "";
      char[] wordSepChars = language.getWordSeparators();
      if (wordSepChars != null) {
        wordSep = String.valueOf(wordSepChars);
      }
      // Whitespace always counts as a word separator on top of the language's own separators.
      wordSep += " \t\r\n";
      for (char c: wordSep.toCharArray()) {
        if (attrName.indexOf(c) >= 0) {
          attrName = attrName.replace(c, '_');
          containsWordSep = true;
        }
      }

      // A name that had separators replaced gets the position appended so that distinct names
      // cannot collapse to the same alias. Example: "FIRST NAME" at position 3 becomes
      // FIRST_NAME_3; getPosition must not be null here.
      if (containsWordSep) {
        attrName += "_" + getPosition().toString();
      }

      // Hive does not support diacritical marks
      if (techno.getInternalName().equalsIgnoreCase("HIVE") && hasDiacritics(attrName) && delimiters != null && delimiters.length == 2) {
        attrName = delimiters[0] + attrName + delimiters[1];
      }
    }
    result += attrName;
    return result;
  }

  /**
   * Gets the sql name used to access the attribute, optionally prefixed
   * with the table alias and delimited if required.
   * @param includeTableAlias
   * @return the SQL access name of this attribute
   * @throws MappingException
   * @throws AdapterException
   */
  public String getSQLAccessName(boolean includeTableAlias, String tableAlias) throws MappingException,
                                                                               AdapterException {
    String result;
    IMapComponent owningComp = getOwningConnectorPoint().getOwningComponent();
    String delegateResult = owningComp.getDelegate().getSQLAccessName(this, includeTableAlias);
    if (delegateResult != null) {
      return delegateResult;
    }

    result = "";
    // An explicit table alias takes precedence over the owning component's alias; an empty
    // component alias adds no prefix.
    if (includeTableAlias) {
      if (tableAlias != null) {
        result += tableAlias + ".";
      } else if (owningComp != null) {
        String owningCompAlias = owningComp.getAlias();
        if (owningCompAlias != null && owningCompAlias.length() > 0) {
          result += owningCompAlias + ".";
        }
      }
    }
    ITechnology techno = getOwningComponent().getBoundTechnology();
    if (techno == null) {
      techno = MappingGenericTechnology.getInstance(getAdapter());
    }
    String attrBoundObjName = getBoundObjectName();
    // Without a bound object name, the attribute's own name is used.
    if (attrBoundObjName == null || attrBoundObjName.length() == 0) {
      attrBoundObjName = getName();
    }
    ILanguage language = techno.getDefaultLanguageImpl();
    if (language != null) {
      char[] delimiters = language.getObjectDelimeters();
      String techname = techno.getInternalName();
      String name = techname.equalsIgnoreCase("POSTGRESSQL") || techname.equalsIgnoreCase("CASSANDRA") ? attrBoundObjName.toLowerCase(Locale.ENGLISH) : attrBoundObjName.toUpperCase(Locale.ENGLISH);
      boolean isCaseSensitive = language.isObjectNamesCaseSensitive();
      boolean isReservedWord = MappingUtils.isReservedWord(techno, attrBoundObjName);
      boolean containWordSep = false;
      String wordSep = "";
      char[] wordSepChars = language.getWordSeparators();
      if (wordSepChars != null) {
        wordSep = String.valueOf(wordSepChars);
      }
      wordSep += " \t\r\n";
      for (char c: wordSep.toCharArray()) {
        if (attrBoundObjName.indexOf(c) >= 0) {
          containWordSep = true;
          break;
        }
      }

      // The name is delimited if it has a word separator, is a reserved word, would change under
      // case folding in a case-insensitive language, has diacritics on Hive, or starts with a
      // digit. Delimiting happens only when the language defines exactly two delimiters. An empty
      // name fails at charAt(0).
      if (containWordSep || isReservedWord || (!name.equals(attrBoundObjName) && !isCaseSensitive) ||
        (techname.equalsIgnoreCase("HIVE")  && hasDiacritics(attrBoundObjName)) ||
        Character.isDigit(attrBoundObjName.charAt(0))) {
        if (delimiters != null && delimiters.length == 2) {
          attrBoundObjName = delimiters[0] + attrBoundObjName + delimiters[1];
        }
      }
    }
    result += attrBoundObjName;
    return result;
  }

  /**
   * Gets the sql name used to access the attribute
   * @param includeTableAlias
   * @return the SQL access name of this attribute
   * @throws MappingException
   * @throws AdapterException
   */
  public String getSQLAccessName(boolean includeTableAlias) throws MappingException,
                                                                               AdapterException {
    return getSQLAccessName(includeTableAlias, null);
  }

  /**
   * Gets the sql name used to access the attribute, including the table alias
   * @return the SQL access name of this attribute
   * @throws MappingException
   * @throws AdapterException
   */
  public String getSQLAccessName() throws MappingException,
                                                                               AdapterException {
    return getSQLAccessName(true);
  }

  /**
   * Gets the sql name used to access the attribute, prefixed with the given table alias
   * @return the SQL access name of this attribute
   * @throws MappingException
   * @throws AdapterException
   */
  public String getSQLAccessName(String tableAlias) throws MappingException,
                                                                               AdapterException {
    return getSQLAccessName(true, tableAlias);
  }

  /**
   * Add a forward reference to this attribute.
   * This is a reference by the a mapattribute of an expression in another mapping component
   * to this attribute.
   * @param ref
   */
  public void addForwardReference(MapExpressionXRef ref) throws MappingException {
    // Only references whose target is a MapAttribute are accepted.
    if (!(ref.getReferencedObject() instanceof MapAttribute)) {
      throw new MappingException("A forward reference for an attribute must reference an attribute.");
    }
    // Duplicate references are ignored. Adding one persists the attribute, since a referenced
    // attribute must survive even when it is only bound.
    if (!mForwardReferences.contains(ref)) {
      mForwardReferences.add(ref);
      getOwningConnectorPoint().persistAttribute(this);
      // The qualified name is recorded the first time the attribute is referenced, so toString can
      // still describe it after deletion.
      if (mOriginalQualifiedName == null) {
        mOriginalQualifiedName = toString();
      }
    }
  }

  /**
   * Removes a forward reference from this attribute.
   * This is a reference by the a mapattribute of an expression in another mapping component
   * to this attribute.
   * @param ref
   */
  public void removeForwardReference(MapExpressionXRef ref) throws MapComponentException {
    if (getOwner() != null) {
      ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);
    }
    mForwardReferences.remove(ref);
    refreshAttributePersistency();
  }

  /**
   * Unpersist the attribute if it is bound and has no forward references,
   * no persistent property and no expression.
   */
  protected void refreshAttributePersistency() throws MapComponentException {
    if (getOwner() == null) {
      // deleted attribute can't be unpersisted again
      return;
    }
    // A bound attribute with no forward references, no persistent property and no expression
    // carries nothing beyond its binding, so it is unpersisted. Any other attribute stays
    // persistent.
    if (isPersistent() && isBoundAttribute() && mForwardReferences.isEmpty() &&
        !hasPersistentProperty(true) && getExpression() == null) {
      // MappingException is rewrapped so callers only have to handle MapComponentException.
      try {
        getOwningConnectorPoint().unpersistAttribute(this);
      } catch (MapComponentException mce) {
        throw mce;
      } catch (MappingException me) {
        throw new MapComponentException(me.getMessageKey(), me.getCause(),
            me.getMessageArguments());
      }
    }
  }

  /**
   * A callback to force dependent real objects to be unpersisted
   */
  protected void afterUnpersistAttribute() throws AdapterException, MappingException {
    // Persisting or unpersisting the attribute carries over to its bound-object and datatype
    // references and to its expressions.
    MapReference boundObjRef = getBoundObjectReference();
    if (boundObjRef != null) {
      boundObjRef.unpersistReferenceOwner(this, "mBoundObject");
    }
    if (getExternalDatatypeReference() != null) {
      getExternalDatatypeReference().unpersistReferenceOwner(this, "mExternalDatatype");
    }
    for (MapExpression expr: getExpressions()) {
      expr.afterUnpersistExpression();
    }
  }

  /**
   * A callback to force dependent real objects to be persisted
   */
  protected void afterPersistAttribute() {
    MapReference boundObjRef = getBoundObjectReference();
    if (boundObjRef != null) {
      getRootContainer().persistReferenceOwner(this, "mBoundObject", boundObjRef);
    }
    if (getExternalDatatypeReference() != null) {
      getRootContainer().persistReferenceOwner(this, "mExternalDatatype", getExternalDatatypeReference());
    }
    for (MapExpression expr: getExpressions()) {
      expr.afterPersistExpression();
    }
  }


  /**
   * Get a list of forward references to this attribute.
   * These are references by the a mapattribute of an expression in another mapping component.
   * to this attribute.
   * @return
   */
  public List<MapExpressionXRef> getForwardReferences() {
    return getForwardReferences(null);
  }

  /**
   * Get a list of forward references to this attribute.
   * These are references by the a mapattribute of an expression in another mapping component.
   * to this attribute.
   *
   * This method takes in a parentRMCStack as an optional first parameter.  This needs to be
   * passed in if the attribute is part of an input/output signature component.
   * The method will build in any references from parent (or higher-level parent) RMCs
   * which have an expression that references the same concrete component attribute referenced
   * by an expression owned by the components that reference this attribute.
   *
   * @param parentRMCStack optional parent RelationalMappingComponent stack
   * @return
   */
  public List<MapExpressionXRef> getForwardReferences(Stack<IMapSignatureOwnerHolder> parentRMCStack) {
    ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);

    List<MapExpressionXRef> result = new ArrayList<MapExpressionXRef>();
    // The result collects this attribute's direct references plus those of the composite parent
    // attribute and, inside signature components, those of the matching attribute on the enclosing
    // component.
    result.addAll(mForwardReferences);

    // If this mapattribute is a single attribute of a hierarchical object,
    // add the forward references of the parent attribute
    MapAttribute compositeParentAttr = null;
    try {
      compositeParentAttr = getCompositeParentAttribute();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    if (compositeParentAttr != null) {
      result.addAll(compositeParentAttr.getForwardReferences());
    }

    // Check if this attribute (or any of the attributes with expressions that
    // reference this attribute) has an output signature attribute.
    // If found, the references of the attribute to the corresponding parent RMC
    // will need to be included as well.
    if (parentRMCStack != null && parentRMCStack.size() > 0) {
      List<MapAttribute> ownerAttrs = new ArrayList<MapAttribute>();
      ownerAttrs.add(this);
      for (MapExpressionXRef attrXRef : result) {
        MapAttribute ownerAttr = attrXRef.getExpression().getOwningAttribute();
        if (ownerAttr != null) {
          ownerAttrs.add(ownerAttr);
        }
      }

      // For output-signature attributes, references are also taken from the matching attribute of
      // the innermost enclosing holder (top of the stack). The recursive call gets a copy of the
      // stack with that level popped, or null when it was the last level.
      for (MapAttribute xRefOwnerAttr : ownerAttrs) {
        if (xRefOwnerAttr != null &&
            xRefOwnerAttr.getOwningComponent() != null &&
            xRefOwnerAttr.getOwningComponent().isOfType("OUTPUTSIGNATURE")) {
          IMapSignatureOwnerHolder parentRMC =
              parentRMCStack.peek();
          MapAttribute parentRMCAttr = null;
          try {
            parentRMCAttr = parentRMC.findComponentAttributeForSignatureAttribute(xRefOwnerAttr);
          } catch(Exception ex) {
            ex.printStackTrace();
          }
          if (parentRMCAttr != null) {
            Stack<IMapSignatureOwnerHolder> newParentRMCStack = null;
            if (parentRMCStack.size() > 1) {
              newParentRMCStack = new Stack<IMapSignatureOwnerHolder>();
              newParentRMCStack.addAll(parentRMCStack);
              newParentRMCStack.pop();
            }
            result.addAll(parentRMCAttr.getForwardReferences(newParentRMCStack));
          }
        }
      }
    }
    return result;
  }

  /**
   * Get the list of the source attributes that this attribute is referencing.
   * This is reverse of getForwardReferences()
   * @param parentRMCStack
   * @param recurse
   * @return
   * @throws MappingException
   * @throws AdapterException
   */
  public List<MapAttribute> getReferences(Stack<IMapSignatureOwnerHolder> parentRMCStack,
                                          boolean recurse) throws MappingException,
                                                                  AdapterException {
    // Reverse of getForwardReferences: collects source attributes from this attribute's
    // expressions, then follows composite children, signature mappings and, if recurse is set,
    // transitive sources.
    List<MapAttribute> result = new ArrayList<MapAttribute>();
    for (MapExpression expr: getExpressions()) {
      for (MapExpressionXRef xref: expr.getCrossReferences()) {
        if (xref.getReferencedAttribute() != null) {
          result.add(xref.getReferencedAttribute());
        }
      }
    }

    // If the MapAttribute is a part of an composite object, take the references of its child attribute.
    MapAttribute compositeChildAttr = null;
    try {
      compositeChildAttr = getCompositeChildAttribute();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    if (compositeChildAttr != null) {
      result.addAll(compositeChildAttr.getReferences(parentRMCStack, recurse));
    }

    // Check if this attribute (or any of the referenced attributes) is an
    // input signature attribute or an output attribute of a signature owner
    // holder (RMC component, etc.).
    // If found, the references of the corresponding attribute
    // will need to be included as well.
    List<MapAttribute> allAttrs = new ArrayList<MapAttribute>();
    allAttrs.add(this);
    allAttrs.addAll(result);
    for (MapAttribute attr : allAttrs) {
      if (attr != null &&
          attr.getOwningComponent() != null &&
          attr.getOwningComponent().isOfType("INPUTSIGNATURE") &&
          parentRMCStack != null &&
          parentRMCStack.size() > 0) {
        IMapSignatureOwnerHolder parentRMC =
            parentRMCStack.peek();
        MapAttribute parentRMCAttr = null;
        try {
          parentRMCAttr = parentRMC.findComponentAttributeForSignatureAttribute(attr);
        } catch(Exception ex) {
          ex.printStackTrace();
        }
        if (parentRMCAttr != null) {
          Stack<IMapSignatureOwnerHolder> newParentRMCStack = null;
          if (parentRMCStack.size() > 1) {
            newParentRMCStack = new Stack<IMapSignatureOwnerHolder>();
            newParentRMCStack.addAll(parentRMCStack);
            newParentRMCStack.pop();
          }
          result.addAll(parentRMCAttr.getReferences(newParentRMCStack, recurse));
        }
      } else if (attr != null &&
          attr.getOwningComponent() != null &&
          attr.getOwningComponent().isSignatureOwnerHolder()&&
          attr.getOwningConnectorPoint().isOutputPoint()) {
        IMapSignatureOwnerHolder rmc = (IMapSignatureOwnerHolder)attr.getOwningComponent().getDelegate();
        MapAttribute osAttr = rmc.findSignatureAttributeForComponentAttribute(attr);
        if (osAttr != null) {
          Stack<IMapSignatureOwnerHolder> newRMCStack = new Stack<IMapSignatureOwnerHolder>();
          if (parentRMCStack != null) {
            newRMCStack.addAll(parentRMCStack);
          }
          newRMCStack.push(rmc);
          result.addAll(osAttr.getReferences(newRMCStack, recurse));
        }
      } else if (attr != this && recurse) {
        result.addAll(attr.getReferences(parentRMCStack, recurse));
      }
    }

    return result;
  }


  /**
   * Get a list of forward contextual references to this attribute for all forward references,
   * traversing through signature owner holders and composite components.
   *
   * @param parentRMCStack the parent stack if any of signatureOwnerHolders
   * @return the List of ContextualExpression
   * @throws MappingException
   * @throws AdapterException
   */
  public List<ContextualComponent.ContextualExpression> getForwardContextualReferences(Stack<IMapSignatureOwnerHolder> parentRMCStack)
      throws MappingException, AdapterException{
    ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);

    List<MapExpressionXRef> forwardRefs = mForwardReferences;
    Stack<IMapSignatureOwnerHolder> rmcStack = new Stack<IMapSignatureOwnerHolder>();
    if (parentRMCStack != null) {
      rmcStack.addAll(parentRMCStack);
    }
    IMapComponent attrOwnerComp = getOwningComponent();
    // parentRMCStack must be non-null for output-signature attributes, or size() throws. The
    // forward references then come from the matching attribute on the enclosing holder, and
    // rmcStack drops that level.
    if (attrOwnerComp != null &&
      attrOwnerComp.isOfType("OUTPUTSIGNATURE") &&
      parentRMCStack.size() > 0) {
      IMapSignatureOwnerHolder rmc = parentRMCStack.peek();
      if (rmc != null) {
        MapAttribute rmcAttr = rmc.findComponentAttributeForSignatureAttribute(this);
        forwardRefs = rmcAttr.getForwardReferences();
        rmcStack.pop();
      }
    }

    List<ContextualComponent.ContextualExpression> result = new ArrayList<ContextualComponent.ContextualExpression>();
    Stack<IMapSignatureOwnerHolder> newRMCStack = null;

    // If the forward reference does have an expression whose owning component is
    // an Signature owner holder, then traverse down this signature component
    // reference to locate the actual attribute expression if any.
    // If a reference with a signature owner holder is not possible, then
    // keep track of the ContextualReference
    for (MapExpressionXRef forwardRef : forwardRefs) {
      MapExpression referencingExpr = forwardRef.getExpression();
      IMapComponent exprOwnerComp = referencingExpr.getOwningComponent();
      // The three cases: descend into an inner signature holder with a pushed stack, leave through
      // an output signature with a popped stack, or pass through a composite component. Any other
      // reference is a leaf and is recorded with the current stack.
      if (exprOwnerComp != null &&
          exprOwnerComp.isSignatureOwnerHolder()) {
        IMapSignatureOwnerHolder rmc = (IMapSignatureOwnerHolder)exprOwnerComp.getDelegate();
        MapAttribute rmcAttr = referencingExpr.getOwningAttribute();

        if (rmcAttr != null) {
          MapAttribute isAttr = rmc.findSignatureAttributeForComponentAttribute(rmcAttr);
          if (isAttr != null) {
            newRMCStack = new Stack<IMapSignatureOwnerHolder>();
            newRMCStack.addAll(rmcStack);
            newRMCStack.push(rmc);
            List<ContextualComponent.ContextualExpression> isAttrRefs =
                isAttr.getForwardContextualReferences(newRMCStack);
            result.addAll(isAttrRefs);
          }
        }

      } else if (exprOwnerComp != null &&
                 exprOwnerComp.isOfType("OUTPUTSIGNATURE")) {
        OutputSignature osComp = (OutputSignature)exprOwnerComp.getDelegate();
        MapAttribute osAttr = referencingExpr.getOwningAttribute();
        if (osAttr != null) {
          IMapSignatureOwnerHolder rmc = parentRMCStack.peek();
          MapAttribute rmcAttr = rmc.findComponentAttributeForSignatureAttribute(osAttr);
          if (rmcAttr != null) {
            newRMCStack = new Stack<IMapSignatureOwnerHolder>();
            newRMCStack.addAll(rmcStack);
            newRMCStack.pop();
            List<ContextualComponent.ContextualExpression> isAttrRefs =
              rmcAttr.getForwardContextualReferences(newRMCStack);
            result.addAll(isAttrRefs);
          }
        }
      } else if (exprOwnerComp != null && exprOwnerComp.isCompositeComponent() && referencingExpr.getOwningAttribute() != null){
        MapAttribute compositeRefAttr = referencingExpr.getOwningAttribute();
        List<ContextualComponent.ContextualExpression> parentForwardRefs =
            compositeRefAttr.getForwardContextualReferences(rmcStack);
        result.addAll(parentForwardRefs);
      } else {
        ContextualComponent.ContextualExpression contextualExpr =
          new ContextualComponent.ContextualExpression(referencingExpr, rmcStack);
        result.add(contextualExpr);
      }
    }

    // Add this parent forward contextual references if this component is a
    // part of a composite object's child component.
    MapAttribute compositeParentAttr = null;
    try {
      compositeParentAttr = getCompositeParentAttribute();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    if (compositeParentAttr != null) {
      List<ContextualComponent.ContextualExpression> parentForwardRefs =
        compositeParentAttr.getForwardContextualReferences(rmcStack);
      result.addAll(parentForwardRefs);
    }
    return result;
  }

  /**
   * Return the connector point which owns this attribute
   * @return
   */
  public MapConnectorPoint getOwningConnectorPoint() {
    return (MapConnectorPoint)getOwner();
  }

  /**
   * Returns the attribute owning component
   * @return
   */
  public IMapComponent getOwningComponent() {
    if (getOwningConnectorPoint() == null) {
      return null;
    }
    return getOwningConnectorPoint().getOwningComponent();
  }

  /**
   * Returns the owner of this object
   */
  @Override
  public IRoot getOwner() {
    return (IRoot)getValueHolderValue(mOwner);
  }



  /**
   * Sets the owner of this object
   */
  private void internalSetOwner(MapConnectorPoint owner) {
    mOwner.setValue(owner);
  }

  /**
   * Set the bound object for this attribute, with the first class object
   * containing it
   * @param boundObject
   * @param fcoObject
   * @throws MapComponentException
   * @throws AdapterException
   */
  public void setBoundObject(IModelObject boundObject,
                             IModelObject fcoObject)
    throws MapComponentException, AdapterException, PropertyException {
    getRootContainer().setReferenceValue(this, "mBoundObject",
                                         getRootContainer().getReference(boundObject, fcoObject,
                                                                         isPersistent()));
  }

  /**
   * Set the bound object for this MapAttribute
   * @param boundObject
   * @throws MappingException
   * @throws AdapterException
   */
  public void setBoundObject(String adapterName, IModelObject boundObject)
    throws MapComponentException, AdapterException, PropertyException {
    getRootContainer().setReferenceValue(this, "mBoundObject",
                                         getRootContainer().getReference(boundObject, null,
                                                                         isPersistent()));
  }

  public void internalSetBoundObjectReference(MapReference boundObjectRef) {
    getRootContainer().setReferenceValue(this, "mBoundObject", boundObjectRef);
  }

  /**
   * Bind the attribute to a model object.
   * @param boundObject
   * @throws MappingException
   * @throws AdapterException
   */
  public void bindTo(IModelObject boundObject) throws MappingException, AdapterException {
    bindTo(boundObject, getAdapter().getFCOObject(boundObject));
  }


  /**
   * Bind the attribute to a model object
   * @param boundObject
   * @param fcoObject
   * @throws MappingException
   * @throws AdapterException
   */
  public void bindTo(IModelObject boundObject,
                     IModelObject fcoObject) throws MappingException, AdapterException {

    // Check if attributes are bindable for this component type
    getOwningComponent().getComponentType();
    MapConnectorPointRole role = getOwningConnectorPoint().getRole();
    if (!role.isAttributeBindingSupported()) {
      throw new MapComponentException("DefaultDelegate.AttributeBuidNotSupportError",
                                      getOwningComponent().getComponentType().getName());
    }

    //If the attribute is already bound to something, we are updating the binding
    //set to model_object_updated to sync seperately from the models folder
    setBoundObject(boundObject, fcoObject);
    // setBoundObject already ran above, so this reads the new binding and the comparison with
    // boundObject is normally equal. The call is repeated after the sync-state update.
    IModelObject oldBoundObject = getBoundObject();
    if (oldBoundObject != null) {
      if (!oldBoundObject.equals(boundObject)) {
        setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
      }
    }
    // Rebinding a deleted binding marks it as updated.
    if (getCachedSyncState().equals(IMappingObject.SyncState.MODEL_OBJECT_DELETED)) {
      setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
    }

    //set and sync the new binding
    setBoundObject(boundObject, fcoObject);
    syncAttribute(/* reset sync state */false, /* include deletions */false);
  }

  private boolean mSyncInProgress = false;

  public List<MapRootContainer.MappingChange> syncAttribute(boolean resetCachedSyncState,
                                           boolean includeDeletions) throws MappingException, AdapterException {
    List<MapRootContainer.MappingChange> result = new ArrayList<MapRootContainer.MappingChange>();

    // Reentrancy guard: the delegate's sync may call back into this attribute; nested calls return
    // an empty list. The flag is reset in finally even if the sync throws.
    if (mSyncInProgress) {
      return result;
    }
    // Initialize procedure
    mSyncInProgress = true;
    if (resetCachedSyncState) {
      setCachedSyncState(IMappingObject.SyncState.IN_SYNC);
    }
    try {
      MapComponentDelegate.AttributeDelegate delegate = getDelegate();
      if (delegate != null) {
        List<MapRootContainer.MappingChange> changes =
          delegate.customSyncAttribute(resetCachedSyncState, includeDeletions);
        result.addAll(changes);
      }
      // Any reported change marks the attribute as updated unless its model object was deleted,
      // which takes precedence.
      if (result.size() > 0 && getCachedSyncState() != IMappingObject.SyncState.MODEL_OBJECT_DELETED) {
            setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
      }
    }
    finally {
      mSyncInProgress = false;
    }
    return result;
  }


  /**
   * Return the attribute position
   * @return
   */
  public Integer getPosition() throws MapComponentException {
    return mPosition;
  }

  /**
   * Set the attribute position
   * @param position
   */
  void setPosition(Integer position) {
    mPosition = position;
  }

  /**
   * Get a read-only copy of first-level of child attributes
   * @return a the list of first-level child attributes that belongs to the object.
   */
  public List<MapAttribute> getChildAttributes() {
    List<MapAttribute> result = new ArrayList<MapAttribute>();
    result.addAll(mChildAttributes);
    return result;
  }

  /**
   * Get the child MapAttribute of a hierarchical structure.
   * This looks up the attribute with the same name in the child connector point
   * of the owning connector point.
   * @return the child attribute of a hierarchical object
   * @throws MappingException
   */
  public MapAttribute getCompositeChildAttribute() throws MappingException, AdapterException {
    MapConnectorPoint owningCP = getOwningConnectorPoint();
    MapConnectorPoint childCP = owningCP.getChildConnectorPoint();
    MapAttribute result = null;
    if (childCP != null) {
      // Composite parent and child attributes are matched by name in the neighboring connector
      // point.
      result = childCP.findAttribute(getName());
    }
    return result;
  }

  /**
   * Get the parent MapAttribute of a hierarchical structure.
   * This looks up the attribute with the same name in the parent connector point
   * of the owning connector point.
   * @return the parent attribute of a hierarchical object
   * @throws MappingException
   */
  public MapAttribute getCompositeParentAttribute() throws MappingException, AdapterException {
    MapConnectorPoint owningCP = getOwningConnectorPoint();
    MapConnectorPoint parentCP = owningCP.getParentConnectorPoint();
    MapAttribute result = null;
    if (parentCP != null) {
      result = parentCP.findAttribute(getName());
    }
    return result;
  }

  /**
   * Get the composite child attribute if any.
   * @return the child attribute if found, "this" otherwise
   * @throws MappingException
   */
  public MapAttribute getLeafAttribute() throws MappingException, AdapterException {
    MapAttribute compositeChildAttr = getCompositeChildAttribute();
    if (compositeChildAttr != null) {
      return compositeChildAttr;
    }
    return this;
  }

  /**
   * Set the expression for this MapAttribute.
   * This replaces the existing expression with the one that is being passed in.
   * @param expr
   */
  public void setExpression(MapExpression expr) throws MapComponentException {
    if (expr == null) {
      removeExpressions();
      return;
    }

    if (expr != null) {
      // A null or empty expression text removes all expressions instead of storing an empty one.
      if ((expr.getText() == null) || (expr.getText().equals(""))) {
        removeExpressions();
        return;
      }
    }

    // Setting a single expression is refused when the attribute has several; those are keyed by
    // scoping input point and need the scoped overloads.
    if (mExpressions.size() > 1) {
      throw new MapComponentException("If multiple input expressions exist, " +
                                      "then each one must have an associated scoping input connector point.  Use different SDK call to set expression");
    }

    // Replacing an existing single expression does not persist the attribute again; only the first
    // expression does.
    if (mExpressions.size() == 1) {
      mExpressions.remove(0);
      addExpression(expr);
      expr.setExpressionOwner(this);
      return;
    }

    addExpression(expr);
    expr.setIsPersistent(true);

    getOwningConnectorPoint().persistAttribute(this);

    expr.setExpressionOwner(this);
  }

  private void addExpression(MapExpression expr) {
    mExpressions.add(expr);
    expr.setIsPersistent(true);
    try {
      // A target attribute becomes active when it gets its first non-blank expression;
      // removeExpression deactivates it when the last one is removed. Property failures are only
      // logged.
      if (mExpressions.size() == 1 && isTargetAttribute() && !StringUtils.isBlank(expr.getText())) {
        setActive(true);
      }
    } catch (PropertyException e) {
      JAVA_LOGGER.warning(e.getMessage());
    } catch (MappingException e) {
      JAVA_LOGGER.warning(e.getMessage());
    }
  }

  /**
   * Set the expression as a text string.
   * If the attribute contains multiple expressions, an exception will be raised an you will be expected to
   * set an input connector point scope using an overloaded version of this method.
   *
   */
  public void setExpressionText(String exprText) throws MappingException {
    setExpressionText(exprText, true);
  }

  /**
   * Set the expression as a text string.
   * If the attribute contains multiple expressions, an exception will be raised an you will be expected to
   * set an input connector point scope using an overloaded version of this method.
   *
   * @param doNotify true to generate the map update.
   */
  public void setExpressionText(String exprText, boolean doNotify) throws MappingException {
    if ((exprText == null) || (exprText.equals(""))) {
      removeExpressions();
      return;
    }
    if (mExpressions.size() > 1) {
      throw new MapComponentException("If multiple input expressions exist, " +
                                      "then each one must have an associated scoping input connector point.  Use different SDK call to set expression");
    }

    if (mExpressions.size() == 1) {
      // An existing single expression is edited in place, which keeps its identity and cross
      // references.
      mExpressions.get(0).setText(exprText, doNotify);
      return;
    }

    MapExpression expr = new MapExpression(this, exprText);
    setExpression(expr);


  }

  /**
   * Set the expression to be a reference to another MapAttribute's name.
   * If the attribute contains multiple expressions, an exception will be raised an you will be expected to
   * set an input connector point scope using an overloaded version of this method.
   *
   * @param attribute
   */
  public void setExpression(MapAttribute attribute) throws MappingException,
                                                           AdapterException {
    setExpression(attribute, null);
  }

  /**
   * Set the expression to be a reference to another MapAttribute's name.
   * If the attribute contains multiple expressions, an exception will be raised an you will be expected to
   * set an input connector point scope using an overloaded version of this method.
   *
   * @param attribute
   * @param path
   */
  public void setExpression(MapAttribute attribute,
                            MapPathSpecifier path) throws MappingException,
                                                          AdapterException {
    if (mExpressions.size() > 1) {
      throw new MapComponentException("If multiple input expressions exist, " +
                                      "then each one must have an associated scoping input connector point.  Use different SDK call to set expression");
    }

    putSourceAttributeIntoScope(attribute);

    IMapComponent owningComponent = getOwningComponent();

    String exprText = attribute.getRefName(path);
    setExpressionText(exprText);

  }

  protected void putSourceAttributeIntoScope(MapAttribute sourceAttribute) throws MappingException,
                                                                                  AdapterException {
    getOwningConnectorPoint().putSourceAttributeIntoScope(sourceAttribute, null);
  }

  protected void putSourceAttributeIntoScope(MapAttribute sourceAttribute,
                                             MapPathSpecifier path) throws MappingException,
                                                                           AdapterException {
    getOwningConnectorPoint().putSourceAttributeIntoScope(sourceAttribute, path);
  }

  protected boolean canPutSourceAttributeIntoScope(MapAttribute sourceAttribute) throws MappingException,
                                                                                  AdapterException {
    return getOwningConnectorPoint().canPutSourceAttributeIntoScope(sourceAttribute);
  }

  /**
   * Remove all expressions given a specific scoping input connector point.
   * @param pScopingInputPoint The scoping MapConnectorPoint
   * @throws MapComponentException
   */
  public void removeExpressionsForScopingInputPoint(MapConnectorPoint pScopingInputPoint) throws MapComponentException {
    List<MapExpression> mapExpressions = new ArrayList<MapExpression>();
    mapExpressions.addAll(mExpressions);
    for (MapExpression currentExpr : mapExpressions) {
      MapConnectorPoint point = currentExpr.getScopingInputPoint();
      if (point != null && point.equals(pScopingInputPoint)) {
        removeExpression(currentExpr);
      }
    }
  }

  /**
   * Delete all the expressions from this attribute
   * @throws MapComponentException
   */
  public void removeExpressions() throws MapComponentException {
    List<MapExpression> exprs = getExpressions();
    for (MapExpression expr: exprs) {
      removeExpression(expr);
    }
  }

  /**
   * Remove all references for this expression and then remove the expression
   * @param expr
   * @throws MapComponentException
   */
  public void removeExpression(MapExpression expr) throws MapComponentException {
    ((MapRootContainer)getMapRootContainer()).deleteReferencesTo(expr);
    expr.removeCrossReferences();
    mExpressions.remove(expr);
    try {
      if (mExpressions.size() == 0 && isTargetAttribute()) {
        setActive(false);
      }
    } catch (PropertyException e) {
      JAVA_LOGGER.warning(e.getMessage());
    } catch (MappingException e) {
      JAVA_LOGGER.warning(e.getMessage());
    }
    getRootContainer().handleMapChangeEvent(new MapChangeEvent(MapChangeEvent.EventType.DELETE, expr));
  }

  /**
   * Set the expression in the expression collection
   */
  public void setExpression(MapConnectorPoint scopingInputPoint,
                            MapExpression expr) throws MapComponentException {
    // An expression for the same scoping point is swapped in at the same index, and the old one is
    // removed, which also posts its DELETE event. A null scoping point never matches and always
    // appends.
    int il = mExpressions.size();
    for (int i = 0; i < il; i++) {
      MapExpression existingExpr = mExpressions.get(i);
      if (scopingInputPoint != null &&
          (scopingInputPoint.equals(existingExpr.getScopingInputPoint()))) {
        mExpressions.set(i, expr);
        expr.setExpressionOwner(this);
        expr.setIsPersistent(true);
        removeExpression(existingExpr);
        return;
      }
    }
    expr.setScopingInputPoint(scopingInputPoint);
    addExpression(expr);
    expr.setExpressionOwner(this);
    expr.setIsPersistent(true);
    getOwningConnectorPoint().persistAttribute(this);
  }

  /**
   * Set expression for a scoping input connector point given that its a reference
   * @param scopingInputPoint
   * @param sourceAttribute
   * @param path, the path to the source attribute
   */
  public void setExpression(MapConnectorPoint scopingInputPoint,
                            MapAttribute sourceAttribute,
                            MapPathSpecifier path) throws MappingException,
                                                          AdapterException {

    if (scopingInputPoint != null) {
      scopingInputPoint.putSourceAttributeIntoScope(sourceAttribute, path);
    }
    // relaxed path specification
    MapPathSpecifier refNamePathSpec = null;
    if (getOwningComponent().getConcreteComponent().isSplitPathFrom(sourceAttribute)) {
      refNamePathSpec = path;
    }
    String exprText = sourceAttribute.getRefName(refNamePathSpec);
    setExpressionText(scopingInputPoint, exprText);

  }

  /**
   * Set the expression text
   * @param scopingInputPoint
   * @param expressionText
   */
  public void setExpressionText(MapConnectorPoint scopingInputPoint,
                                String expressionText) throws MappingException {
    // An attribute of an input point may only be scoped by that same point.
    if (getOwningConnectorPoint().isInputPoint() &&
        getOwningConnectorPoint() != scopingInputPoint) {
      throw new MappingException("Unable to set attribute " + getFullName() +
                                 " to a scoping input point that is different from its owning input connector point");
    }
    int il = mExpressions.size();
    for (int i = 0; i < il; i++) {
      MapExpression existingExpr = mExpressions.get(i);
      // An unscoped expression is claimed by the first scoping point set on it and then updated in
      // place.
      if (existingExpr.getScopingInputPoint() == null ||
          existingExpr.getScopingInputPoint().equals(scopingInputPoint)) {
        mExpressions.get(i).setScopingInputPoint(scopingInputPoint);
        mExpressions.get(i).setText(expressionText);
        return;
      }
    }


    // Check if the connector point restricts
    // the number of expressions or not
    if (getOwningConnectorPoint().getRole().getMaxExpressionCount() != -1 &&
        getOwningConnectorPoint().getRole().getMaxExpressionCount() <=
        mExpressions.size()) {
      throw new MappingException("Unable to set expression for attribute " +
                                 getFullName());
    }


    MapExpression newExpr = new MapExpression(this, expressionText);
    newExpr.setScopingInputPoint(scopingInputPoint);
    addExpression(newExpr);
    getOwningConnectorPoint().persistAttribute(this);
  }

  public void moveExpression(MapExpression pExpression, int pNewIndex) {
    if (mExpressions.contains(pExpression) == false) {
      throw new IndexOutOfBoundsException("This expression is not contained by this attribute");
    }

    // pNewIndex may equal size(): after removal the expression is appended at the end. Negative
    // indexes are not checked here.
    if (pNewIndex > mExpressions.size()) {
      throw new IndexOutOfBoundsException("The new index of the expression is greater than the MapExpression list");
    }

    mExpressions.remove(pExpression);

    if (pNewIndex == mExpressions.size()) {
      mExpressions.add(pExpression);
    } else {
      mExpressions.add(pNewIndex, pExpression);
    }
  }

  /**
   * Get a read-only list of all expressions owned by this mapAttribute
   *
   * @return The list of MapExpression
   */
  public List<MapExpression> getExpressions() {
    List<MapExpression> result = new ArrayList<MapExpression>();
    result.addAll(mExpressions);
    return result;
  }

  /**
   * Get the first expression of this attribute.
   *
   * @return The MapExpression if found, null otherwise.
   */
  public MapExpression getExpression() {
    if (mExpressions.size() == 0) {
      return null;
    }
    return mExpressions.get(0);
  }

  /**
   * Get the expression based on its array position
   *
   * @param pIndex The index of the expression to return
   * @return The expression at the specified index position, null if out of range
   */
  public MapExpression getExpression(int pIndex) {
    if (mExpressions.size() <= pIndex) {
      return null;
    }

    return mExpressions.get(pIndex);
  }

  /**
   * Get the RootContainer owning this MapAttribute
   *
   * @return the root container
   */
  @Override
  public IMapRootContainer getMapRootContainer() {
    // Resolved through the persistent component, so the owning component must be set; after
    // deletion this throws.
    return getOwningComponent().getPersistentComponent().getPersistentComponentOwner().getRootContainer();
  }

  /**
   * Get the projector or multi input source of the owning component
   * @return
   */
  public IMapComponent getProjectorOrMultiInputSource() throws MapComponentException {
    if (getOwningConnectorPoint() == null) {
      return null;
    }
    if (getOwningConnectorPoint().getOwningComponent() == null) {
      return null;
    }
    return getOwningConnectorPoint().getOwningComponent().getProjectorOrMultiInputSource();
  }

  /**
   * Get the components owning the attributes referenced by the expressions
   * of this attribute.
   * @return the set of source components, null if the attribute has no expression
   */
  public Set<MapComponent> getProjectorSourceComponents() throws MappingException, AdapterException {

    MapAttribute projectorAttr = this;


    List<MapExpression> inputExprs = projectorAttr.getExpressions();
    if (inputExprs.size() == 0) {
      return null;
    } else {
      Set<MapComponent> result = new HashSet<MapComponent>();

      // Add all the source attributes from this input expression
      for (MapExpression inputExpr: inputExprs) {

        List<MapExpressionXRef> xrefs = inputExpr.getCrossReferences();
        for (MapExpressionXRef xref: xrefs) {
          if (xref.isAttributeReference()) {
            result.add(xref.getReferencedAttribute().getOwningConnectorPoint().getOwningComponent());
          }
        }
      }
      return result;
    }
  }

  /**
   * Return whether this attribute is defined in a projector
   * @return
   */
  public boolean isProjectorAttribute() {
    return getOwningConnectorPoint().getOwningComponent().isProjector();
  }


  /**
   * Returns the object to which this attribute is bound, if any
   * @return a IModelObject if a bound object exists; null, otherwise.
   */
  public IModelObject getBoundObject() throws AdapterException {

    MapReference boundObjRef = getBoundObjectReference();
    if (boundObjRef == null) {
      return null;
    }
    IModelObject result = boundObjRef.getReferencedObject();
    // A bound reference that failed to resolve and has no FCO id may belong to the same ODI entity
    // as the connector point or component (e.g. a datastore column). If the interface types match,
    // that parent's id is assigned and the reference is resolved again.
    if (result == null && boundObjRef.getFCOBigNumericId() == null &&
        boundObjRef.getFCOAdapterInterfaceType() != null) {
      // check whether the bound object shares the same ODI entity.
      // e.g. an attribute of a datastore shares the same ODI entity with the container
      IModelObject parentBoundObject = null;
      try {
        parentBoundObject = getOwningConnectorPoint().getBoundObject();
        if (parentBoundObject == null || !(parentBoundObject instanceof IOdiEntity)) {
          parentBoundObject = getOwningComponent().getBoundObject();
        }
      } catch(MappingException ex) {
        // Ignore any exception at this point to figure out the compatible ODI entity
      }
      if (parentBoundObject != null && MapRootContainer.getShortAdapterInterfaceType(parentBoundObject.getDomainInterfaceType()).equals(boundObjRef.getFCOAdapterInterfaceType())) {
        boundObjRef.setFCONumericId(parentBoundObject.getBigNumericId());
        boundObjRef.setIsResolved(false);
        result = boundObjRef.getReferencedObject();
      }
    }
    return result;
  }

  /**
   * Returns the FCO object of the bound object reference
   * @return a IModelObject if a bound object exists; null, otherwise.
   */
  public IModelObject getBoundFCOObject() throws AdapterException {
    MapReference ref = (MapReference)getValueHolderValue(mBoundObject);
    if (ref == null) {
      return null;
    }
    return ref.getFCOObject();
  }

  /**
   * Returns whether or not this attribute is bound to an object
   * @return true if a bound object exists; false otherwise.
   */
  public boolean isBoundAttribute() {
    return getBoundObjectReference() != null;
  }

  /**
   * Get the name of the bound object This delegate to the associated attribute
   * delegates
   * @return
   * @throws MappingException
   * @throws AdapterException
   */
  public String getBoundObjectName() throws MappingException, AdapterException {
    if (getDelegate() != null) {
      return getDelegate().getBoundObjectName();
    }
    return null;
  }

  /**
   * Get the name of the object referenced by the bound object reference
   * @return the name, or an empty string if the attribute is not bound
   * @throws MapComponentException
   * @throws AdapterException
   */
  public String getBoundObjectFullName() throws MapComponentException, AdapterException {
    MapReference boundObjRef = getBoundObjectReference();
    if (boundObjRef != null) {
      return boundObjRef.getReferencedObjectName();
    }
    return "";
  }


  /**
   * Set if the attribute/column is mandatory or not
   * @param value
   */
  public void setIsRequired(boolean value) {
    mRequired = value;
  }

  /**
   * Return whether the attribute is mandatory or not
   */
  public boolean isRequired() {
    return mRequired;
  }

  /**
   * Returns the bound column, or null if the attribute is not bound to a column
   */
  public IColumn getBoundColumn() throws AdapterException {
    IModelObject boundObj = getBoundObject();
    if (boundObj == null) {
      return null;
    }
    if (boundObj instanceof IColumn) {
      return (IColumn)boundObj;
    } else {
      return null;
    }
  }

  /**
   * Returns the DataType currently assigned to this attribute
   */
  public IDataType getDataType() throws AdapterException, MappingException {
    // Datatype resolution order: bound column, bound map attribute, local or external datatype,
    // the first source attribute, and finally the generic default datatype.
    IModelObject boundObj = getBoundObject();
    if (boundObj != null) {
      if (boundObj instanceof IColumn) {
        IColumn col = getBoundColumn();
        return col.getDataType();
      } else if (boundObj instanceof IMapAttribute) {
        MapAttribute boundAttr = (MapAttribute)boundObj;
        return boundAttr.getDataType();
      }
    }

    if (internalGetDataType() != null) {
      return internalGetDataType();
    } else {
      MapAttribute firstSourceAttr = getFirstSourceAttribute();

      // Falls back to the generic default when there is no source attribute or it was deleted.
      if (firstSourceAttr == null || firstSourceAttr.isToBeDeleted()) {
        // link is already removed
        return MappingGenericTechnology.getInstance(hasAdapter()?getAdapter():null).getDefaultDatatype();
      }


      return firstSourceAttr.getDataType();

    }
  }

  /**
   * Indicates the attribute is removed from the MapComponent or no longer
   * connected.
   * @return
   */
  public boolean isToBeDeleted() {
    return getOwningConnectorPoint() == null;
  }

  /**
    * Return the attribute referenced first by the first expression of
    * this attribute
    */
  public MapAttribute getFirstSourceAttribute() throws MappingException, AdapterException {

    if (getExpression() != null) {
      MapExpression expr = getExpression();
      if (expr.getText() != null) {
        List<MapExpressionXRef> xrefs = expr.getCrossReferences();
        if (expr.getReferenceCount() >= 1) {
          return xrefs.get(0).getReferencedAttribute();
        }
      }
    }
    return null;
  }

  /**
   * Sets the DataType for this attribute
   */
  public void setDataType(IDataType dataType) throws MappingException, AdapterException {
    // -1 size and scale are passed only as conversion hints; stored size and scale stay unchanged.
    internalSetDataType(dataType, -1, -1, true);
  }

  /**
   * Sets the DataType for this attribute
   */
  public void setDataType(IDataType dataType,
                          boolean convertNullTechToGeneric) throws MappingException,
                                                                   AdapterException {
    internalSetDataType(dataType, -1, -1, convertNullTechToGeneric);
  }

  /**
   * Sets the DataType for an attribute with a size
   * @param dataType
   * @param size
   */
  public void setDataType(IDataType dataType, Integer size) throws MappingException,
                                                                   AdapterException {
    internalSetDataType(dataType, size, null, true);
    mLength = size;
  }

  /**
   * Sets the DataType for an attribute with a size and scale
   */
  public boolean setDataType(IDataType dataType, Integer size,
                             Integer scale) throws MappingException, AdapterException {
    boolean result = false;
    result = internalSetDataType(dataType, size, scale, true);
    // Null-safe comparison: any change in scale or length, including to or from null, counts as a
    // change.
    if ((mScale == null && scale != null) || (mScale != null && scale == null) ||
         (mScale != null && scale != null && !mScale.equals(scale)) ||
        (mLength == null && size != null) ||
        (mLength != null && size == null) ||
        (mLength != null && size != null && !mLength.equals(size))) {
      result = true;
    }
    mScale = scale;
    mLength = size;
    return result;
  }

  /**
   * Get the DataType string representing the dataType of a
   * MapAttribute
   * @return
   */
  public String getDataTypeString() {
    IDataType datatype = null;
    try {
      datatype = getDataType();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    if (datatype == null) {
      try {
        return MappingGenericTechnology.getInstance(getAdapter()).getDefaultDatatype().getName();
      } catch (AdapterException ex) {
        throw new RuntimeException (ex);
      }
    } else {
      return datatype.getName();
    }
  }

  /**
   * Set the datatype given the name of the datatype
   * @param dataTypeName
   * @throws AdapterException
   */
  public void setDataTypeString(String dataTypeName) throws MappingException, AdapterException {
    ITechnology techno = getOwningComponent().getBoundTechnology();
    if (techno == null) {
      techno = MappingGenericTechnology.getInstance(getAdapter());
    }
    if (techno != null) {
      IDataType datatype = techno.getTechnologyDataType(dataTypeName);
      if (datatype != null) {
        setDataType(datatype);
      }
    }
  }

  /**
   * Get the attribute's data format
   * @return The data format
   */
  public String getDataFormat() throws PropertyException{
    return getStringPropertyValue(PROPKEY_DATA_FORMAT);
  }

  /**
   * Set the attribute's data format
   * @param dataFormat
   * @return true if the data format changed
   */
  public boolean setDataFormat(String dataFormat) throws PropertyException{
    boolean result = false;
    String thisDataFormat = getStringPropertyValue(PROPKEY_DATA_FORMAT);
    if (thisDataFormat == null) {
      if (dataFormat != null) {
        setPropertyValue(PROPKEY_DATA_FORMAT, dataFormat);
        result = true;
      }
    } else {
      if (dataFormat == null) {
        removeProperty(PROPKEY_DATA_FORMAT);
        result = true;
      } else {
        if (!thisDataFormat.equals(dataFormat)) {
          setPropertyValue(PROPKEY_DATA_FORMAT, dataFormat);
          result = true;
        }
      }
    }
    return result;
  }


  /**
   * Sync attribute with col
   * @param col
   * @throws PropertyException
   * @throws MapComponentException
   * @throws AdapterException
   */
  public boolean syncWithColumn(IColumn col,
                                   boolean resetCachedSyncState) throws MappingException,
                                                                                    AdapterException {
    boolean result = false;
    if (resetCachedSyncState) {
      setCachedSyncState(IMappingObject.SyncState.IN_SYNC);
    }
    boolean oldRequiredValue = isRequired();
    boolean newRequiredValue = col.isMandatory();
    if (oldRequiredValue != newRequiredValue) {
      result = true;
      setIsRequired(col.isMandatory());
    }

    IDataType datatype = col.getDataType();
    Integer scale = col.getRawScale();
    Integer size = col.getRawLength();

    boolean dataTypeChanged = setDataType(datatype, size, scale);
    result = result || dataTypeChanged;

    setPosition(col.getPosition());

    // data format
    String dataFormat = col.getDataFormat();
    boolean dataFormatChanged = setDataFormat(dataFormat);
    result = result || dataFormatChanged;

    // check names; if changed, the change log is required.
    boolean isNameFixedByUser = !isDerivedName();
    if (!getName().equals(col.getName()) ) {
      String origName = col.getName();
      if (!isNameFixedByUser) {
        result = true;
      }
    } else {
        if (isNameFixedByUser) {
            // re-derive the name
            setIsDerivedName(true);
        }
    }
    if (!isNameFixedByUser) {
        internalSetName(col.getName());
    }

    // bind to the column
    if (!col.equals(getBoundObject()))  {
        bindTo(col);
        result = true;
    }

    return result;
  }

  /**
   * Sync attribute with another attribute
   * @param sourceAttr
   * @param resetCachedSyncState
   * @return true if the attribute changed
   * @throws MappingException
   * @throws AdapterException
   */
  public boolean syncWithAttribute(MapAttribute sourceAttr,
                                   boolean resetCachedSyncState) throws MappingException,
                                                                        AdapterException {
    boolean result = false;
    if (resetCachedSyncState) {
      setCachedSyncState(IMappingObject.SyncState.IN_SYNC);
    }
    boolean oldRequiredValue = isRequired();
    boolean newRequiredValue = sourceAttr.isRequired();
    if (oldRequiredValue != newRequiredValue) {
      result = true;
    }
    setIsRequired(newRequiredValue);

    IDataType datatype = sourceAttr.getDataType();
    Integer scale = sourceAttr.getScale();
    Integer size = sourceAttr.getSize();

    boolean dataTypeChanged = setDataType(datatype, size, scale);
    result = result || dataTypeChanged;

    setPosition(sourceAttr.getPosition());

    // data format
    boolean dataFormatChanged = setDataFormat(sourceAttr.getStringPropertyValue(PROPKEY_DATA_FORMAT));
    result = result || dataFormatChanged;

    // check names; if changed, the change log is required.
    boolean isNameFixedByUser = !isDerivedName();
    if (!getName().equals(sourceAttr.getName())) {
      String origName = sourceAttr.getName();
      if (!isNameFixedByUser) {
        result = true;
      }
    } else {
        if (isNameFixedByUser) {
            // re-derive the name
            setIsDerivedName(true);
        }
    }
    if (!isNameFixedByUser) {
        internalSetName(sourceAttr.getName());
    }

    return result;
  }

  /**
   * Set the attribute's dataType given a technology code and a datatype code.
   * @param technoCode
   * @param dataTypeCode
   */
  public void setDataTypeCode(String technoCode, String dataTypeCode) throws MappingException,
                                                                             AdapterException {
    ITechnology techno = getOwningComponent().getBoundTechnology();
    if (techno != null) {
      IDataType datatype = techno.getTechnologyDataType(dataTypeCode);
      if (datatype != null) {
        setDataType(datatype);
      }
    } else {
      // Without a bound technology, a placeholder keeps the technology and datatype codes for
      // later resolution.
      DataTypePlaceHolder datatype =
        new DataTypePlaceHolder(technoCode, dataTypeCode, getAdapter().getName());
      setDataType(datatype);
    }
  }

  /**
   * Get the sorted names of the datatypes of the applicable technology
   * @return the datatype names
   * @throws MapComponentException
   * @throws AdapterException
   */
  public List<String> getDataTypeDomainValues() throws MapComponentException, AdapterException {
    ITechnology techno = getOwningComponent().getBoundTechnology();
    List<String> result = new ArrayList<String>();

    if (techno == null) {
      // Attempt to use the generic techno
      techno = MappingGenericTechnology.getInstance(getAdapter());
    }

    if (techno != null) {
      Collection<IDataType> types = new ArrayList<IDataType>();
      try {
        types = techno.getTechnologyDataTypes();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      for (IDataType type : types) {
        result.add(type.getName());
      }
    }
    // Sort the array
    Collections.sort(result);
    return result;
  }

  /**
   * output the DDL data type of this attribute.
   * @return
   */
  public String getDdlDataType() throws AdapterException, MappingException {
    IDataType type = getDataType();
    if (type == null) {
      return null;
    }
    String ddlPattern = type.getDdlPattern();
    return MappingUtils.getDdlDataType(type, getSize(), getScale(), getFullName());
  }

  /**
   * Return whether or not this attribute is a numeric type
   * @return
   */
  public boolean isNumericDataType() throws AdapterException, MappingException {
    IDataType type = getDataType();
    if (type == null) {
      return false;
    }
    return MappingUtils.isNumericDataType(type);
  }

  /**
   * Return whether or not this attribute is a character type
   * @return
   */
  public boolean isCharacterDataType() throws AdapterException, MappingException {
    IDataType type = getDataType();
    if (type == null) {
      return false;
    }
    return MappingUtils.isCharacterDataType(type);
  }

  /**
   * Get the size of the attribute, from the bound object, the attribute
   * itself or the first source attribute
   */
  public Integer getSize() throws AdapterException, MappingException {
    IModelObject boundObj = getBoundObject();
    if (boundObj != null) {
      if (boundObj instanceof IColumn) {
        IColumn col = (IColumn)boundObj;
        return col.getRawLength();
      } else if (boundObj instanceof IMapAttribute) {
        MapAttribute boundAttr = (MapAttribute)boundObj;
        return boundAttr.getSize();
      }
    }
    if (mLength != null) {
      return mLength;
    } else {
      MapAttribute firstSourceAttr = getFirstSourceAttribute();
      if (firstSourceAttr != null) {
        return firstSourceAttr.getSize();
      }
    }
    return null;
  }

  /**
   * Set the size of an attribute
   */
  public void setSize(Integer value) throws AdapterException {
    mLength = value;
  }

  /**
   * Set the size of an attribute
   */
  public void setSize(String strValue) throws AdapterException {
    // Non-numeric text throws NumberFormatException.
    mLength = Integer.valueOf(strValue);
  }

  /**
   * Get the scale of the attribute, from the bound object, the attribute
   * itself or the first source attribute
   */
  public Integer getScale() throws AdapterException, MappingException {
    IModelObject boundObj = getBoundObject();
    if (boundObj != null) {
      if (boundObj instanceof IColumn) {
        IColumn col = (IColumn)boundObj;
        return col.getRawScale();
      } else if (boundObj instanceof IMapAttribute) {
        MapAttribute boundAttr = (MapAttribute)boundObj;
        return boundAttr.getScale();
      }
    }
    if (mScale != null) {
      return mScale;
    } else {
      MapAttribute firstSourceAttr = getFirstSourceAttribute();
      if (firstSourceAttr != null) {
        return firstSourceAttr.getScale();
      }
    }

    return null;
  }

  /**
   * Set the scale of an attribute
   */
  public void setScale(Integer value) throws AdapterException {
    mScale = value;
  }

  /**
   * Set the scale of an attribute
   */
  public void setScale(String strValue) throws AdapterException {
    mScale = Integer.valueOf(strValue);
  }

  public boolean isScaleSet() {
    return (mScale != null);
  }

  public boolean isSizeSet() {
    return (mLength != null);
  }

  /**
   * Return if the attribute is referenced or not
   */
  public boolean isReferenced() {
    return getOwningConnectorPoint().isReferencedAttribute(this);
  }

  /**
   * Get a map of all expressions with scoping input connector point that defined
   * in this attribute
   */
  public Map<MapConnectorPoint, MapExpression> getExpressionMap() throws MapComponentException {
    if (mExpressions.size() <= 0) {
      return null;
    }

    IMapComponent owningComponent = getOwningComponent();
    MapConnectorPoint firstInputConnectorPoint =
      owningComponent.getInputConnectorPoint(0);

    Map<MapConnectorPoint, MapExpression> result =
      new LinkedHashMap<MapConnectorPoint, MapExpression>();
    for (MapExpression expr: mExpressions) {
      MapConnectorPoint scopingInputPoint = expr.getScopingInputPoint();
      // Expressions without a scoping point are filed under the first input point. Later
      // expressions for the same point replace earlier ones in the map; LinkedHashMap keeps
      // insertion order.
      if (scopingInputPoint == null && firstInputConnectorPoint != null) {
        scopingInputPoint = firstInputConnectorPoint;
      }
      if (scopingInputPoint != null) {
        result.put(scopingInputPoint, expr);
      }
    }
    return result;
  }

  public static class ConnectionTypeInfo {

    String mName;
    String mHelpTextKey;

    public ConnectionTypeInfo(String name) {
      mName = name;
      mHelpTextKey = null;
    }

    public ConnectionTypeInfo(String name, String helpTextKey) {
      mName = name;
      mHelpTextKey = helpTextKey;
    }

    public String getName() {
      return mName;
    }

    public String getDisplayName() {
      return MappingUtils.getTranslatedString(mName);
    }

    public String getHelpText() {
      return MappingUtils.getTranslatedString(mHelpTextKey);
    }
  }

  public static interface ConnectionTypeSelector {

    String selectConnectionType(List<ConnectionTypeInfo> domainValues);
  }


  public static class DefaultConnectionTypeSelector implements ConnectionTypeSelector {


    @Override
    public String selectConnectionType(List<ConnectionTypeInfo> domainValues) {
      // Chooses the first offered connection type, or null if none are offered.
      if (domainValues == null || domainValues.size() == 0) {
        return null;
      }

      if (domainValues.size() > 0) {
        return domainValues.get(0).getName();
      }

      return null;
    }

  }

  public static final ConnectionTypeSelector DEFAULT_CONNECTION_TYPE_SELECTOR =
    new DefaultConnectionTypeSelector();

  public static final String KEY_INDICATOR_PROPKEY = "KEY_INDICATOR";


  public static final String INSERT_INDICATOR_PROPKEY = "INSERT_INDICATOR";
  public static final String UPDATE_INDICATOR_PROPKEY = "UPDATE_INDICATOR";
  public static final String ACTIVE_INDICATOR_PROPKEY = "ACTIVE_INDICATOR";

  public static final String UD1_PROPKEY= "UD_1";
  public static final String UD2_PROPKEY= "UD_2";
  public static final String UD3_PROPKEY= "UD_3";
  public static final String UD4_PROPKEY= "UD_4";
  public static final String UD5_PROPKEY= "UD_5";
  public static final String UD6_PROPKEY= "UD_6";
  public static final String UD7_PROPKEY= "UD_7";
  public static final String UD8_PROPKEY= "UD_8";
  public static final String UD9_PROPKEY= "UD_9";
  public static final String UD10_PROPKEY= "UD_10";

  public static final String CHECK_NOTNULL_PROPKEY = "CHECK_NOT_NULL_INDICATOR";
  public static final String PIVOT_MATCHING_ROW_PROPKEY = "PIVOT_MATCHING_ROW";


  /**
   * Connects the attribute to another attribute given a path
   * @param tgtAttribute The target MapAttribute
   * @param path The MapPathSpecifier
   * @throws MappingException
   * @throws AdapterException
   */
  public void connectTo(MapAttribute tgtAttribute,
                        MapPathSpecifier path) throws MappingException, AdapterException {
    connectTo(tgtAttribute, DEFAULT_CONNECTION_TYPE_SELECTOR, path);
  }

  /**
   * Connect a source attribute to a target attribute with path given a connection type selector
   * @param tgtAttribute The target MapAttribute
   * @param typeSelector
   * @param path The mapPathSpecifier
   * @throws MappingException
   * @throws AdapterException
   */
  public void connectTo(MapAttribute tgtAttribute,
                        ConnectionTypeSelector typeSelector,
                        MapPathSpecifier path) throws MappingException, AdapterException  {


    // Let the parent component handle the connection if it can
    IMapComponent parentComponent = getOwningComponent().getOwningComponent();
    // An enclosing component may take over the connection; if it does, the normal scoping and
    // expression setup are skipped.
    if (parentComponent != null) {
        boolean handled =
            parentComponent.getDelegate().componentOwnerConnect(this,
                                                                tgtAttribute,
                                                                typeSelector);
        if (handled) {
            return;
        }
    }

    // normal processing
    MapConnectorPoint scopingInputPoint =
      tgtAttribute.getOwningConnectorPoint().putSourceAttributeIntoScope(this, path);
    tgtAttribute.setExpression(scopingInputPoint, this, path);

    // Give the opportunity to the delegate to respond to this connection
    tgtAttribute.getOwningComponent().getDelegate().afterAttributeConnectTo(this, tgtAttribute,
                                                                            scopingInputPoint,
                                                                            typeSelector);
  }

  /**
   * Test whether this (source) attribute can be put into scope for the
   * given target attribute.
   *
   * @param tgtAttribute the target attribute which this source attribute is being
   * connected to.
   *
   * @return true if no issues exist; false if issues exist
   */
  public boolean isProposedScopingValid(MapAttribute tgtAttribute) {
    try {
        IMapComponent parentComponent = getOwningComponent().getOwningComponent();
        if (parentComponent != null) {
            // Let the parent component validate the connection if it can
            List<RootIssue> issues = new ArrayList<>();
            boolean handled =
                parentComponent.getDelegate().componentOwnerValidateConnection(this,
                                                                               tgtAttribute,
                                                                               issues);
            // If the enclosing component validates, only error or fatal issues make the connection
            // invalid; otherwise any issue at all does.
            if (handled) {
                return !RootIssue.isErrorOrFatal(issues);
            }
        }
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
    List<RootIssue> issues = getProposedScopingIssues(tgtAttribute);
    if (issues.size() == 0) {
      return true;
    }
    else {
      return false;
    }
  }



  /**
   * Get the issues for putting this (source) attribute into scope of the
   * connector point of the target attribute
   * @param tgtAttribute the target attribute of this proposed connection
   * @return list of possible issues if this connection is made
   */
  public List<RootIssue> getProposedScopingIssues(MapAttribute tgtAttribute) {
    MapConnectorPoint tgtPoint = tgtAttribute.getOwningConnectorPoint();
    return tgtPoint.getIssuesForPutSourceAttributeIntoScope(this);
  }

  /**
   * Connects the attribute to another attribute without path given a connection type selector
   * @param tgtAttribute The target MapAttribute
   * @throws MappingException
   * @throws AdapterException
   */
  public void connectTo(MapAttribute tgtAttribute,
                        ConnectionTypeSelector typeSelector) throws MappingException,
                                                                                  AdapterException  {
    connectTo(tgtAttribute, typeSelector, null);
  }

  /**
   * Connects the attribute to another attribute without path
   * @param tgtAttribute The target MapAttribute
   * @throws MappingException
   * @throws AdapterException
   */
  public void connectTo(MapAttribute tgtAttribute) throws MappingException, AdapterException  {
    connectTo(tgtAttribute, DEFAULT_CONNECTION_TYPE_SELECTOR, null);
  }

  public void connectTo(IMapComponent targetComponent,
                        MapPathSpecifier path) throws MappingException, AdapterException {
    boolean handled = targetComponent.getDelegate().connectFrom(this, path);
    if (handled) {
      return;
    }
    if (targetComponent.getInputConnectorPointCount() < 1) {
      throw new MapConnectionException("Cannot connect to component, it has no input connector points: " +
                                       targetComponent.getFullName());
    }
    MapConnectorPoint scopingInputPoint = null;
    handled = false;
    IMapComponent parentComponent = getOwningComponent().getOwningComponent();
    if (parentComponent != null) {
        // Let the parent component handle the connection if it can
        handled =
            parentComponent.getDelegate().componentOwnerConnect(this,
                                                                   targetComponent,
                                                                   path);
    }
    if (!handled) {
        scopingInputPoint =
          targetComponent.getConcreteComponent().putSourceAttributeIntoScope(this, path);
    }

    // With no explicit path, a one-point path from this attribute to the scoping point is made for
    // the delegate callback.
    if (path == null && scopingInputPoint != null) {
      path = new MapPathSpecifier(this);
      path.addPoint(scopingInputPoint);
    }
    targetComponent.getDelegate().afterAttributeConnectTo(scopingInputPoint, this, path);
  }

  public void connectTo(IMapComponent targetComponent) throws MappingException,
                                                              AdapterException {
    connectTo(targetComponent, null);
  }

  public void putSourceAttributeIntoScope(MapConnectorPoint point) throws MappingException,
                                                                          AdapterException {
    point.putSourceAttributeIntoScope(this, null);
  }

  public void connectTo(MapConnectorPoint point) throws MappingException, AdapterException {
    point.putSourceAttributeIntoScope(this, null);
  }

  /**
   * Test whether a connection from the owning connector point to the given
   * connector point is valid.
   * @param point the connector point to connect to
   * @return true if the connection is valid
   */

  public boolean isProposedConnectionValid(MapConnectorPoint point) {
    return getOwningConnectorPoint().isProposedConnectionValid(point);
  }


  @Override
  public boolean validate(List<RootIssue> result,
                          boolean debug) {
    boolean foundError = false;

    // Display the map name
    if (debug) {
      RootIssue info = new RootIssue(RootIssue.Level.INFO, "Attribute name='" + getName() + "'");
      result.add(info);
    }

    RootIssue.incIndentLevel();
    for (MapExpression inputExpression: mExpressions) {
      if (inputExpression != null) {
        foundError |= inputExpression.validate(result, debug);

        List<MapExpressionXRef> xrefs = null;
        try {
          xrefs = inputExpression.getCrossReferences();
        }
        catch (Exception ex) {
          result.add(new RootIssue(ex));
          continue;
        }

        // Ensure the attribute references of the expression come from
        // a single projector or multi input source
        MapAttribute refAttr = null;
        IMapComponent prevSource = null;
        for (MapExpressionXRef xref: xrefs) {
          if (xref.isAttributeReference()) {
            refAttr = xref.getReferencedAttribute();
            IMapComponent projectorOrJoinerSource;
            try {
              projectorOrJoinerSource = refAttr.getProjectorOrMultiInputSource();
            }
            catch (Exception ex) {
              result.add(new RootIssue(ex));
              continue;
            }
            if (prevSource != null) {
              // All attribute references of one expression must come from a single projector or
              // multi-input source; each mismatch with the first source adds an ERROR.
              if (!prevSource.equals(projectorOrJoinerSource)) {
                result.add(new RootIssue(RootIssue.Level.ERROR, this, "AttributeExpressionReferencConstrainOnlyOne",
                                         getFullName()));
              }
            }
          }
        }
      }
    }

    List<MapExpression> inputExpressions = getExpressions();
    for (MapExpression expression: inputExpressions) {

    }

    foundError |= validateProperties(result, debug);

    RootIssue.decIndentLevel();

    // Since validate() doesn't cascade with other components, the cached sync state
    // is cleared to ensure it won't be used elsewhere.
    setCachedSyncState(IMappingObject.SyncState.UNKNOWN);
    return foundError;
  }

  @Override
  public void reorderAttribute(MapAttribute attr,
                               Integer newPos) throws MapComponentException,
                                                             PropertyException, AdapterException {
    if (attr == null) {
      return;
    }

    List<MapAttribute> attributes = getAttributes();
    if (!attributes.contains(attr)) {
      throw new MapComponentException("Attribute is not contained by this connector point: "
                                 + attr.getFullName());
    }

    // refresh the actual position of attributes
    Collections.sort(attributes, new AttributeSortPositionComparator());

    int attrCount = attributes.size();
    Integer minPos = null;
    Integer maxPos = null;
    // check if the position of attributes is valid; i.e.
    //  continuous values from 0 with no repeat.

    for (MapAttribute a : attributes) {
      Integer aPos = a.getPosition();
      if (aPos == null) {
        minPos = null;
        maxPos = null;
        break;
      }
      // Null, repeated, non-contiguous or not-from-0 positions cause all positions to be
      // renumbered 0..n-1 in sort order. Example: positions 2,3,5 (n=3) fail the test 5-2+1=3?
      // No: 4≠3, so they become 0,1,2.
      if (aPos.equals(minPos) || aPos.equals(maxPos)) {
        minPos = null;
        maxPos = null;
        break;
      }
      if (minPos == null || aPos < minPos) {
        minPos = aPos;
      }
      if (maxPos == null || aPos > maxPos) {
        maxPos = aPos;
      }
    }

    if (minPos == null || minPos != 0 || (maxPos - minPos + 1) != attrCount) {
      // if the attribute position values are not continuous from 0
      // then reorder them.
      for (int i = 0; i < attrCount; i++) {
        attributes.get(i).setPosition(i);
      }
    }

    JAVA_LOGGER.fine("Re-ordering child attribute: " + attr.toString());
    // Protect against OOB exceptions
    if (newPos == null || newPos < 0) {
      newPos = 0;
    }
    if (newPos >= attrCount) {
      newPos = attrCount - 1;
    }

    // Check where the attribute is moving
    Integer oldPos = attr.getPosition();
    // Set the new position of the attribute and move the others
    attr.setPosition(newPos);
    // Moving down shifts the entries between the old and new positions up by one; moving up shifts
    // them down. Example: old 1, new 3 gives entries 2 and 3 positions 1 and 2.
    if (oldPos < newPos) {
      // Moved down the list, shift up
      for (int i = oldPos + 1; i <= newPos; i++) {
        attributes.get(i).setPosition(i - 1);
      }
    } else {
      // Moved up the list, shift down
      for (int i = newPos; i < oldPos; i++) {
        attributes.get(i).setPosition(i + 1);
      }
    }
  }


  @Override
  public int getAttributeCount() throws MapComponentException, PropertyException, AdapterException {
    return mChildAttributes.size();
  }


  @Override
  public MapAttribute createAttribute(String name,
                                      boolean isPersistent) throws MappingException,
                                                                   AdapterException {

    MapAttribute attrib = new MapAttribute(getOwningConnectorPoint(), name);
    mChildAttributes.add(attrib);
    return attrib;
  }


  @Override
  public MapAttribute createAttribute(MapAttribute sourceAttr) throws MappingException,
                                                                      AdapterException {

    MapAttribute result = createAttribute(sourceAttr.getName());

    IDataType datatype = sourceAttr.getDataType();
    result.setDataType(datatype, sourceAttr.getSize(), sourceAttr.getScale());
    result.setDescription(sourceAttr.getDescription());
    result.setBusinessName(sourceAttr.getBusinessName());
    result.setGroupFunction(sourceAttr.mGroupFunction);
    result.setIsRequired(sourceAttr.isRequired());

    return result;

  }


  @Override
  public MapAttribute createAttribute(String name) throws MappingException, AdapterException {
    MapAttribute attrib = new MapAttribute(getOwningConnectorPoint(), name);
    mChildAttributes.add(attrib);
    return attrib;
  }


  @Override
  public void removeAttribute(MapAttribute attr) throws MapComponentException {
    removeAttribute(attr, false);
  }


  @Override
  public void removeAttribute(MapAttribute attr,
                              boolean removeReferencedExpressions) throws MapComponentException {
    if (mChildAttributes == null) {
      return;
    }

    mChildAttributes.remove(attr);

  }


  @Override
  public void removeAttribute(String name) throws MapComponentException {
    removeAttribute(name, false);


  }


  @Override
  public void removeAttribute(String name,
                              boolean removeReferencedExpressions) throws MapComponentException {
    MapAttribute attr = null;
    try {
      attr = findAttribute(name);
    } catch (Exception ex) {
      throw new MapComponentException("Cannot remove attribute.", ex);
    }
    if (attr != null) {
      removeAttribute(attr);
    }
  }


  @Override
  public List<MapAttribute> getAttributes() throws MapComponentException, PropertyException,
                                                   AdapterException {
    List<MapAttribute> result = new ArrayList<MapAttribute>();
    if (mChildAttributes == null) {
      return result;
    }
    result.addAll(mChildAttributes);
    return result;
  }

  /**
   * Find a single MapAttribute from the child attributes with the specified name.
   * This method finds a MapAttribute in the first-level child attribute list.
   *
   * @param name of the requested attribute
   * @return the requested attribute object
   */
  @Override
  public MapAttribute findAttribute(String name) throws MapComponentException, PropertyException,
                                                        AdapterException {
    if (mChildAttributes == null) {
      return null;
    }
    for (MapAttribute attr: mChildAttributes) {
      if (attr.getName().equals(name)) {
        return attr;
      }
    }
    return null;
  }

  @Override
  public String getDisplayableTypeName() {
    return MappingUtils.getTranslatedString("Mapping_Map_Attribute");
  }

  @Override
  public String getQualifiedName() {

    String cpName = "";
    if (getOwningConnectorPoint() != null) {
      cpName = "connectorpoint:" + getOwningConnectorPoint().getName();
    }

    String componentOwnerHierarchy = "";
    IMapComponent owningComp = getOwningComponent();
    IMapComponent topLevelComp = owningComp;
    // Example: nested component C inside P, point OUT, attribute A gives
    // "component:C.component:P.connectorpoint:OUT.A" — innermost component first.
    while (owningComp != null) {
      if (componentOwnerHierarchy.length() > 0) {
        componentOwnerHierarchy += ".";
      }
      componentOwnerHierarchy += "component:" + owningComp.getName();
      try {
        owningComp = owningComp.getOwningComponent();
        if (owningComp != null) {
          topLevelComp = owningComp;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        owningComp = null;
      }
    }
    return componentOwnerHierarchy + "." + cpName + "." + getName();
  }

  /**
   * Get the aggregation function, like COUNT, SUM, AVG, ...
   * @return the aggregation function string
   */
  public String isGroupFunction() {
    return mGroupFunction;
  }

  /**
   * Set the aggregation function, e.g. COUNT, SUM, AVG, ...
   * @param pGroupFunction The aggregation function
   */
  public void setGroupFunction(String pGroupFunction) {
    mGroupFunction = pGroupFunction;
  }

  /**
   * Get the name of the execute on hint of the first expression.
   * Use getExecuteOnHint() for the value itself.
   * @return a non-null string which is the name;
   * @throws MappingException
   */
  protected String getExecuteOnHintString() throws MappingException {
    MapExpression expr = getExpression();
    if (expr == null) {
        return MapExpression.ExecuteOnLocation.NO_HINT.toString();
    }
    return expr.getExecuteOnHint().toString();
  }

  /**
   * Get the execute on hint property on the expression of this attribute.
   * @return a non-null value; NO_HINT if no expression exists
   * @throws MappingException
   */
  public MapExpression.ExecuteOnLocation getExecuteOnHint() throws MappingException {
    MapExpression expr = getExpression();
    if (expr == null) {
        return MapExpression.ExecuteOnLocation.NO_HINT;
    }
    return expr.getExecuteOnHint();
  }


  /**
   * Set the execute on hint property on the expression of this attribute by
   * its name.
   * @param hint
   * @throws MappingException
   */
  protected void setExecuteOnHintByString(String hint) throws MappingException {
    MapExpression expr = getExpression();
    if (expr == null) {
    return;
    }
    expr.setExecuteOnHint(MapExpression.ExecuteOnLocation.valueOf(hint));
  }

  /**
   * Set the execute on hint property on all expressions of this attribute.
   * @param loc can be null
   * @throws MappingException
   */
  public void setExecuteOnHint(MapExpression.ExecuteOnLocation loc) throws MappingException {
      setExecuteOnHint(loc, null);
  }

  /**
   * Set the execute on hint property on all expressions of this attribute, or
   * the expression that has same scoping point.
   * @param loc can be null
   * @param scopingInputPoint scoping connector point. If null, all expressions of this attribute are set.
   * @throws MappingException
   */
  public void setExecuteOnHint(MapExpression.ExecuteOnLocation loc,
                               MapConnectorPoint scopingInputPoint) throws MappingException {
    List<MapExpression> exprs = getExpressions();
    for (MapExpression expr : exprs) {
        if (expr == null ||
            (scopingInputPoint != null &&
             !scopingInputPoint.equals(expr.getScopingInputPoint()))) {
            continue;
        }
        expr.setExecuteOnHint(loc);
    }
  }

  /**
   * Get the name of the execute on location of this attribute
   * @return a non-null value
   * @throws MappingException
   * @throws AdapterException
   */
  protected String getExecuteOnLocationName() throws MappingException, AdapterException {
    MapExpression expr = getExpression();
    if (expr == null) {
      return "";
    }
    return expr.getExecuteOnLocationName();

  }

  /**
   * Get the execute on location of the attribute
   * @return the location, null if no expression exists.
   * @throws MappingException
   * @throws AdapterException
   */
  public ILogicalSchema getExecuteOnLocation() throws MappingException, AdapterException {
    MapExpression expr = getExpression();
    if (expr == null) {
      return null;
    }
    return expr.getExecuteOnLocation();
  }


  /**
   * Set the execute on location property of this attribute by its name.
   * @param locName The name of the location
   * @throws MappingException
   * @throws AdapterException
   */
  public void setExecuteOnLocationByName(String locName) throws MappingException, AdapterException {
    MapExpression expr = getExpression();
    if (expr == null) {
      return;
    }
    expr.setExecuteOnLocationByName(locName);
  }


  /**
   * Set the execute on location property of this attribute.
   * @param loc The location.
   * @throws MappingException
   * @throws AdapterException
   */
  public void setExecuteOnLocation(ILogicalSchema loc) throws MappingException,
                                                                        AdapterException {

      setExecuteOnLocation(loc, null);
  }

  /**
   * Set the execute on location property of this attribute, or
   * the expression that has same scoping point.
   * @param loc logic schema
   * @param scopingInputPoint scoping connector point. If null, all expressions of this attribute are set.
   * @throws MappingException
   * @throws AdapterException
   */
  public void setExecuteOnLocation(ILogicalSchema loc,
                                   MapConnectorPoint scopingInputPoint)
    throws MappingException, AdapterException {
    List<MapExpression> exprs = getExpressions();
    for (MapExpression expr : exprs) {
        if (expr == null ||
            (scopingInputPoint != null &&
             !scopingInputPoint.equals(expr.getScopingInputPoint()))) {
            continue;
        }
        expr.setExecuteOnLocation(loc);
    }
  }

  /**
   * Check whether the attribute should hide or show the execute on location property.  This is for the UI.
   * @return
   */
  protected boolean isExecuteOnLocationHidden() throws MappingException {
    return getOwningComponent().getDelegate().isAttributeExecuteOnLocationHidden(this);
  }

  /**
   * Gets  the list of the allowed values as seen by the UI
   * @return
   * @throws AdapterException
   */
  protected List<String> getExecuteOnLocationDomainValues() throws AdapterException {
    return MappingUtils.getAllLocationNames(getAdapter());
  }


  public List<IMapComponent> getReferencingComponents() throws MapComponentException {
    return getReferencingComponents(null);
  }

  public List<IMapComponent> getReferencingComponents(Mapping map) throws MapComponentException {
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);
    for (MapExpressionXRef xref: mForwardReferences) {
      IMapComponent refComp = xref.getExpression().getOwningComponent();
      if (!result.contains(refComp)) {
        result.add(refComp);
      }
    }
    return result;
  }

  /**
   * Return a list of references to leaf components that use this attribute
   * This is similar to getReferencingComponents(), but for referencing
   * composite components the component owning the composite child attribute
   * of the referencing attribute is returned.
   * @return a list of referencing leaf components
   */
  public List<IMapComponent> getReferencingLeafComponents(Mapping map) throws MappingException {
    List<IMapComponent> result = new ArrayList<IMapComponent>();
    ((MapRootContainer)getMapRootContainer()).initializeExpressionReferences(false);
    for (MapExpressionXRef xref: mForwardReferences) {
      IMapComponent refComp = xref.getExpression().getOwningComponent();
      if (refComp.isCompositeComponent()) {
        MapAttribute referencedAttr = xref.getExpression().getOwningAttribute();
        if (referencedAttr != null) {
          MapAttribute childAttr = null;
          try {
            childAttr = referencedAttr.getCompositeChildAttribute();
          } catch (AdapterException ex) {
            throw new MappingException("Cannot find composite child attribute for: " + referencedAttr.getFullName(), ex);
          }
          if (childAttr != null) {
            refComp = childAttr.getOwningComponent();
          }
        }
      }
      if (!result.contains(refComp)) {
        result.add(refComp);
      }
    }
    return result;
  }

  public static void dumpAttributeList(List<MapAttribute> attrList) throws PropertyException {
    StringBuffer buff = new StringBuffer();
    for (MapAttribute attr: attrList) {
      try {
        buff.append("Attribute " + attr.getFullName() + ", pos= " +
            attr.getPosition() + "\n");
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    JAVA_LOGGER.info(buff.toString());
  }

  /**
   * Check if this attribute is set as part of a key or not.
   *
   * @return true if this attribute is marked as a key field
   */
  public boolean isKeyIndicator() throws PropertyException {
    return getBooleanPropertyValue(KEY_INDICATOR_PROPKEY);
  }

  /**
   * Mark whether this attribute is part of a key.
   * @param keyIndicator The keyIndicator to set
   */
  public void setKeyIndicator(boolean keyIndicator) throws PropertyException {
    setBooleanPropertyValue(KEY_INDICATOR_PROPKEY, keyIndicator);
  }

  public void setActive(boolean isActive) throws PropertyException {
      setBooleanPropertyValue(ACTIVE_INDICATOR_PROPKEY, isActive);
  }

  /**
   * Check if the insert indicator is set for this attribute.
   * @return true if the insert indicator is set
   */
  public boolean isInsertIndicator() throws PropertyException {
    return getBooleanPropertyValue(INSERT_INDICATOR_PROPKEY);
  }


  /**
   * Set the insert indicator of this attribute.
   * @param insertIndicator
   */
  public void setInsertIndicator(boolean insertIndicator) throws PropertyException {
    setBooleanPropertyValue(INSERT_INDICATOR_PROPKEY, insertIndicator);
  }

  /**
   * Check if the update indicator is set for this attribute.
   * @return true if the update indicator is set
   */
  public boolean isUpdateIndicator() throws PropertyException {
    return getBooleanPropertyValue(UPDATE_INDICATOR_PROPKEY);
  }


  /**
   * Set the update indicator of this attribute.
   * @param updateIndicator
   */
  public void setUpdateIndicator(boolean updateIndicator) throws PropertyException {
    setBooleanPropertyValue(UPDATE_INDICATOR_PROPKEY, updateIndicator);
  }


  /**
   * Returns if a not null check is required
   * @return
   */
  public boolean isCheckNotNullIndicator() throws PropertyException {
    return getBooleanPropertyValue(CHECK_NOTNULL_PROPKEY);
  }

  /**
   * Sets whether or not a not null check for the column is required
   * @param notNullIndicator
   */
  public void setCheckNotNullIndicator(boolean notNullIndicator) throws PropertyException {
    setBooleanPropertyValue(CHECK_NOTNULL_PROPKEY, notNullIndicator);
  }

  /**
   * @return true if this attribute is active; true when the active indicator is not defined
   * @throws PropertyException
   */
  public boolean isActive() throws PropertyException {
    // An undefined active indicator counts as active.
    if (!isPropertyDefined(ACTIVE_INDICATOR_PROPKEY)) {
      return true;
    }
    return getBooleanPropertyValue(ACTIVE_INDICATOR_PROPKEY);
  }

  /**
   * @return true if this is attribute of a source component
   * @throws MappingException
   */
  public boolean isSourceAttribute() throws MappingException {
    return getOwningComponent().isSource();
  }

  /**
   * @return true if this is attribute of a target component
   * @throws MappingException
   */
  public boolean isTargetAttribute() throws MappingException {
    return getOwningComponent().isTarget();
  }

  /**
   * Check if the expression of a mapAttribute should display or not
   * The expression is hidden if the attribute is bound to another attribute
   * or belongs to an input signature, and is owned by an output connector point.
   * Otherwise the component delegate decides.
   * @return
   */
  protected boolean isExpressionHidden() throws MappingException, AdapterException {

    IModelObject boundObj = getBoundObject();
    MapConnectorPoint cp = getOwningConnectorPoint();
    IMapComponent comp = cp.getOwningComponent();
    String compTypeName = comp.getComponentTypeName();
    IModelObject boundObjectObj = cp.getBoundObject();
    // Expressions are hidden on output points when the attribute is bound to another map attribute
    // or belongs to an input signature; otherwise the delegate decides.
    if (getBoundObject() instanceof MapAttribute && ((getOwner() instanceof OutputConnectorPoint))) {
      return true;
    } else if (getOwningComponent().getComponentTypeName().equals("INPUTSIGNATURE") && (getOwner() instanceof OutputConnectorPoint)) {
            return true;
          }
    return getOwningComponent().getDelegate().isExpressionHidden(this);
  }

  @Override
  public String getRefText() throws AdapterException {

    return getRefName();
  }

  @Override
  public String getMinimizedRefText() throws AdapterException {
    return getRefName(true);
  }

  @Override
  public String getDomainInterfaceType() {
    return IMapAttribute.class.getName();
  }

  /**
   *
   * @return true if the bound column is flow check enabled and mandatory, false if not
   */
  public boolean isCheckNotNull(){
    try {
      IModelObject boundObj = getBoundObject();
      if (boundObj != null && boundObj instanceof IColumn) {
        IColumn col = getBoundColumn();
          if (col.isFlowCheckEnabled() && col.isMandatory()){
            return true;
          }
          else
            return false;
      }
    }
    catch(AdapterException e){
        e.printStackTrace();
        // fall through
    }
    return false;
  }


  @Override
  public String toString() {
    if (getOwner() == null) {
      return mOriginalQualifiedName + "(**DELETED**)";
    } else {
        return getClass().getSimpleName() + " " + getFullName() + "[" + getInternalId() + "]";
    }
  }

  private String quoteString(String s) {
    boolean quote = false;
    // Names with any character that is not a Unicode identifier part or '#' are double-quoted,
    // e.g. "MY COL" becomes "\"MY COL\"", while SAL# stays unquoted.
    for (char c: s.toCharArray()) {
      if (!Character.isUnicodeIdentifierPart(c) && c != '#') {
        quote = true;
        break;
      }
    }
    if (quote) {
     return "\"" + s + "\"";
    }
    return s;
  }

  public boolean isBindingReferenceValid() throws AdapterException {
    IModelObject obj = getBoundObject();
    return obj != null;
  }

  /**
   *
   * @return true if the attribute is persisted by its owning connector point.
   */
  public boolean isPersistent() {
    if (getOwningConnectorPoint() == null) {
      return false;
    } else {
    return getOwningConnectorPoint().isPersistentAttribute(this);
    }
  }

  @Override
  public void setPropertyValue(String key,
                               Object value) throws PropertyException {
    super.setPropertyValue(key, value);
    Property p = getProperty(key);

    // Setting a property to a non-default value persists the attribute so the value is saved;
    // default values leave persistency as it was.
    if (p.isDefaultValue() == false) {
      try {
        getOwningConnectorPoint().persistAttribute(this);
      } catch (MapComponentException e) {
          throw new PropertyException(e.getMessageKey(), e.getCause(),
                                      e.getMessageArguments());
      }
    }
  }

  private boolean hasPersistentProperty(boolean disregardDynamicDefault) {
    for (Property p: getAllProperties()) {
      if (p.isPersistentProperty(disregardDynamicDefault)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public IMappingObject.SyncState getSyncState() {
    IMappingObject.SyncState result = getCachedSyncState();
    if (result != IMappingObject.SyncState.UNKNOWN) {
      return result;
    }

    try {
      // An unknown cached state triggers a sync of the owning point; failures are ignored and a
      // still-unknown state is reported as IN_SYNC.
      getOwningConnectorPoint().syncConnectorPoint(/* reset sync state */true, /* include deletions */false);
    } catch (Exception e) {
    }
    result = getCachedSyncState();
    if (result == IMappingObject.SyncState.UNKNOWN) {
      return IMappingObject.SyncState.IN_SYNC;
    }
    return result;
  }

  public String getTechnicalDescription() throws PropertyException {
    if ( getExpression() != null ) {
        return getExpression().getTechnicalDescription();
    }
    return "";
  }

  protected String getParsedText() throws MappingException {
    if ( getExpression() != null ) {
        return getExpression().getParsedText();
    }
    return "";
  }

  //
  // IMapReferenceOwner
  //

  @Override
  public List<MapReference> getAllMapReferences() {
    List<MapReference> result = new ArrayList<MapReference>();
    MapReference extDataTypeRef = getExternalDatatypeReference();
    if (extDataTypeRef != null) {
      result.add(extDataTypeRef);
    }
    MapReference boundObjRef = getBoundObjectReference();
    if (boundObjRef != null) {
      result.add(boundObjRef);
    }
    return result;
  }

  @Override
  public List<String> getAllMapReferenceNames() {
    List<String> result = new ArrayList<String>();
    result.add("mExternalDatatype");
    result.add("mBoundObject");
    return result;
  }

  @Override
  public void setReferenceValue(String refName, MapReference value) {
    if ("mExternalDatatype".equals(refName)) {
      mExternalDatatype.setValue(value);
    } else if ("mBoundObject".equals(refName)) {
      mBoundObject.setValue(value);
    } else {
      throw new RuntimeException("Reference name does not exist in class " + getClass().getName() +
                                 ":" + refName);
    }
  }

  private MapReference getBoundObjectReference() {
    return (MapReference)getValueHolderValue(mBoundObject);
  }

  @Override
  public MapReference getReferenceValue(String refName) {
    if ("mExternalDatatype".equals(refName)) {
      return getExternalDatatypeReference();
    }
    if ("mBoundObject".equals(refName)) {
      return getBoundObjectReference();
    }
    throw new RuntimeException("Reference name does not exist in class " + getClass().getName() +
                               ":" + refName);
  }

  @Override
  public boolean isPersistentReferenceOwner() {
    return isPersistent();
  }

  /**
   * Dynamically invokes a method using the specified parameters and returns the result.
   * This first invokes the method at the MapAttribute level. If it cannot be invoked,
   * it looks for the method in the property metadata owner of the owning component,
   * first with this attribute as an additional first parameter.
   *
   * @param methodName Name of the method to invoke
   * @param args List of arguments to pass in during invocation
   * @return The object returned by the invoked method
   * @exception PropertyException this exception wraps all exceptions thrown by the lower-level reflection API's when invoking the method.
   */
  @Override
  public Object invokeMethod(String methodName,
                             Object... args) throws PropertyException {
    Object resultObj = null;
    boolean isMethodInvoked = false;
    try {
      // Tries the attribute's own method first. Failures caused by a MappingException are
      // rethrown; other failures fall through to the component's property metadata owner.
      resultObj = super.invokeMethod(methodName, true, args);
      isMethodInvoked = true;
    } catch (PropertyException ex) {
      // Look into the stack to see if there is a mappingException
      Throwable cause = ex.getCause();
      while (cause != null) {
        if (cause instanceof MappingException) {
          throw ex;
        }
        cause = cause.getCause();
      }
    }

    if (!isMethodInvoked) {
      try {
        IMapComponent icomponent = getOwningComponent();
        MapComponent component =
          icomponent == null ? null : icomponent.getConcreteComponent();
        if (component == null) {
          return resultObj;
        }

        Object corePropertyOwner = null;
        try {
          corePropertyOwner = component.getPropertyMetadataOwner();
          // Parameter types come from the runtime classes of the arguments, so a method declared
          // with a supertype or primitive parameter will not match. A null argument throws and the
          // call ends up logged and returning null.
          Class[] paramTypes = null;
            Class[] paramTypesWithAttr = new Class[1];
            Object[] argsWithAttr = new Object[1];
            argsWithAttr[0] = this;
            Object[] actualArgs = null;
            paramTypesWithAttr[0] = MapAttribute.class;
            if (args != null) {
                paramTypes = new Class[args.length];
                paramTypesWithAttr = new Class[args.length + 1];
                argsWithAttr = new Object[args.length + 1];
                paramTypesWithAttr[0] = MapAttribute.class;
                argsWithAttr[0] = this;
                int i = 0;
                for (Object arg: args) {
                    paramTypes[i] = arg.getClass();
                    paramTypesWithAttr[i + 1] = arg.getClass();
                    argsWithAttr[i + 1] = arg;
                    i++;
                }
            }
          Method fieldGetter;
          // Lookup order: public then declared method taking this attribute as an extra first
          // parameter, then public then declared method with the original parameters.
          try {
            // First guess that the delegate method signature has
            // the attribute as an additional first parameter
            fieldGetter = corePropertyOwner.getClass().getMethod(methodName, paramTypesWithAttr);
            actualArgs = argsWithAttr;
          } catch(NoSuchMethodException ex) {
            try {
              fieldGetter =
                corePropertyOwner.getClass().getDeclaredMethod(methodName, paramTypesWithAttr);
              actualArgs = argsWithAttr;
            } catch (NoSuchMethodException ex2) {
              try {
                fieldGetter = corePropertyOwner.getClass().getMethod(methodName, paramTypes);
                actualArgs = args;
              } catch (NoSuchMethodException ex3) {
                fieldGetter =
                  corePropertyOwner.getClass().getDeclaredMethod(methodName, paramTypes);
                actualArgs = args;
              }
            }
          }

          fieldGetter.setAccessible(true);
          resultObj = fieldGetter.invoke(corePropertyOwner, actualArgs);
        } catch (Exception ex) {
          JAVA_LOGGER.warning("Cannot invoke method " + methodName +
                              " on PropertyOwner object: " + this.getClass().getName());
        }
        return resultObj;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return resultObj;
  }

  public String getPivotMatchingRow() throws PropertyException {
    return getStringPropertyValue(PIVOT_MATCHING_ROW_PROPKEY);
  }

  public void setPivotMatchingRow(String value) throws PropertyException {
    getProperty(PIVOT_MATCHING_ROW_PROPKEY).setValue(value);
  }

  /**
   * Get the row locator values of the owning component.
   * @return an empty entry followed by the comma separated row locator values;
   * null if the owning component has no row locator values property.
   */
    public List<String> getPivotMatchingRows() throws PropertyException {
        String rowLocator = null;
        if (!getOwningComponent().isPropertyDefined("ROW_LOCATOR_VALUES")) {
            return null;
        }
        rowLocator = getOwningComponent().getStringPropertyValue("ROW_LOCATOR_VALUES");
        // Returns an empty entry first, then the comma-separated values. Example: "A,B" gives ["",
        // "A", "B"].
        String[] values = rowLocator.split(",");
        List<String> result = new ArrayList<String>();
        result.add("");
        for (int i = 0; i < values.length; i++) {
            result.add(values[i]);
        }
        return result;
    }

    //
    // Renaming
    //

    public void setIsDerivedName(boolean value)
    {
        mIsDerivedName = value;
    }

    public boolean isDerivedName() {
        return mIsDerivedName;
    }

    public String getFlexFieldValue(String flexFieldCode) {
        IColumn boundColumn = this.getBoundColumn();
        if (boundColumn == null) {
            return null;
        }

        AdapterBase adapter = getMapRootContainer().getAdapter();
        if (adapter == null) {
            return null;
        }

        List<IFlexFieldValue> values = adapter.getColumnFlexFieldValues(boundColumn);
        for (IFlexFieldValue value : values) {
            if (flexFieldCode.equals(value.getCode())) {
                Object valueObj = value.getValue();
                if (valueObj == null) {
                    // A defined flex field with a null value and a missing flex field both give an
                    // empty string; null means there is no bound column or adapter.
                    return "";
                }
                return valueObj.toString();
            }
        }
        return "";
    }

  private static boolean hasDiacritics(String s)
  {
      // NFD decomposition splits accented letters into base plus combining marks, so é is detected
      // while plain ASCII is not.
      String s2 = Normalizer.normalize(s, Normalizer.Form.NFD);
      return s2.matches("(?s).*\\p{InCombiningDiacriticalMarks}.*");
  }
}
