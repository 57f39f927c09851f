/*
 * Defines the check knowledge module, a component KM that is always single-connection and is tied
 * to a "DATASTORE" component, with its lines created as OdiCKMLine. The two-argument constructor
 * fixes these settings and registers the new instance with its project when one is given.
 * computeChecksum walks the inherited name, default target technology, lines and options in a
 * fixed order and builds one long string from them. It then turns that string into an int with
 * computeCrc32, so a change to any hashed attribute, or to the order of lines or options, normally
 * changes the checksum.
 */
package oracle.odi.domain.project;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.List;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.procusage.OptionHelper;
import oracle.odi.domain.resources.Messages;

/**
 * Represents an ODI CKM.
 */
public final class OdiCKM extends ComponentKM<OdiCKMLine>
{
    /**
     * Default Constructor
     */
    protected OdiCKM()
    {
        // Sets none of the KM type, component type, processing type or project link; only the
        // two-argument constructor assigns them.
        super();
    }

    /**
     * Creates a new OdiCKM instance.
     *
     * @param pProject the ODI Project
     * @param pName the Component KM name
     *
     */
    public OdiCKM(OdiProject pProject, String pName)
    {
        super(pProject, pName);

        // Stores CKM so the inherited type field agrees with getKMType, which returns CKM no
        // matter what is stored.
        setKMType(IKnowledgeModule.KMType.CKM);

        // Calls the superclass setter directly because this class overrides
        // setMultiConnectionSupported to throw, so an unqualified call here would raise
        // DomainRuntimeException during construction.
        super.setMultiConnectionSupported(false);

        // A null project is accepted; the CKM is then built but not added to any project.
        if (pProject != null) pProject.addCKM(this);

        // Processing type NONE and component type "DATASTORE" are fixed here for every CKM created
        // through this constructor.
        setProcessingType(IKnowledgeModule.ProcessingType.NONE);
        setComponentType("DATASTORE");
    }

    /***************************************************************************
     * GETTERS..
     **************************************************************************/

    /** {@inheritDoc} */
    @Override
    public IKnowledgeModule.KMType getKMType() { return IKnowledgeModule.KMType.CKM; }

    /** {@inheritDoc} */
    @Override
    protected OdiCKMLine createLine(String pName)
    {
        // Each line made through this factory is an OdiCKMLine bound to this CKM, which lets
        // computeChecksum and copy logic read the CKM-specific check flags.
        return new OdiCKMLine(this, pName);
    }

