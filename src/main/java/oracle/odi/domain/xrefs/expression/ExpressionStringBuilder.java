package oracle.odi.domain.xrefs.expression;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.parser.SnpsBadAtomSyntaxException;
import com.torrorix.language.parser.SnpsExpressionTag;
import com.torrorix.language.parser.SnpsExpressionTagAtom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.ISourceColumn;
import oracle.odi.domain.project.interfaces.JournalizedSourceColumn;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.contexts.IExpressionContext;

/**
 * ExpressionStringBuilder.java<BR>
 * Expression String builder. It contains tags for cross references of elements composing the expression and the
 * expression string itself. This class is not thread-safe and should be kept within the threads that uses it.
 * 
 */

public final class ExpressionStringBuilder
{
    private SnpsLanguage mLanguage;

    /**
     * Tags stay in append order and in step with the text pieces appended to mExpressionString.
     */
    private Collection<SnpsExpressionTag> mTags = new ArrayList<SnpsExpressionTag>();

    private StringBuilder mExpressionString = new StringBuilder();

    /**
     * Creates a new instance of ExpressionStringBuilder, using the parameters provided.
     * 
     * @param pLanguage
     *            language kept at a technology level and used to figure of case and deliminers handling.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pLanguage.
     */
    public ExpressionStringBuilder(SnpsLanguage pLanguage)
    {
        Assert.notNull(pLanguage, "pLanguage");
        this.mLanguage = pLanguage;
    }

    /**
     * Returns the technology level language used by this builder.
     * 
     * @return technology level language.
     */
    public SnpsLanguage getLanguage()
    {
        return this.mLanguage;
    }

    /**
     * Returns the list of SnpsExpressionTags for the representation of this ExpressionStringBuilder.
     * 
     * @return list of SnpsExpressionTags for the representation of this ExpressionStringBuilder.
     */
    public SnpsExpressionTag[] getExpressionTags()
    {
        return this.mTags.toArray(new SnpsExpressionTag[this.mTags.size()]);
    }

    public String toString()
    {
        return mExpressionString.toString();
    }

    /**
     * Generates the new Expression as represented by this ExpressionStringBuilder's state.
     * 
     * @return expression represented by this builder.
     */
    public Expression toExpression()
    {
        // The parser receives this builder's tags through the context, so the string and the tags
        // must stay consistent.
        return new ExpressionStringParser(mLanguage, new IExpressionContext()
        {
            public SnpsExpressionTag[] getSnpsExpressionTags(SnpsLanguage pSnpsLanguage)
            {
                return ExpressionStringBuilder.this.getExpressionTags();
            }
        }).parse(mExpressionString.toString());
    }

    private DomainRuntimeException createIllegalExpressionObjectException(Object pObject)
    {
        return new DomainRuntimeException(Messages.ERR_XREFS_UNABLE_TO_CREATE_ELEMENT, pObject, this.mLanguage);
    }

    /**
     * Records the tag and appends its text, keeping the tags and the string in step.
     */
    private ExpressionStringBuilder append(SnpsExpressionTag pTag)
    {
        mTags.add(pTag);
        mExpressionString.append(pTag.getTagTxt());
        return this;
    }

    /**
     * The text appended may differ from the tag text: a journalized column or a column without alias
     * is appended by its name alone, any other column as alias.name, with optional delimiters added by the language.
     */
    private ExpressionStringBuilder appendColumn(SnpsExpressionTag pTag, IColumn<?> pColumn, String pAlias)
    {
        mTags.add(pTag);
        String columnStr = null;
        
        //when we set column expressions we may have journalized columns or target columns
        //which we need to handle
        
        if (pColumn instanceof JournalizedSourceColumn || pAlias == null)
        {
            //column names are different when generating expressions for journalized columns
            columnStr = this.mLanguage.addOptionalObjectDelimiters(pColumn.getName(), false);
        }
        else
        {
            columnStr = this.mLanguage.addOptionalObjectDelimiters(pAlias, false, true) + "."
                    + this.mLanguage.addOptionalObjectDelimiters(pColumn.getName(), false);
        }
        mExpressionString.append(columnStr);
        return this;
    }

    /**
     * Appends the string passed in parameter to the end of this builder.
     * 
     * @param pString
     *            string to be appended to the end of this builder.
     * @return reference of the builder to allow chaining append calls.
     */
    public ExpressionStringBuilder append(String pString)
    {
        // Plain text is added without a tag, so it is not cross-referenced.
        mExpressionString.append(pString);
        return this;
    }

