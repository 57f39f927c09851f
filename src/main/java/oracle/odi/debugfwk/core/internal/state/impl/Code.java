/*
 * Holds the source and target SQL of a task for data peeking, with flags marking either side as
 * invalid, and is serialized by JAXB with both code texts as CDATA sections and the flags as
 * attributes. convertToSelectQuery turns a selecting or data-changing statement into a plain
 * select over the table it names, so that table's rows can be viewed. Equality looks only at the
 * two code texts.
 */
package oracle.odi.debugfwk.core.internal.state.impl;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.Objects;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.internal.state.ICode;

import org.eclipse.persistence.oxm.annotations.XmlCDATA;

/**
 * VO object that encapsulates the task code to be run with datapeeking.
 * This is an XML-able (for XMLMessageFormat->DebugDATA) object.
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Code implements ICode,IJsonAble {
    /**
     * CDATA keeps SQL characters such as < and & unescaped in the XML.
     */
    @XmlCDATA
    protected String sourceCode;
    @XmlCDATA
    protected String targetCode;
    @XmlAttribute
    protected boolean invalidSource;
    @XmlAttribute
    protected boolean invalidTarget;
    
    /**
     * For the XMLFormatter
     */
    public Code(){
        
    }
    
    public Code(String source, String target){
        this.sourceCode = source;
        this.targetCode = target;
    }
    
    public Code(String source, String target,boolean invalidSrc,boolean invalidTgt){
        this.sourceCode = source;
        this.targetCode = target;
        this.invalidSource = invalidSrc;
        this.invalidTarget = invalidTgt;
    }

    /**
     * {@inheritDoc}
     */
    public void setSourceCode(String source) {
        sourceCode = source;
    }

    /**
     * {@inheritDoc}
     */
    public void setTargetCode(String target) {
        targetCode = target;
    }

    /**
     * {@inheritDoc}
     */
    public String getSourceCode() {
        return sourceCode;
    }

    /**
     * {@inheritDoc}
     */
    public String getTargetCode() {
        return targetCode;
    }
    
    @Override
    public String toString(){
        return "sourceCode-"+this.sourceCode + "\n -targetCode-"+this.targetCode;
    }

    /**
     * {@inheritDoc}
     */
    public void setInvalidSourceCode(boolean invalidSrc) {
       invalidSource = invalidSrc;
    }

    /**
     * {@inheritDoc}
     */
    public void setInvalidTargetCode(boolean invalidTgt) {
        invalidTarget = invalidTgt;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isInvalidSourceCode() {
        return invalidSource;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isInvalidTargetCode() {
        return false;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any ICode with equal source and target text matches; the invalid flags are ignored, and
        // null texts compare equal through Objects.equals.
        if (obj instanceof ICode) {
            ICode req = (ICode) obj;
            if (!Objects.equals(this.getSourceCode(), req.getSourceCode())) {
                return false;
            } else if (!Objects.equals(this.getTargetCode(), req.getTargetCode())) {
                return false;
            }

            return true;
        }
            
        return false;
    }
    
    /**
     * {@inheritDoc}
     *
     */
    public String convertToSelectQuery(String pCode) {
        // Null, empty or blank input comes back unchanged.
        if (SnpsStringTools.isEmptyOrBlank(pCode)) return pCode;
        
        String _SelectQueryTemplat = "select * from ";
        String _TableNameTemplat = "<SpecifyTargetTableName>";
        
        String _CommentStartToken = "/*";
        String _CommentEndToken = "*/";
        
        
        String queryType = null;
        String tableName = null;
        boolean parseComment = false;
        boolean parseTableName = false;
        
        String code = pCode.replace('\n', ' ');
        code = code.replace(_CommentStartToken, " " +  _CommentStartToken + " ");
        code = code.replace(_CommentEndToken, " " +  _CommentEndToken + " ");
        
        StringTokenizer tokenes = new StringTokenizer(code, " ");
        while(tokenes.hasMoreTokens()) {
            String next = tokenes.nextToken();
            if (SnpsStringTools.isEmptyOrBlank(next)) continue;   
            
            // Parsing comment
            if (parseComment) {
                if (next.endsWith(_CommentEndToken)) {
                    parseComment = false;
                }
                continue;
            } 
            
            if (next.startsWith(_CommentStartToken)) {
                parseComment = true;
                continue;
            } 

            // Parsing query type
            if (queryType == null) {
                // The first token outside comments decides the statement kind and is upper-cased,
                // e.g. insert becomes INSERT.
                queryType = next.trim().toUpperCase();
                continue;
            } else {
                // For UPDATE the table is the very next token; SELECT and DELETE take the token
                // after FROM and INSERT the token after INTO, matched case-insensitively, while
                // the table name keeps its own case.
                if (queryType.equals("UPDATE")) {
                    tableName = next;
                    break;
                } else if (queryType.equals("SELECT") || queryType.equals("DELETE")) {
                    if (parseTableName) {
                        // The token is taken whole, so SELECT * FROM T,U yields T,U as the table
                        // name.
                        tableName = next;
                        break;
                    } else {
                        if (next.toUpperCase().equals("FROM")) {
                            parseTableName = true;
                            continue;
                        }
                        continue;
                    }
                    
                } else if(queryType.equals("INSERT")) {
                    if (parseTableName) {
                        tableName = next;
                        break;
                    } else {
                        if (next.toUpperCase().equals("INTO")) {
                            parseTableName = true;
                            continue;
                        }
                        continue;
                    }
                }    
            }
        }
        
        // Trace: INSERT INTO SALES (A) VALUES (1) gives queryType INSERT and tableName SALES, so
        // the result is select * from SALES; any other leading word, such as MERGE, returns the
        // input unchanged.
        if (queryType != null &&
            (queryType.equals("UPDATE") || queryType.equals("SELECT") || queryType.equals("DELETE") || queryType.equals("INSERT"))) {
            // A name containing <?, <!, ?> or !> is not used, nor is a missing one as in SELECT 1;
            // both yield the placeholder query select * from <SpecifyTargetTableName>.
            if (tableName != null && !tableName.contains("<?") && !tableName.contains("<!") && !tableName.contains("?>") && !tableName.contains("!>")) {
                return _SelectQueryTemplat + tableName;
            }
            return _SelectQueryTemplat + _TableNameTemplat;
        } else {
            return pCode;
        }
    } 

}
