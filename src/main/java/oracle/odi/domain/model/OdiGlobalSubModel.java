package oracle.odi.domain.model;

import java.util.Collection;
import java.util.Vector;

import oracle.odi.domain.adapter.relational.IModel;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.util.Assert;

//===========================================================================
/**
 * The default submodel of a model, with code and name "DEFAULT". It has no
 * submodels of its own.
 *
 * @see OdiModel
 */
public class OdiGlobalSubModel extends AbstractOdiSubModel {
	private static final String DEFAULT_VALUE = "DEFAULT";

	private OdiGlobalSubModel() {
		super();
	}

	protected OdiGlobalSubModel(OdiModel pParentModel) {
		super();

		Assert.notNull(pParentModel, "pParentModel");

		// Code and name are both "DEFAULT", so the qualified name is always the model's qualified
		// name followed by ".DEFAULT".
		this.setCode(DEFAULT_VALUE);
		this.setName(DEFAULT_VALUE);

		// set the default type
		this.type = "D";

		// The parent was checked for null above, and getObjectLocation and getQualifiedName later
		// read it.
		this.setModel(pParentModel);
	}

	//-------------------------------------------------------------------------
	public Collection<? extends IModel> getSubModels() {
		// return empty list
		return new Vector<IModel>();
	}

	/**
	 * This submodel has no location of its own and uses its model's location.
	 */
	public ILocation getObjectLocation(IContext context) {
		return this.getModel().getObjectLocation(context);
	}

	public String getDomainInterfaceType() {
		return IModel.class.getName();
	}

	public String getQualifiedName() {
		return this.getModel().getQualifiedName() + "." + this.getCode();
	}

}