    /**
     * Appends a Variable expression (always of variable type) to the end of this StringBuilder. The variable is not
     * qualified. <BR>
     * Use the other alternative if qualification is to be applied.
     * 
     * @param pOdiVariable
     *            variable to be appended to the expression string.
     * @param pBinding
     *            if true the binding symbol ":variable" is used, otherwise "#variable" is used.
     * @return reference of the builder to allow chaining append calls.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pOdiVariable.
     * @throws oracle.odi.domain.DomainRuntimeException
     *             if the expression tag for the variable could not be created.
     */
    public ExpressionStringBuilder append(OdiVariable pOdiVariable, boolean pBinding)
    {
        return this.append(pOdiVariable, pBinding, false);
    }

    /**
     * Appends use of a Variable expression (always of variable type) to the end of this StringBuilder.
     * 
     * @param pOdiVariable
     *            variable to be appended to the expression string.
     * @param pBinding
     *            if true the binding symbol ":variable" is used, otherwise "#variable" is used.
     * @param pQualified
     *            if true the variable is considered fully qualified.
     * @return reference of the builder to allow chaining append calls.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pOdiVariable.
     * @throws oracle.odi.domain.DomainRuntimeException
     *             if the expression tag for the variable could not be created.
     */
    public ExpressionStringBuilder append(OdiVariable pOdiVariable, boolean pBinding, boolean pQualified)
    {
        try
        {
            return append(createOdiVariableExpressionTag(pOdiVariable, pBinding, pQualified));
        }
        catch (SnpsBadAtomSyntaxException e)
        {
            throw createIllegalExpressionObjectException(pOdiVariable);
        }
    }

    /**
     * Appends a UserFunction expression to the end of thisStringBuilder.
     * 
     * @param pOdiUserFunction
     *            user function to be appended to the expression string.
     * @return reference of the builder to allow chaining append calls.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pOdiUserFunction.
     * @throws oracle.odi.domain.DomainRuntimeException
     *             if the expression tag for the user function could not be created.
     */
    public ExpressionStringBuilder append(OdiUserFunction pOdiUserFunction)
    {
        try
        {
            return append(createOdiUserFunctionExpressionTag(pOdiUserFunction));
        }
        catch (SnpsBadAtomSyntaxException e)
        {
            throw createIllegalExpressionObjectException(pOdiUserFunction);
        }
    }

    /**
     * Appends a UserFunction expression to the end of this builder. Requires that the parameter expression strings be
     * passed in so they are inserted where parameter tags are located in the user function tags.
     * 
     * @param pOdiUserFunction
     *            user function to be appended to the expression string.
     * @param pBuilders
     *            builders to be inserted, in order, in the parameter atoms of the user function tag.
     * @return reference of the builder to allow chaining append calls.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pOdiUserFunction or pBuilders, or any of the used builders is null.
     * @throws oracle.odi.domain.DomainRuntimeException
     *             if the number of builders does not match the number of parameters, or the expression tag could
     *             not be created.
     */
    public ExpressionStringBuilder append(OdiUserFunction pOdiUserFunction, List<ExpressionStringBuilder> pBuilders)
    {
        try
        {
            // The tag and text lists are built up first and committed to the builder only after
            // the parameter count checks pass, so a mismatch leaves the builder unchanged.
            SnpsExpressionTag tag = createOdiUserFunctionExpressionTag(pOdiUserFunction);
            List<SnpsExpressionTag> tagsToAdd = new ArrayList<SnpsExpressionTag>();
            tagsToAdd.add(tag);
            List<String> stringsToAdd = new ArrayList<String>();
            Iterator<ExpressionStringBuilder> sbIterator = pBuilders.iterator();
            // For example, a function with two parameter atoms needs exactly two builders: each
            // placeholder is replaced by the next builder's text and adds that builder's tags;
            // other atoms keep their own text.
            for (SnpsExpressionTagAtom atom : tag.getAtoms())
            {
                // atom type 2: parameter placeholder of the user function
                if (atom.getAtomType() == 2)
                {
                    if (!sbIterator.hasNext())
                    {
                        throw new DomainRuntimeException(Messages.ERR_XREFS_MISSING_PARAMETER, pOdiUserFunction.getName(),
                                pOdiUserFunction, this.mLanguage);
                    }
                    ExpressionStringBuilder stringBuilder = sbIterator.next();
                    tagsToAdd.addAll(stringBuilder.mTags);
                    stringsToAdd.add(stringBuilder.toString());
                }
                else
                {
                    stringsToAdd.add(atom.getTxt());
                }
            }
            // Surplus builders are rejected as well as missing ones.
            if (sbIterator.hasNext())
            {
                throw new DomainRuntimeException(Messages.ERR_XREFS_TOO_MANY_PARAMETERS, pOdiUserFunction.getName(),
                        pOdiUserFunction, this.mLanguage);
            }
            mTags.addAll(tagsToAdd);
            for (String string : stringsToAdd)
            {
                mExpressionString.append(string);
            }
            return this;
        }
        catch (SnpsBadAtomSyntaxException e)
        {
            throw createIllegalExpressionObjectException(pOdiUserFunction);
        }
    }

