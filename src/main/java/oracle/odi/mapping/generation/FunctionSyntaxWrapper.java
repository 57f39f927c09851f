/*
 * Puts three kinds of function behind one interface: a user function, a language element, or a
 * plain name with an explicit syntax string. Each constructor except the copy constructor sets one
 * of these sources along with the owning mapping. The getters check the sources in a fixed order:
 * overridden syntax first (for getSyntaxString and toString only), then the user function, then
 * the language element, then the stored name fields. getImplementationString resolves the text for
 * a given technology, and the project and adapter accessors delegate to the mapping.
 */
package oracle.odi.mapping.generation;

import java.util.List;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.project.IUserFunction;
import oracle.odi.domain.adapter.project.IUserFunctionImpl;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ILanguageElementImpl;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;

/**
 * Wrapper class to handle multiple types of functions
 * (user functions, language elements and functions with an explicit syntax).
 */
public class FunctionSyntaxWrapper
{
    private IUserFunction mUserFunction = null;
    private ILanguageElement mLangElem = null;
    /**
     * When non-null, this wins over the user function and the language element in getSyntaxString
     * and toString, but getName and getQualifiedName ignore it.
     */
    String mOverriddenSyntax = null;
    String mName = "";
    String mQualifiedName = "";   
    MapRootContainer mMapping = null;

    /**
     * Copies references only, so the wrapped function, language element and mapping are shared
     * with source.
     */
    public FunctionSyntaxWrapper(FunctionSyntaxWrapper source)
    {
        mUserFunction = source.mUserFunction;
        mLangElem = source.mLangElem;
        mOverriddenSyntax = source.mOverriddenSyntax;
        mName = source.mName;
        mQualifiedName = source.mQualifiedName;
        mMapping = source.mMapping;
    }
    
    public FunctionSyntaxWrapper(IUserFunction ufunc, MapRootContainer mapping)
    {
        mUserFunction = ufunc;
        mMapping = mapping;
    }
    
    public FunctionSyntaxWrapper(ILanguageElement langElem, MapRootContainer mapping)
    {
        mLangElem = langElem;
        mMapping = mapping;
    }
    
    public FunctionSyntaxWrapper(String name, String qualifiedName, String syntax, MapRootContainer mapping)
    {
        mName = name;
        mQualifiedName = qualifiedName;
        mOverriddenSyntax = syntax;
        mMapping = mapping;
    }

    public MapRootContainer getMapping()
    {
        return mMapping;
    }
    
    /**
     * Requires a non-null mapping; getProject has the same requirement.
     */
    public AdapterBase getAdapter()
    throws AdapterException
    {
        return mMapping.getAdapter();
    }

    public IProject getProject()
    {
        return mMapping.getProject();
    }

    public void setOverriddenSyntax(String syntax)
    {
        mOverriddenSyntax = syntax;
    }
    
    /**
     * For example, a wrapper built from a user function on which setOverriddenSyntax("X") was
     * called returns "X". A name-only wrapper without syntax returns "".
     */
    public String getSyntaxString()
    {
        if ( mOverriddenSyntax != null )
            return mOverriddenSyntax;
        else if ( mUserFunction != null )
            return mUserFunction.getFunctionString();
        else if(mLangElem != null)
            return mLangElem.getExpression();
        else
            return "";
    } 
    
    public String getName()
    {
        if ( mUserFunction != null )
            return mUserFunction.getName();
        else if(mLangElem != null)
            return mLangElem.getName();
        else
            return mName;
    }
    
    public String getQualifiedName()
    {
        if ( mUserFunction != null )
            return mUserFunction.getQualifiedName();
        else if(mLangElem != null)
        {
            // Qualified Language Name: [Language].[SubLanguage].[LanguageElemName]
            String result = "";
            // With a sub-language, this gives the language name, the sub-language display name and
            // the element name joined by dots; without one, it gives just the element name.
            if(mLangElem.getSubLanguage() != null)
                result = mLangElem.getSubLanguage().getLanguage().getName() + "." + mLangElem.getSubLanguage().getDisplayName() + ".";
            return result + mLangElem.getName();
        }
        else
            return mQualifiedName;
    }
    
    /**
     * A user function with no implementation for techno throws an ExpressionParseException that
     * names the function and the technology. A language element without an implementation returns
     * null, and so does a name-only wrapper. allTechnos is passed only to the user function
     * lookup.
     */
    public String getImplementationString(ITechnology techno, List<ITechnology> allTechnos) throws ExpressionParseException
    {
        if ( mUserFunction != null )
        {
            IUserFunctionImpl ufuncImpl = mUserFunction.getImpl(techno, allTechnos);
            if ( ufuncImpl == null )
            {
                throw new ExpressionParseException("No implementation found for user function: " + mUserFunction.getName() + ", for technology: " + techno.getName());
            }
            if ( ufuncImpl != null )
                return ufuncImpl.getImplString();
        }
        else if(mLangElem != null)
        {
            ILanguageElementImpl langElemImpl = mLangElem.getImplementation(techno);
            if ( langElemImpl == null )
                return null;
            if(langElemImpl != null){
                return langElemImpl.getImplementationString();
            }
        }
        return null;
    }
    
    @Override
    public String toString()
    {
        if ( mOverriddenSyntax != null )
            return mOverriddenSyntax;
        else if ( mUserFunction != null )
            return mUserFunction.toString();
        else if(mLangElem != null)
            return mLangElem.toString();
        else
            return "";
    }    
    
    /**
     * Only user functions carry a global id; the other kinds return null.
     */
    public String getGlobalId()
    {
        if ( mUserFunction == null )
            return null;
        else
            return mUserFunction.getGlobalId();
    }
    
    /**
     * Returns the wrapped user function, or null for language elements and name-only wrappers.
     */
    public IUserFunction getModelObject()
    {
        return mUserFunction;
    }
}
