/*
 * Builds one property record per column and uses it to expand bracketed placeholders such as
 * [COL_NAME], [DEST_CRE_DT] or [PK_POS] in code patterns, and filters lists of these records with
 * a selector expression. The two createColumnProperty factories take either a repository column or
 * a mapping attribute, pick one of three private constructors, then fill in alias, reference id
 * and, for attributes, the converted target types, expression and indicator flags.
 * filterColumnProperties sets isSubstitutee on each record, and generateSubstitutedText returns
 * null for any record where it is false, so filtering must run before substitution for a selector
 * to have effect. Text fields default to "" and most yes/no values are stored as "1"/"0" strings
 * so they can be pasted straight into patterns.
 */
package oracle.odi.domain.odireference;

import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IFileFieldDescriptor;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.topology.OdiDataType;

import org.apache.commons.lang.StringUtils;

/**
 * Holds one column's values as public mutable fields; the constructors set what the source object
 * offers, the factories overwrite several of them afterwards, and generateSubstitutedText and
 * filterColumnProperties only read them except for isSubstitutee.
 */
public class OdiRefColumnProperty {

	/**
	 * The trailing space separates the keyword from the value appended in the constructor, so a
	 * default value of 0 gives "DEFAULT 0".
	 */
	final private static String SQL_DEFAULT_KEYWORD = "DEFAULT ";
	/**
	 * The trailing space lets the clause run straight into the next token when it replaces
	 * [MANDATORY_CLAUSE].
	 */
	final private static String NOT_NULL_KEYWORD = "NOT NULL ";

	/**
	 * The Column name. The property is final and will never change.
	 */
	public final String columnName;

	/**
	 * The Column alias name. The property is final and will never change.
	 */
	public final String columnAlias;

	/**
	 * The data type.
	 */
	public String dataType = "UNKNOWN_DATATYPE";

	/**
	 * The data type of the column without DDL applied
	 */
	public String baseDataType = "UNKNOWN_DATATYPE";

	/**
	 * Indicate if the column is user defined 1.
	 */
	public boolean userDefined1 = false;

	/**
	 * Indicate if the column is user defined 2.
	 */
	public boolean userDefined2 = false;

	/**
	 * Indicate if the column is user defined 3.
	 */
	public boolean userDefined3 = false;

	/**
	 * Indicate if the column is user defined 4.
	 */
	public boolean userDefined4 = false;

	/**
	 * Indicate if the column is user defined 5.
	 */
	public boolean userDefined5 = false;

	/**
	 * Indicate if the column is user defined 6.
	 */
	public boolean userDefined6 = false;

	/**
	 * Indicate if the column is user defined 7.
	 */
	public boolean userDefined7 = false;

	/**
	 * Indicate if the column is user defined 8.
	 */
	public boolean userDefined8 = false;

	/**
	 * Indicate if the column is user defined 9.
	 */
	public boolean userDefined9 = false;

	/**
	 * Indicate if the column is user defined 10.
	 */
	public boolean userDefined10 = false;

	/**
	 * The primary key name that this column refers to
	 */
	public String pkName;

	/**
	 * Indicate whether or not the column is used for Insert.
	 */
	public boolean ins = true;

	/**
	 * Indicate whether or not the column is used for Update.
	 */
	public boolean upd = false;

	/**
	 * Indicate whether or not the column is executed on target.
	 */
	public boolean executeOnTarget;

	/**
	 * Indicate whether or not the column is part of the unique key.
	 */
	public boolean uniqueKey = false;

	/**
	 * Indicate whether or not the column is part of the primary key.
	 */
	public boolean primaryKey = false;

	/**
	 * Indicates whether or not the column is rewritten.
	 */
	public boolean rew = true;

	/**
	 * IND_SCD_SK Indicates that the column is a SCD key
	 */
	public boolean scdSurrogateKey = false;

	/**
	 * IND_SCD_NK Indicates that the column is part of a key
	 */
	public boolean scdNaturalKey = false;

	/**
	 * IND_SCD_INS Indicates that the column generates a new line
	 */
	public boolean scdInsert = false;

	/**
	 * IND_SCD_UPD Indicates that the column is updated
	 */
	public boolean scdUpdate = false;

	/**
	 * IND_SCD_FLAG Indicates that the column is a flag with only current record
	 */
	public boolean scdCurrentColumn = false;

	/**
	 * IND_SCD_START Indicates that the column is the starting timestamp
	 */
	public boolean scdStartingTimestamp = false;

	/**
	 * IND_SCD_END Indicates that the column is the ending timestamp
	 */
	public boolean scdEndingTimestamp = false;

	/**
	 * Indicates that the attribute is used for the web service
	 */
	public boolean wsIns = false;

	/**
	 * Indicates that the attribute is used for the web service
	 */
	public boolean wsUpd = false;

	/**
	 * Indicates that the attribute is used for the web service
	 */
	public boolean wsSel = false;

	/**
	 * Line is substituted with after selector check
	 */
	public boolean isSubstitutee = true;

	/**
	 * The column expression
	 */
	public String expression = "";

	/**
	 * The column Id.
	 */
	public String columnId = "";

	/**
	 * The column Heading.
	 */
	public String heading = "";

	/**
	 * The column description
	 */
	public String description = "";

	/**
	 * The column decimal separator.
	 */
	public String decimalSeparator = "";

	/**
	 * The column record code list.
	 */
	public String recordCodes = "";

