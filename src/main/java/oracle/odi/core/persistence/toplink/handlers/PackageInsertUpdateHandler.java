package oracle.odi.core.persistence.toplink.handlers;

import java.util.Vector;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.project.OdiPackage;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

/**
 * DescriptorEventAdapter for OdiPackage events.
 * 
 * AboutToInsert:
 * If an insertion attempts to save a package with a Name already existing 
 * for the same parent folder, (i.e. the insertion attempts to save a 
 * non valid package) then throw a RepositoryIntegrityViolationException 
 * in order to prevent the insertion.
 * 
 * AboutToUpdate:
 * If an update attempts to save a package with a Name already existing 
 * for a distinct package in the same parent folder, (i.e. the update 
 * attempts to save a non valid package) then throw a 
 * RepositoryIntegrityViolationException in order to prevent the update.
 */
public class PackageInsertUpdateHandler extends DescriptorEventAdapter {
  
  /**
   * When an OdiPackage is inserted, first check for an existing package with the same name.
   * If a package with the same name already exists then prevent the insertion by throwing
   * a RepositoryIntegrityViolationException. Otherwise, permit the insertion by not doing
   * anything.
   */
  public void aboutToInsert(DescriptorEvent pEvent){
    // On insert there is no own row to exclude, so any match with the same name and folder is a
    // duplicate.
    checkForDuplicatedName(pEvent, false);
  }

  
  /**
   * When an OdiPackage is updated, first check for another package with the same name.
   * If another package with the same name already exists then prevent the update by throwing
   * a RepositoryIntegrityViolationException. Otherwise, permit the update by not doing
   * anything.
   */
  public void aboutToUpdate(DescriptorEvent pEvent){
    // On update the package's own id is excluded, so saving it unchanged does not count itself.
    checkForDuplicatedName(pEvent, true);
  }
  
  
  /**
   * Checks for another OdiPackage with the same name as the OdiPackage being 
   * inserted/updated. If inserting, checks for any other OdiPackage with the same name.
   * If updating, checks for any other distinct OdiPackage with the same name.
   * If another pacakge with the same name is found then a RepositoryIntegrityViolationException
   * is thrown.
   */
  private void checkForDuplicatedName(DescriptorEvent pEvent, boolean onUpdate){
    Object obj = pEvent.getObject();
    // Events for other types are ignored silently.
    if(!(obj instanceof OdiPackage)){
      return;
    }
    
    OdiPackage packageToPersist = (OdiPackage) obj;

    //construct the query filter
    Expression exp = new ExpressionBuilder();
    //check name and parentFolder are equal
    Expression finalExp = exp.get("name").equal(packageToPersist.getName());
    // Names are unique only within a parent folder; the same name in another folder is allowed.
    finalExp = finalExp.and(exp.get("parentFolder").equal(packageToPersist.getParentFolder()));

    //for update case check that pacakge being updated has a distinct packageId
    if(onUpdate){
      finalExp = finalExp.and(exp.get("packageId").notEqual(packageToPersist.getPackageId()));
    }
    
    //construct the query
    ReportQuery query = new ReportQuery(OdiPackage.class, finalExp);
    // A count query avoids loading the matching packages; the single result row is read by its
    // "COUNT" key.
    query.addCount();
    
    //get the Result
    int count = ((Number) ((ReportQueryResult) ((Vector) pEvent.getSession().executeQuery(query)).get(0)).get("COUNT"))
        .intValue();
    
    //If another package found, throw exception
    if(count > 0){
      // Throwing here aborts the insert or update.
      throw new RepositoryIntegrityViolationException(Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_PACKAGE_NAME);
    }
      
  }
  
}
