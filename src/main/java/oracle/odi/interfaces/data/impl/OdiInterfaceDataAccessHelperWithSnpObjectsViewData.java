/*
 * Expands the interface components before the inherited SQL preparation runs. Each source set is
 * unfolded into its source datastores, joins, filters and mappings, each target mapping is
 * replaced by its target column, and every other component passes through unchanged. The expanded
 * list is then handed, with the count flag, extra where text, group/order text, instance and JMS
 * callback left as given, to the parent's prepareSQLStatement, which builds the DataAccessInfo.
 */
package oracle.odi.interfaces.data.impl;

import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.data.DataAccessInfo;
import oracle.odi.interfaces.data.IJMSCallBack;

/**
 * A {@link IOdiInterfaceDataAccessHelper} that uses SnpXxx objects to create {@link DataAccessInfo}
 */
public class OdiInterfaceDataAccessHelperWithSnpObjectsViewData extends OdiInterfaceDataAccessHelperWithSnpObjects {

  /**
   * @see oracle.odi.interfaces.data.impl.OdiInterfaceDataAccessHelperWithSnpObjects#prepareSQLStatement(java.util.Collection, boolean, java.lang.String, java.lang.String,
   *      oracle.odi.core.OdiInstance, oracle.odi.interfaces.data.IJMSCallBack)
   */
  @Override
  protected DataAccessInfo prepareSQLStatement(Collection<IInterfaceSubComponent> pElements, boolean pCountLine, String additionnalWhere, String groupOrder,
      OdiInstance pOdiInstance, IJMSCallBack pJMSCallBack) {
    // A new ArrayList leaves the caller's collection untouched and keeps the input order.
    // Duplicates are not removed, so a component reached twice is added twice.
    Collection<IInterfaceSubComponent> components = new ArrayList<IInterfaceSubComponent>();
    for (IInterfaceSubComponent interfaceSubComponent : pElements) {
      if (interfaceSubComponent instanceof SourceSet) {
        SourceSet sourceSet = (SourceSet) interfaceSubComponent;
        components.addAll(sourceSet.getSourceDataStores());
        components.addAll(sourceSet.getJoins());
        components.addAll(sourceSet.getFilters());
        // Mappings taken from a source set are added as returned and do not go through
        // addComponent, so they are not swapped for a target column here.
        components.addAll(sourceSet.getMappings());
      }
      else {
        addComponent(components, interfaceSubComponent);
      }
    }
    return super.prepareSQLStatement(components, pCountLine, additionnalWhere, groupOrder, pOdiInstance, pJMSCallBack);
  }

  /**
   * Adds the target column of a target mapping, or the component itself otherwise
   */
  private void addComponent(Collection<IInterfaceSubComponent> pComponents, IInterfaceSubComponent pInterfaceSubComponent) {
    if (pInterfaceSubComponent instanceof TargetMapping) {
      pComponents.add(((TargetMapping) pInterfaceSubComponent).getTargetColumn());
    }
    else {
      pComponents.add(pInterfaceSubComponent);
    }
  }

}
