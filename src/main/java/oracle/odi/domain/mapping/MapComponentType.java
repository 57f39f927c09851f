/*
 * Describes one kind of mapping component: its name, translation key, prefix, category, delegate
 * class, property definitions, connector point roles and a UI definition held in the nested uidef
 * class. Delegates for components, connector points and attributes are built by reflection from
 * class names that this type or the registry supplies. getUIDefinition finds the UI definition in
 * the cached field, then in MapComponentRegistry, then in the stored XML. That XML is written by
 * saveUIDefinitionToXML and, in loadUIDefinitionFromXML, checked against fixed allow-lists before
 * XMLDecoder reads it. Group names are normalized to fixed keys and ranked by getUIComparator for
 * ordering in the user interface.
 */
package oracle.odi.domain.mapping;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Transient;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.mapping.component.registration.ComponentRegistryHelper;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.FCONamedObject;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.RootMessageHandle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

@Entity
public class MapComponentType extends FCONamedObject implements IPropertyDefinitionOwner,IMappingObject, IAuditableFirstClassObject
{	
	private MapComponentType    mBaseComponentType         = null;
	/**
	 * getDisplayName replaces a null key with the type name and stores it, so the key is only null
	 * again after setDisplayNameKey(null).
	 */
	private String              mDisplayNameKey;                                                               // also used as the
	                                                                                                          // key for translation
	                                                                                                          // tables
	private String              mComponentTypeVersion;
	private String              mPrefix;
	/**
	 * Besides its getter, the category decides the default uidef representation in uidef.getType.
	 */
	private IMapComponent.ComponentCategory   mComponentCategory;
	/**
	 * Read by createDelegate and both getDelegateInstance overloads; a null or empty value makes
	 * createDelegate return null instead of failing.
	 */
	private String              mDelegateClassName;
	@Transient
	private String              mUpgraderClassName;
	/**
	 * Persist, merge and remove on the type cascade to every definition in this list;
	 * addPropertyDefinition keeps it free of entries that are equal to each other.
	 */
	@OneToMany(cascade = {CascadeType.ALL})
	private List<PropertyDefinition>  mPropertyDefs               = new ArrayList<PropertyDefinition>();
	public static final int     UNLIMITED                          = -1;

	/**
	 * One static role per direction, shared by every component type, returned by
	 * getDefaultConnectorPointRole when a direction has no usable role.
	 */
	final static MapConnectorPointRole mDefaultInputNoConnectorPointRole = new MapConnectorPointRole(null,
	                                                                            "NoConnectorPoint",
	                                                                            "44863811-ffd4-4fce-8fd7-619ca86b8b5e",
	                                                                            MapConnectorPoint.Direction.INPUT);

	final static MapConnectorPointRole mDefaultOutputNoConnectorPointRole = new MapConnectorPointRole(null,
	                                                                             "NoConnectorPoint",
	                                                                             "1810749b-cc5a-4893-8329-96269bb13334",
	                                                                             MapConnectorPoint.Direction.OUTPUT);
	
	
	/**
	 * Holds input and output roles together in insertion order; the direction-based getters filter
	 * it on each call.
	 */
	private List<MapConnectorPointRole> mConnectorPointRoles         = new ArrayList<MapConnectorPointRole>();
	private boolean             mComponentBindingSupported = false;
	private boolean             mIsPassiveType             = false;
	private boolean             mIsDataStorageComponent    = false;

	/**
	 * Set by the guid constructor; createDelegate uses it to choose between loading the stored
	 * class name and asking the component registry.
	 */
	private boolean             mIsSeeded                  = false;
	
	/**
	 * XMLEncoder text of uiDefinition; written only by saveUIDefinitionToXML and read by
	 * loadUIDefinitionFromXML.
	 */
	private String mUIDefXML;
	
    /**
     * These constants are the canonical spellings normalize returns; getUIComparator ranks them 1
     * to 7 in the order declared here.
     */
    public static final String GROUP_KEY_GENERAL = "General";
    public static final String GROUP_KEY_RESUABLE_MAPPING = "ReusableMapping";
    public static final String GROUP_KEY_PRE_POST = "PrePost";
    public static final String GROUP_KEY_BIG_DATA_COMPLEX_TYPE = "BigDataComplexType";
    public static final String GROUP_KEY_EXPRESSION_ATTRIBUTE = "ExpressionAttribute";
    public static final String GROUP_KEY_QUALITY = "Quality";
    public static final String GROUP_KEY_USER_DEFINDED_TRANSFORMS = "UserDefined";
	
	/**
	 * Stored exactly as given to setGroup; comparisons go through normalize, so case and
	 * surrounding spaces do not matter there.
	 */
	private String mGroup = null;
	/**
	 * Leaves every field at its declared default and gives the superclass no name.
	 */
	private MapComponentType(){}
	
	/**
	 * Attributes of a component type that are required for its user
	 * interface representation and for its drag and drop behavior.
	 */
	static public class uidef
    {
        // Known UI representation types.
        public static final String ICONIC       = "Iconic";
        public static final String GROUP        = "Group";
        public static final String ATTRIBUTE_DISPLAYER = "AttributeDisplayer";
        public static final String MULTIPOINT_DISPLAYER = "MultipointDisplayer";
 