    /** {@inheritDoc} */
    @Override
    public void setMultiConnectionSupported(boolean pMultiConnectionSupported)
    {
        // Multi-connection support is fixed to false for a CKM, so any attempt to change it fails,
        // even when false is passed.
        throw new DomainRuntimeException(Messages.ERR_PROJECT_MULTI_CONNECTION_SUPPORTED_ISNT_SETTABLE);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isMultiConnectionSupported() { return false; }

    /***************************************************************************
     * OBJECT BEHAVIOR..
     **************************************************************************/

    /** {@inheritDoc} */
    @Override
    protected int computeChecksum()
    {
        // Option positions are checked before hashing starts, since each option's position is
        // written into the hashed string further down.
        checkOptionPositionUniqueness();

        // The multi-connection flag here always contributes "0" because isMultiConnectionSupported
        // returns false; for a CKM named "CK_X" the string starts as "CK_X0".
        String  stringToHash = new String(SnpsStringTools.replaceNVL(getName()) +
                                        (isMultiConnectionSupported() ? "1" : "0"));
        // This branch never runs for a CKM, as multi-connection is always false, so the default
        // source technology never enters the checksum.
        if(isMultiConnectionSupported() &&
           getDefaultSourceTechnology() != null)
        {
            stringToHash = stringToHash
                                .concat(SnpsStringTools.replaceNVL(
                                         getDefaultSourceTechnology()
                                            .getInternalName()));
        }

        if(getDefaultTargetTechnology() != null)
        {
            stringToHash = stringToHash
                              .concat(SnpsStringTools.replaceNVL(
                                        getDefaultTargetTechnology()
                                              .getInternalName()));
        }

        // "S" marks the end of the KM header before the per-line section begins.
        stringToHash = stringToHash
                                .concat("S");

        List<OdiCKMLine>  lineLst = getLines();

        // Lines are hashed in the order getLines returns them, so reordering lines changes the
        // checksum even if no line changes.
        for (OdiCKMLine currentLine : lineLst) {
          stringToHash = stringToHash.concat(SnpsStringTools.replaceNVL(currentLine
                                                    .getName()));
          OdiProcedureLine.LogCounter   enumLogCounter = currentLine.getLogCounter();

          // Each of the four log counter values maps to one letter; any other value adds no
          // character.
          switch(enumLogCounter) {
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
          }

          // The log level is written as its decimal text, for example level 5 adds "5".
          stringToHash = stringToHash
                          .concat(String.valueOf(currentLine.getLogLevel()));

          stringToHash = stringToHash
                          .concat(currentLine.isIgnoreError() ? "1" : "0");
          stringToHash = stringToHash
                          .concat(currentLine.isAlwaysGenerated() ? "1" : "0");

          // The six check flags are appended in the fixed order primary key, alternative key,
          // reference, condition, mandatory, delete errors; a line with only primary key and
          // delete errors set adds "100001".
          stringToHash = stringToHash
                  .concat(currentLine.isPrimaryKeyCheck() ? "1" : "0");
          stringToHash = stringToHash
                  .concat(currentLine.isAlternativeKeyCheck() ? "1" : "0");
          stringToHash = stringToHash
                  .concat(currentLine.isReferenceCheck() ? "1" : "0");
          stringToHash = stringToHash
                  .concat(currentLine.isConditionCheck() ? "1" : "0");
          stringToHash = stringToHash
                  .concat(currentLine.isMandatoryCheck() ? "1" : "0");
          stringToHash = stringToHash
                  .concat(currentLine.isDeleteErrors() ? "1" : "0");

          stringToHash = stringToHash
                          .concat("00"); // hold line?, log indentation level

          stringToHash = stringToHash.concat("0"); // support compute to src

          // attributes for software command
          stringToHash = stringToHash.concat("000000");

          // attributes for procedure command
          stringToHash = stringToHash.concat("00000");

          // attributes for sql loader command
          stringToHash = stringToHash
                          .concat("00"); // enco
          stringToHash = stringToHash.concat("0"); // header
          stringToHash = stringToHash.concat("0"); // encl

          // Target Command
          OdiProcedureLineCmd trgCommandLine = currentLine.getOnTargetCommand();

          // Target command text comes before source command text; each is appended only when its
          // expression is non-null.
          if (trgCommandLine.getExpression() != null)
            stringToHash = stringToHash
                              .concat(SnpsStringTools.replaceNVL(trgCommandLine
                                                                 .getExpression()
                                                                 .toString()));

          // Source Command
          OdiProcedureLineCmd srcCommandLine = currentLine.getOnSourceCommand();

          if (srcCommandLine.getExpression() != null)
            stringToHash = stringToHash
                              .concat(SnpsStringTools.replaceNVL(srcCommandLine
                                                               .getExpression()
                                                               .toString()));

          // common attributes for command
          if(trgCommandLine.getTechnology() != null)
          {
            // Technology internal names follow, target first, then source; a command without a
            // technology adds nothing here.
            stringToHash = stringToHash.concat(SnpsStringTools
                    .replaceNVL(trgCommandLine.getTechnology().getInternalName()));
          }

          if(srcCommandLine.getTechnology() != null)
          {
            stringToHash = stringToHash.concat(SnpsStringTools
                    .replaceNVL(srcCommandLine.getTechnology().getInternalName()));
          }

          // Execution context codes, target then source, appended only when a context is set.
          if(trgCommandLine.getExecutionContext() != null)
          {
            stringToHash = stringToHash
                                .concat(SnpsStringTools
                                        .replaceNVL(trgCommandLine.getExecutionContext()
                                        .getCode()));
          }

          if(srcCommandLine.getExecutionContext() != null)
          {
            stringToHash = stringToHash
                                .concat(SnpsStringTools
                                        .replaceNVL(srcCommandLine.getExecutionContext()
                                        .getCode()));
          }

          // Logical schema names, target then source, appended only when a schema is set.
          if(trgCommandLine.getLogicalSchema() != null)
          {
            stringToHash = stringToHash
                              .concat(SnpsStringTools
                                          .replaceNVL(trgCommandLine
                                          .getLogicalSchema()
                                          .getName()));
          }

          if(srcCommandLine.getLogicalSchema() != null)
          {
            stringToHash = stringToHash
                              .concat(SnpsStringTools
                                      .replaceNVL(srcCommandLine.getLogicalSchema()
                                      .getName()));
          }

          // Transaction channels are turned to text with String.valueOf before being appended,
          // target then source.
          if(trgCommandLine.getTransactionChannel() != null)
          {
            stringToHash = stringToHash
                            .concat(SnpsStringTools
                              .replaceNVL(String.valueOf(trgCommandLine.getTransactionChannel())));
          }

          if(srcCommandLine.getTransactionChannel() != null)
          {
            stringToHash = stringToHash
                              .concat(SnpsStringTools
                                .replaceNVL(String.valueOf(srcCommandLine.getTransactionChannel())));
          }

          // Isolation levels are encoded as "D" for DEFAULT and "1", "2", "4", "8" for the others;
          // a target at READ_COMMITTED with no source level adds just "2".
          OdiProcedureLineCmd.IsolationLevel enumIsolationLevel = trgCommandLine
                                                .getIsolationLevel();

          if(enumIsolationLevel != null)
          {
            switch(enumIsolationLevel) {
            case DEFAULT:
              stringToHash = stringToHash.concat("D");
              break;
            case READ_UNCOMMITTED:
              stringToHash = stringToHash.concat("1");
              break;
            case READ_COMMITTED:
              stringToHash = stringToHash.concat("2");
              break;
            case REPEATABLE_READ:
              stringToHash = stringToHash.concat("4");
              break;
            case SERIALIZABLE:
              stringToHash = stringToHash.concat("8");
              break;
            }
          }

          // The source command uses the same isolation-level encoding, written right after the
          // target's.
          enumIsolationLevel = srcCommandLine.getIsolationLevel();

          if(enumIsolationLevel != null)
          {
            switch(enumIsolationLevel) {
            case DEFAULT:
              stringToHash = stringToHash.concat("D");
              break;
            case READ_UNCOMMITTED:
              stringToHash = stringToHash.concat("1");
              break;
            case READ_COMMITTED:
              stringToHash = stringToHash.concat("2");
              break;
            case REPEATABLE_READ:
              stringToHash = stringToHash.concat("4");
              break;
            case SERIALIZABLE:
              stringToHash = stringToHash.concat("8");
              break;
            }
          }

          // Commit modes are encoded as "0", "1" or "2", target first and then source, and a null
          // mode adds nothing.
          OdiProcedureLineCmd.CommitMode enumCommitMode = trgCommandLine.getCommitMode();

          if(enumCommitMode != null)
          {
            switch(enumCommitMode) {
            case DO_NOT_COMMIT:
              stringToHash = stringToHash.concat("0");
              break;
            case COMMIT:
              stringToHash = stringToHash.concat("1");
              break;
            case COMMIT_AFTER_1000_ROWS:
              stringToHash = stringToHash.concat("2");
              break;
            }
          }

          enumCommitMode = srcCommandLine.getCommitMode();

          if(enumCommitMode != null)
          {
            switch(enumCommitMode) {
            case DO_NOT_COMMIT:
              stringToHash = stringToHash.concat("0");
              break;
            case COMMIT:
              stringToHash = stringToHash.concat("1");
              break;
            case COMMIT_AFTER_1000_ROWS:
              stringToHash = stringToHash.concat("2");
              break;
            }
          }
        }

        // enumOptionType starts as CHECKBOX and is only updated when an option has a type, so an
        // option with a null type has its default value encoded using the previous option's type,
        // or CHECKBOX for the first option.
        List<ProcedureOption>  optionLst = getOptions();
        ProcedureOption.OptionType      enumOptionType = ProcedureOption.OptionType.CHECKBOX;

        for (ProcedureOption currentOption : optionLst) {
          stringToHash = stringToHash
                              .concat(SnpsStringTools
                                      .replaceNVL(currentOption.getName()));

          if(currentOption.getOptionType() != null)
          {
            enumOptionType = currentOption.getOptionType();
            switch(enumOptionType) {
            case CHECKBOX:
              stringToHash = stringToHash.concat("C");
              break;
            case LONG_TEXT:
              stringToHash = stringToHash.concat("T");
              break;
            case SHORT_TEXT:
              stringToHash = stringToHash.concat("V");
              break;
            case CHOICE:
              stringToHash = stringToHash.concat("D");
              break;
            }
          }

          // The option position is always appended, whether or not the option has a default value.
          stringToHash = stringToHash
                            .concat(SnpsStringTools
                                    .replaceNVL(String.valueOf(currentOption.getPosition())));

          // A null default value skips the whole default-value section, including the choice list
          // for CHOICE options.
          if(currentOption.getDefaultOptionValue() != null)
          {
            // For checkbox options the default is cast to Boolean and written as "1" or "0".
            if(enumOptionType == ProcedureOption.OptionType.CHECKBOX)
            {
              stringToHash = stringToHash
                              .concat(SnpsStringTools
                                      .replaceNVL((((Boolean)currentOption
                                                      .getDefaultOptionValue()) ? "1" : "0")));
            }
            else
            {
              if(enumOptionType == ProcedureOption.OptionType.CHOICE)
              {
                // For CHOICE options the list of choices, converted to one string by OptionHelper,
                // is appended before the default value.
                stringToHash = stringToHash
                                .concat(SnpsStringTools
                                        .replaceNVL(OptionHelper.convertToStringFormat(currentOption.getChoiceOptionValues())));
              }
              // Text and choice options add their default value's toString text.
              stringToHash = stringToHash
                               .concat(SnpsStringTools
                                       .replaceNVL(currentOption
                                                    .getDefaultOptionValue()
                                                    .toString()));
            }
          }
        }

        // The CRC32 of the whole built string becomes the checksum, so any change to a hashed
        // field normally changes the returned int.
        int     checksum = computeCrc32(stringToHash);

        return checksum;
    }

    @Override
    public Class getLineType() {
        // Reports OdiCKMLine as the concrete class of this KM's lines.
        return OdiCKMLine.class;
    }

}
