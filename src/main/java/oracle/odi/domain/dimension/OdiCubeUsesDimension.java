package oracle.odi.domain.dimension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.dimensional.ICubeUsesDimension;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.support.annotation.OdiEntity;
import oracle.odi.domain.support.annotation.OdiOneToManyMapping;
import oracle.odi.domain.support.annotation.OdiOneToOneMapping;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *  <p>This class represents the reference to a {@link oracle.odi.domain.dimension.OdiDimension dimension} from a {@link
 *  oracle.odi.domain.dimension.OdiCube cube}. A dimension can be referenced by a cube several times.</p>
 */
@OdiEntity
public class OdiCubeUsesDimension extends AbstractRepositoryEntity implements ICubeUsesDimension<OdiCube, OdiKeyPartUse, OdiLevel>
{
	/**
	 * Internal identifier
	 */
	private Integer internalId;

	/**
	 * The cube containing this usage of a dimension
	 */
	@OdiOneToOneMapping(targetClass = OdiCube.class)
	private ValueHolderInterface cube = new ValueHolder();

	/**
	 * The referenced level of the dimension
	 */
	@OdiOneToOneMapping(targetClass = OdiLevel.class)
	private ValueHolderInterface refLevel = new ValueHolder();

	/**
	 * The list of key part use defined in the cube
	 */
	@OdiOneToManyMapping(owned = true, mappedBy = "cubeUsesDimension")
	private List<OdiKeyPartUse> keyPartUses = new ArrayList<OdiKeyPartUse>();

	/**
	 * The position of this dimension in the cube.
	 */
	int position = 0;

	/**
	 * The role of this dimension in the cube (an alias for the dimension)
	 */
	private String role;

	/**
	 * Maximum length of the role.
	 */
	public static final int NAME_MAX_LENGTH = 400;

	/**
	 * 
	 * Private constructor. It is not visible.
	 * 
	 */
	@SuppressWarnings("unused")
	private OdiCubeUsesDimension()
	{
	}

	/**
	 * Creates <code>OdiCubeUsesDimension</code> with the specified cube.
	 * 
	 * @param pCube
	 *            The {@link oracle.odi.domain.dimension.OdiCube cube} that uses the dimension
	 * 
	 */
	public OdiCubeUsesDimension(OdiCube pCube)
	{
		// Delegates with a null level, so the cube registration in the two-argument constructor
		// runs and no key part uses are created.
		this(pCube, null);
	}

	/**
	 * Creates <code>OdiCubeUsesDimension</code> with the specified cube and level. A <code>OdiCubeUsesDimension</code> does not exist alone, it must be a part of an {@link
	 * oracle.odi.domain.dimension.OdiCube cube}.
	 * 
	 * @param pCube
	 *            The {@link oracle.odi.domain.dimension.OdiCube cube} that contains this
	 * @param pLevel
	 *            The {@link oracle.odi.domain.dimension.OdiLevel level} that represents the associated dimension. It may be null
	 * 
	 */
	public OdiCubeUsesDimension(OdiCube pCube, OdiLevel pLevel)
	{
		super();

		// A usage cannot exist without its cube, so a null cube is rejected before any state is
		// touched.
		Assert.notNull(pCube, "pCube");

		// Registration must come before setLevel, because setLevel reads the cube back through
		// getCube and calls addCubeUsesDimension on it; a usage not yet attached to a cube would
		// fail there.
		pCube.addCubeUsesDimension(this);

		setLevel(pLevel);
	}

	/**
	 * Sets the role of this dimension in the associated cube. Role is an alias of the dimension.
	 * 
	 * @param pRole
	 *            The new role of the dimension
	 */
	public void setRole(java.lang.String pRole)
	{
		if (pRole != null)
		{
			Assert.isTrue(pRole.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "Role", NAME_MAX_LENGTH);
		}
		role = pRole;
	}

	/**
	 * @see ICubeUsesDimension#getRole()
	 */
	public String getRole()
	{
		return role;
	}

	/**
	 * @see ICubeUsesDimension#getPosition()
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * Sets the new position in the associated cube. Position is the number of the object in the {@link oracle.odi.domain.dimension.OdiCube#getCubeUsesDimensions() list}. <BR>
	 * This method is protected access because users don't need to set this. The position will be resolved by cube automatically.
	 * 
	 * @param pPosition
	 *            The position in the {@link oracle.odi.domain.dimension.OdiCube cube}.
	 */
	protected void setPosition(int pPosition)
	{
		position = pPosition;
	}

	/**
	 * Gives the internal identifier.
	 * 
	 * @return The internal identifier
	 */
	@Override
	public Serializable getInternalId()
	{
		return getCubeUsesDimensionId();
	}