        /**
         * A null type means getType derives one from the owning component type's category.
         */
        private String type;
        /**
         * Null name and default object name fall back to the owning type's name, or to an empty
         * string when there is no owning type.
         */
        private String name;
        private String defaultObjectName;
        private String logicalWrapperClassName;
        private String logicalToolTipFormat;
        private boolean openable;
        private ArrayList<String> logicalToolTipArgs = new ArrayList<String>();
        private String treeRepClassName;
        private String idMethodName;
        private String objBindClassName;
        /**
         * Entries are either "propertyName:className" or a bare class name, as built by
         * addPICustomComponent.
         */
        private ArrayList<String> piCustomComponents = new ArrayList<String>();
        private ArrayList<String> physicalPiCustomComponents = new ArrayList<String>();
        private String physicalWrapperClassName;
        /**
         * These four are strings rather than booleans and are normally set together through
         * setPhysicalDef.
         */
        private String canBeMoved;
        private String canBeMovedNew;
        private String isAccessor;
        private String acceptsDrops;
        /**
         * The component type whose name and category supply defaults; it has no getter or setter,
         * so XMLEncoder does not write it and a decoded uidef has it null.
         */
        private MapComponentType m_delegate;
        /**
         * Null until a list is set or the first layout is added; getPropertyLayout treats null as
         * having no layouts.
         */
        private List<PropertyLayout> propertyLayouts;

        /**
         * Leaves type, name and default object name null, so each of them is derived from the
         * delegate type.
         */
        protected uidef( MapComponentType delegate )
        {
            this(delegate, null, null, null) ;
        }

        public uidef( MapComponentType delegate,
                      String ptype, String pname,
                      String pdefObjName )
        {
            m_delegate = delegate;
            type = ptype;
            name = pname;
            defaultObjectName = pdefObjName;
        }

        /**
         * XMLDecoder needs a public no-arg constructor to rebuild a uidef; such an instance has no
         * delegate, so getName and getDefaultObjectName return "" until set.
         */
        public uidef ()
        {
        }

        /**
         * An explicit type wins; otherwise SELECTOR and DECORATOR give Iconic, COMPOSITE gives
         * Group and any other category gives AttributeDisplayer. MultipointDisplayer is only ever
         * returned when set explicitly, and with neither a type nor a delegate the result is null.
         * For example, a COMPOSITE category with no type set gives "Group".
         */
        public String getType()
        {
            if (type != null)
            {
                return type;
            }

            if (m_delegate == null)
            {
                return null;
            }
            else
            {
                // derive the representation from the component category
                switch (m_delegate.getComponentCategory ())
                {
                case SELECTOR:
                case DECORATOR:
                    return ICONIC;
                case COMPOSITE:
                    return GROUP;
                default:
                    return ATTRIBUTE_DISPLAYER;
                }
            }
        }

        public void setType( String value )
        {
            type = value;
        }

        /**
         * These checks call getType, so when it returns null every one of them is false.
         */
        public boolean isIconic()
        {
            return ICONIC.equals( getType() );
        }

        public boolean isGroup()
        {
            return GROUP.equals( getType() );
        }

        public boolean isAttributeDisplayer()
        {
            return ATTRIBUTE_DISPLAYER.equals( getType() );
        }

        public boolean isMultiPointDisplayer()
        {
            return MULTIPOINT_DISPLAYER.equals( getType() );
        }

        public String getName()
        {
            return name != null
                ? name
                : m_delegate == null
                    ? ""
                    : m_delegate.getName();
        }

        public void setName( String value )
        {
            name = value;
        }

        public String getDefaultObjectName()
        {
            return defaultObjectName != null
                ? defaultObjectName
                : ( m_delegate == null ? "" : m_delegate.getName() );
        }

        public void setDefaultObjectName( String value )
        {
            defaultObjectName = value;
        }

        public String getLogicalWrapperClassName()
        {
            return logicalWrapperClassName;
        }

        public void setLogicalWrapperClassName( String val )
        {
            logicalWrapperClassName = val;
        }

        public boolean isOpenable()
        {
            return openable;
        }

        public void setOpenable(boolean value)
        {
            openable = value;
        }

        public void setLogicalToolTipFormat( String value )
        {
            logicalToolTipFormat = value;
        }

        public String getLogicalToolTipFormat()
        {
            return logicalToolTipFormat;
        }

        public void addLogicalToolTipArgument( String value )
        {
            logicalToolTipArgs.add( value );
        }

        /**
         * Returns a read-only view, so callers cannot add entries but do see arguments added later
         * through addLogicalToolTipArgument.
         */
        public List<String> getLogicalToolTipArguments()
        {
            return Collections.unmodifiableList( logicalToolTipArgs );
        }

        public String getTreeRepClassName()
        {
            return treeRepClassName;
        }

        public void setTreeRepClassName( String value )
        {
            treeRepClassName = value;
        }

        public String getIdMethodName()
        {
            return idMethodName;
        }

        public void setIdMethodName( String value )
        {
            idMethodName = value;
        }

        public List<String> getCustomPIClasses()
        {
            return Collections.unmodifiableList( piCustomComponents );
        }