	/**
	 * The column action on error.
	 */
	public String onErrorOption = "";

	/**
	 * The column default value.
	 */
	public String defaultValue = "";

	/**
	 * The column length.
	 */
	public String length = "";

	/**
	 * The column scale.
	 */
	public String scale = "";

	/**
	 * The column position.
	 */
	public String pos = "";

	/**
	 * The column starting position in the file.
	 */
	public String filePos = "";

	/**
	 * The column ending position.
	 */
	public String fileEndPos = "";

	/**
	 * The column byte length.
	 */
	public String bytes = "";

	/**
	 * The destination data type.
	 */
	public String destDtCode = "";

	/**
	 * The destination data type to create.
	 */
	public String destCreDt = "";

	/**
	 * The destination data type to write.
	 */
	public String destWriDt = "";

	/**
	 * The source data type.
	 */
	public String sourceDtCode = "";
	
	/**
	 * The source data type to create.
	 */
	public String sourceCreDt = "";

	/**
	 * The source data type to write.
	 */
	public String sourceWriDt = "";

	/**
	 * The column SCD type name or ''
	 */
	public String scdType = "";

	/**
	 * The DEFAULT clause and value, or ''
	 */
	public String defaultClause = "";

	/**
	 * The NOT NULL clause, or the technology's DDL null keyword
	 */
	public String mandatoryClause = "";

	/**
	 * The logical format of the column
	 */
	public String logicalFormat = "";

	/**
	 * '1' Indicates that the column is writable
	 */
	public String isWritable = "";

	/**
	 * '1' Indicates that the column value is mandatory
	 */
	public String isMandatory = "";

	/**
	 * '1' Indicates if the column is checked in flow
	 */
	public String isFlowCheckEnabled = "";

	/**
	 * '1' Indicates if the column checked via constraints
	 */
	public String isStaticCheckEnabled = "";

	/**
	 * [PK_I_COL] the primary key information
	 */
	public OdiRefColumnProperty pKeyProperty = null;

	/**
	 * the flexfield collection
	 */
	public Collection<IFlexFieldValue> flexFields = null;

	/**
	 * the table alias of the column
	 */
	public String tableAlias = "";

	/**
	 * single key to reference a column
	 */
	public String referenceId = "";

	/**
	 * the alias separator of the data set technology
	 */
	public String aliasSeparator;

	/** 
	 * If the attribute is used in the partition clause. '1' or '0'
	 */
	public String usedForPartition = "";

	/** 
	 *If the attribute is used in the cluster clause. '1' or '0'
	 */
	public String usedForCluster = "";
	
	/** 
	 *If the attribute has a sort by position. '1' or '0'
	 */
	public String sortByPosition = "";

	/**
	 * The number of buckets for this table.
	 */
	public String hiveBuckets = "";

	/**
	 * Builds a record from a mapping attribute that has no repository column behind it, so the
	 * alias is simply the column name. Failures while reading types are swallowed, leaving
	 * "UNKNOWN_DATATYPE" or "" in place.
	 */
	private OdiRefColumnProperty(MapAttribute columnAttr, String columnName) {
		this.columnName = columnName;
		this.columnAlias = columnName;
		try {			
			this.dataType = columnAttr.getDdlDataType();
			// When the DDL type text contains "odiRef.", every % in it is rewritten to ?; other
			// type strings are kept as returned.
			if( this.dataType.indexOf("odiRef.")>=0 )
				this.dataType = dataType.replaceAll("%","?");
			this.baseDataType = columnAttr.getDataTypeString();
		}
		catch (Exception ex) {
			/*ignore error */
		}
		
		// Kept apart from the block above so that a failing cast of the data type does not discard
		// the type strings already set; on failure scale and length stay "".
		try {
			this.sourceDtCode = replaceNVL(((OdiDataType) columnAttr.getDataType()).getCode());
			this.destDtCode = replaceNVL(((OdiDataType) columnAttr.getDataType()).getCode());
			// String.valueOf on a null Integer yields the text "null", which replaceNVL turns into
			// "", so an attribute without scale gives [SCALE] an empty value.
			this.scale = replaceNVL(String.valueOf(columnAttr.getScale()));
			this.length = replaceNVL(String.valueOf(columnAttr.getSize()));
		}
		catch (Exception ex) {
			/*ignore error */
		}
		
		this.description = replaceNVL(columnAttr.getDescription());
		this.isMandatory = replaceBooleanValue(columnAttr.isRequired());
		// A non-required attribute gets an empty clause here, whereas the column constructor puts
		// the technology's null keyword in its place.
		this.mandatoryClause = columnAttr.isRequired() ? NOT_NULL_KEYWORD : "";
	}

	/**
	 * Uses the column name as its own alias.
	 */
	private OdiRefColumnProperty(OdiDataSetRef odiSetRef, IColumn columnRefObj, String columnName) {
		this(odiSetRef, columnRefObj, columnName, columnName);
	}