	/**
	 * Gives the internal identifier.
	 * 
	 * @return The internal identifier
	 */
	public Number getCubeUsesDimensionId()
	{
		return internalId;
	}

	/**
	 * Gives the security container, which is the cube.
	 * 
	 * @return
	 *         The security container
	 */
	@Override
	public IRepositoryEntity getSecurityContainer()
	{
		return getCube();
	}

	// -------------------------------------------- //
	// begin cube reference methods //
	// -------------------------------------------- //

	/**
	 * Gives the cube that uses the dimension.
	 * 
	 * @return The {@link oracle.odi.domain.dimension.OdiCube cube} which this dimension is used.
	 */
	public OdiCube getCube()
	{
		return (OdiCube) ValueHolderHelper.getValue(cube);
	}

	/**
	 * Sets the cube. It is protected.
	 * 
	 * @param pCube
	 *            The new cube
	 */
	protected void setCube(OdiCube pCube)
	{
		// parent is the definitive reference so this is only a inverse reference
		cube.setValue(pCube);
	}

	// -------------------------------------------- //
	// end cube reference methods //
	// -------------------------------------------- //

	// -------------------------------------------- //
	// begin dimension method //
	// -------------------------------------------- //

	/**
	 * Gives the referenced level (which represents a dimension and hierarchy). Users can maintain key mapping between columns in the cube and level attributes only after level is associated.
	 * 
	 * @return
	 *         Reference to a {@link oracle.odi.domain.dimension.OdiLevel level} object.
	 */
	public OdiLevel getLevel()
	{
		return (OdiLevel) ValueHolderHelper.getValue(refLevel);
	}

	/**
	 * Sets a new level. <code>OdiKeyPartUse</code>s are also updated.
	 * 
	 * @param pLevel
	 *            The new referenced level that this association represents. It may be null.
	 */
	public void setLevel(OdiLevel pLevel)
	{
		// Re-setting the same non-null level keeps the current key part uses; any other value,
		// including null, first removes them all.
		if (pLevel != null && pLevel.equals(getLevel()))
		{
			// nothing changed
			return;
		}
		else
		{
			// The removal goes through a snapshot because removeAll with the list itself as
			// argument would be iterating the collection it modifies.
			List<OdiKeyPartUse> result = new ArrayList<OdiKeyPartUse>();
			result.addAll(keyPartUses);
			keyPartUses.removeAll(result);
		}

		refLevel.setValue(pLevel);

		// The local cube shadows the field. Calling addCubeUsesDimension again lets the cube reset
		// the position of a usage it already holds when its level is replaced.
		OdiCube cube = getCube();
		// When replacing level in existing cubeUsesDimension, however active position exists in current cube
		// call addCubeUsesDimension to reset position
		cube.addCubeUsesDimension(this);

		keyPartUses.clear();

		// Key part uses are rebuilt from the new level; with a null level the list stays empty.
		createKeyPartUses();
	}

	/**
	 * The method that creates default {@link oracle.odi.domain.dimension.OdiKeyPartUse key part use} reference.
	 */
	private void createKeyPartUses()
	{
		// A level with a surrogate key gets exactly one key part use; otherwise one per natural
		// key member, and none if the level has no members.
		if (getLevel() != null)
		{
			OdiLevelAttribute surrogateKeyAttr = getLevel().getSurrogateKeyAttribute();
			if (surrogateKeyAttr != null)
			{
				// The OdiKeyPartUse constructor is called only for its side effect of attaching
				// itself to this usage; the instance is not kept here.
				new OdiKeyPartUse(this);
			}
			else
			{
				for (OdiNaturalKeyMember keyMember : getLevel().getNaturalKeyMembers())
				{
					new OdiKeyPartUse(this, keyMember);
				}
			}
		}
	}

	/**
	 * Returns the level key part use for a given Level Attribute, null if not found.
	 * 
	 * @param pLevelAttributeName
	 *            The level attribute name to find
	 * @return
	 *         A Key part use instance referencing the specified level attribute, null if not found.
	 */
	public OdiKeyPartUse findKeyPartUse(String pLevelAttributeName)
	{
		for (Iterator<OdiKeyPartUse> iterator = keyPartUses.iterator(); iterator.hasNext();)
		{
			OdiKeyPartUse kpu = iterator.next();

			OdiLevelAttribute attribute = kpu.getLevelAttribute();
			// The caller's name is dereferenced, so a null name throws as soon as an entry with a
			// level attribute is reached; entries without an attribute are skipped.
			if (attribute != null && pLevelAttributeName.equals(attribute.getName()))
			{
				return kpu;
			}
		}

		return null;
	}

	// -------------------------------------------- //
	// end dimension method //
	// -------------------------------------------- //

	// -------------------------------------------- //
	// begin Key Part Use method //
	// -------------------------------------------- //

