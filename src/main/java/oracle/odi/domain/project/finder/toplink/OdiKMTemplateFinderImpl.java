/*
 * Looks up OdiKMTemplate entities by name, technology and base language with EclipseLink queries.
 * Each query is built once, registered under a fixed key with addQuery, and fetched again with
 * findQuery on later calls. A null argument becomes an isNull test instead of a bound parameter,
 * so each mix of null and non-null arguments needs its own query shape. The methods therefore pick
 * a different key per mix. They pass the arguments to executeQuery in the same order they were
 * declared with addArgument.
 */
package oracle.odi.domain.project.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.finder.IOdiKMTemplateFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;

public class OdiKMTemplateFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiKMTemplate>  implements IOdiKMTemplateFinder  {

    /* Named Queries */
    private static final String FINDBYNAME = "findByName3";
    /**
     * Each key names one cached query shape; paired keys hold the null and non-null cases of the
     * same search.
     */
    private static final String FINDBYLANG = "findByBaseLang";
    private static final String FINDBYLANGNULL = "findByBaseLangNull";
    private static final String FINDBYTECHNONULL = "FINDBYTECHNONULL";
    private static final String FINDBYTECHNO = "FINDBYTECHNO";
    private static final String NULLTECHNONEMPTYLANG = "NULLTECHNONEMPTYLANG";
    private static final String NULLTECHNULLLANG = "NULLTECHNULLLANG";
    private static final String NONEMPTYTECHNULLLANG = "NONEMPTYTECHNULLLANG";
    private static final String NONEMPTYTECHNONEMPTYLANG = "NONEMPTYTECHNONEMPTYLANG";
    private static final String FINDBYNAMEANDLANG1 = "FINDBYNAMEANDLANG1";
    private static final String FINDBYNAMEANDLANG2 = "FINDBYNAMEANDLANG2";
    private static final String FINDBYNAMEANDTECHNO2 = "FINDBYNAMEANDTECHNO2";
    private static final String FINDBYNAMEANDTECHNO1 = "FINDBYNAMEANDTECHNO1";
    
    public OdiKMTemplateFinderImpl() {
        super(OdiKMTemplate.class);
    }

    /**
     * Retrieves KM Template(s) by template name
     *
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<OdiKMTemplate> findByName(String templateName) {
        // A missing query is built and registered under FINDBYNAME; later calls skip the building
        // below.
        ReadAllQuery q = ( ReadAllQuery ) findQuery (FINDBYNAME);
        if ( q == null ) {
            q = new ReadAllQuery(OdiKMTemplate.class);

            ExpressionBuilder builder = new ExpressionBuilder();
            // Matches by equality against the bound templateName parameter.
            Expression e = builder.get("templateName").equal(builder.getParameter("templateName"));
            q.setSelectionCriteria (e);

            q.addArgument ("templateName");

            addQuery (FINDBYNAME, q);
        }

        // The ReadAllQuery returns every template with that name.
        return (Collection<OdiKMTemplate>)executeQuery(q, templateName);
    }


    /**
     * Retrieves the KM Template(s) by template name, language ID and technology ID.
     * <p>
     * NOTE: Null values for <code>technologyCode</code> and <code>baseLanguageName</code> will retrieve KM Templates of and/OR both NULL technology and/OR language.
     */
    @Override
    public OdiKMTemplate findKMTemplate(String templateName, String technologyCode, String baseLanguageName)
    {
        // Checked before the key is chosen, because every variant binds templateName as a
        // parameter.
        Assert.notNull(templateName, "templateName");

        // Example: a null technologyCode with a baseLanguageName given selects
        // NULLTECHNONEMPTYLANG, whose query tests technology isNull and binds the language name.
        final String namedParameterId = getNamedQueryId(technologyCode, baseLanguageName);

        DatabaseQuery q = findQuery( namedParameterId );

        if ( q == null )
        {
            // A ReadObjectQuery returns one template, not a collection.
            q = new ReadObjectQuery(OdiKMTemplate.class);

            ExpressionBuilder builder = new ExpressionBuilder();

            Expression e = builder.get("templateName").equal(builder.getParameter("templateName"));
            
            // A null technology becomes an isNull test on the relation; otherwise the technology's
            // internalName is compared with the parameter.
            if (technologyCode == null)
                e = e.and(builder.get("technology").isNull());
            else
                e = e.and(builder.get("technology").get("internalName").equal(builder.getParameter("technologyCode")));
            
            // The base language follows the same rule: isNull when null, otherwise its name is
            // compared with the parameter.
            if (baseLanguageName == null)
                e = e.and(builder.get("baseLanguage").isNull());
            else
                e = e.and(builder.get("baseLanguage").get("name").equal(builder.getParameter("baseLanguageName")));
            
            q.setSelectionCriteria (e);
            // All three arguments are declared even when a null case leaves one unused, so
            // executeQuery can always pass the same three values in this order.
            q.addArgument ("templateName");
            q.addArgument ("technologyCode");
            q.addArgument ("baseLanguageName");

            addQuery ( namedParameterId, q );
        }
        return (OdiKMTemplate)executeQuery(q, templateName, technologyCode, baseLanguageName);
    }