	/**
	 * Fills the record from a repository column: type strings, ids, file layout, SCD and
	 * data-service flags, check flags, key membership and storage options. Key membership is read
	 * from collections on the data set's reference object, so those must be populated before this
	 * runs.
	 */
	private OdiRefColumnProperty(OdiDataSetRef odiSetRef, IColumn columnRefObj, String columnName, String columnAlias) {
		this.columnName = columnName;
		this.columnAlias = columnAlias;

		if (columnRefObj == null) {
			@SuppressWarnings("unused")
			int breakHere = 0;
		}

		IDataType dataTypeObj = null;
		// Without a data type object the DDL type is never read and dataType keeps
		// "UNKNOWN_DATATYPE".
		if (columnRefObj != null) {
			dataTypeObj = columnRefObj.getDataType();
			if (dataTypeObj != null)
				dataType = columnRefObj.getDdlDataType();
		}
		
		// For a column that has a data type the base type is the type's name; without a column the
		// DDL value is copied; a column without a data type keeps the default.
		if (columnRefObj != null && (columnRefObj instanceof IColumn)) {
			if (dataTypeObj != null)
				this.baseDataType = columnRefObj.getDataType().getName();
		} else
			this.baseDataType = dataType;

		this.expression = columnRefObj.getName();

		// All four create/write type strings start equal to the DDL type; the attribute factory
		// later replaces the destination ones and, when it finds an upstream column, the source
		// ones.
		this.destCreDt = dataType;
		this.destWriDt = dataType;
		this.sourceCreDt = dataType;
		this.sourceWriDt = dataType;
		
		if (dataTypeObj != null) {
			this.destDtCode = replaceNVL(columnRefObj.getDataType().getCode());
			this.sourceDtCode = replaceNVL(columnRefObj.getDataType().getCode());
		}
		
		// The numeric id becomes a string, or "" when the column has none.
		this.columnId = replaceNVL(columnRefObj.getBigNumericId() != null ? columnRefObj.getBigNumericId().toString() : "");
		
		// Only this concrete column type supplies description, SCD type, default value,
		// data-service flags and flexfields; any other IColumn keeps the "" and false defaults for
		// these.
		if (columnRefObj instanceof OdiColumn) {
			OdiColumn odiColumnRefObj = (OdiColumn) columnRefObj;
			this.description = replaceNVL(odiColumnRefObj.getDescription());
			this.scdType = odiColumnRefObj.getScdType() != null ? odiColumnRefObj.getScdType().toString() : "";
			this.isWritable = replaceBooleanValue(odiColumnRefObj.isWritable());
			this.defaultValue = replaceNVL(odiColumnRefObj.getDefaultValue());
			// Each SCD flag compares against one enum value, so at most one of them is true, and a
			// null SCD type leaves all of them false.
			this.scdNaturalKey = OdiColumn.ScdType.NATURAL_KEY.equals(odiColumnRefObj.getScdType());
			this.scdInsert = OdiColumn.ScdType.ADD_ROW_ON_CHANGE.equals(odiColumnRefObj.getScdType());
			this.scdUpdate = OdiColumn.ScdType.OVERWRITE_ON_CHANGE.equals(odiColumnRefObj.getScdType());
			this.scdCurrentColumn = OdiColumn.ScdType.CURRENT_RECORD_FLAG.equals(odiColumnRefObj.getScdType());
			this.scdStartingTimestamp = OdiColumn.ScdType.START_TIMESTAMP.equals(odiColumnRefObj.getScdType());
			this.scdEndingTimestamp = OdiColumn.ScdType.END_TIMESTAMP.equals(odiColumnRefObj.getScdType());
			this.wsIns = odiColumnRefObj.isDataServiceAllowInsert();
			this.wsUpd = odiColumnRefObj.isDataServiceAllowUpdate();
			this.wsSel = odiColumnRefObj.isDataServiceAllowSelect();
			this.flexFields = OdiRefUtils.getAllFlexFieldsValues(odiSetRef.getOdiRef(),odiColumnRefObj);
			// A surrogate key column is also marked as executed on target; the attribute factory
			// resets executeOnTarget afterwards, so this only survives on the IColumn path.
			if(OdiColumn.ScdType.SURROGATE_KEY.equals(odiColumnRefObj.getScdType())){
				this.scdSurrogateKey = true;
				this.executeOnTarget = true;
			}
		}

		this.heading = replaceNVL(columnRefObj.getHeading());

		// File layout fields are filled only for columns with a file field descriptor; for others
		// they stay "".
		if (columnRefObj.getFileFieldDescriptor() != null) {
			IFileFieldDescriptor fp = columnRefObj.getFileFieldDescriptor();

			this.decimalSeparator = replaceNVL(fp.getDecimalSeparator());
			this.recordCodes = replaceNVL(StringUtils.join(fp
					.getRecordCodeList(), ","));
			// The on-error option name is turned into a numeric code by translateErrorOption, e.g.
			// "SET_NULL_TRACE" gives "1".
			this.onErrorOption = translateErrorOption(replaceNVL(fp.getOnErrorOptionString()));
			this.filePos = replaceNVL(String.valueOf(fp.getStartPosition()));
			this.bytes = replaceNVL(String.valueOf(fp.getBytes()));
			this.logicalFormat = replaceNVL(String.valueOf(fp.getLogicalFormat()));
			
			// The end position is inclusive: start 10 with 5 bytes gives 10 + 5 - 1 = 14. It is
			// left "" when the start is unknown or the byte count is zero or negative.
			if (fp.getStartPosition() != null && fp.getBytes() > 0) {
				this.fileEndPos = replaceNVL(String.valueOf(fp
						.getStartPosition().intValue()
						+ fp.getBytes() - 1));
			}
		}

		// Flags become "1" or "0"; a null Boolean counts as "0".
		this.isFlowCheckEnabled = replaceBooleanValue(columnRefObj.isFlowCheckEnabled());
		this.isStaticCheckEnabled = replaceBooleanValue(columnRefObj.isStaticCheckEnabled());
		this.isMandatory = replaceBooleanValue(columnRefObj.isMandatory());
		if (dataTypeObj != null)
			this.scale = replaceNVL(String.valueOf(columnRefObj.getScale()));
		this.pos = replaceNVL(String.valueOf(columnRefObj.getPosition()));
		if (dataTypeObj != null)
			this.length = replaceNVL(String.valueOf(columnRefObj.getLength()));

		
		// Columns that are not mandatory get the technology's DDL null keyword in place of NOT
		// NULL, or an empty string when the data set has no technology.
		this.mandatoryClause = columnRefObj.isMandatory() ? 
			NOT_NULL_KEYWORD : (odiSetRef.getTechnology() == null ? "" : odiSetRef.getTechnology().getDdlNullKeyword());
		
		// With defaultValue "0" the clause is "DEFAULT 0"; with no default value the clause is "".
		this.defaultClause = StringUtils.isNotEmpty(this.defaultValue) ? 
				SQL_DEFAULT_KEYWORD + this.defaultValue : "";
		
		// Uses the collections' contains check, so membership depends on how IColumn objects
		// compare for equality.
		this.uniqueKey = odiSetRef.getOdiRef().uniqueKeyColumns.contains(columnRefObj);
		this.primaryKey = odiSetRef.getOdiRef().primaryKeyColumns.contains(columnRefObj);
		
		// For any column that is not of the concrete type, partition, cluster and sort flags
		// become "0" and buckets "".
		OdiColumn col = null ;
		if ( columnRefObj instanceof OdiColumn ){
			col = (OdiColumn) columnRefObj ;
		}
		
		// An exception here is printed and the remaining storage fields keep whatever they held
		// before, so later fields can stay "" while earlier ones are set.
		try{
			this.usedForPartition = replaceBooleanValue ( col == null ? false : col.isUsedForPartitioning() );
			this.usedForCluster = replaceBooleanValue ( col == null ? false : col.isUsedForClustering() ) ;
			// Any sort position at all gives "1"; only its absence gives "0", whatever the
			// position value is.
			this.sortByPosition = col == null ? "0" : ((col.getSortByPosition() == null) ? "0" : "1") ;
			OdiDataStore datastore = col == null ? null:  col.getDataStore() ;
			if ( datastore != null && datastore.getHadoopStorageDescriptor() != null ){
				this.hiveBuckets = replaceNVL( String.valueOf( datastore.getHadoopStorageDescriptor().getHiveBuckets() ) ) ;
			}
			else{
				this.hiveBuckets = "";
			}	
		}
		catch( Exception e ){
			e.printStackTrace ( ) ;
		}
	}