    /**
     * Appends a Sequence expression (always of parameter type) to the end of this builder.
     * 
     * @param pOdiSequence
     *            sequence to be appended to the end of this builder.
     * @param pBinding
     *            if true, the expression representation will be the ":name" alias, otherwise it will be the "#name"
     *            alias.
     * @return reference of the builder to allow chaining append calls.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pOdiSequence.
     * @throws oracle.odi.domain.DomainRuntimeException
     *             if the expression tag for the sequence could not be created.
     */
    public ExpressionStringBuilder append(OdiSequence pOdiSequence, boolean pBinding)
    {
        return this.append(pOdiSequence, pBinding, false, false);
    }

    /**
     * Appends a Sequence expression (always of parameter type) to the end of this builder.
     * 
     * @param pOdiSequence
     *            sequence to be appended to the end of this builder.
     * @param pBinding
     *            if true, the expression representation will be the ":name" alias, otherwise it will be the "#name"
     *            alias.
     * @param pQualified
     *            if true the sequence is considered as fully qualified.
     * @return reference of the builder to allow chaining append calls.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pOdiSequence.
     * @throws oracle.odi.domain.DomainRuntimeException
     *             if the expression tag for the sequence could not be created.
     */
    public ExpressionStringBuilder append(OdiSequence pOdiSequence, boolean pBinding, boolean pQualified)
    {
        return this.append(pOdiSequence, pBinding, pQualified, false);
    }

    /**
     * Appends a Sequence expression (always of parameter type) to the end of this builder.
     * 
     * @param pOdiSequence
     *            sequence to be appended to the end of this builder.
     * @param pBinding
     *            if true, the expression representation will be the ":name" alias, otherwise it will be the "#name"
     *            alias.
     * @param pQualified
     *            if true the sequence is considered as fully qualified.
     * @param isCurrVal
     *            if true then append the CURRVAL of the sequence to the expression otherwise append NEXTVAL.
     * @return reference of the builder to allow chaining append calls.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pOdiSequence.
     * @throws oracle.odi.domain.DomainRuntimeException
     *             if the expression tag for the sequence could not be created.
     */
    public ExpressionStringBuilder append(OdiSequence pOdiSequence, boolean pBinding, boolean pQualified,
            boolean isCurrVal)
    {
        try
        {
            return append(createOdiSequenceExpressionTags(pOdiSequence, pBinding, pQualified, isCurrVal));
        }
        catch (SnpsBadAtomSyntaxException e)
        {
            throw createIllegalExpressionObjectException(pOdiSequence);
        }
    }

    /**
     * Appends an IColumn column expression (of a source type) to the end of this builder. The alias can be null if the
     * column does not belong to a datastore (ie. Constant form a table).
     * 
     * @param pColumn
     *            column to be appended to the end of this builder.
     * @param pDataStoreAlias
     *            alias of the column's datastore. Can be null if it does not belong to a datastore.
     * @return reference of the builder to allow chaining append calls.
     * @throws java.lang.NullPointerException
     *             if null is passed in as pColumn.
     * @throws oracle.odi.domain.DomainRuntimeException
     *             if the column type is not supported or its expression tag could not be created.
     */
    public ExpressionStringBuilder append(IColumn<?> pColumn, String pDataStoreAlias)
    {
        // Column tags are built from an alias and a name; a null alias leaves the name alone in the tag.
        Assert.notNull(pColumn, "Column");
        try
        {
            return appendColumn(createIColumnExpressionTag(pColumn, pDataStoreAlias, mLanguage), pColumn,
                    pDataStoreAlias);
        }
        catch (SnpsBadAtomSyntaxException e)
        {
            throw createIllegalExpressionObjectException(pColumn);
        }
    }

    public ExpressionStringBuilder append(OdiColumn pColumn)
    {
        Assert.notNull(pColumn, "pColumn");
        // Uses the default alias of the column's datastore.
        return append(pColumn, pColumn.getDataStore().getDefaultAlias());
    }

    public ExpressionStringBuilder append(ISourceColumn pSourceColumn)
    {
        Assert.notNull(pSourceColumn, "pSourceColumn");
        // Uses the alias of the source column's own table.
        return append(pSourceColumn, pSourceColumn.getTable().getAlias());
    }

    private SnpsExpressionTag createColumnExpressionTag(IColumn<?> pColumn, String pDataStoreAlias,
            SnpsLanguage pSnpsLanguage) throws SnpsBadAtomSyntaxException
    {
        String aliasCol = pDataStoreAlias == null ? pColumn.getName() : pDataStoreAlias + "." + pColumn.getName();
        return new SnpsExpressionTag(aliasCol, aliasCol, pSnpsLanguage.isObjectCaseSensitive(),
                "COLUMNS", "C", false, pDataStoreAlias == null ? "" : ".", pColumn);
    }


