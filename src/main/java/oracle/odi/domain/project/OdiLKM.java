/*
 * Models a loading knowledge module as a ComponentKM of OdiLKMLine rows and derives a checksum
 * over its definition. The constructor registers the module with its project when one is given,
 * then sets its KM type, a BOTH processing type and its component type. The processing-type getter
 * and setter limit the values allowed, depending on the LKM type. computeChecksum flattens the
 * name, the default technologies, every line with its target and source commands, and every option
 * into one string in a fixed order, then returns the CRC32 of that string via computeCrc32.
 */
package oracle.odi.domain.project;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.procusage.OptionHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * Represents LKM (Loading Knowledge Module).
 */
public final class OdiLKM extends ComponentKM<OdiLKMLine> {
    
    private OdiLKM() {
    }

    /**
     * The processing type is set to BOTH, which passes the setter's check whatever the LKM type
     * is, so construction does not trip that assertion.
     */
    public OdiLKM(OdiProject pProject, String pName) {
        super(pProject, pName);
        setKMType(IKnowledgeModule.KMType.LKM);
        // automatically add this instance into the project ( if pProject is not null )
        if (pProject != null) {
            pProject.addLKM(this);
        }
        setProcessingType(IKnowledgeModule.ProcessingType.BOTH);
        setComponentType("AP");
    }

    @Override
    public IKnowledgeModule.ProcessingType getProcessingType() {
        IKnowledgeModule.ProcessingType type = super.getProcessingType();
        if (type == IKnowledgeModule.ProcessingType.NONE) {
            return type;
        }
        if ( (getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_SOURCE) ||
             (getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_TARGET) ) {
            return type;
        } else {
            return IKnowledgeModule.ProcessingType.BOTH;
        }
    }
    
    @Override
    public void setProcessingType(IKnowledgeModule.ProcessingType pType) {
        // For an LKM type other than the two transparent ones, only BOTH or NONE may be stored, so
        // null or any other value is refused through Assert.isTrue with
        // ERR_LKM_INCORRECT_PROCESSING_TYPE before super is reached; transparent LKMs skip this
        // check.
        if ( (getLKMType() != IKnowledgeModule.LKMType.TRANSPARENT_SOURCE) &&
             (getLKMType() != IKnowledgeModule.LKMType.TRANSPARENT_TARGET) ) {
                Assert.isTrue(IKnowledgeModule.ProcessingType.BOTH == pType || IKnowledgeModule.ProcessingType.NONE == pType,
                          Messages.ERR_LKM_INCORRECT_PROCESSING_TYPE);        
        }
        super.setProcessingType(pType);
    }    
          
    
    @Override
    protected OdiLKMLine createLine(String pName) {
        // Overrides the base line factory so that new lines are OdiLKMLine instances bound to this
        // module.
        return new OdiLKMLine(this, pName);
    }

