/*
 * Models one XML schema element or xs:any wildcard as a node in a tree of elements. Each node
 * holds its parent, its XSD node, and an XPath made by adding one child step to the parent's
 * XPath. Namespace prefixes are looked up on the element's own schema DOM node first, then up the
 * parent chain. setUserSettings attaches table and column metadata and checks it against the data
 * inserter type. checkForRecursion looks for an ancestor already in the model with the same step
 * and complex type; if found, it stores head and tail markers in mRecursionMetadata and points the
 * repeated element at that head through its recursion delegate.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.model.ISnpsXmlReferencee;
import com.torrorix.jdbc.driver.xml.model.ISnpsXmlType;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlComplexType;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelElt;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlSimpleType;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.rdb.manager.SnpsRDBDataInserter;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.xml.model.exceptions.IllegalMethodUseException;
import oracle.odi.jdbc.driver.xml.model.exceptions.OdiXmlElementRecursionException;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXPath.Axis;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXPath.Step;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXPath.Test;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.recursion.OdiXmlRecursionMetadata;
import oracle.odi.logging.OdiLevels;
import oracle.odi.rdb.metadata.IColumnMetadata;
import oracle.odi.rdb.metadata.ICompositeMetadata;
import oracle.odi.rdb.metadata.IXmlEntityMetadata;
import oracle.odi.rdb.metadata.SQLType2JDBCTypeMap.SQLType2JDBCType;
import oracle.odi.rdb.metadata.exceptions.OdiXmlIllegalDataTypeException;
import oracle.odi.rdb.metadata.impl.ColumnMetadata;
import oracle.odi.rdb.metadata.impl.CompositeMetadata;
import oracle.odi.rdb.metadata.impl.TableMetadata;
import oracle.xml.parser.schema.XSDAny;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDNode;

import org.xml.sax.SAXException;

/**
 * This class is an extension of @see SnpsXmlModelElt.
 * It implements the @see IOdiXmlObjectWithXPath, @see IOdiXmlSimpleTypeReferencer
 * and @see IOdiXmlEntity interfaces.
 */