	/**
	 * Substitutes using the reference object of the given data set.
	 */
	public String generateSubstitutedText(OdiDataSetRef odiDataSetRef, String pattern) {
		return generateSubstitutedText(odiDataSetRef.getOdiRef(), pattern) ;
	}
	/**
	 * Replaces each known placeholder in the pattern with the matching field and returns the
	 * result. It returns null either when the record was filtered out or when the pattern mentions
	 * a destination create/write type that contains IDENTITY, so callers treat null as "skip this
	 * column".
	 */
	public String generateSubstitutedText(OdiRef odiRef, String pattern) {
		String substitutee = pattern ;
		// [ALIAS_SEP] is replaced before the filter check; when no separator was set, as when the
		// data set has no technology, the reference object's DEST_COL_ALIAS_WORD info is used.
		substitutee = OdiRefUtils.replacePattern(substitutee, "\\[ALIAS_SEP\\]", 
				this.aliasSeparator == null ? odiRef.getInfo("DEST_COL_ALIAS_WORD") : this.aliasSeparator) ;
		if(isSubstitutee){
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[COL_NAME\\]", this.columnName);
			// For an LKM task [CX_COL_NAME] gets the column name; for every other KM type it gets
			// the alias.
			if(IKnowledgeModule.KMType.LKM.equals(odiRef.getCurrentTaskKMType()))
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[CX_COL_NAME\\]", this.columnName);
			else substitutee = OdiRefUtils.replacePattern(substitutee, "\\[CX_COL_NAME\\]", this.columnAlias);
			 
			// [DEST_CRE_DT]
			if (// create table
			( (substitutee.indexOf("DEST_CRE_DT") > -1) && (this.destCreDt.toUpperCase().indexOf("IDENTITY") > -1) )
			// insert values
			|| ( (substitutee.indexOf("DEST_WRI_DT") > -1) && (this.destWriDt.toUpperCase().indexOf("IDENTITY") > -1) ) ){
				// ignore without Exception
				return null;
			}
		
			// The IDENTITY check above searches for the placeholder names, so it must run before
			// the type placeholders are replaced; e.g. a pattern with [DEST_CRE_DT] and destCreDt
			// "NUMBER IDENTITY" yields null. The check ignores case only on the type.
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[POP_ALIAS\\]", this.tableAlias);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[ALIAS_NAME\\]", this.columnAlias);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[DEST_DT\\]", this.destDtCode);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[DEST_CRE_DT\\]", this.destCreDt);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[DEST_WRI_DT\\]", this.destWriDt);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[FILE_POS\\]", this.filePos);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[FILE_END_POS\\]", this.fileEndPos);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[POS\\]", this.pos);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[BYTES\\]", this.bytes);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[LONGC\\]", this.length);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[SCALE\\]", this.scale);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[I_COL\\]", this.columnId);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[COL_DESC\\]", this.description);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[COL_HEADING\\]", this.heading);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[DEF_VALUE\\]", this.defaultValue);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[CHECK_FLOW\\]", this.isFlowCheckEnabled);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[CHECK_STAT\\]", this.isStaticCheckEnabled);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[COL_MANDATORY\\]", this.isMandatory);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[SCD_COL_TYPE\\]", this.scdType);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[IND_WRITE\\]", this.isWritable);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[COL_DEC_SEP\\]", this.decimalSeparator);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[REC_CODE_LIST\\]", this.recordCodes);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[COL_NULL_IF_ERR\\]", this.onErrorOption);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[COL_FORMAT\\]",this.logicalFormat);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[MANDATORY_CLAUSE\\]",this.mandatoryClause) ;
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[DEFAULT_CLAUSE\\]",this.defaultClause) ;
			substitutee = OdiRefUtils.replacePattern(substitutee,"\\[HIVE_PARTITION_COLUMN\\]",this.usedForPartition) ;
			substitutee = OdiRefUtils.replacePattern(substitutee,"\\[HIVE_CLUSTER_COLUMN\\]",this.usedForCluster) ;
			substitutee = OdiRefUtils.replacePattern(substitutee,"\\[HIVE_SORT_COLUMN\\]",this.sortByPosition) ;
			substitutee = OdiRefUtils.replacePattern(substitutee,"\\[HIVE_BUCKETS\\]",this.hiveBuckets) ;
			
			// The attribute factory may store null from its parsed-expression lookup, so null is
			// mapped to "" here.
			if(this.expression != null) 
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[EXPRESSION\\]", this.expression);
			else substitutee = OdiRefUtils.replacePattern(substitutee, "\\[EXPRESSION\\]", "");
			
			// source technology
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[SOURCE_DT\\]", this.sourceDtCode);
			// Source create/write types come from the upstream column when one was found,
			// otherwise they equal the destination types.
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[SOURCE_CRE_DT\\]", this.sourceCreDt);
			substitutee = OdiRefUtils.replacePattern(substitutee, "\\[SOURCE_WRI_DT\\]", this.sourceWriDt);
				
			// PK_ placeholders are replaced only when a primary key record has been attached;
			// otherwise they stay in the text unchanged.
			if(pKeyProperty != null){
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_I_COL\\]", this.pKeyProperty.columnId);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_COL_NAME\\]", this.pKeyProperty.columnName);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_FILE_POS\\]", this.pKeyProperty.filePos);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_FILE_END_POS\\]", this.pKeyProperty.fileEndPos);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_POS\\]", this.pKeyProperty.pos);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_BYTES\\]", this.pKeyProperty.bytes);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_LONGC\\]", this.pKeyProperty.length);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_SCALE\\]", this.pKeyProperty.scale);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_COL_DESC\\]", this.pKeyProperty.description);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_COL_HEADING\\]", this.pKeyProperty.heading);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_DEF_VALUE\\]", this.pKeyProperty.defaultValue);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_CHECK_FLOW\\]", this.pKeyProperty.isFlowCheckEnabled);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_CHECK_STAT\\]", this.pKeyProperty.isStaticCheckEnabled);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_COL_MANDATORY\\]", this.pKeyProperty.isMandatory);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_IND_WRITE\\]", this.pKeyProperty.isWritable);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_COL_DEC_SEP\\]", this.pKeyProperty.decimalSeparator);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_REC_CODE_LIST\\]", this.pKeyProperty.recordCodes);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_COL_NULL_IF_ERR\\]", this.pKeyProperty.onErrorOption);
				substitutee = OdiRefUtils.replacePattern(substitutee, "\\[PK_COL_FORMAT\\]",this.pKeyProperty.logicalFormat);
			}
			
			// Any codes the helper finds in the already substituted text are then matched against
			// this column's flexfields.
			List<String> fieldCodes = OdiRefUtils.getFlexFieldPatternList(substitutee);

			// With no flexfields or no codes found, flexfield placeholders remain in the text as
			// written.
			if(this.flexFields != null && this.flexFields.size()>0 && fieldCodes.size()>0)
			{
				// For each code the first flexfield whose code matches, ignoring case, supplies
				// the value, and a null value gives ""; a code with no matching flexfield stays in
				// the text.
				for (String code : fieldCodes) {
					boolean notFound = true;
					Iterator it = this.flexFields.iterator();
					while(it.hasNext() && notFound){
						IFlexFieldValue Value = (IFlexFieldValue) it.next();
						if(Value.getCode().equalsIgnoreCase(code)){
							notFound = false;
							if(Value.getValue()!=null)
								substitutee = OdiRefUtils.replacePattern(substitutee, "\\[" + code + "\\]", Value.getValue().toString());
							else
								substitutee = OdiRefUtils.replacePattern(substitutee, "\\[" + code + "\\]", "");
						}
					}
				}
			}
		}
		else substitutee = null;
		// Null when filtered out; otherwise the pattern with every placeholder this record knows
		// replaced.
		return substitutee;
	}

	/** 
	 * transform IColumn into OdiRefColumnProperty. 
	 * @param columnName : the text used in the translated attr
	 */
	public static OdiRefColumnProperty createColumnProperty(OdiDataSetRef odiDataSetRef, IColumn column , String columnName ) {
		// Builds from a repository column, then sets the alias separator and reference id. Without
		// a technology aliasSeparator stays null, which makes [ALIAS_SEP] fall back to the
		// reference object's info; a technology with no separator gives "".
		OdiRefColumnProperty cp = new OdiRefColumnProperty(odiDataSetRef, column, columnName);
		
		if(odiDataSetRef.getTechnology()!= null) 
			cp.aliasSeparator = odiDataSetRef.getTechnology().getColumnAliasSeparator()== null ? "" : 
				odiDataSetRef.getTechnology().getColumnAliasSeparator() ;
		// The column's global id is the single key for this record.
		cp.referenceId = column.getGlobalId() ;
		
		return cp;
	}

	/**
	 * Builds from a mapping attribute. The object behind it decides the constructor; afterwards
	 * target types are recomputed for the target node's technology, source types taken from the
	 * upstream column, and execution, insert/update and user-defined flags read from the
	 * attribute.
	 */
	public static OdiRefColumnProperty createColumnProperty(
			OdiDataSetRef odiDataSetRef, MapAttribute targetColumnAttr, String columnName ) {
		
		// The bound object is used first; without one the first source attributes are followed
		// upstream. Any exception leaves refObj null, which selects the attribute constructor
		// below.
		IModelObject refObj = null ;
		String columnAlias = columnName ;
		try {
			refObj = targetColumnAttr.getBoundObject();
			
			if(refObj == null){
				if(targetColumnAttr.getFirstSourceAttribute() != null)
					refObj = getSourceColumn(targetColumnAttr);
			}
		} catch (Exception ex) {
		}
		
		try{
			// The alias stays equal to columnName when the attribute has no SQL alias lookup that
			// succeeds.
			if(targetColumnAttr != null) columnAlias = targetColumnAttr.getSQLAliasName();
		}
		catch ( Exception e ){
		}
		
		OdiRefColumnProperty cp; 
		// A repository column uses the full column constructor with the alias; a bound attribute
		// is read as an attribute; anything else, including null, falls back to the target
		// attribute itself.
		if(refObj != null && (refObj instanceof OdiColumn)) {
			cp = new OdiRefColumnProperty(odiDataSetRef, (OdiColumn) refObj , columnName , columnAlias );
		}
		else if(refObj != null && (refObj instanceof MapAttribute)) {
			cp = new OdiRefColumnProperty((MapAttribute) refObj , columnName );
		}
		else{
			cp = new OdiRefColumnProperty(targetColumnAttr , columnName );
		}
		
		// The target attribute's GUID replaces any id set by the constructor.
		cp.referenceId = targetColumnAttr.getGUID() ;
		
		// The data set's source alias wins; without one the alias of the component that owns the
		// attribute is used.
		cp.tableAlias = odiDataSetRef.getSourceAlias() == null ? 
				targetColumnAttr.getOwningComponent().getAlias() : odiDataSetRef.getSourceAlias();
		// Replaces the expression set by the constructor with the parsed text stored for this
		// column name; the result is null when the map has no entry.
		cp.expression = odiDataSetRef.parsedExpressionTexts.get(columnName);
		String ddlDataType = null;
		String datatypeCd = null;
		
		try {
			// Converts the attribute's data type for the target node's execution technology;
			// without a target node or technology both results stay null.
			MapPhysicalNode tgtNode = odiDataSetRef.getOdiRef().getTargetNode();
			
			if (tgtNode != null && tgtNode.getExecutionTechnology() != null ) {
				IDataType.ConvertedDataType dt = null;
				if (targetColumnAttr.getDataType() != null)
					dt = targetColumnAttr.getDataType().getConvertedDataType(tgtNode.getExecutionTechnology(), targetColumnAttr.getSize(), targetColumnAttr.getScale());

				if (dt != null) {
					// Converted size and scale win over the attribute's own; e.g. a converted type
					// with expression1 = 20 and an attribute size of 10 produces a DDL type of
					// size 20.
					Integer size = (dt.expression1 != null) ? dt.expression1 : targetColumnAttr.getSize();
					Integer scale = (dt.expression2 != null) ? dt.expression2 : targetColumnAttr.getScale();
					ddlDataType = MappingUtils.getDdlDataType(dt.dataType, size, scale, targetColumnAttr.getFullName());
					if ((dt.dataType instanceof OdiDataType)) {
						datatypeCd = ((OdiDataType) dt.dataType).getCode();
					}
				} 
			} 
			
			// The upstream column's DDL type becomes both source create and write type, but only
			// when that column has a data type.
			if (targetColumnAttr.getFirstSourceAttribute() != null) {						
				IModelObject sourceColumn = getSourceColumn(targetColumnAttr);
				if (sourceColumn != null && sourceColumn instanceof OdiColumn) {
					if (((OdiColumn) sourceColumn).getDataType() != null) {
						cp.sourceCreDt = ((OdiColumn) sourceColumn).getDdlDataType();
						cp.sourceWriDt = ((OdiColumn) sourceColumn).getDdlDataType();
					}
				}
			}
		}
		catch(Exception ex) {
			// Any failure is logged as a warning and the destination types fall back to
			// cp.dataType below.
			MappingUtils.JAVA_LOGGER.log(Level.WARNING,
					"Exception when creating temporary MapPhysicalColumn object for OdiRef.", ex);
		}
		
		// Without a converted type code the constructor's destination code stays.
		if(datatypeCd != null) {
			cp.destDtCode = datatypeCd;
		}
		// When no converted DDL type was built, both destination types equal the constructor's
		// dataType.
		cp.destCreDt = (ddlDataType == null) ? cp.dataType : ddlDataType;
		cp.destWriDt = (ddlDataType == null) ? cp.dataType : ddlDataType;
		// If the source type ended up null, the source types mirror the destination ones.
		if (cp.sourceCreDt == null) {
			cp.sourceCreDt = cp.destCreDt;
			cp.sourceWriDt = cp.destWriDt;
		}
		
		// Overrides the constructor's value, including the true it sets for surrogate keys.
		cp.executeOnTarget = false;
		try {
			// Execute on target is true only when the hint is TARGET and no cross reference in the
			// expression points to an attribute; any exception leaves it false.
			cp.executeOnTarget = MapExpression.ExecuteOnLocation.TARGET.equals(targetColumnAttr.getExecuteOnHint());
			// resolve expression execution location
			if( cp.executeOnTarget && (targetColumnAttr.getExpression()!= null) ) {
				for(MapExpressionXRef xref : targetColumnAttr.getExpression().getCrossReferences()){
					if(xref.getReferencedAttribute() != null)
					{
						cp.executeOnTarget = false;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		
		// Insert, update and user-defined flags are read only when the attribute defines
		// INSERT_INDICATOR; otherwise ins stays true, upd and UD flags false. A PropertyException
		// midway keeps flags already read and defaults for the rest.
		if(targetColumnAttr.isPropertyDefined("INSERT_INDICATOR")) {
			try {
				cp.ins = targetColumnAttr.isInsertIndicator();
				cp.upd = targetColumnAttr.isUpdateIndicator();
				cp.userDefined1 = targetColumnAttr.getBooleanPropertyValue("UD_1");
				cp.userDefined2 = targetColumnAttr.getBooleanPropertyValue("UD_2");
				cp.userDefined3 = targetColumnAttr.getBooleanPropertyValue("UD_3");
				cp.userDefined4 = targetColumnAttr.getBooleanPropertyValue("UD_4");
				cp.userDefined5 = targetColumnAttr.getBooleanPropertyValue("UD_5");
				cp.userDefined6 = targetColumnAttr.getBooleanPropertyValue("UD_6");
				cp.userDefined7 = targetColumnAttr.getBooleanPropertyValue("UD_7");
				cp.userDefined8 = targetColumnAttr.getBooleanPropertyValue("UD_8");
				cp.userDefined9 = targetColumnAttr.getBooleanPropertyValue("UD_9");
				cp.userDefined10 = targetColumnAttr.getBooleanPropertyValue("UD_10");
			}
			catch(PropertyException pe) {
				//ignore
			}
		}
		
		// Rewrite is always true for records built from attributes.
		cp.rew = true;
		if(odiDataSetRef.getTechnology()!= null) 
			cp.aliasSeparator = odiDataSetRef.getTechnology().getColumnAliasSeparator()== null ? "" : 
			odiDataSetRef.getTechnology().getColumnAliasSeparator() ;
		
		return cp;
	}

	/**
	 * Sets isSubstitutee on every record by turning the selector into a boolean expression over
	 * that record's flags and evaluating it with a code interpreter, e.g. "INS AND NOT PK" for ins
	 * true and primaryKey false becomes "true && ! false", which evaluates to true.
	 */
	public static void filterColumnProperties(List<OdiRefColumnProperty> cps, String pSelector) {
		// One interpreter instance is keyed by the list's hash code and released in the finally
		// block even if evaluation fails.
		SnpCodeInterpretor ExprVectorCodeInterpretor = SnpCodeInterpretor.getInstance(
				String.valueOf(cps.hashCode()), null, SnpCodeInterpretor.ClasspathSource.NONE);
		try {
			for (int i = 0; i < cps.size(); i++) {
				// A null or empty selector keeps every record.
				if (pSelector != null && !pSelector.equals("")) {

					// The selector is upper-cased and rewritten afresh for each record because
					// flag names are replaced by that record's own values.
					String replaceExpression = pSelector.toUpperCase();
					// A single "=" becomes the "==" comparison, so "UD1 = 1" compares two booleans
					// once names and digits are replaced.
					replaceExpression = replaceExpression.replaceAll("=", "==");
					replaceExpression = replaceExpression.replaceAll(
							"MAP", "true");
					replaceExpression = replaceExpression.replaceAll("NOT", "!");
					replaceExpression = replaceExpression.replaceAll("AND", "&&");
					replaceExpression = replaceExpression.replaceAll("OR", "||");

					// Flag names are replaced by plain substring, so longer names that contain
					// shorter ones must come first: SCD_INS and WS_INS before INS, SCD_UPD and
					// WS_UPD before UPD.
					replaceExpression = replaceExpression.replaceAll("PK", "" + cps.get(i).primaryKey );
					replaceExpression = replaceExpression.replaceAll("UK", "" + cps.get(i).uniqueKey);
					replaceExpression = replaceExpression.replaceAll("SCD_INS", "" + cps.get(i).scdInsert);
					replaceExpression = replaceExpression.replaceAll("SCD_UPD", "" + cps.get(i).scdUpdate);
					replaceExpression = replaceExpression.replaceAll("WS_INS", "" + cps.get(i).wsIns);
					replaceExpression = replaceExpression.replaceAll("WS_UPD", "" + cps.get(i).wsUpd);
					replaceExpression = replaceExpression.replaceAll("INS", "" + cps.get(i).ins);
					replaceExpression = replaceExpression.replaceAll("UPD", "" + cps.get(i).upd);
					// NULL stands for the mandatory flag, true when isMandatory is "1".
					replaceExpression = replaceExpression.replaceAll("NULL", 
							"1".equals(cps.get(i).isMandatory) ? "true" : "false");
					replaceExpression = replaceExpression.replaceAll("TRG", "" + cps.get(i).executeOnTarget);
					replaceExpression = replaceExpression.replaceAll("REW", "" + cps.get(i).rew);
					// Word boundaries keep UD1 from matching inside UD10.
					replaceExpression = replaceExpression.replaceAll("\\bUD1\\b", "" + cps.get(i).userDefined1);
					replaceExpression = replaceExpression.replaceAll("\\bUD2\\b", "" + cps.get(i).userDefined2);
					replaceExpression = replaceExpression.replaceAll("\\bUD3\\b", "" + cps.get(i).userDefined3);
					replaceExpression = replaceExpression.replaceAll("\\bUD4\\b", "" + cps.get(i).userDefined4);
					replaceExpression = replaceExpression.replaceAll("\\bUD5\\b", "" + cps.get(i).userDefined5);
					replaceExpression = replaceExpression.replaceAll("\\bUD6\\b", "" + cps.get(i).userDefined6);
					replaceExpression = replaceExpression.replaceAll("\\bUD7\\b", "" + cps.get(i).userDefined7);
					replaceExpression = replaceExpression.replaceAll("\\bUD8\\b", "" + cps.get(i).userDefined8);
					replaceExpression = replaceExpression.replaceAll("\\bUD9\\b", "" + cps.get(i).userDefined9);
					replaceExpression = replaceExpression.replaceAll("\\bUD10\\b", "" + cps.get(i).userDefined10);
					replaceExpression = replaceExpression.replaceAll("SCD_SK", "" + cps.get(i).scdSurrogateKey);
					replaceExpression = replaceExpression.replaceAll("SCD_NK", "" + cps.get(i).scdNaturalKey);
					replaceExpression = replaceExpression.replaceAll("SCD_FLAG", "" + cps.get(i).scdCurrentColumn);
					replaceExpression = replaceExpression.replaceAll("SCD_START", "" + cps.get(i).scdStartingTimestamp);
					replaceExpression = replaceExpression.replaceAll("SCD_END", "" + cps.get(i).scdEndingTimestamp);
					replaceExpression = replaceExpression.replaceAll("WS_SEL", "" + cps.get(i).wsSel);
					
					// replace 0 and 1 through boolean
					replaceExpression = replaceExpression.replaceAll("1","true");
					// These digit rewrites run after the UDn names are gone, so the digits inside
					// UD1 or UD10 are never touched; "UD1 = 0" with userDefined1 false ends as
					// "false == false".
					replaceExpression = replaceExpression.replaceAll("0","false");

					try {
						// The expression is wrapped in a scriptlet and its text result parsed with
						// Boolean.valueOf, so any result other than "true" ignoring case means
						// false. An evaluation failure aborts the loop as a RuntimeException,
						// leaving later records unchanged.
						cps.get(i).isSubstitutee = Boolean.valueOf(ExprVectorCodeInterpretor.transform( ("<%=" + replaceExpression + "%>" ) , "boolean evaluation"));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				} else
					cps.get(i).isSubstitutee = true;
			}
		} finally{
			// Releases the interpreter instance created for this list.
			ExprVectorCodeInterpretor.remove() ;
		}
	}
	
	/************************************************************
	 * Private Methods
	 ************************************************************/

	private static String replaceNVL(String s) {
		// Maps both null and the literal text "null" to "", covering String.valueOf of a null
		// number.
		return s == null ? "" : "null".equals(s) ? "" : s;
	}

	private static String replaceBooleanValue(Boolean b) {
		// Null and false give "0", true gives "1".
		return (b != null && b != false) ? "1" : "0";
	}

	/**
	 * Case-insensitive: REJECT gives "0", SET_NULL_TRACE "1", SET_NULL_NO_TRACE "2", and any other
	 * text, including "", also gives "0".
	 */
	private String translateErrorOption(String errOption) {
		if ("REJECT".equalsIgnoreCase(errOption))
			return "0";
		else if ("SET_NULL_TRACE".equalsIgnoreCase(errOption))
			return "1";
		else if ("SET_NULL_NO_TRACE".equalsIgnoreCase(errOption))
			return "2";
		else
			return "0";
	}
	
	/** 
	 * Follow the first source attributes upstream until a data storage
	 * component is reached and return the object bound to that attribute.
	 * @param targetColumnAttr MapAttribute
	 */
	private static IModelObject getSourceColumn(MapAttribute targetColumnAttr) throws Exception {	
		// Recurses once per upstream hop, so the depth equals the length of the first-source
		// chain; the chain ending without a data storage component yields null.
		MapAttribute srcAttr = targetColumnAttr.getFirstSourceAttribute();
		
		// Only the owning component's type decides whether to stop here; the bound object returned
		// may be of any kind.
		if (srcAttr != null && srcAttr.getOwningComponent().getComponentType().isDataStorageComponent()) {
			return srcAttr.getBoundObject();
		} 
		else {
			if(srcAttr != null) {
				return getSourceColumn(srcAttr);
			}	
		}
		return null;
	}
}
