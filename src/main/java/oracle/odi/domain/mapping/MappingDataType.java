/*
 * A named, persistable mapping data type that belongs to the generic mapping technology. Two
 * instances are equal when their names match, and the name is also the code and the suffix of the
 * qualified name. Conversion to a target technology asks that technology for its own data type of
 * the same name. The flag setters only record which attributes and categories the type has.
 */
package oracle.odi.domain.mapping;

import javax.persistence.Entity;

import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.NamedObject;

@SuppressWarnings("serial")
@Entity
public class MappingDataType extends NamedObject implements IDataType
{
	
	boolean mIsLengthSupported  = false;
	
	boolean mIsPrecisionSupported = false;
	
	boolean mIsScaleSupported = false;

	char mIconLetter = 'U';  // U for Unknown

	boolean mIsNumericType = false;

	boolean mIsCharacterType = false;
	
	boolean mIsDateType = false;

	/**
	 * Gives the entity the no-argument constructor that JPA instantiation relies on; application
	 * code uses the named constructor.
	 */
	private MappingDataType(){}
	
	public MappingDataType(String name){
		super(name);
	}
	
	public void setIsLengthSupported(boolean value){
		mIsLengthSupported = value;
	}
	
	public void setIsPrecisionSupported(boolean value){
		mIsPrecisionSupported = value;
	}
	
	public void setIsScaleSupported(boolean value){
		mIsScaleSupported = value;
	}
	
	public void setIconLetter(char letter){
		mIconLetter = letter;
	}
	
	public void setIsNumericType( boolean value){
		mIsNumericType = value;
	}
	
	public void setIsCharacterType( boolean value){
		mIsCharacterType = value;
	}
	
	public void setIsDateType( boolean value){
		mIsDateType = value;
	}

	@Override
	public String getCode() {
		return getName();
	}

	@Override
	public String getDomainInterfaceType() {
		return IDataType.class.getName();
	}

	@Override
	public String getQualifiedName() {
		return "MAPPING_GENERIC." + getName(); //$NON-NLS-1$
	}

	@Override
	public IDataType getConvertedDataType(ITechnology pTargetTechnology){
		// Passes null length and scale, which the three-argument overload never reads, so only the
		// name decides the result.
		return getConvertedDataType(pTargetTechnology, null, null).dataType;
	}

	@Override
	public ConvertedDataType getConvertedDataType(ITechnology pTargetTechnology, Integer pColLength,
			Integer pColScale) {
		ConvertedDataType convDt= new IDataType.ConvertedDataType();
		// The target technology must not be null. Its data type is found by this type's name; for
		// example, a type named VARCHAR converts to whatever the target technology returns for
		// VARCHAR.
		convDt.dataType = pTargetTechnology.getTechnologyDataType(getName());
		return convDt;
	}

	@Override
	public String getTechnologyName() {
		return "MAPPING_GENERIC"; //$NON-NLS-1$
	}

	@Override
	public String getDdlPattern() {
		return null;
	}

	@Override
	public String getIconLetter() {
		// Turns the one stored letter into a one-character string; a type whose letter was never
		// set returns "U".
		char[] charArray = { mIconLetter };
		return String.valueOf(charArray);
	}

	@Override
	public IRoot getOwner() {
		return MappingGenericTechnology.getInstance(null);
	}
	
    @Override
    public boolean equals(Object obj)
	{
		if (!(obj instanceof MappingDataType))
		{
			return false;
		}
		MappingDataType otherType = (MappingDataType) obj;

		// Only names are compared, so two types whose flags differ still count as equal.
		return this.getName().equals(otherType.getName());
	}
	
    @Override
    public int hashCode(){
		// Hashes the same name that equals compares, so equal types share a hash code.
		return getName().hashCode();
	}
    
	@Override
	public ITechnology getTechnology() {
		return MappingGenericTechnology.getInstance(null);
	}
	
	@Override
	public String getDisplayableTypeName() {
		return MappingUtils.getTranslatedString("Mapping_Data_Type");//$NON-NLS-1$
	}
}