    /**
     * Retrieves KM Templates by template name and language.
     * 
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<OdiKMTemplate> findByNameAndLanguage(String templateName, String baseLanguageName) 
    {
        Assert.notNull(templateName, "templateName");

        // FINDBYNAMEANDLANG1 holds the null-language shape and FINDBYNAMEANDLANG2 the shape that
        // binds the language name.
        final String namedQueryId = baseLanguageName == null ? FINDBYNAMEANDLANG1 : FINDBYNAMEANDLANG2;
        ReadAllQuery q = ( ReadAllQuery ) findQuery (namedQueryId);
        
        if ( q == null ) 
        {
            q = new ReadAllQuery(OdiKMTemplate.class);

            ExpressionBuilder builder = new ExpressionBuilder();
            final Expression baseExpression = builder.get("templateName").equal(builder.getParameter("templateName"));
            Expression e = baseExpression;
            
            if (baseLanguageName != null)
                e = e.and(builder.get("baseLanguage").get("name").equal(builder.getParameter("baseLanguageName")));
            else
                e = e.and(builder.get("baseLanguage").isNull());

            q.setSelectionCriteria (e);

            // baseLanguageName is declared even in the null shape, so both calls pass two values
            // in the same order.
            q.addArgument ("templateName");
            q.addArgument ("baseLanguageName");

            addQuery (namedQueryId, q);
        }

        return (Collection<OdiKMTemplate>)executeQuery(q, templateName, baseLanguageName);
    }

    /**
     * Retrieves KM Templates by template name and technology.
     * 
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<OdiKMTemplate> findByNameAndTechnology(String templateName, String technologyCode) 
    {
        Assert.notNull(templateName, "templateName");

        // FINDBYNAMEANDTECHNO1 holds the null-technology shape and FINDBYNAMEANDTECHNO2 the shape
        // that binds the technology code.
        final String namedQueryId = technologyCode == null ? FINDBYNAMEANDTECHNO1 : FINDBYNAMEANDTECHNO2;
        ReadAllQuery q = ( ReadAllQuery ) findQuery (namedQueryId);
        
        if ( q == null ) 
        {
            q = new ReadAllQuery(OdiKMTemplate.class);

            ExpressionBuilder builder = new ExpressionBuilder();
            Expression e = builder.get("templateName").equal(builder.getParameter("templateName"));
            if (technologyCode == null)
            {
                e = e.and(builder.get("technology").isNull());
            }
            else
            {
                e = e.and(builder.get("technology").get("internalName").equal(builder.getParameter("technologyCode")));
            }
            
            q.setSelectionCriteria (e);

            q.addArgument ("templateName");
            q.addArgument ("technologyCode");

            addQuery (namedQueryId, q);
        }

        // templateName and technologyCode are passed in the order they were declared.
        return (Collection<OdiKMTemplate>)executeQuery(q, templateName, technologyCode);
    }


    /**
     * Retrieves KM Templates by language.
     * 
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<OdiKMTemplate> findByLanguage(String baseLanguageName) 
    {
        // The null check picks FINDBYLANGNULL, so a null language finds templates with no base
        // language, not templates with any language.
        String namedQueryId = baseLanguageName != null ? FINDBYLANG : FINDBYLANGNULL;
        ReadAllQuery q = ( ReadAllQuery ) findQuery (namedQueryId);
        
        if ( q == null ) 
        {
            q = new ReadAllQuery(OdiKMTemplate.class);

            ExpressionBuilder builder = new ExpressionBuilder();
            // Starts from the bare builder so the single language condition can be attached with
            // and().
            Expression e = builder;
            
            if (baseLanguageName != null)
                e = e.and(builder.get("baseLanguage").get("name").equal(builder.getParameter("baseLanguageName")));
            else
                e = e.and( builder.get("baseLanguage").isNull());

            q.setSelectionCriteria (e);
            q.addArgument ("baseLanguageName");

            addQuery (namedQueryId, q);
        }

        return (Collection<OdiKMTemplate>)executeQuery(q, baseLanguageName);
    }


    /**
     * Retrieves KM Templates by technology.
     *  
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<OdiKMTemplate> findByTechnology(String technologyCode) 
    {
        // The null check picks FINDBYTECHNONULL, so a null code finds templates with no
        // technology.
        String namedQueryId = technologyCode != null ? FINDBYTECHNO : FINDBYTECHNONULL;
        ReadAllQuery q = ( ReadAllQuery ) findQuery (namedQueryId);
        
        if ( q == null ) 
        {
            q = new ReadAllQuery(OdiKMTemplate.class);

            ExpressionBuilder builder = new ExpressionBuilder();
            // Starts from the bare builder, as in findByLanguage.
            Expression e = builder;

            if (technologyCode == null)
                e = e.and(builder.get("technology").isNull());
            else
                e = e.and(builder.get("technology").get("internalName").equal(builder.getParameter("technologyCode")));            

            q.setSelectionCriteria (e);
            q.addArgument ("technologyCode");

            addQuery (namedQueryId, q);
        }

        return (Collection<OdiKMTemplate>)executeQuery(q, technologyCode);
    }
    
    /**
     * Maps the two null checks to one of four keys. Both null gives NULLTECHNULLLANG, and only the
     * technology null gives NULLTECHNONEMPTYLANG. Only the language null gives
     * NONEMPTYTECHNULLLANG, and neither null gives NONEMPTYTECHNONEMPTYLANG.
     */
    private String getNamedQueryId(String technologyCode, String baseLanguageName)
    {
        final boolean isTechnoNull = technologyCode == null;
        final boolean isLanguageNull = baseLanguageName == null;
        
        return isTechnoNull ? isLanguageNull ? NULLTECHNULLLANG : NULLTECHNONEMPTYLANG : isLanguageNull ? NONEMPTYTECHNULLLANG : NONEMPTYTECHNONEMPTYLANG;
    }
}
