package oracle.odi.domain.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.adapter.OdiLocationAdapter;
import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * <b>OdiSubModel</b> represents a sub-model defined for an ODIModel or 
 * a sub-model. 
 *
 */
public class OdiSubModel extends AbstractOdiSubModel implements IModel  {
	
	/**
	 * Enumerated types for distribution rules
	 */
	public static enum DistributionRule { NO_DISTRIBUTION, GLOBAL_SUB_MODEL, ALL_SUB_MODELS };
	/**
	 * Distribution Mask
	 */
	private String distributionMask;
	/**
	 * Distribution Order
	 */
	private String distributionOrder;
	/**
	 * Distribution rule
	 * @see DistributionRule
	 */
	private DistributionRule distributionRule = DistributionRule.NO_DISTRIBUTION;
	/**
	 * Collection of sub-models
	 */
	private Collection<OdiSubModel> subModels = new ArrayList<OdiSubModel>();
	

	/**
	 * Default constructor needed for toplink
	 */
	@SuppressWarnings("unused")
	private OdiSubModel() {
		// only used by persistence engine
	}	
	
	/**
	 * Constructor for an OdiSubModel of a model
	 * @param pParentModel
	 * @param pName
	 * @param pCode
	 */
	public OdiSubModel(OdiModel pParentModel, String pName, String pCode) {
		Assert.notNull(pParentModel, "pParentModel");
		// Set the sub-model type and attach to the owner model
		this.type = "U";
		// The type is set before attaching so the parent model sees a sub-model of type "U".
		pParentModel.addSubModel(this);

		// Set name and code
		setName(pName);
		setCode(pCode);
		
	}
	
	/**
	 * Constructor for an OdiSubModel (subModel of a subModel)
	 * @param pParentSubModel
	 * @param pName
	 * @param pCode
	 */
	public OdiSubModel(OdiSubModel pParentSubModel, String pName, String pCode) {
		Assert.notNull(pParentSubModel, "pParentSubModel");
		// Set the sub-model type and attach to the parent sub-model
		this.type = "U";
		pParentSubModel.addSubModel(this);

		// Set name and code
		setName(pName);
		setCode(pCode);
		
	}
	
	/**
	 * Gets an collection of all sub models.
	 * @return Collection of submodels
	 * @see oracle.odi.domain.adapter.relational.IModel#getSubModels()
	 */
	public Collection<OdiSubModel> getSubModels() {
		return Collections.unmodifiableCollection(this.subModels);
	}

	/**
	 * Adds an OdiSubModel to this model.
	 * @param pSubModel SubModel to add
	 */
	public void addSubModel(OdiSubModel pSubModel) {
		Assert.notNull(pSubModel, "pSubModel");
		// A sub-model may only be attached within the same model; one already belonging to another
		// model is refused.
		Assert.isTrue((pSubModel.getModel() == null) || pSubModel.getModel().equals(this.getModel()), 
					  Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, "pSubModel", "OdiModel");
		
		// Walks up from this sub-model to the root; if the added sub-model is found on the way,
		// attaching it would create a cycle.
		OdiSubModel aParentSubModel = this;
		while (aParentSubModel != null) {
			Assert.isTrue(!pSubModel.equals(aParentSubModel), 
						  Messages.ERR_GENERAL_DEFINITION_IS_FORBIDDEN, "OdiSubModel");
			aParentSubModel = aParentSubModel.getParentSubModel();
		}
		if (pSubModel.getParentSubModel() != null) {
			if (pSubModel.getParentSubModel().equals(this)) {
				// Re-adding a child to its current parent is a no-op, so it is never listed twice.
				return;
			} else {
				// The sub-model is detached from its old parent directly through its list, so it
				// ends up listed under exactly one parent.
				pSubModel.getParentSubModel().subModels.remove(pSubModel);
			}
		}
		
		pSubModel.setParentSubModel(this);
		this.subModels.add(pSubModel);
	}
	
	/**
	 * Removes the given in SubModel of this subModel
	 * @param pSubModel Removed subModel
	 */
	public void removeSubModel(OdiSubModel pSubModel) {
		Assert.notNull(pSubModel, "pSubModel");
	
		// Only direct children can be removed; a sub-model of another parent or of the model root
		// fails here.
		Assert.isTrue((pSubModel.getParentSubModel() != null) && (pSubModel.getParentSubModel().equals(this)), 
					  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, "pSubModel", "OdiSubModel");
		
		this.subModels.remove(pSubModel);
		pSubModel.setParentSubModel(null);
	}
	
	/**
	 * Get Distribution Mask
	 * @return Distribution Mask
	 */
	public String getDistributionMask() {
		return distributionMask;
	}

		/**
	 * Setting the distributionMask
	 * 
	 * @param pDistributionMask
	 */
	public void setDistributionMask(String pDistributionMask) {
		this.distributionMask = pDistributionMask;
	}
	
	/**
	 * Gets the Distribution Rule
	 * 
	 * @return The Distrubutionrule (DistributionRule)
	 */
	public DistributionRule getDistributionRule() {
		return distributionRule;
	}
	
	/**
	 * Setting the distributionRule
	 * 
	 * @param pDistributionRule
	 */
	public void setDistributionRule(DistributionRule pDistributionRule) {
		Assert.notNull(pDistributionRule, "pDistrubutionRule");
		this.distributionRule = pDistributionRule;
	}
	
	/**
	 * Get Distribution Order
	 * @return Distribution Order
	 */
	public String getDistributionOrder() {
		return distributionOrder;
	}
	
	/**
	 * Setting the distributionOrder
	 * 
	 * @param pDistributionOrder
	 */
	public void setDistributionOrder(String pDistributionOrder) {
		this.distributionOrder = pDistributionOrder;
	}
	
	/**
	 * Setting the sub-model name.
	 * 
	 * @param pName Sub-model name
	 */
	public void setName(String pName) {		
		super.setName(pName);
	}
	
	/**
	 * Returns an adapter for the object location. Typically this is the schema of
	 * the parent model. To be overridden by inherited classes as needed.
	 * 
	 * @param context Context of the location
	 * @return Model object location adapter
	 * 
	 */
	public ILocation getObjectLocation(IContext context) {
		try {
			// Sub-models have no location of their own; any failure while building the adapter is
			// rethrown unchecked.
			return new OdiLocationAdapter(getModel().getLogicalSchema(), context);
		}
		catch (Exception ex) {
			throw new RuntimeException("Cannot create location adapter for model", ex);
		}
	}
	
	/* inherited from IOdiEntity */
	@Override
	public String getDomainInterfaceType() {
		return IModel.class.getName();
	}

	/**
	 * Gets the qualified model/submodel name.
	 * @return Qualified model/submodel name.
	 */
	@Override
    public String getQualifiedName() {
		// Example: a model with code M and sub-model with code S gives "M.S"; only the direct
		// model code is prefixed, not intermediate sub-models.
		return getModel().getCode() +"." + getCode();
	}
	
	
}