        /**
         * Replaces the current contents with a copy of the given elements; a null list makes
         * addAll throw NullPointerException after the old entries are already cleared.
         */
        public void setCustomPIClasses( List<String> value )
        {
            piCustomComponents.clear();
            piCustomComponents.addAll( value );
        }

        public List<String> getPhysicalCustomPIClasses()
        {
            return Collections.unmodifiableList( physicalPiCustomComponents );
        }

        public void setPhysicalCustomPIClasses( List<String> value )
        {
            physicalPiCustomComponents.clear();
            physicalPiCustomComponents.addAll( value );
        }

        public String getPhysicalWrapperClassName()
        {
            return physicalWrapperClassName;
        }

        public void setPhysicalWrapperClassName( String val )
        {
            physicalWrapperClassName = val;
        }

        public String getObjBindClassName()
        {
            return objBindClassName;
        }

        public void setObjBindClassName( String value )
        {
            objBindClassName = value;
        }

        /**
         * canBeMovedToExecUnit and getCanBeMovedToExecUnit return the same field; the get form
         * pairs with the setter as a JavaBeans property, which XMLEncoder uses.
         */
        public String canBeMovedToExecUnit()
        {
            return canBeMoved;
        }

        public String getCanBeMovedToExecUnit()
        {
            return canBeMoved;
        }

        public void setCanBeMovedToExecUnit( String value )
        {
            canBeMoved = value;
        }

        public String canBeMovedToNewExecUnit()
        {
            return canBeMovedNew;
        }

        public String getCanBeMovedToNewExecUnit()
        {
            return canBeMovedNew;
        }

        public void setCanBeMovedToNewExecUnit( String value )
        {
            canBeMovedNew = value;
        }

        public String isAccessor()
        {
            return isAccessor;
        }

        public String getIsAccessor()
        {
            return isAccessor;
        }

        public void setIsAccessor( String value )
        {
            isAccessor = value;
        }

        public String acceptsDrops()
        {
            return acceptsDrops;
        }

        public String getAcceptsDrops()
        {
            return acceptsDrops;
        }

        public void setAcceptsDrops( String value )
        {
            acceptsDrops = value;
        }

        public List<PropertyLayout> getPropertyLayouts()
        {
            return propertyLayouts;
        }

        public void setPropertyLayouts( List<PropertyLayout> pLayouts )
        {
            propertyLayouts = pLayouts;
        }

        public void addPropertyLayout( PropertyLayout layout )
        {
            // Creates the list on first use, so setPropertyLayouts(null) followed by an add starts
            // a new list.
            if ( propertyLayouts == null )
            {
                propertyLayouts = new ArrayList<PropertyLayout>();
            }
            propertyLayouts.add( layout );
        }

        /**
         * Returns the first layout whose owning class name equals the argument, or null if none
         * matches; the argument must be non-null whenever layouts exist, because equals is called
         * on it.
         */
        public PropertyLayout getPropertyLayout( String owningClassName )
        {
            if ( propertyLayouts == null )
            {
                return null;
            }

            for ( PropertyLayout layout : propertyLayouts )
            {
                if ( owningClassName.equals( layout.getOwningClassName() ) )
                {
                    return layout;
                }
            }

            return null;
        }

        /**
         * Overwrites all three drag-and-drop fields at once; passing null clears the matching
         * field.
         */
        public void addDndInfo( String treeRep, String idMethod,
                                String objBindClass )
        {
            treeRepClassName    = treeRep;
            idMethodName        = idMethod;
            objBindClassName    = objBindClass;
        }

        /**
         * A non-blank property name is prefixed, so ("expr", "a.B") stores "expr:a.B"; a null or
         * all-space name such as "  " stores just "a.B".
         */
        public void addPICustomComponent( String propName, String ccClassName )
        {
            if ( propName != null && propName.trim().length() > 0 )
            {
                piCustomComponents.add( propName + ":" + ccClassName );
            }
            else
            {
                piCustomComponents.add( ccClassName );
            }
        }

        public void addPhysicalPICustomComponent( String ccClassName )
        {
            physicalPiCustomComponents.add( ccClassName );
        }

        public void setPhysicalDef( String canMove,
                                    String canMoveNew,
                                    String accessor,
                                    String canAcceptDrops )
        {
            canBeMoved = canMove;
            canBeMovedNew = canMoveNew;
            isAccessor = accessor;
            acceptsDrops = canAcceptDrops;
        }
    }

    /**
     * Does nothing when no definition has been set or loaded. Otherwise it registers the
     * definition under the type name and then replaces mUIDefXML with a fresh encoding.
     */
    public void saveUIDefinitionToXML()
    {
        if ( uiDefinition == null )
        {
            return;
        }

        MapComponentRegistry.addUIDef( getName(), uiDefinition );

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        XMLEncoder encoder = new XMLEncoder(os);
        encoder.writeObject(uiDefinition);
        // close flushes the encoder and writes the closing document tag, so the text is only
        // complete after this call.
        encoder.close();

        // Uses the platform default charset, which matches the getBytes call used when the text is
        // parsed and decoded again.
        String xmlStr = os.toString();
        mUIDefXML = xmlStr;
    }

