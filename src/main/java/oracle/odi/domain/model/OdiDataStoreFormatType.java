package oracle.odi.domain.model;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * This entity manages a physical format type of data store objects.
 */
public class OdiDataStoreFormatType extends AbstractOdiEntity implements
		IWorkDevelopmentOdiEntity, IExportable, ISmartExportable {
	/** The unique identifier of a data store format type object. */
	private Number formatTypeId;

	/** The name of the data store format type. */
	private String name;

	/** Is the data store format type seeded. */
	private boolean isSeeded;

	//-----------------------------------------------------------------------

	/**
	 * Is the data store format a Hive type.
	 */
	private boolean isHiveType;

	/**
	 * Is the data store format a generic type.
	 */
	private boolean isGenericType;

	//-----------------------------------------------------------------------

	/**
	 * Constructor
	 */
	private OdiDataStoreFormatType() {
	}

	/**
	 * Constructor
	 *
	 * @param name The name of the data store format.
	 */
	public OdiDataStoreFormatType(String name) {
		// Only the name is set. The id stays null and all three flags stay false until they are
		// assigned elsewhere.
		this.setName(name);
	}

	//-----------------------------------------------------------------------

	/**
	 * @return Returns the unique data store format type identifier.
	 */
	public Number getFormatTypeId() {
		// This is null for an instance built with the public constructor until the field is
		// assigned.
		return this.formatTypeId;
	}

	/**
	 * @return Returns the name of the data store format.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the name of the data store format.
	 */
	public void setName(String pName) {
		// No check is made, so a null or empty name is accepted.
		this.name = pName;
	}

	//-----------------------------------------------------------------------

	/**
	 * Is the data store format seeded.
	 */
	public boolean isSeeded() {
		return this.isSeeded;
	}

	/**
	 * Sets the seeded state of the data store format.
	 */
	public void setIsSeeded(boolean pIsSeeded) {
		this.isSeeded = pIsSeeded;
	}

	/**
	 * Is the data store format a Hive type.
	 */
	public boolean isHiveType() {
		return this.isHiveType;
	}

	/**
	 * Is the data store format a generic type.
	 */
	public boolean isGenericType() {
		return this.isGenericType;
	}

	/**
	 * Sets the state of a data store format as Hive type.
	 */
	public void setIsHiveType(boolean pIsHiveType) {
		// The Hive and generic flags are independent. Nothing here stops both from being true.
		this.isHiveType = pIsHiveType;
	}

	/**
	 * Sets the state of a data store format as generic type.
	 */
	public void setIsGenericType(boolean pIsGenericType) {
		this.isGenericType = pIsGenericType;
	}

	//-----------------------------------------------------------------------

	/**
	 * @return an internal work id
	 */
	public Serializable getInternalId() {
		// Same value as getFormatTypeId, so it has the same nullness.
		return this.getFormatTypeId();
	}

	/**
	 * @return null as data store format type has no security container
	 */
	public IRepositoryEntity getSecurityContainer() {
		// Format types sit outside any parent, so callers must handle a null container.
		return null;
	}
}
