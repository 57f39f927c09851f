/*
 * Wraps a dimension level attribute and tags it with a role chosen by a static factory: an
 * attribute of the current level, a reference to a parent level's business key, a lookup attribute
 * (optionally with a path of levels), or a reference to a parent attribute through a ref member.
 * The role flags change how names are built and whether key flags are reported. The other getters
 * pass straight through to the wrapped attribute. Each factory sets exactly one flag, and no
 * method changes the flags afterwards.
 */
package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.IRefMember;
import oracle.odi.domain.adapter.topology.IDataType;

public class LevelAttributeWrapper {
	private ILevelAttribute levelAttr;
	private boolean isCurrentLevelAttribute;
	private boolean isReferenceToParentBusinessKey;
	private boolean isReferenceToLookupAttribute;
	private boolean isReferenceToParentAttribute;
	private IRefMember refMember;


	/**
	 * Starts as an empty list, so wrappers built without a path return an empty list rather than
	 * null; setLookupPath stores whatever reference it is given in place of this list.
	 */
	private List<ILevel> lookupPath = new ArrayList<ILevel>();




	public boolean isReferenceToParentAttribute() {
		return isReferenceToParentAttribute;
	}

	/**
	 * Private, so instances come from the factories, which each set one role flag; a wrapper built
	 * only through this constructor would have every flag false.
	 */
	private LevelAttributeWrapper(ILevelAttribute levelAttr) {
		this.levelAttr = levelAttr;
	}


	public static LevelAttributeWrapper newCurrentLevelAttributeWrapper(ILevelAttribute levelAttr) {
		LevelAttributeWrapper wrapper = new LevelAttributeWrapper(levelAttr);
		wrapper.isCurrentLevelAttribute = true;
		return wrapper;
	}

	public static LevelAttributeWrapper newParentLevelBusinessKeyWrapper(ILevelAttribute levelAttr) {
		LevelAttributeWrapper wrapper = new LevelAttributeWrapper(levelAttr);
		wrapper.isReferenceToParentBusinessKey = true;
		return wrapper;
	}

	public static LevelAttributeWrapper newLookupLevelAttributeWrapper(ILevelAttribute levelAttr) 
	{
		LevelAttributeWrapper wrapper = new LevelAttributeWrapper(levelAttr);
		wrapper.isReferenceToLookupAttribute = true;
		return wrapper;
	}

	/**
	 * Works like the one-argument factory, but also replaces the default empty lookup path with
	 * the given list.
	 */
	public static LevelAttributeWrapper newLookupLevelAttributeWrapper(ILevelAttribute levelAttr, List<ILevel> lookupPath) 
	{
		LevelAttributeWrapper wrapper = new LevelAttributeWrapper(levelAttr);
		wrapper.isReferenceToLookupAttribute = true;
		wrapper.setLookupPath(lookupPath);
		return wrapper;
	}

	/**
	 * The ref member is read only by getRefBoundColumnName and getRefBoundStagingColumnName, and
	 * only when this flag is set.
	 */
	public static LevelAttributeWrapper newParentLevelRefAttributeWrapper(ILevelAttribute levelAttr, IRefMember refMember) 
	{
		LevelAttributeWrapper wrapper = new LevelAttributeWrapper(levelAttr);
		wrapper.isReferenceToParentAttribute = true;
		wrapper.refMember = refMember;
		return wrapper;
	}

	public String getLevelAttributeName() {
		return levelAttr.getName();
	}

	/**
	 * Joins the level name and the attribute name with an underscore, and adds a REF_ prefix for
	 * parent business key references: level CITY and attribute ID give CITY_ID, or REF_CITY_ID for
	 * a parent-key reference. This differs from getName, which uses the bound column name instead
	 * of the attribute name.
	 */
	public String getInputSigAttrName() {
		if (isReferenceToParentBusinessKey)
			return "REF_" + levelAttr.getLevel().getName() + "_" + levelAttr.getName();
		return levelAttr.getLevel().getName() + "_" + levelAttr.getName();
	}