    /**
     * Checked in this order: OdiColumn, journalized, target, then any other source column. A
     * journalized column gets an unqualified tag, and any other type is rejected.
     */
    private SnpsExpressionTag createIColumnExpressionTag(IColumn<?> pColumn, String pDataStoreAlias,
            SnpsLanguage pSnpsLanguage) throws SnpsBadAtomSyntaxException
    {
        if (pColumn instanceof OdiColumn)
        {
            return createColumnExpressionTag(pColumn, pDataStoreAlias, pSnpsLanguage);
        }
        else if (pColumn instanceof JournalizedSourceColumn)
        {
            return createJournalizedSourceColumnExpressionTag((JournalizedSourceColumn) pColumn, pSnpsLanguage);
        }
        else if (pColumn instanceof TargetColumn)
        {
            return createColumnExpressionTag(pColumn, pDataStoreAlias, pSnpsLanguage);
        }
        else if (pColumn instanceof ISourceColumn)
        {
            return createColumnExpressionTag(pColumn, pDataStoreAlias, pSnpsLanguage);
        }
        throw new DomainRuntimeException(Messages.ERR_XREFS_ONLY_ODI_COLUMNS_ARE_SUPPORTED);
    }

    private SnpsExpressionTag createJournalizedSourceColumnExpressionTag(
            JournalizedSourceColumn pJournalizedSourceColumn, SnpsLanguage pSnpsLanguage)
            throws SnpsBadAtomSyntaxException
    {
        String aliasCol = pJournalizedSourceColumn.getName();
        return new SnpsExpressionTag(aliasCol, aliasCol, pSnpsLanguage.isObjectCaseSensitive(),
                "COLUMNS", "JC", false, "",
                 pJournalizedSourceColumn);
    }

    private SnpsExpressionTag createOdiVariableExpressionTag(OdiVariable pVariable, boolean pBinding, boolean pQualified)
            throws SnpsBadAtomSyntaxException
    {
        // For example, a variable V in a project with code P, qualified and bound, gives ":P.V",
        // and unqualified and not bound gives "#V".
        String qualif = "";
        String addSep = "";
        if (pQualified)
        {
            if (pVariable.isGlobal())
                qualif = "GLOBAL.";
            else
                qualif = pVariable.getProject().getCode() + ".";
            addSep = ".";
        }
        if (pBinding)
        {
            return new SnpsExpressionTag(":" + qualif + pVariable.getName(), ":" + qualif + pVariable.getName(), false,
                    "VARIABLES", "V", false, ":" + addSep, pVariable);
        }
        return new SnpsExpressionTag("#" + qualif + pVariable.getName(), "#" + qualif + pVariable.getName(), false,
                "VARIABLES", "V", false, "#" + addSep, pVariable);
    }

    private SnpsExpressionTag createOdiSequenceExpressionTags(OdiSequence pSequence, boolean pBinding,
            boolean pQualified, boolean isCurrVal) throws SnpsBadAtomSyntaxException
    {
        String qualif = "";
        String addSep = "";
        String keyword = "";
        if (pQualified)
        {
            if (pSequence.isGlobal())
            {
                qualif = "GLOBAL.";
            }
            else
            {
                qualif = pSequence.getProject().getCode() + ".";
            }
            addSep = ".";
        }
        // The suffix is always appended, so an unqualified sequence S with binding gives
        // ":S_NEXTVAL", or ":S_CURRVAL" when isCurrVal is true.
        if (isCurrVal)
        {
            keyword = "_CURRVAL";
        }
        else
        {
            keyword = "_NEXTVAL";
        }
        if (pBinding)
        {
            return new SnpsExpressionTag(":" + qualif + pSequence.getName() + keyword, ":" + qualif + pSequence.getName() + keyword, false,
                    "SEQUENCES", "S", false, ":" + addSep, pSequence);
        }
        return new SnpsExpressionTag("#" + qualif + pSequence.getName() + keyword, "#" + qualif + pSequence.getName() + keyword, false,
                "SEQUENCES", "S", false, "#" + addSep, pSequence);
    }

    /*
     * A private method used to create the expression tag of an ODI UserFunction
     */
    private SnpsExpressionTag createOdiUserFunctionExpressionTag(OdiUserFunction pUserFunction)
            throws SnpsBadAtomSyntaxException
    {
        // The character list is passed to the tag unchanged as its separator set; the function
        // string is supplied as the tag text.
        return new SnpsExpressionTag(pUserFunction.getName(), pUserFunction.getFunctionString(), false,
                "UFUNC", "F", true, ",()+*-/$|<>;!=&{}`\\^%.#:\"' \t\r\n",
                pUserFunction, true, true);
    }

}