    /**
     * The elements, classes and methods that saveUIDefinitionToXML writes for a uidef. XMLDecoder
     * creates any class and calls any method a document names, so a stored UI definition naming
     * any other is not decoded.
     */
    private static final List<String> UIDEF_XML_ELEMENTS = Arrays.asList( "java", "object", "void", "string", "char", "boolean", "null" );
    /**
     * XMLEncoder names java.beans.XMLDecoder in the root java element, and Collections appears
     * because list getters in uidef return unmodifiable views.
     */
    private static final List<String> UIDEF_XML_CLASSES = Arrays.asList( XMLDecoder.class.getName(), uidef.class.getName(),
        ArrayList.class.getName(), Collections.class.getName(), PropertyLayout.class.getName(),
        PropertyLayout.PropertyDisplayGroup.class.getName(), PropertyLayout.PropertyDisplayRow.class.getName(),
        PropertyLayout.PropertyDisplayComponent.class.getName(), PropertyLayout.DisplayProperty.class.getName() );
    /**
     * Method attributes are limited to these two names; property attributes are not inspected, so
     * bean setters named through them still pass.
     */
    private static final List<String> UIDEF_XML_METHODS = Arrays.asList( "add", "unmodifiableList" );

    /**
     * Parses the text with SAX, refusing any DOCTYPE, and rejects an element whose name, class
     * attribute or method attribute is outside the allow-lists. For example, <void method="add">
     * passes, while <object class="java.util.HashMap"> throws SAXException, which propagates to
     * the caller together with any parser setup failure.
     */
    private static void checkUIDefinitionXML( String xmlStr ) throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        factory.newSAXParser().parse( new ByteArrayInputStream( xmlStr.getBytes() ), new DefaultHandler()
        {
            public void startElement( String uri, String localName, String qName, Attributes attrs ) throws SAXException
            {
                String className = attrs.getValue( "class" );
                String methodName = attrs.getValue( "method" );
                if ( !UIDEF_XML_ELEMENTS.contains( qName ) || ( className != null && !UIDEF_XML_CLASSES.contains( className ) )
                     || ( methodName != null && !UIDEF_XML_METHODS.contains( methodName ) ) )
                {
                    throw new SAXException( "Unexpected element in the uidef XML: " + qName );
                }
            }
        } );
    }

    /**
     * Throws RuntimeException when no XML is stored. Otherwise any failure from checking or
     * decoding is printed and swallowed, leaving uiDefinition as it was, so getUIDefinition still
     * ends up with a definition.
     */
    public void loadUIDefinitionFromXML()
    {
        String xmlStr = null;
        if ( mUIDefXML == null )
        {
            throw new RuntimeException( "Cannot read uidef from XML for component type: " + getName() );
        }
        
        xmlStr = mUIDefXML;
        
        //This code is used to pre-load SAXParserFactory
        String SAXParserFactoryClassName = "javax.xml.parsers.SAXParserFactory";

        try
        {
            SAXParserFactory.newInstance();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }


        ByteArrayInputStream is = new ByteArrayInputStream(xmlStr.getBytes());
        XMLDecoder decoder = new XMLDecoder(is);
        try
        {
            // The check runs before readObject because decoding already creates the objects and
            // calls the methods the document names.
            checkUIDefinitionXML( xmlStr );
        	uiDefinition = (uidef) decoder.readObject();
            decoder.close();
        }
        catch ( Throwable ex )
        {
			ex.printStackTrace();
        }
    }

    /**
     * Only replaces the in-memory definition; mUIDefXML and the registry stay unchanged until
     * saveUIDefinitionToXML is called.
     */
    public void setUIDefinition( uidef def )
    {
        uiDefinition = def;
    }

    /**
     * A definition found in the registry or the stored XML is cached in the field. When none is
     * found, a new uidef(this) is returned on every call without caching, so edits to it are lost
     * unless passed to setUIDefinition.
     */
    public uidef getUIDefinition()
    {
        if ( uiDefinition == null  )
        {
            // try the registry first
            uiDefinition = MapComponentRegistry.getUIDef(this.getName());

            // fall back to the stored XML
            if (uiDefinition == null && mUIDefXML != null) 
            {
                loadUIDefinitionFromXML();
            }
        }
        return uiDefinition != null ? uiDefinition : new uidef( this );
    }
    
    @Transient
	private uidef uiDefinition;
  
	/**
	 * A null group gives the default group. Otherwise the trimmed text is matched
	 * case-insensitively against the keys, with "UserDefinedTransformations" as an extra alias for
	 * UserDefined, and any other text also gives the default. For example " quality " returns
	 * "Quality", and "Misc" returns "UserDefined".
	 */
	public static final String normalize(String group) {
		if( null == group )
			return getDefaultGroup();
		
		String groupkey = group.trim();
		if( groupkey.equalsIgnoreCase(GROUP_KEY_GENERAL) )
			return GROUP_KEY_GENERAL;
		else if (groupkey.equalsIgnoreCase(GROUP_KEY_RESUABLE_MAPPING))
			return GROUP_KEY_RESUABLE_MAPPING;
		else if (groupkey.equalsIgnoreCase(GROUP_KEY_PRE_POST))
			return GROUP_KEY_PRE_POST;
		else if (groupkey.equalsIgnoreCase(GROUP_KEY_BIG_DATA_COMPLEX_TYPE))
			return GROUP_KEY_BIG_DATA_COMPLEX_TYPE;
		else if (groupkey.equalsIgnoreCase(GROUP_KEY_EXPRESSION_ATTRIBUTE))
			return GROUP_KEY_EXPRESSION_ATTRIBUTE;
		else if (groupkey.equalsIgnoreCase(GROUP_KEY_QUALITY))
			return GROUP_KEY_QUALITY;
		else if( groupkey.equalsIgnoreCase(GROUP_KEY_USER_DEFINDED_TRANSFORMS) || groupkey.equalsIgnoreCase("UserDefinedTransformations"))
			return GROUP_KEY_USER_DEFINDED_TRANSFORMS;
		else	
		  return getDefaultGroup();
	}
	public static final String getDefaultGroup() {
		return GROUP_KEY_USER_DEFINDED_TRANSFORMS;
	}
	/**
	 * Orders types by group rank, so a "General" type (1) sorts before a "Quality" type (6)
	 * because 1 - 6 = -5, and a type with a null group ranks Integer.MAX_VALUE and sorts last. All
	 * ranks are positive, so the subtraction cannot overflow.
	 */
	public static Comparator<MapComponentType> getUIComparator(){
		return new Comparator<MapComponentType>() {
			public int compare(MapComponentType type1, MapComponentType type2) {
				return toInt(type1) - toInt(type2);
			}
			
			private int toInt(MapComponentType type)
			{
			  final String group = type.getGroup(); 
			  if( null == group )
			  	return Integer.MAX_VALUE;
			  
			  final String normalizedGroup = normalize(group);
			  if( normalizedGroup.equals(GROUP_KEY_GENERAL))
			  	return 1;
			  else if( normalizedGroup.equals(GROUP_KEY_RESUABLE_MAPPING))
			  	return 2;
			  else if( normalizedGroup.equals(GROUP_KEY_PRE_POST))
			  	return 3;
			  else if( normalizedGroup.equals(GROUP_KEY_BIG_DATA_COMPLEX_TYPE))
			  	return 4;
			  else if( normalizedGroup.equals(GROUP_KEY_EXPRESSION_ATTRIBUTE))
			  	return 5;
			  else if( normalizedGroup.equals(GROUP_KEY_QUALITY))
			  	return 6;
			  else if( normalizedGroup.equals(GROUP_KEY_USER_DEFINDED_TRANSFORMS)) 
			  	return 7;
			  else
			  	return Integer.MAX_VALUE;
			}
		};
	}
	/**
	 * Creates a component type. A non-null guid marks the type as seeded.
	 * 
	 * @param name
	 * @param guid
	 * @param displayNameKey
	 * @param prefix
	 * @param delegateClass
	 * @param type
	 * @throws PropertyException
	 */
	public MapComponentType(String name, String guid, String displayNameKey, String prefix, String delegateClass, IMapComponent.ComponentCategory type) throws PropertyException
	{
		super(name);
		// A non-null guid becomes the global id and marks the type as seeded; without one,
		// mIsSeeded stays false.
		if (guid != null)
		{
			super.initGlobalId(guid);
			setIsSeeded(true);
		}

		mDisplayNameKey = displayNameKey;
		mPrefix = prefix;
		mDelegateClassName = delegateClass;
		mComponentCategory = type;
	}

	/**
	 * The persistence flag goes to the superclass; types built this way are never marked seeded
	 * here.
	 */
	public MapComponentType(boolean isPersistent, String name, String displayNameKey, String prefix, String delegateClass, IMapComponent.ComponentCategory type) throws PropertyException
	{
		super(isPersistent, name);
		mDisplayNameKey = displayNameKey;
		mPrefix = prefix;
		mDelegateClassName = delegateClass;
		mComponentCategory = type;
	}
	
	/**
	 * Adds the connector point role to this component type, if not already present.
	 * 
	 * @param role
	 */
	public void addConnectorPointRole(MapConnectorPointRole role)
	{
		// Duplicates are detected with the role's equals, so adding an equal role twice leaves one
		// entry.
		if (!mConnectorPointRoles.contains(role))
		{
			mConnectorPointRoles.add(role);
		}
	}

	/**
	 * Removes the connector point role from this component type.
	 * 
	 * @param role
	 */
	public void removeConnectorPointRole(MapConnectorPointRole role)
	{
		mConnectorPointRoles.remove(role);
	}

	/**
	 * Removes all the connector point roles from this component type.
	 */
	public void removeAllConnectorPointRoles()
	{
		mConnectorPointRoles.clear();
	}

	/**
	 * Returns the connector point roles of the given direction.
	 * 
	 * @return A list of MapConnectorPointRole objects.
	 */
	public List<MapConnectorPointRole> getConnectorPointRoles(MapConnectorPoint.Direction direction)
	{
		// Builds a new list on each call, in insertion order, so changing the result does not
		// change this type.
		List<MapConnectorPointRole> result = new ArrayList<MapConnectorPointRole>();
		for (MapConnectorPointRole role : mConnectorPointRoles)
		{
			if (role.getDirection() == direction)
			{
				result.add(role);
			}
		}
		return result;
	}

	/**
	 * Returns the first role with this direction and an equal name; a null name always gives null.
	 */
	public MapConnectorPointRole getConnectorPointRole(MapConnectorPoint.Direction direction, String name)
	{
		for (MapConnectorPointRole role : mConnectorPointRoles)
		{
			if (role.getDirection() == direction && name != null && name.equals(role.getName()))
			{
				return role;
			}
		}
		return null;

	}

	@Override
	public String getName()
	{
		return super.getName();
	}

	public MapComponentType getOwningComponentType()
	{
		return this;
	}

	public String getComponentTypeVersion()
	{
		return mComponentTypeVersion;
	}

	/**
	 * Lazily stores the type name as the key and resolves it through RootMessageHandle; when the
	 * resolved text equals the key, the key itself is returned.
	 */
	public String getDisplayName()
	{
		if (mDisplayNameKey == null)
		{
			mDisplayNameKey = this.getName();
		}

		RootMessageHandle messageHandle = new RootMessageHandle(mDisplayNameKey);

		String displayName = messageHandle.getMessage();
		if (!displayName.equals(mDisplayNameKey))
		{
			return displayName;
		}
		else
		{
			return mDisplayNameKey;
		}

	}

	
	public boolean isSeeded()
	{
		return mIsSeeded;
	}
	
	public void setIsSeeded(boolean value)
	{
		mIsSeeded = value;
	}
	/**
	 * When a direction has exactly one role, that role is returned whatever its flag. Otherwise
	 * the last role marked default wins, so with three input roles where the second and third are
	 * defaults, the third is returned. When no role qualifies, the shared NoConnectorPoint role
	 * for the direction is used.
	 */
	public MapConnectorPointRole getDefaultConnectorPointRole(MapConnectorPoint.Direction direction)
	{
		MapConnectorPointRole result = null;
		List<MapConnectorPointRole> roles = getConnectorPointRoles(direction);
		int roleCount = roles.size();
		for (MapConnectorPointRole role : roles)
		{
			if (roleCount == 1 || role.isDefaultRole())
			{
				result = role;
			}
		}
		if (result == null)
		{
			if (direction == MapConnectorPoint.Direction.INPUT)
			{
				result = mDefaultInputNoConnectorPointRole;
			}
			else
			{
				result = mDefaultOutputNoConnectorPointRole;
			}
		}
		return result;
	}
	

	/**
	 * Returns the sum of the maximum connector counts of the roles of the given direction, or Integer.MAX_VALUE if any
	 * role allows Integer.MAX_VALUE connectors.
	 * 
	 * @return
	 */
	public int getMaxConnectorPointCount(MapConnectorPoint.Direction direction)
	{
		// Adds up the roles' maximum counts, so maxima of 1 and 2 give 3. The first role allowing
		// Integer.MAX_VALUE ends the sum with that value, and a direction with no roles gives 0.
		List<MapConnectorPointRole> roles = getConnectorPointRoles(direction);
		int result = 0;
		for (MapConnectorPointRole role : roles)
		{
			if (role.getMaxConnectorCount() == Integer.MAX_VALUE)
			{
				result = Integer.MAX_VALUE;
				break;
			}
			result += role.getMaxConnectorCount();
		}
		return result;
	}

	public int getDefaultConnectorPointCount(MapConnectorPoint.Direction direction)
	{
		// Uses the same summing rule as getMaxConnectorPointCount, applied to the roles' default
		// counts.
		List<MapConnectorPointRole> roles = getConnectorPointRoles(direction);
		int result = 0;
		for (MapConnectorPointRole role : roles)
		{
			if (role.getDefaultConnectorCount() == Integer.MAX_VALUE)
			{
				result = Integer.MAX_VALUE;
				break;
			}
			result += role.getDefaultConnectorCount();
		}
		return result;
	}

	public void setDisplayNameKey(String value)
	{
		mDisplayNameKey = value;
	}

	public void setComponentTypeVersion(String value)
	{
		mComponentTypeVersion = value;
	}

	public void setPrefix(String value)
	{
		mPrefix = value;
	}

	public void setDelegateClassName(String value)
	{
		mDelegateClassName = value;
	}

	public void setUpgraderClassName(String value)
	{
		mUpgraderClassName = value;
	}

	public void setComponentCategory(IMapComponent.ComponentCategory value)
	{
		mComponentCategory = value;
	}

	public void setComponentBindingSupported(boolean value)
	{
		mComponentBindingSupported = value;
	}

	public boolean isComponentBindingSupported()
	{
		return mComponentBindingSupported;
	}

	public void setIsPassive(boolean value)
	{
		mIsPassiveType = value;
	}

	public boolean isPassive()
	{
		return mIsPassiveType;
	}

	/**
	 * Returns the ComponentCategory that represents the passed parameter.
	 * 
	 * @throws MapComponentException - if the component category is not defined
	 */
	public static IMapComponent.ComponentCategory getComponentCategory(String category)
			throws MapComponentException
	{
		// valueOf needs the exact constant name. The NullPointerException from a null argument and
		// the IllegalArgumentException from an unknown name are both turned into
		// MapComponentException.
		try
		{
			return IMapComponent.ComponentCategory.valueOf(category);
		}
		catch (Exception ex)
		{
			throw new MapComponentException("Component category is not defined: " + category);
		}
	}

	@Override
	public void addPropertyDefinition(PropertyDefinition propDef)
	{
		// Equality decides duplicates, so an equal definition added again is ignored.
		if (!mPropertyDefs.contains(propDef))
		{
			mPropertyDefs.add(propDef);
		}
	}

	protected MapComponentDelegate createDelegate(IMapComponent component) throws MapComponentException
	{
		// if no delegate class name is given, do nothing
		if (mDelegateClassName == null || mDelegateClassName.length() == 0)
			return null;
		MapComponentDelegate result = null;
		Class           resultClass = null;
		try
		{
			// A seeded type whose component was not loaded from a component archive uses the
			// stored class name directly. Every other case asks the registry helper for the class
			// registered under the component's type name.
			if(isSeeded() && !ComponentRegistryHelper.getInstance(component.getAdapter()).isLoadedFromComponentArchive(component.getComponentType().getName()))
			{
				resultClass =  Class.forName(mDelegateClassName);
			}
			else
			{
				resultClass =  MapComponentHelper.getComponentRegistryHelper(component.getAdapter()).getDelegateClassForComponentWithName(component.getComponentType().getName());
			}
			// The delegate class must have a public constructor taking MapComponent; a missing
			// constructor or a component of another class fails here and is wrapped in
			// MapComponentException.
			Constructor c = resultClass.getConstructor(new Class[] { MapComponent.class });
			result = (MapComponentDelegate) c.newInstance(new Object[] { component });
		}
		catch (Exception ex)
		{
			throw new MapComponentException("Cannot create component delegate for type: " + component.getTypeName(), ex,
					new Object[] { });
		}
		return result;
	}

	public MapComponentDelegate.MapConnectorPointDelegate createConnectorPointDelegate(MapConnectorPoint point)
			throws MapComponentException
	{
		// The class comes from the owning component's delegate. A null class gives null, and any
		// construction failure is printed and also gives null rather than throwing.
		Class<? extends MapComponentDelegate.MapConnectorPointDelegate> delegateClass = point.getOwningComponent().getDelegate().getConnectorPointDelegateClass();
		if (delegateClass == null)
		{
			return null;
		}
		MapComponentDelegate.MapConnectorPointDelegate result = null;
		try
		{
			// getConstructor finds only public constructors, so the delegate class needs a public
			// one taking MapConnectorPoint.
			Constructor c = delegateClass.getConstructor(new Class[] { MapConnectorPoint.class });
			result = (MapComponentDelegate.MapConnectorPointDelegate) c.newInstance(new Object[] { point });

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return result;
	}
	public MapComponentDelegate.AttributeDelegate createAttributeDelegate(MapAttribute attr)
			throws MapComponentException
	{
		// Follows the same pattern one level down: attribute to connector point to component
		// delegate, with a public MapAttribute constructor required and failures printed and
		// returned as null.
		Class<? extends MapComponentDelegate.AttributeDelegate> delegateClass = attr.getOwningConnectorPoint().getOwningComponent().getDelegate().getAttributeDelegateClass();
		if (delegateClass == null)
		{
			return null;
		}
		MapComponentDelegate.AttributeDelegate result = null;
		try
		{
			Constructor c = delegateClass.getConstructor(new Class[] { MapAttribute.class });
			result = (MapComponentDelegate.AttributeDelegate) c.newInstance(new Object[] { attr });

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return result;
	}	
	public String getDisplayNameKey()
	{
		return mDisplayNameKey;
	}

	public IMapComponent.ComponentCategory getComponentCategory()
	{
		return mComponentCategory;
	}

	public String getDelegateClassName()
	{
		return mDelegateClassName;
	}

	public String getUpgraderClassName()
	{
		return mUpgraderClassName;
	}

	/**
	 * Returns a new delegate instance for the given component.
	 * 
	 * @param component
	 * @return
	 * @throws MapComponentException
	 */
	protected MapComponentDelegate getDelegateInstance(MapComponent component) throws MapComponentException
	{
		try
		{
			// Always loads this type's stored class name directly, unlike createDelegate, which
			// may go through the component registry.
			Class<? extends MapComponentDelegate> delegateClass = (Class<? extends MapComponentDelegate>) Class.forName(getDelegateClassName());
			Constructor<? extends MapComponentDelegate> constructor = delegateClass.getConstructor(new Class[] { MapComponent.class });
			MapComponentDelegate delegate = constructor.newInstance(new Object[] { component });
			return delegate;
		}
		catch (Exception ex)
		{
			throw new MapComponentException("Could not create delegate for component: " + component.getName(), ex,
					new Object[] { });
		}
	}

	/**
	 * Returns a new delegate instance for the given component type.
	 * 
	 * @param type
	 * @return
	 * @throws MapComponentException
	 */
	protected MapComponentDelegate getDelegateInstance(MapComponentType type) throws MapComponentException
	{
		try
		{
			// The class comes from this type's delegate class name, while the given type is only
			// passed to the constructor and used in the error text.
			Class<? extends MapComponentDelegate> delegateClass = (Class<? extends MapComponentDelegate>) Class.forName(getDelegateClassName());
			Constructor<? extends MapComponentDelegate> constructor = null;
			try
			{
				constructor = delegateClass.getConstructor(new Class[] { MapComponentType.class });
			}
			catch (NoSuchMethodException ex)
			{
				// Look for a non-public constructor if no public one is defined
				constructor = delegateClass.getDeclaredConstructor(new Class[] {MapComponentType.class});
				constructor.setAccessible(true);
				
			}
			 MapComponentDelegate delegate = constructor.newInstance(new Object[] { type });
			return delegate;
		}
		catch (Exception ex)
		{
			throw new MapComponentException(
					"Could not create delegate for component of type: "
							+ type.getName()
							+ ".  The component delegate must have a constructor defined that takes one parameter of type MapComponentType.",
					ex, new Object[] { });
		}
	}

	@Override
	public void initializeProperties(IPropertyOwner mappingObject, boolean persistentOnly) throws MappingException
	{
		// A definition applies when its owner class loads and is the object's class or a supertype
		// of it, or when its owner name equals the object's strong type name. With persistentOnly
		// true, only persistent definitions are created; for example, a definition owned by
		// MapAttribute applies to every MapAttribute.
		for (PropertyDefinition propDef : mPropertyDefs)
		{
			String propDefOwnerClassName = propDef.getOwnerClassName();
			Class propDefOwnerClass = null;
			try
			{
				propDefOwnerClass = Class.forName(propDefOwnerClassName);
			}
			catch (Exception e)
			{
				// owner class not loadable; the strong type name is compared instead
			}
			Class mappingObjectClass = mappingObject.getClass();
			if (((propDefOwnerClass != null) && (propDefOwnerClass.isAssignableFrom(mappingObjectClass))) || propDefOwnerClassName.equals(mappingObject.getStrongTypeClassName()) )
			{
				if (!persistentOnly || propDef.isPersistentProperty())
				{
					mappingObject.createProperty(propDef);
				}
			}
		}
	}

	/**
	 * Returns the component that owns the given component, connector point or attribute.
	 * 
	 * @param componentObject
	 * @return
	 * @throws MapComponentException
	 */
	public static IMapComponent getOwningComponent(IPropertyOwner componentObject)
			throws MapComponentException
	{
		// An attribute recurses through its connector point, and a connector point asks its owning
		// component, so every path ends at a MapComponent or at the exception.
		if (componentObject instanceof MapComponent)
		{
			return (IMapComponent) componentObject;
		}
		else if (componentObject instanceof MapConnectorPoint)
		{
			MapConnectorPoint group = (MapConnectorPoint) componentObject;
			return group.getOwningComponent();
		}
		else if (componentObject instanceof MapAttribute)
		{
			MapAttribute attr = (MapAttribute) componentObject;
			return getOwningComponent(attr.getOwningConnectorPoint());
		}
		else
		{
			throw new MapComponentException(
					"Attempt to find owning InterfaceComponent has failed for: " + componentObject.toString());
		}
	}

	/**
	 * @return Returns the mPrefix.
	 */
	public String getPrefix()
	{
		return mPrefix;
	}

	/**
	 * @return Returns the mGroup.
	 */
	public String getGroup()
	{
		return mGroup;
	}

	/**
	 * @param group The mGroup to set.
	 */
	public void setGroup(String group)
	{
		mGroup = group;
	}

	public List<PropertyDefinition> getPropertyDefinitions()
	{
		// returns a copy so callers cannot change the internal list
		List<PropertyDefinition> result = new ArrayList<PropertyDefinition>();
		result.addAll(mPropertyDefs);
		return result;
	}

	@Override
	public void removePropertyDefinition(PropertyDefinition def)
	{
		// The owner is cleared even when the definition was not in this list.
		mPropertyDefs.remove(def);
		def.setOwner(null);
	}

	public void setIsDataStorageComponent(boolean value)
	{
		mIsDataStorageComponent = value;

	}

	/**
	 * @return Returns the mIsDataStorageComponent.
	 */
	public boolean isDataStorageComponent()
	{
		return mIsDataStorageComponent;
	}

	public List<PropertyDefinition> getPropertyDefinitions(String owningClass)
	{
		// owningClass is not used; all definitions are returned
		List<PropertyDefinition> result = new ArrayList<PropertyDefinition>();
		result.addAll(mPropertyDefs);
		return result;
	}

	@Override
	public IPropertyOwner getOwner()
	{
		// A component type has no owner above it.
		return null;
	}

	@Override
	public PropertyDefinition findPropertyDefinition(String ownerClass, String name)
	{
		// A null owner class and a null definition owner are both treated as "", so a null
		// argument matches definitions without an owner class. Names must match exactly, and the
		// first match in insertion order is returned.
		ownerClass = ownerClass == null ? "" : ownerClass;
		for (PropertyDefinition propDef : mPropertyDefs)
		{
			String propDefOwnerClass = (propDef.getOwnerClassName() == null ? "" : propDef.getOwnerClassName());
			if (propDef.getName().equals(name) && propDefOwnerClass.equals(ownerClass))
			{
				return propDef;
			}
		}
		return null;
	}

	@Override
	public String getDisplayableTypeName()
	{
		return MappingUtils.getTranslatedString("Mapping_Component_Type");

	}

	@Override
	public IPropertyDefinitionOwner getPropertyDefinitionOwner()
	{
		return this;
	}
	
	@Override
	public String toString()
	{
		// Produces the simple class name, the type name and the internal id in square brackets.
		return getClass().getSimpleName() + " " + getName() + "[" + this.getInternalId()+ "]";
	}

}