    @Override
    protected int computeChecksum() {

        // This check runs first, before any field is read into the hash.
        checkOptionPositionUniqueness();

        // The string starts with the name and a multi-connection flag. Example: name "LOAD",
        // multi-connection off and a default target technology whose internal name is "ORACLE"
        // give "LOAD0", then "LOAD0ORACLE", and after the marker below "LOAD0ORACLES".
        String stringToHash = new String(SnpsStringTools.replaceNVL(getName()) +
                       (this.isMultiConnectionSupported() ? "1" : "0"));


        // The default source technology is hashed only for multi-connection modules, while the
        // target technology is hashed whenever it is set; a null technology adds nothing.
        if (this.isMultiConnectionSupported() &&
            getDefaultSourceTechnology() != null) {
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getDefaultSourceTechnology().getInternalName()));
        }
        if (getDefaultTargetTechnology() != null) {
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(getDefaultTargetTechnology().getInternalName()));
        }
        // A fixed "S" separates the header from the per-line data.
        stringToHash = stringToHash.concat("S");

        List<OdiLKMLine> lines = getLines();
        Iterator<OdiLKMLine> iter_lines = lines.iterator();

        // Lines are hashed in the order getLines returns them, so reordering the lines changes the
        // string.
        while (iter_lines.hasNext()) {
            OdiLKMLine currentLine = iter_lines.next();
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentLine.getName()));

            OdiProcedureLine.LogCounter logCounter = currentLine.getLogCounter();

            switch (logCounter) {
            case DELETE:
                stringToHash = stringToHash.concat("D");
                break;
            case ERROR:
                stringToHash = stringToHash.concat("E");
                break;
            case INSERT:
                stringToHash = stringToHash.concat("I");
                break;
            case UPDATE:
                stringToHash = stringToHash.concat("U");
                break;
            default: break;
            }
            // Next come the log level and then the ignore-error, always-generated and
            // journalized-source flags as 1 or 0, with fixed runs of zeros placed between them.
            stringToHash = stringToHash.concat(String.valueOf(currentLine.getLogLevel()));
            stringToHash = stringToHash.concat(currentLine.isIgnoreError() ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
            stringToHash = stringToHash.concat(currentLine.isAlwaysGenerated() ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
            stringToHash = stringToHash.concat("000000");
            stringToHash = stringToHash.concat("00");
            stringToHash = stringToHash.concat(currentLine.isGeneratedIfJrnTableInSourceSet()  ? "1" : "0"); //$NON-NLS-1$ //$NON-NLS-2$
            stringToHash = stringToHash.concat("000000");
            stringToHash = stringToHash.concat("00000");

            ComponentKMLine.TemporaryIndexLocation tempIndexLocation = currentLine.getTemporaryIndexLocation();
            // The temporary index location is written as two digits: 00 for none, 01 for on
            // source, 02 for on target.
            switch (tempIndexLocation) {
                case NONE:
                    stringToHash = stringToHash.concat("00"); break; //$NON-NLS-1$
                case ON_SOURCE:
                    stringToHash = stringToHash.concat("01"); break; //$NON-NLS-1$
                case ON_TARGET:
                    stringToHash = stringToHash.concat("02"); break; //$NON-NLS-1$
                    default: break;
            }

            stringToHash = stringToHash.concat("0");
            stringToHash = stringToHash.concat(currentLine.isPostIntegration() ? "1" : "0");

            // From here on, each command attribute is appended target first, then source, and only
            // when it is non-null, so a missing expression, technology, context, schema or channel
            // leaves no trace. Both commands must be non-null, since their getters are called
            // without a check.
            OdiProcedureLineCmd trgCommandLine = currentLine.getOnTargetCommand();
            if (trgCommandLine.getExpression() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getExpression().toString()));
            }
            OdiProcedureLineCmd srcCommandLine = currentLine.getOnSourceCommand();
            if (srcCommandLine.getExpression() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getExpression().toString()));
            }

            if (trgCommandLine.getTechnology() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getTechnology().getInternalName()));
            }

            if (srcCommandLine.getTechnology() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getTechnology().getInternalName()));
            }

            if (trgCommandLine.getExecutionContext() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getExecutionContext().getCode()));
            }
            if (srcCommandLine.getExecutionContext()  != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getExecutionContext().getCode()));
            }

            if (trgCommandLine.getLogicalSchema() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(trgCommandLine.getLogicalSchema().getName()));
            }

            if (srcCommandLine.getLogicalSchema() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(srcCommandLine.getLogicalSchema().getName()));
            }
            if (trgCommandLine.getTransactionChannel() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(trgCommandLine.getTransactionChannel())));

            }
            if (srcCommandLine.getTransactionChannel() != null) {
                stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(srcCommandLine.getTransactionChannel())));
            }
            // Isolation levels map to D, 1, 2, 4 or 8, and the commit modes below map to 0, 1 or
            // 2, with the target command before the source command; a null value adds nothing.
            OdiProcedureLineCmd.IsolationLevel isolationLevel =
                trgCommandLine.getIsolationLevel();
            if (isolationLevel != null) {
                switch (isolationLevel) {
                    case DEFAULT:
                        stringToHash = stringToHash.concat("D"); break;
                    case READ_UNCOMMITTED:
                        stringToHash = stringToHash.concat("1"); break;
                    case READ_COMMITTED:
                        stringToHash = stringToHash.concat("2"); break;
                    case REPEATABLE_READ:
                        stringToHash = stringToHash.concat("4"); break;
                    case SERIALIZABLE:
                        stringToHash = stringToHash.concat("8"); break;
                    default: break;
                }
            }
            isolationLevel = srcCommandLine.getIsolationLevel();
            if (isolationLevel != null) {
                switch (isolationLevel) {
                    case DEFAULT:
                        stringToHash = stringToHash.concat("D"); break;
                    case READ_UNCOMMITTED:
                        stringToHash = stringToHash.concat("1"); break;
                    case READ_COMMITTED:
                        stringToHash = stringToHash.concat("2"); break;
                    case REPEATABLE_READ:
                        stringToHash = stringToHash.concat("4"); break;
                    case SERIALIZABLE:
                        stringToHash = stringToHash.concat("8"); break;
                    default: break;
                }
            }
            
            OdiProcedureLineCmd.CommitMode commitMode = trgCommandLine.getCommitMode();
            if (commitMode != null) {
                switch(commitMode) {
                    case DO_NOT_COMMIT:
                        stringToHash = stringToHash.concat("0"); break;
                    case COMMIT:
                        stringToHash = stringToHash.concat("1"); break;
                    case COMMIT_AFTER_1000_ROWS:
                        stringToHash = stringToHash.concat("2"); break;
                    default: break;
                }
            }            
            commitMode = srcCommandLine.getCommitMode();
            if (commitMode != null) {
                switch(commitMode) {
                    case DO_NOT_COMMIT:
                        stringToHash = stringToHash.concat("0"); break;
                    case COMMIT:
                        stringToHash = stringToHash.concat("1"); break;
                    case COMMIT_AFTER_1000_ROWS:
                        stringToHash = stringToHash.concat("2"); break;
                    default: break;
                }
            }            
        }
    
        // Options are hashed after all lines, in getOptions order: name, a type letter (C
        // checkbox, T long text, V short text, D choice), position, then the default value when
        // one is present.
        List<ProcedureOption> options = getOptions();
        Iterator<ProcedureOption> iter_options = options.iterator();
        // an option without a type reuses the type of the previous option
        ProcedureOption.OptionType optionType = ProcedureOption.OptionType.CHECKBOX;
        // The first option that has no type is treated as a checkbox, because of the starting
        // value above.
        while (iter_options.hasNext()) {
            ProcedureOption currentOption = iter_options.next();
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentOption.getName()));
            if (currentOption.getOptionType() != null) {
                optionType = currentOption.getOptionType();
                switch (optionType) {
                    case CHECKBOX:
                        stringToHash = stringToHash.concat("C"); break;  //$NON-NLS-1$
                    case LONG_TEXT:
                        stringToHash = stringToHash.concat("T"); break;  //$NON-NLS-1$
                    case SHORT_TEXT:
                        stringToHash = stringToHash.concat("V"); break;  //$NON-NLS-1$
                    case CHOICE:
                        stringToHash = stringToHash.concat("D");         //$NON-NLS-1$
                    default: break;
                }
            }
            stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(String.valueOf(currentOption.getPosition())));
            if (currentOption.getDefaultOptionValue() != null) {
                // A checkbox default is cast to Boolean and written as 1 or 0. Since the type can
                // be inherited, an untyped option that follows a checkbox also takes this branch,
                // and its default must then be a Boolean.
                if (optionType == ProcedureOption.OptionType.CHECKBOX) {
                    stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(((Boolean) currentOption.getDefaultOptionValue()).booleanValue() ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
                } else {
                    // For a choice option, the choice values converted by
                    // OptionHelper.convertToStringFormat come before the default; other types
                    // append only the default's toString.
                    if (optionType == ProcedureOption.OptionType.CHOICE) {
                        stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(OptionHelper.convertToStringFormat(currentOption.getChoiceOptionValues())));
                    }

                    stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentOption.getDefaultOptionValue().toString()));
                }
            }
        }
        // The whole concatenation is reduced to an int by computeCrc32, so any change in what is
        // appended, or in its order, can change the checksum for the same module.
        int checksum = computeCrc32(stringToHash);
        return checksum;
    }


    /**
     * Returns the type of line that this procedure can contain in the <code>ComponentKMLine</code> entities.
     *
     * @return OdiLKMLine type
     */
    @Override
    public Class getLineType() {
        // Matches createLine, which builds OdiLKMLine instances.
        return OdiLKMLine.class;
    }
}