	/**
	 * Gets a copy of the list of {@link oracle.odi.domain.dimension.OdiKeyPartUse key part uses}. KeyPartUses always reference the {@link oracle.odi.domain.dimension.OdiKeyPartUse#getLevelAttribute()
	 * levelAttributes} of the level returned by {@link oracle.odi.domain.dimension.OdiCubeUsesDimension#getLevel()}.
	 * 
	 * @see ICubeUsesDimension#getKeyPartUses()
	 */
	public List<OdiKeyPartUse> getKeyPartUses()
	{
		// A copy is returned so callers cannot change the owned list and must go through
		// addKeyPartUse and removeKeyPartUse.
		List<OdiKeyPartUse> result = new ArrayList<OdiKeyPartUse>();
		result.addAll(keyPartUses);

		return result;
	}

	/**
	 * Gets a copy of the key part uses, sorted by position.
	 */
	public List<OdiKeyPartUse> getOrderedKeyPartUses()
	{
		List<OdiKeyPartUse> result = getKeyPartUses();

		Collections.sort(result, new Comparator<OdiKeyPartUse>()
		{
			public int compare(OdiKeyPartUse o1, OdiKeyPartUse o2)
			{
				// Sorting by position is stable, so entries with equal positions keep their list
				// order.
				return Integer.valueOf(o1.getPosition()).compareTo(Integer.valueOf(o2.getPosition()));
			}
		});

		return result;
	}

	/**
	 * Adds a new key part use reference for the target dimension.
	 * 
	 * @see ICubeUsesDimension#addKeyPartUse
	 */
	public void addKeyPartUse(OdiKeyPartUse pKeyPartUse)
	{
		Assert.notNull(pKeyPartUse, "pKeyPartUse");
		// A key part use may join this usage only if it is unattached or already belongs here;
		// moving one from another usage is rejected.
		Assert.isTrue(pKeyPartUse.getCubeUsesDimension() == null || this.equals(pKeyPartUse.getCubeUsesDimension()), Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, "pKeyPartUse", "OdiCubeUsesDimension");

		// check if this is a duplicate reference
		if (keyPartUses.contains(pKeyPartUse))
		{
			// Adding the same key part use twice is a no-op, so its position and link stay
			// unchanged.
			return;
		}

		// now add it
		pKeyPartUse.setPosition(getNextKeyPartUseIndex());
		pKeyPartUse.setCubeUsesDimension(this);

		keyPartUses.add(pKeyPartUse);
	}

	/**
	 * Removes a key part use reference for the target dimension.
	 */
	public void removeKeyPartUse(OdiKeyPartUse pKeyPartUse)
	{
		Assert.notNull(pKeyPartUse, "pKeyPartUse");

		// only remove if it is referenced
		if (keyPartUses.contains(pKeyPartUse))
		{
			keyPartUses.remove(pKeyPartUse);

			// renumber
			renumberKeyPartUses();
		}
	}

	private void renumberKeyPartUses()
	{
		List<OdiKeyPartUse> kpuList = getOrderedKeyPartUses();
		int mIndex = 0;
		for (OdiKeyPartUse kpu : kpuList)
		{
			kpu.setPosition(mIndex++);
		}
	}

	/**
	 * Gets the next position for a key part use.
	 * 
	 * @return The position to use next
	 */
	private int getNextKeyPartUseIndex()
	{
		// With an empty list this yields 0. For positions 0, 3 and 1 it yields 4, the maximum plus
		// one, not the count.
		int result = 0;
		for (OdiKeyPartUse keyPartUse : keyPartUses)
		{
			if (keyPartUse.getPosition() >= result)
			{
				result = keyPartUse.getPosition() + 1;
			}
		}
		return result;
	}

	// -------------------------------------------- //
	// end Key Part Use method //
	// -------------------------------------------- //

	/**
	 * Appends a textual dump of this object to the given buffer.
	 */
	public void dump(StringBuffer buffer)
	{
		buffer.append(OdiDimension.mDumpIndent + "CubeUsesDimension \n");
		// Indentation is shared state on OdiDimension, so every incIndent must be matched by
		// decIndent, or later dumps are indented wrongly.
		OdiDimension.incIndent();

		for (OdiKeyPartUse kpu : getOrderedKeyPartUses())
		{
			kpu.dump(buffer);
		}
		// The dimension name is read only when a level is set; a level whose getDimension returns
		// null would throw here.
		buffer.append(OdiDimension.mDumpIndent + "Referenced Level: " + (getLevel() == null ? "null" : getLevel().getDimension().getName() + "." + getLevel().getName()) + "\n");
		buffer.append(OdiDimension.mDumpIndent + "Position: " + getPosition() + "\n");
		buffer.append(OdiDimension.mDumpIndent + "Role: " + getRole() + "\n");

		OdiDimension.decIndent();
	}
}