public class OdiXmlModelElt
       extends    SnpsXmlModelElt
       implements IOdiXmlObjectWithXPath, IOdiXmlSimpleTypeReferencer, IOdiXmlEntity
{   
    public static final String ANY_ELEM_NAME  = "any";
    /**
     * Table, column or composite metadata chosen by setUserSettings; it stays null if no user
     * setting applies.
     */
    private IXmlEntityMetadata mMetadata;
    /**
     * Enclosing type of a mixed element; getReferencedElementsToWriteEmptyXML uses its referenced
     * elements in place of this element's.
     */
    private ISnpsXmlType      mMixedTypeParent;
    private String            mAnnotationAsString;
    
    /**
     * Prefix for this element's namespace, set in the constructor; calculateXSDPrefixIfNeeded
     * fills it from ancestors when it is null or empty.
     */
    private String mXSDPrefix;
    private boolean mIsAny;
    private boolean mHasAnyElemChild;
    private boolean mIsAnyType;
    private boolean mIsMixed;
    /**
     * The parent's XPath plus one child step naming this element with its content index; recursion
     * checks and metadata use it to identify the element.
     */
    private OdiXPath mXPath;
    private XSDNode mElt;
    private OdiXmlModelElt mParentElt;
    private Logger mLogger;
    /**
     * An earlier element up the path with the same type, which this repeated element stands for;
     * setRecursionDelegate allows it to be set only once.
     */
    private OdiXmlModelElt mRecursionDelegate;

    public OdiXmlModelElt( 
            OdiXmlModelElt pParent, 
            XSDNode pElt, 
            int minOccurs, 
            int maxOccurs, 
            int pContentIndex,
            Logger pLogger)
    {
        // A wildcard's name is built from its content index, so index 3 gives any_3 and sibling
        // wildcards stay distinct.
        super(pElt.getTargetNS(), (pElt instanceof XSDAny) ? "any_"+Integer.toString(pContentIndex) : pElt.getName());
        this.mElt = pElt; 
        this.mParentElt = pParent;
        mMinOccurs = minOccurs;
        // The max value flagged as unbounded is stored as -1; any other value is kept as given.
        mMaxOccurs = (maxOccurs == Integer.MAX_VALUE - 7 /*unbounded*/) ?-1:maxOccurs;
        mIsAny = pElt instanceof XSDAny;
        mLogger = pLogger;
        QName qName = pElt.getQName();
        // For a wildcard, the prefix comes from the parent, so pParent must be non-null here, and
        // the QName is rebuilt with the generated local name.
        if (mIsAny) {
            mXSDPrefix = pParent.lookupPrefixForNamespaceURI(qName.getNamespaceURI());
            qName = new QName(qName.getNamespaceURI(), getLocalName(), mXSDPrefix!=null?mXSDPrefix:"");
        } else if ("".equals(qName.getPrefix()) && ("".equals(qName.getNamespaceURI()) && "".equals(pElt.getTargetNS())) == false) {
            mXSDPrefix = pElt.getDomNode().lookupPrefix("".equals(qName.getNamespaceURI())?pElt.getTargetNS():qName.getNamespaceURI());
            if (mXSDPrefix == null) mXSDPrefix = "";
            qName = new QName(qName.getNamespaceURI(), getLocalName(), mXSDPrefix);
        }
        Step step = OdiXPath.createStep(Axis.Child, Test.Name, qName, pContentIndex);
        // A null parent gives a root XPath holding just this step.
        mXPath = OdiXPath.createXPath(pParent == null ? null : pParent.getXPath(), step);
        
        //If this element is nested inside its parent in the same namespace,
        //then the mXSDPrefix would be null. It needs to be given
        //the same prefix as its parent.
        calculateXSDPrefixIfNeeded();
    }

    /**
     * Wildcards have no default or fixed value; every other node is cast to XSDElement.
     */
    public Object getDefault() { return mIsAny ? null : ((XSDElement)mElt).getDefaultVal();}
    public String getFixedVal() { return mIsAny ? null : ((XSDElement)mElt).getFixedVal(); }

    public boolean isFixed() {return mIsAny ? false : ((XSDElement)mElt).getFixedVal() != null; }
    /**
     * The fixed and optional flags come from the schema, so their setters always throw.
     */
    public void setFixed(boolean pFixed) { throw new IllegalMethodUseException("setFixed", new Throwable()); }

    /**
     * Optional means minOccurs is zero.
     */
    public boolean isOptional() {return getMinOccurs() == 0l; }

    public void setOptional(boolean pOptional) {throw new IllegalMethodUseException("setOptional", new Throwable());}

    public boolean isMixed() { return mIsMixed; }
    void setMixed(boolean val) { mIsMixed = val; }
    
    public OdiXPath getXPath() {return mXPath; }
    
    @Override
    public void setSimpleType(SnpsXmlSimpleType pSimpleType) {setType(pSimpleType); }

    /**
     * Wildcards always count as nillable; elements report the schema's nillable flag.
     */
    public boolean isNillable()
    {
        if (!mIsAny)
        {
            return ((XSDElement)mElt).isNillable();
        }
        return true;
    }

    /**
     * Only a complex type can carry an anyAttribute; any other type, or no type, gives false.
     */
    public boolean hasAnyAttribute() {
        ISnpsXmlType type = getType();
        if (type instanceof OdiXmlComplexType)
        {
            return ((OdiXmlComplexType)type).hasAnyAttribute();
        }
        return false;
    }

    /**
     * @return the anyAttribute or null
     */
    OdiXmlModelAttr getAnyAttribute() {
        ISnpsXmlType type = getType();
        if (type instanceof OdiXmlComplexType)
        {
            return ((OdiXmlComplexType)type).getAnyAttribute();
        }
        return null;
    }

    public boolean isAny() { return mIsAny; };
    
    public boolean isAnyType() { return mIsAnyType; }
    void setAnyType(boolean val) { mIsAnyType = val; }

    @Override
    public String lookupNamespaceURIForPrefix(String pPrefix) {
        String result = null;
        if ((mElt != null)
                && (mElt.getDomNode() != null)) {
            result = mElt.getDomNode().lookupNamespaceURI(pPrefix);
        }
        return result;
    }

    @Override
    public String lookupPrefixForNamespaceURI(String pURI) {
        String prefix = null;
        if ((mElt != null) && (mElt.getDomNode() != null)) {
            prefix = mElt.getDomNode().lookupPrefix(pURI);
            if (prefix == null) {
                // If the DOM lookup finds nothing, the node's namespace attribute table is scanned
                // by value; with several matches, the last one iterated wins.
                Hashtable<?, ?> attrs = mElt.getDomNode().getAllNamespaceAttrs();
                for (Map.Entry<?, ?> entry : attrs.entrySet()) {
                    if (pURI.equals(entry.getValue().toString())) {
                        prefix = entry.getKey().toString();
                    }
                }
            }
        }
        OdiXmlModelElt parent = getParentElt();
        // Ancestors are then searched in turn for pURI, until a non-empty prefix is found or the
        // root is passed.
        while (parent != null && (prefix == null || "".equals(prefix))) {
            // Each parent call walks that parent's own ancestors too, so this loop ends as soon as
            // any of them yields a non-empty prefix.
            prefix = parent.lookupPrefixForNamespaceURI(pURI);
            parent = parent.getParentElt();
        }
        
        return prefix;
    }

    @Override
    public String getXSDPrefixForEntityNamespace() {
        return mXSDPrefix;
    }

    @Override
    public SnpsXmlModelElt[] getReferencedElements() {
        if (isMixed()) {//we have to pretend we don't reference anything
            return new SnpsXmlModelElt[0];
        }
        return super.getReferencedElements();
    }

    /**
     * A mixed element hides its references from the methods above, so writing empty XML takes the
     * mixed type parent's references instead, or none if that parent is not a referencee.
     */
    public SnpsXmlModelElt[] getReferencedElementsToWriteEmptyXML() {
        if (!isMixed()) {
            return super.getReferencedElements();
        } else {
            if (getMixedTypeParent() != null && getMixedTypeParent() instanceof ISnpsXmlReferencee) {
                return ((ISnpsXmlReferencee) getMixedTypeParent())
                        .getReferencedElements();
            } else {
                return new SnpsXmlModelElt[0];
            }
        }
    }

    @Override
    public QName[] getReferencedQNames() {
        if (isMixed()) {//we have to pretend we don't reference anything
            return new QName[0];
        }
        return super.getReferencedQNames();
    }

    @Override
    public SnpsXmlModelElt getReferencedElement(String pURI, String pEltName) throws SnpsXmlElementNotFoundException {
        if (isMixed()) { //we have to pretend we don't reference anything
            return null;
        }
        return super.getReferencedElement(pURI, pEltName);
    }

    @Override
    public boolean referencesElement(QName pQualifiedName) {
        if (isMixed()) {//we have to pretend we don't reference anything
            return false;
        }        
        return super.referencesElement(pQualifiedName);
    }
    
    
    public String getAssociatedAnnotation() {
        return mAnnotationAsString;
    }
    
    public OdiXmlModelElt getParentElt() {
        return mParentElt;
    }    

    //Unique to OdiXmlModelElt
    void calculateXSDPrefixIfNeeded() {
        // Runs last in the constructor, once mParentElt is set, and asks each ancestor in turn for
        // this element's URI until a non-empty prefix is found.
        OdiXmlModelElt parent = getParentElt();
        while (parent != null && (mXSDPrefix == null || "".equals(mXSDPrefix))) {
            mXSDPrefix = parent.lookupPrefixForNamespaceURI(getURI());
            parent = parent.getParentElt();            
        }
    }

    void setAnnotationString(String pAnnotationAsString) {
        mAnnotationAsString = pAnnotationAsString;
    }
    
    
    /**
     * A table name with any column field gives CompositeMetadata, no table name with any column
     * field gives ColumnMetadata, and a table name alone gives TableMetadata. If none of these is
     * given, mMetadata is left unchanged. Column types are then checked against the inserter.
     */
    void setUserSettings(
            String pUserTableName,
            String pUserColName,
            String pUserColDataType,
            String pUserColLength,
            String pUserColScale,
            SnpsRDBDataInserter.InserterType pDataInserterType) {
        if (!SnpsStringTools.isEmptyOrBlank(pUserTableName) && hasColumnMetadata(pUserColName, pUserColDataType, pUserColLength, pUserColScale)) {
            mMetadata = new CompositeMetadata(getXPath().toString(), pUserTableName, pUserColName, pUserColDataType, pUserColLength, pUserColScale);            
            if (((ICompositeMetadata)mMetadata).getColumnMetadata() != null) {
                SQLType2JDBCType type = ((ICompositeMetadata)mMetadata).getColumnMetadata().getDBColumnDataType();
                validateColumnDataTypeForInserter(type, pDataInserterType);
            }
        } else if (SnpsStringTools.isEmptyOrBlank(pUserTableName)) {
            if (hasColumnMetadata(pUserColName, pUserColDataType, pUserColLength, pUserColScale)) {
                mMetadata = new ColumnMetadata(getXPath().toString(), pUserColName, pUserColDataType, pUserColLength, pUserColScale);
                SQLType2JDBCType type = ((IColumnMetadata)mMetadata).getDBColumnDataType();
                validateColumnDataTypeForInserter(type, pDataInserterType);
            }
        } else {
            mMetadata = new TableMetadata(pUserTableName);
        }
    }

    private void validateColumnDataTypeForInserter(SQLType2JDBCType type, SnpsRDBDataInserter.InserterType pDataInserterType) {
        // BLOB, CLOB and NCLOB columns are rejected only for the STATEMENT inserter; a null type
        // or any other inserter passes.
        if (type != null && (SQLType2JDBCType.BLOB == type || SQLType2JDBCType.CLOB == type || SQLType2JDBCType.NCLOB == type)) {
            if (SnpsRDBDataInserter.InserterType.STATEMENT == pDataInserterType) {
                throw new OdiXmlIllegalDataTypeException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages",
                        "OdiXmlModelEltOrAttr.IllegalDataTypeForInserter", 
                        type.name(), "Element", getXPath().toString()));
            }
        }
        
    }

    /**
     * True when at least one of the four column fields is non-blank.
     */
    private boolean hasColumnMetadata(String pUserColName, String pUserColDataType, String pUserColLength, String pUserColScale) {
        return   (!SnpsStringTools.isEmptyOrBlank(pUserColName)
                        || !SnpsStringTools.isEmptyOrBlank(pUserColDataType)
                        || !SnpsStringTools.isEmptyOrBlank(pUserColLength)
                        || !SnpsStringTools.isEmptyOrBlank(pUserColScale));
    }

    @Override
    public IXmlEntityMetadata getMetadata() {
        return mMetadata;
    }

    /**
     * Returns with no change for wildcards, anyType or mixed elements, elements with no schema
     * child elements, and non-complex types. A repeat is only detected if the model can already
     * return the earlier element by its XPath.
     */
    void checkForRecursion(IOdiXmlModel pXmlModel) throws SAXException {
        //TODO Is not checking for recursion in case of any elements/attr and mixed 
        if (isAny() || isAnyType() || isMixed()) {
            return;
        }
        XSDElement e = (XSDElement)mElt;
        if (e.getChildElements() == null || e.getChildElements().length == 0) {
            return;
        }

        if (getType() != null && getType() instanceof SnpsXmlComplexType) {

            // 1: Check to see if the current element has duplicate xpath steps
            // e.g. ../Root/Parent/Foo/Foo
            Step currStep =
                getXPath().getSteps().get(getXPath().getSteps().size() - 1);
            // indexOf gives the first equal step, so an index below the last means the same step
            // occurs earlier. For steps Root, A, B, A the last step is found at index 1, not 3.
            int stepIndex = getXPath().getSteps().indexOf(currStep);

            if (stepIndex > -1 && stepIndex != getXPath().getSteps().size() - 1) {
                // 2: Check to see if the current xpath minus the last (duplicate)
                // is a valid xpath of an existing element.
                // e.g. ../Root/Parent/Foo
                List<Step> subList =
                    new ArrayList<Step>(getXPath().getSteps().subList(0, stepIndex + 1));
                // The copied prefix up to the first occurrence, Root/A in that example, is the
                // candidate recursion head.
                OdiXPath possibleDupXPath = OdiXPath.createXPath(null, subList);

                // The model lookup throws when no element has that XPath; the catch below treats
                // this as no recursion.
                try {
                    // At this point, we know there is a possible recursion issue
                    OdiXmlModelElt elt = pXmlModel.getElement(possibleDupXPath);
                    // 3: Also verify that the types match
                    if (elt.getType() == null || 
                        !(elt.getType() instanceof SnpsXmlComplexType)) {
                        return;
                    }
                    // Both elements must share the same complex type QName; a different type ends
                    // the check without marking anything.
                    if(!elt.getType().getQName().equals(getType().getQName())) {
                        return;
                    }
                    mLogger.log(OdiLevels.INFO, "Recursion found !!!!!!!! step "+currStep+" on xpath "+getXPath().toAbbrString());
                    //Found recursion xpath
                    processRecursion(pXmlModel, elt);
                } catch (SnpsXmlElementNotFoundException ex) {
                    //if no element with matching xpath is found, continue. That
                    //means we don't have a recursive schema element
                }
            }
        }

    }

    /**
     * The segment is the list of steps after the head's XPath up to and including this element.
     * Head /Root/A (2 steps) and this /Root/A/B/A (4 steps) give the segment [B, A]. The head
     * records this element's parent as its tail, and this element delegates to the head.
     */
    private void processRecursion(IOdiXmlModel pXmlModel, OdiXmlModelElt pRecursionHead) throws SnpsXmlElementNotFoundException, SAXException {
        int currStepsSize = getXPath().getSteps().size();
        int recursionHeadStepSize = pRecursionHead.getXPath().getSteps().size();
        List<Step> recursionSegment = new ArrayList<Step>(getXPath().getSteps().subList(recursionHeadStepSize, currStepsSize));
        pRecursionHead.markAsRecursionHead(getParentElt(), recursionSegment);
        mLogger.log(OdiLevels.INFO, "Recursion head's xpath "+pRecursionHead.getXPath().toAbbrString());
        mLogger.log(OdiLevels.INFO, "Recursion segments "+recursionSegment);
        setRecursionDelegate(pRecursionHead);
        // With a segment longer than one, the parent of the repeat is marked as tail. With exactly
        // one step, as in /Root/A/A, that parent is the head itself, so the head is marked as its
        // own tail.
        if (recursionSegment.size() > 1) {
            getParentElt().markAsRecursionTail(pRecursionHead, recursionSegment);
            mLogger.log(OdiLevels.INFO, "Recursion tail's xpath "+getParentElt().getXPath().toAbbrString());
        } else if (recursionSegment.size() == 1) {
            pRecursionHead.markAsRecursionTail(pRecursionHead, recursionSegment);
            mLogger.log(OdiLevels.INFO, "Recursion tail's xpath "+pRecursionHead.getXPath().toAbbrString());
        }
    }
    
    void setMixedTypeParent(ISnpsXmlType pParentType) {
        mMixedTypeParent = pParentType;
    }
    
    public ISnpsXmlType getMixedTypeParent() {
        return mMixedTypeParent;
    }

    public boolean hasAnyElemChild() {
        return mHasAnyElemChild;
    }
    
    void setHasAnyElemChild(boolean pVal) {
        mHasAnyElemChild = pVal;
    }
    
    
    
    public OdiXmlModelElt getRecursionDelegate() {
        return mRecursionDelegate;
    }

    /**
     * Throws if a delegate is already set, so an element delegates to at most one head.
     */
    private void setRecursionDelegate(OdiXmlModelElt pDelegateElt) {
        if (mRecursionDelegate != null) {
            //Recursion delegate has already been set
            throw new OdiXmlElementRecursionException(ErrorMessageUtils.buildErrorMessage(
                                                                                  "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                                                                                  "OdiXmlModelElt.RecursionDelegateAlreadySet",
                                                                                  new Object[] {getXPath().toAbbrString(), pDelegateElt.getXPath().toAbbrString()}));
        }
        mRecursionDelegate = pDelegateElt;
    }

    /**
     * Head and tail markers for this element, kept in the order they were added; one element may
     * hold several of each.
     */
    private List<OdiXmlRecursionMetadata> mRecursionMetadata = new ArrayList<OdiXmlRecursionMetadata>();

    /**
     * Returns the first head marker whose XPath plus segments equals the given XPath, or null. A
     * head /Root/A with segments [B, A] matches /Root/A/B/A.
     */
    public OdiXmlRecursionMetadata getRecursionMetadataForReOccurringHead(OdiXPath pReOccurHeadXPath) {
        if (!mRecursionMetadata.isEmpty()) {
            for (OdiXmlRecursionMetadata meta : mRecursionMetadata) {
                if (meta.isRecursionHead() && pReOccurHeadXPath.equals(OdiXPath.createXPath(getXPath(), meta.getAllSegmentsFromHead()))) {
                    return meta;
                }                
            }
        }
        return null;        
    }

    /**
     * True when any marker is a tail marker.
     */
    public boolean isAtLeastOneRecursionTail() {
        if (!mRecursionMetadata.isEmpty()) {
            for (OdiXmlRecursionMetadata meta : mRecursionMetadata) {
                if (!meta.isRecursionHead()) {
                    return true;
                }                
            }
        }
        return false;        
    }
    
    /**
     * Builds a new list holding only the tail markers, in insertion order; it is empty when there
     * are none.
     */
    public List<OdiXmlRecursionMetadata> getAllRecursionTailMarkers() {
        List<OdiXmlRecursionMetadata> result = new ArrayList<OdiXmlRecursionMetadata>();
        for (OdiXmlRecursionMetadata meta : mRecursionMetadata) {
            if (!meta.isRecursionHead()) {
                result.add(meta);
            }
        }
        return result;
    }

    /**
     * Throws only if a head marker with the same tail XPath and segments already exists; a
     * matching tail marker does not block. Otherwise a new head marker is appended.
     */
    private void markAsRecursionHead(OdiXmlModelElt pTailElt,
                                     List<Step> pAllSegments) throws SAXException {
        //Check to see if we have not already marked this already
        if (!mRecursionMetadata.isEmpty()) {
            for (OdiXmlRecursionMetadata meta : mRecursionMetadata) {
                if (meta.getHeadOrTailElt().getXPath().equals(pTailElt.getXPath())
                    && meta.getAllSegmentsFromHead().equals(pAllSegments)
                ) {
                    if (meta.isRecursionHead()) {
                        throw new OdiXmlElementRecursionException(ErrorMessageUtils.buildErrorMessage(
                                                                                              "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                                                                                              "OdiXmlModelElt.RecursionAlreadySet",
                                                                                              new Object[] {getXPath(), meta.isRecursionHead() ? " head " : " tail ", meta.getHeadOrTailElt().getXPath()}));
                    }
                }
            }
        }
        OdiXmlRecursionMetadata recursionMetadata = new OdiXmlRecursionMetadata(pTailElt, pAllSegments, true);
        mRecursionMetadata.add(recursionMetadata);
    }

    /**
     * Mirrors markAsRecursionHead: only an existing tail marker with the same head XPath and
     * segments throws, otherwise a tail marker is appended.
     */
    private void markAsRecursionTail(OdiXmlModelElt pRecursionHead,
                                     List<Step> pAllSegments) {
        //Check to see if we have not already marked this already
        if (!mRecursionMetadata.isEmpty()) {
            for (OdiXmlRecursionMetadata meta : mRecursionMetadata) {
                if (meta.getHeadOrTailElt().getXPath().equals(pRecursionHead.getXPath())
                    && meta.getAllSegmentsFromHead().equals(pAllSegments)
                ) {
                    if (!meta.isRecursionHead()) {
                        throw new OdiXmlElementRecursionException(ErrorMessageUtils.buildErrorMessage(
                                                                                              "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                                                                                              "OdiXmlModelElt.RecursionAlreadySet",
                                                                                              new Object[] {getXPath(), meta.isRecursionHead() ? " head " : " tail ", meta.getHeadOrTailElt().getXPath()}));
                    }
                }
            }
        }
        OdiXmlRecursionMetadata recursionMetadata = new OdiXmlRecursionMetadata(pRecursionHead, pAllSegments, false);
        mRecursionMetadata.add(recursionMetadata);
    }

}