	/**
	 * Uses the same scheme as getInputSigAttrName but with the bound column's name: level CITY
	 * with bound column CITY_KEY gives CITY_CITY_KEY, or REF_CITY_CITY_KEY for a parent-key
	 * reference.
	 */
	public String getName() {
		if (isReferenceToParentBusinessKey)
			return "REF_" + levelAttr.getLevel().getName() + "_" + levelAttr.getBoundColumn().getName();
		return levelAttr.getLevel().getName() + "_" + levelAttr.getBoundColumn().getName();
	}

	public IDataType getDataType() {
		return levelAttr.getDataType();
	}

	/**
	 * A missing size is reported as 0, so callers cannot tell an unset size from a size of zero;
	 * getScale below follows the same rule.
	 */
	public int getSize() {
		return levelAttr.getSize() == null ? 0 : levelAttr.getSize().intValue();
	}

	public int getScale() {
		return levelAttr.getScale() == null ? 0 : levelAttr.getScale().intValue();
	}

	/**
	 * Parent-key and lookup wrappers report false whatever the attribute says. Current-level and
	 * parent-attribute wrappers pass the attribute's own flag through, unlike isBusinessKey, which
	 * also excludes parent-attribute references.
	 */
	public boolean isSurrogateKey() {
		if (isReferenceToParentBusinessKey || isReferenceToLookupAttribute)
			return false;

		return levelAttr.isSurrogateKeyAttr();
	}

	/**
	 * Only non-reference wrappers, including no parent attribute reference, can report the natural
	 * key flag.
	 */
	public boolean isBusinessKey() {
		if (isReferenceToParentBusinessKey || isReferenceToLookupAttribute || isReferenceToParentAttribute)
			return false;

		return levelAttr.isNaturalKeyAttr();
	}

	public String getBoundColumnName() {
		return levelAttr.getBoundColumn().getName();
	}

	public String getBoundStagingColumnName() {
		return levelAttr.getBoundStagingColumn().getName();
	}

	public String getBoundErrorColumnName() {
		return levelAttr.getBoundErrorColumn().getName();
	}

	/**
	 * Returns null for every wrapper not built by newParentLevelRefAttributeWrapper; the staging
	 * variant below follows the same rule.
	 */
	public String getRefBoundColumnName() {
		if (isReferenceToParentAttribute)
			return refMember.getBoundColumn().getName();
		return null;
	}

	public String getRefBoundStagingColumnName() {
		if (isReferenceToParentAttribute)
			return refMember.getBoundStagingColumn().getName();
		return null;
	}

	public boolean isReferenceToParentBusinessKey() {
		return isReferenceToParentBusinessKey;
	}

	public boolean isReferenceToLookupAttribute() {
		return isReferenceToLookupAttribute;
	}

	public boolean isCurrentLevelAttribute() {
		return isCurrentLevelAttribute;
	}

	public ILevelAttribute getLevelAttribute() {
		return levelAttr;
	}

	/**
	 * Calls equals on the constant, so an attribute with no SCD2 type yields false instead of
	 * throwing; the start and end date checks work the same way.
	 */
	public boolean isTrigger() {
		return ILevelAttribute.SCD2LevelAttributeType.SCD2_TRIGGER.equals(levelAttr.getSCD2Type());
	}

	public boolean isStartDate() {
		return ILevelAttribute.SCD2LevelAttributeType.SCD2_START_DATE.equals(levelAttr.getSCD2Type());
	}

	public boolean isEndDate() {
		return ILevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE.equals(levelAttr.getSCD2Type());
	}

	public List<ILevel> getLookupPath() {
		return lookupPath;
	}

	public void setLookupPath(List<ILevel> lookupPath) {
		this.lookupPath = lookupPath;
	}

}
