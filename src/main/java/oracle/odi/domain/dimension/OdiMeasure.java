package oracle.odi.domain.dimension;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.IMeasure;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * 
 * OdiMeasure is the representation of a measure of a cube in a dimension model.
 * 
 * It captures following information:
 *   <li> Name of the measure
 *   <li> Description of the measure
 *   <li> Data type of the measure
 *   <li> Size of the measure
 *   <li> Scale of the decimal measure
 * 
 **/

@OdiEntity
public class OdiMeasure extends AbstractRepositoryEntity
                        implements IMeasure<OdiCube, OdiDataType, OdiColumn> {

    private String                         name;
    private String                         description;
    private Integer                        internalId;

    /**
     * The cube link uses the default mapping, while data type and bound columns are marked owned =
     * false. The measure only references those entities and does not own them.
     */
    @OdiOneToOneMapping(targetClass = OdiCube.class)
    private ValueHolderInterface           cube                      = new ValueHolder();

    @OdiOneToOneMapping(owned = false, targetClass = OdiDataType.class)
    private ValueHolderInterface           dataType                  = new ValueHolder();
    /**
     * Default of 50 only survives the private no-argument constructor. Every public constructor
     * overwrites it with pLength, which may be null.
     */
    private Integer                        size                      = new Integer(50 );
    private Integer                        scale                     = null;

    @OdiOneToOneMapping(owned = false, targetClass = OdiColumn.class)
    ValueHolderInterface                   boundColumn               = new ValueHolder();

    @OdiOneToOneMapping(owned = false, targetClass = OdiColumn.class)
    ValueHolderInterface                   boundErrorColumn          = new ValueHolder();

    /**
     * Changed only through the protected setPosition or by code in this package.
     */
    int                                    position                  = 0;

    // STATIC INFO
    public static final int                NAME_MAX_LENGTH           = 400;

    /**
     * Default constructor.
     */
    @SuppressWarnings("unused")
    private OdiMeasure() {
    }

    /**
     * Constructor with only the primary fields.
     *  
     * @param pCube - Cube owner the measure.
     * @param pName - Name to give to the measure.
     */
    public OdiMeasure(OdiCube pCube, String pName) {
        // Passes nulls for data type, size and scale, so a measure built this way has a null size
        // rather than 50.
        this( pCube, pName, (OdiDataType) null, null, null );
    }

    /**
     * Constructor with with primary fields plus the data type.
     * 
     * @param pCube - Cube owner the measure.
     * @param pName - Name to give to the measure.
     * @param pDataType - Type of data the measure holds.
     */
    public OdiMeasure(OdiCube pCube, String pName, OdiDataType pDataType) {
        this( pCube, pName, pDataType, null, null );
    }

    /**
     * Constructor with primary fields plus data type and size.
     * 
     * @param pCube - Cube owner the measure.
     * @param pName - Name to give to the measure.
     * @param pDataType - Type of data the measure holds.
     * @param pLength - Size of the measure data type (e.g. VARCHAR(20)).
     */
    public OdiMeasure(OdiCube pCube, String pName, OdiDataType pDataType, Integer pLength) {
        this( pCube, pName, pDataType, pLength, null );
    }

    /**
     * Constructor with primary fields plus data type, size, and scale.
     * 
     * @param pCube - Cube owner the measure.
     * @param pName - Name to give to the measure.
     * @param pDataType - Type of data the measure holds.
     * @param pLength - Size of the measure data type (e.g. VARCHAR(20)).
     * @param pScale - Scale of the measure data type, usable only for decimal data type.
     */
    public OdiMeasure(OdiCube pCube, String pName, OdiDataType pDataType,
                        Integer pLength, Integer pScale) {
        // Only the cube is checked here. The name is assigned directly, without the hasText and
        // length checks that setName applies.
        Assert.notNull( pCube, "pCube" );

        // All fields are set before the measure registers with the cube, so the cube sees a fully
        // populated measure when addMeasure runs.
        dataType.setValue( pDataType );
        size = pLength;
        scale = pScale;
        name = pName;

        // Add to owning cube
        pCube.addMeasure( this );
    }

    /**
     * Sets the name of the measure.
     */
    @Override 
    public void setName(String pName) {
        Assert.hasText( pName, "pName" );
        // The length limit is NAME_MAX_LENGTH (400) characters: a 400-character name passes and a
        // 401-character name is rejected.
        Assert.isTrue( pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "Name", Integer.valueOf( NAME_MAX_LENGTH ) } );
        this.name = pName;
    }
   
    /**
     * Gets the name of the measure.
     */
    @Override 
    public String getName() {
        return name;
    }

    
    /**
     * Sets the description of the measure.
     */
    @Override 
    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    /**
     * Gets the description of the measure.
     */
    @Override 
    public String getDescription() {
        return description;
    }

    /** 
     * Gets the position of the measure
     */
    @Override 
    public int getPosition() {
        return position;
    }

    /** 
     * Sets the position of the measure
     */
    protected void setPosition(int pPosition) {
        this.position = pPosition;
    }

    /**
     * Gets the internal id of the measure.
     */
    @Override 
    public Serializable getInternalId() {
        return getMeasureId();
    }


    /**
     * Gets the internal id of the measure.
     */
    public Number getMeasureId() {
        return internalId;
    }

    /**
     * Security checks for a measure are delegated to its owning cube.
     */
    @Override 
    public IRepositoryEntity getSecurityContainer() {
        return getCube();
    }


    // Data type name
    @Override 
    public String getDataTypeName() {
        // Returns null when no data type has been assigned.
        if (getDataType() != null) {
            return getDataType().getName();
        }

        return null;
    }


    /**
     * Gets the data type of the measure.
     */
    @Override 
    public OdiDataType getDataType() {
        return (OdiDataType) ValueHolderHelper.getValue( dataType );
    }


    /**
     * Sets the data type of the measure.
     */
    @Override 
    public void setDataType(OdiDataType pDataType) {
        dataType.setValue( pDataType );
    }

    /**
     * Gets the size of the measure.
     */
    @Override 
    public Integer getSize() {
        return size;
    }

    /**
     * Sets the size of the measure.
     */
    @Override 
    public void setSize(Integer pSize) {
        this.size = pSize;
    }


    /**
     * Gets the scale of the measure.
     */
    @Override 
    public Integer getScale() {
        return scale;
    }


    /**
     * Sets the scale of the measure.
     */
    @Override 
    public void setScale(Integer pScale) {
        this.scale = pScale;
    }


    /**
     * Gets the owning cube of the measure.
     */
    @Override 
    public OdiCube getCube() {
        return (OdiCube) ValueHolderHelper.getValue( cube );
    }


    
    /**
     * Sets the owning cube.
     */
    protected void setCube(OdiCube pCube) {
        this.cube.setValue( pCube );
    }


    /**
     * Gets the table column on the fact table to which measure is bound.
     */
    @Override 
    public OdiColumn getBoundColumn() {
        return (OdiColumn) ValueHolderHelper.getValue( boundColumn );
    }


    /**
     * Gets the table column on the error table to which measure is bound.
     */
    @Override 
    public OdiColumn getBoundErrorColumn() {
        return (OdiColumn) ValueHolderHelper.getValue( boundErrorColumn );
    }

    /**
     * Sets the bound column for the measure.
     */
    @Override 
    public void setBoundColumn(OdiColumn pBoundColumn) {
        boundColumn.setValue( pBoundColumn );
    }


    /**
     * Sets the bound error column for the measure.
     */
    @Override 
    public void setBoundErrorColumn(OdiColumn pBoundErrorColumn) {
        boundErrorColumn.setValue( pBoundErrorColumn );
    }
    
    //
    // OBJECT METHODS
    //

    public void dump(StringBuffer buffer) {
        // The indent is shared static state on OdiDimension. Every incIndent must be matched by
        // the decIndent below, or later dump output stays indented.
        buffer.append(OdiDimension.mDumpIndent + "Measure " + getName() + "\n");
        OdiDimension.incIndent();
        buffer.append(OdiDimension.mDumpIndent + "Description: " + (getDescription() == null ? "" : getDescription()) + "\n");
        buffer.append(OdiDimension.mDumpIndent + "Data Type: " + getDataType() + "\n");
        buffer.append(OdiDimension.mDumpIndent + "Size: " + getSize() + "\n");
        buffer.append(OdiDimension.mDumpIndent + "Scale: " + getScale() + "\n");
        buffer.append(OdiDimension.mDumpIndent + "Position: " + getPosition() + "\n");
        // A bound column is optional, so an unbound one prints as "null" instead of failing.
        buffer.append(OdiDimension.mDumpIndent + "Bound Column: " + (getBoundColumn() == null ? "null" : getBoundColumn().getQualifiedName() ) + "\n");
        buffer.append(OdiDimension.mDumpIndent + "Bound Error Column: " + (getBoundErrorColumn() == null ? "null" : getBoundErrorColumn().getQualifiedName() ) + "\n");
        OdiDimension.decIndent();
    }

    

    @Override
    public String getDomainInterfaceType() {
        return IMeasure.class.getName();
    }

    @Override
    public String getQualifiedName() {
        // Requires an owning cube. For example, a cube named "SALES" and a measure named "AMOUNT"
        // give "SALES.AMOUNT".
        return getCube().getQualifiedName() + "." + getName();
    }

}
