/*
 * Writes DDL commands into the repository as a procedure. The constructor resolves the logical
 * schema name and the technology once, allocates a procedure id and inserts the SNP_TRT row. Each
 * call to executeCommand then stores the statement in SNP_TXT_HEADER and adds an SNP_LINE_TRT row
 * that points to that text and to the procedure, ordered by a running counter. Every id comes from
 * computeNextId on the matching repository object class. getSnpTrt reads the procedure back by its
 * id.
 */
package com.torrorix.adh.rdb.commands;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpFolder;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.ddl.ISnpsRDBCommand;
import com.torrorix.rdb.model.ddl.impl.commands.SnpsRDBCommandStringStatement;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

import java.sql.ResultSet;
import java.sql.Types;

/**
 * Writes commands as the lines of a new procedure of a folder (SNP_TRT, SNP_LINE_TRT and
 * SNP_TXT_HEADER), each line running its statement on the logical schema given, errors ignored.
 */
public class DwgRDBCommandManagerTrtWriter
{
    private DwgConnectConnection mRepositoryConnection;
    private DwgConnectConnection mSecurityConnection;
    private DwgSecurityManager mSecurityToken;
    private DbInt mITrt;
    private String mLschemaName;
    private String mTechno;
    /**
     * The number of lines written so far; it gives each new line its ORD_TRT.
     */
    private int mLineCount;

    public DwgRDBCommandManagerTrtWriter(SnpFolder pFolder, String pProcedureName, SnpLschema pLschema) throws Exception
    {
        mRepositoryConnection = pFolder.getRepositoryConnection();
        mSecurityConnection = pFolder.getSecurityConnection();
        mSecurityToken = pFolder.getSecurityToken();
        // The technology's internal name, stored on every line as DEF_TECHNO.
        mTechno = pLschema.getTechnoObject().getTechIntName();
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mSecurityConnection.getConnectConnection());
        try
        {
            qry.setSqlTxt("select LSCHEMA_NAME from SNP_LSCHEMA where I_LSCHEMA=:I_LSCHEMA");
            qry.addParam(pLschema.getILschema(), Types.NUMERIC, "I_LSCHEMA");
            ResultSet rs = qry.executeQuery();
            // Only the first row is used, and a logical schema with no row leaves the name null
            // for every line.
            mLschemaName = rs.next() ? rs.getString(1) : null;
        }
        finally
        {
            qry.close();
        }
        // The procedure id is allocated before the insert and kept, so every line and getSnpTrt
        // point to this row.
        mITrt = new SnpTrt(mSecurityToken).computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        qry.setSqlTxt("insert into SNP_TRT (I_TRT, I_FOLDER, I_PROJECT, TRT_NAME, TRT_TYPE) values (:I_TRT, :I_FOLDER, :I_PROJECT, :TRT_NAME, 'U')");
        qry.addParam(mITrt, Types.NUMERIC, "I_TRT");
        qry.addParam(pFolder.getIFolder(), Types.NUMERIC, "I_FOLDER");
        qry.addParam(pFolder.getIProject(), Types.NUMERIC, "I_PROJECT");
        qry.addParam(pProcedureName, Types.VARCHAR, "TRT_NAME");
        try
        {
            // The insert runs in a try so that the query is closed even when it fails.
            qry.executeUpdate();
        }
        finally
        {
            qry.close();
        }
    }

    /**
     * Adds the statement of the command as the next line of the procedure.
     */
    public void executeCommand(SnpsRDBModel pModel, ISnpsRDBCommand pCommand) throws Exception
    {
        // Only string-statement commands are accepted; any other command type makes this cast
        // throw.
        String sql = ((SnpsRDBCommandStringStatement) pCommand).getSQLStatement();
        DbInt iTxt = new SnpTxtHeader(mSecurityToken).computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        DbInt iLineTrt = new SnpLineTrt(mSecurityToken).computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        // The counter rises before the inserts, so the first line gets ORD_TRT 1 and the second
        // gets 2. It rises even if the inserts below fail.
        mLineCount++;
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        try
        {
            // The text is inserted first, because the line refers to it through DEF_I_TXT.
            qry.setSqlTxt("insert into SNP_TXT_HEADER (I_TXT, FULL_TEXT) values (:I_TXT, :FULL_TEXT)");
            qry.addParam(iTxt, Types.NUMERIC, "I_TXT");
            qry.addParam(sql, Types.VARCHAR, "FULL_TEXT");
            qry.executeUpdate();
            // The parameters of the text insert are cleared before the line insert binds its own.
            qry.clearParams();
            qry.setSqlTxt("insert into SNP_LINE_TRT (I_LINE_TRT, I_TRT, ORD_TRT, SQL_NAME, DEF_I_TXT, DEF_LSCHEMA_NAME, DEF_TECHNO, IND_ERR)"
                    + " values (:I_LINE_TRT, :I_TRT, :ORD_TRT, :SQL_NAME, :DEF_I_TXT, :DEF_LSCHEMA_NAME, :DEF_TECHNO, '1')");
            qry.addParam(iLineTrt, Types.NUMERIC, "I_LINE_TRT");
            qry.addParam(mITrt, Types.NUMERIC, "I_TRT");
            qry.addParam(new DbInt(mLineCount), Types.NUMERIC, "ORD_TRT");
            // SQL_NAME keeps at most the first 100 characters; a statement of 250 characters gives
            // its first 100.
            qry.addParam(sql.length() > 100 ? sql.substring(0, 100) : sql, Types.VARCHAR, "SQL_NAME");
            qry.addParam(iTxt, Types.NUMERIC, "DEF_I_TXT");
            qry.addParam(mLschemaName, Types.VARCHAR, "DEF_LSCHEMA_NAME");
            qry.addParam(mTechno, Types.VARCHAR, "DEF_TECHNO");
            qry.executeUpdate();
        }
        finally
        {
            qry.close();
        }
    }

    public SnpTrt getSnpTrt() throws Exception
    {
        // The procedure is read back by the id allocated in the constructor, through the
        // repository connection.
        return (SnpTrt) SnpTrt.getObjectByIdent(new SnpsParam[] { new SnpsParam(mITrt, Types.NUMERIC, "I_TRT") }, mRepositoryConnection,
                mSecurityConnection, mSecurityToken);
    }
}
