/*
 * Builds the insert statement text for a file target. getTargetText fills a KM template's
 * variables with this statement, the target table, the select query and the column list, then
 * parses the template; getText returns that same target text. getSourceText returns the query's
 * own text instead. The source and target locations and the JDBC metadata are plain fields; the
 * locations stay null until their setters are called.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

public class FileInsertStatement extends SqlInsertStatement
{

    private String mJDBCMetadata        = "";
    
    private ILocation mSourceLocation        = null;
    private ILocation mTargetLocation        = null;

    public FileInsertStatement(Table table, ArrayList<Column> columnList, SqlQuery query)
    {
        super(table, columnList, query);
    }
    
    public FileInsertStatement()
    {
      System.out.println();
    }
    
    /**
     * @return Returns the JDBC Metadata.
     */
    public String getJDBCMetadata()
    {
        return mJDBCMetadata;
    }

    /**
     * @param pJDBCMetadata The JDBC Metadata to set.
     */
    public void setJDBCMetadata(String pJDBCMetadata)
    {
        mJDBCMetadata = pJDBCMetadata;
    }

    @Override
    public String getTargetText(TemplateUtils templateUtils)
            throws GenerationException
    {
        HashMap templateVar = new LinkedHashMap();
        // The four puts come after the template is selected, so they replace any entries under the
        // same keys that the selection call may have put in templateVar.
        String kmTemplate = getSelectedTemplate(templateUtils, templateVar);
        templateVar.put("INSERT", this);
        templateVar.put("TARGET", targetTable);
        templateVar.put("QUERY", selectQuery);
        templateVar.put("COLLIST", getColumnList());
		String s;
        try
        {
            s = TemplateParser.mainCodeParser(templateUtils, templateVar, kmTemplate); 
            return s;
        }
        catch(ParseException _ex)
        {
            // A template parse failure is not rethrown; the caller gets null, and so does getText.
            return null;
        }
    }
    
    @Override
    public Map<String,Object> getTemplateSubstitutionMap()
    {
        Map<String,Object> templateVar = new LinkedHashMap<String,Object>();
        // The parent's entries are copied first, so the COLLIST put below overrides any COLLIST
        // the parent supplied; the LinkedHashMap keeps the parent's keys ahead of it.
        templateVar.putAll(super.getTemplateSubstitutionMap());
        templateVar.put("COLLIST", getColumnList());
        return templateVar;
    }

    @Override
    public String getSourceText(TemplateUtils templateUtils) throws GenerationException 
    {
        return getQuery().getText(templateUtils);
    }
    
    @Override
    public boolean hasSourceAndTargetText() 
    {
        return true;
    }

    @Override
    public String getText(TemplateUtils templateUtils) throws GenerationException { 
        // The statement's text is its target side only; the query text is reached through
        // getSourceText.
        return getTargetText(templateUtils);
    }
    
    public void setSourceLocation(ILocation pSourceLocation)
    {
        this.mSourceLocation = pSourceLocation;
    }

    @Override
    public ILocation getSourceLocation() throws GenerationException 
    {
        return this.mSourceLocation;
    }
    
    
    public void setTargetLocation(ILocation pTargetLocation)
    {
        this.mTargetLocation = pTargetLocation;
    }

    
    @Override
    public ILocation getTargetLocation() throws GenerationException 
    {
        return this.mTargetLocation;
    }
}
