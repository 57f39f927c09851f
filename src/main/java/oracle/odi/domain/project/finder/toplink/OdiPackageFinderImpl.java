/*
 * Looks up OdiPackage entities by building EclipseLink selection criteria and passing each one to
 * the inherited doFindAll, so every public query is one expression tree, plus a guard on its
 * string arguments where it takes any. Name and project lookups go from the package to
 * parentFolder, then to project, then to its code, and folder filters compare parentFolder's name.
 * Lookups by interface, datastore, procedure, mapping and their shortcuts match a package when any
 * of its steps points at an object with the given id. fetchBreakpoints works differently: it reads
 * every design-time breakpoint through the entity manager and keeps only those raised from a step.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiDesigntimeBreakpoint;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Java class for "OdiPackageFinderImpl" Bean.
 * 
 * This class is a TopLink OdiEntityManager implementation of the
 * {@link IOdiPackageFinder} interface.
 * 
 * 
 * */

public class OdiPackageFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiPackage> implements IOdiPackageFinder
{
    /**
     * Default Constructor. Constructs an instance of OdiPackageFinderImpl and
     * sets it's managed class to OdiPackage.
     */
    public OdiPackageFinderImpl ()
    {
        super(OdiPackage.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByName (String pName)
    {
        // String arguments are guarded with Assert.hasText before any expression is built; the
        // id-based lookups further down take a Number and have no such guard.
        Assert.hasText(pName, "pName");
        // Matches on name alone, so packages with the same name in different projects or folders
        // are all returned together.
        return doFindAll(new ExpressionBuilder().get("name").equal(pName));
    }

    /**
     * {@inheritDoc}
     */

    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByName (String pName, String pProjectCode)
    {
        Assert.hasText(pName, "pName");
        Assert.hasText(pProjectCode, "pProjectCode");
        Expression expression = new ExpressionBuilder();
        // Two criteria are joined with AND: the package's parentFolder must belong to the project
        // whose code is pProjectCode, and the package name must equal pName; for example ("LOAD",
        // "P1") returns every package named LOAD in any folder of P1.
        return doFindAll(new ExpressionBuilder().get("parentFolder").get("project").get("code").equal(pProjectCode).and(
                expression.get("name").equal(pName)));
    }

    /**
     * {@inheritDoc}
     */

    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByName (String pName, String pProjectCode, String pFolderName)
    {
        Assert.hasText(pName, "pName");
        Assert.hasText(pProjectCode, "pProjectCode");
        Assert.hasText(pFolderName, "pFolderCode");
        Expression expression = new ExpressionBuilder();
        // Adds a folder test to the project-and-name filter, so a match needs all three: the
        // project code reached through parentFolder, the name of the direct parent folder, and the
        // package name.
        return doFindAll(new ExpressionBuilder().get("parentFolder").get("project").get("code").equal(pProjectCode).and(
                expression.get("parentFolder").get("name").equal(pFolderName).and(expression.get("name").equal(pName))));
    }

    /**
     * {@inheritDoc}
     */

    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByProject (String pProjectCode)
    {
        Assert.hasText(pProjectCode, "pProjectCode");
        // Returns every package whose parent folder sits in the given project, whichever folder
        // that is.
        return doFindAll(new ExpressionBuilder().get("parentFolder").get("project").get("code").equal(pProjectCode));
    }

    /**
     * {@inheritDoc}
     */

    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByProject (String pProjectCode, String pFolderName)
    {
        Assert.hasText(pProjectCode, "pProjectCode");
        Assert.hasText(pFolderName, "pFolderCode");
        Expression expression = new ExpressionBuilder();
        // Narrows the project lookup to packages whose direct parent folder is named pFolderName.
        return doFindAll(new ExpressionBuilder().get("parentFolder").get("project").get("code").equal(pProjectCode).and(
                expression.get("parentFolder").get("name").equal(pFolderName)));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByInterface (Number pInterfaceId)
    {
        Expression expression = new ExpressionBuilder();
        // anyOf("steps") ties the criteria to the package's step collection, so a package matches
        // when at least one of its steps has an mInterface whose interfaceId equals pInterfaceId;
        // the step lookups below follow the same pattern through a different step attribute.
        return doFindAll(expression.anyOf("steps").get("mInterface").get("interfaceId").equal(pInterfaceId));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByInterfaceShortcut (Number pInterfaceShortcutId)
    {
        Expression expression = new ExpressionBuilder();
        // Goes through the interfaceShortcut attribute of a step but still compares its
        // interfaceId.
        return doFindAll(expression.anyOf("steps").get("interfaceShortcut").get("interfaceId").equal(pInterfaceShortcutId));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByDataStore (Number pDataStoreId)
    {
        Expression expression = new ExpressionBuilder();
        return doFindAll(expression.anyOf("steps").get("dataStore").get("dataStoreId").equal(pDataStoreId));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByDataStoreShortcut (Number pDataStoreShortcutId)
    {
        Expression expression = new ExpressionBuilder();
        // The shortcut variant compares the same dataStoreId attribute on the shortcut target as
        // the direct datastore lookup does.
        return doFindAll(expression.anyOf("steps").get("dataStoreShortcut").get("dataStoreId").equal(pDataStoreShortcutId));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByUserProcedure (Number pUserProcedureId)
    {
        Expression expression = new ExpressionBuilder();
        return doFindAll(expression.anyOf("steps").get("procedure").get("procedureId").equal(pUserProcedureId));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByUserProcedureShortcut (Number pUserProcedureShortcutId)
    {
        Expression expression = new ExpressionBuilder();
        // Procedure shortcuts are matched by the procedureId of the step's procedureShortcut.
        return doFindAll(expression.anyOf("steps").get("procedureShortcut").get("procedureId").equal(pUserProcedureShortcutId));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByShortcutReference (Number pOriginatorId)
    {
        Expression expression = new ExpressionBuilder();
        // This is not a step lookup: it compares the packageId of the package's own
        // shortcutReference with pOriginatorId.
        return doFindAll(expression.get("shortcutReference").get("packageId").equal(pOriginatorId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<OdiDesigntimeBreakpoint> fetchBreakpoints ()
    {
        // Breakpoints are not filtered in the query. Every OdiDesigntimeBreakpoint is loaded and
        // the list is narrowed in memory, so the cost grows with the total number of breakpoints,
        // not only with those on steps.
        Collection<OdiDesigntimeBreakpoint> breakpoints = new ArrayList<OdiDesigntimeBreakpoint>();
        for (OdiDesigntimeBreakpoint breakpoint : (Collection<OdiDesigntimeBreakpoint>) getTopLinkOdiEntityManager().findAll(
                OdiDesigntimeBreakpoint.class))
        {
            // Only breakpoints that report isFromStep are kept; the procedure finder uses the same
            // loop with a different test.
            if (breakpoint.isFromStep())
            {
                breakpoints.add(breakpoint);
            }
        }
        return breakpoints;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByMapping (Number pMappingId)
    {
        Expression expression = new ExpressionBuilder();
        // Mappings are matched through each step's mapping and its mInternalId rather than through
        // an interfaceId.
        return doFindAll(expression.anyOf("steps").get("mapping").get("mInternalId").equal(pMappingId));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<OdiPackage> findByMappingShortcut (Number pMappingShortcutId)
    {
        Expression expression = new ExpressionBuilder();
        return doFindAll(expression.anyOf("steps").get("mappingShortcut").get("mInternalId").equal(pMappingShortcutId));
    }

}
