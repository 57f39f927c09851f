package oracle.odi.domain.project;

import com.torrorix.dwg.DwgDuplicationTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.project.IProcedure;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Odi Procedure entity.
 */
public abstract class OdiProcedure<L extends OdiProcedureLine> extends AbstractOdiEntity implements IProcedure,
        IWorkDevelopmentOdiEntity, IFlexFieldUser {

    private static Logger JAVA_LOGGER = Logger.getLogger(OdiProcedure.class.getName());

    /** The maximum length of the name  of a procedure. */
    public static final int NAME_MAX_LENGTH = 400;

    /** The maximum value of the option position before positions are reassigned. */
    private static final int POSITION_MAX_VALUE = 999;

    /** Procedure name. */
    private String name;

    /** Internal Id of the procedure. */
    private Number procedureId;

    /** Is multiple connection (source technology) support? */
    private boolean multiConnectionSupported = true;

    /** Lines of this Procedure. */
    private List<L> lines = new ArrayList<L>();

    /** Map of removed lines. Key is the line order and the value is the line */
    private HashMap<Integer, L> zombieLines = new LinkedHashMap<Integer, L>();

    /** Procedure description */
    private ValueHolderInterface description = new ValueHolder();

    /** Procedure options */
    private List<ProcedureOption> options = new ArrayList<ProcedureOption>();

    /** Procedure's project. */
    ValueHolderInterface project = new ValueHolder();

    /** Default Source technology. */
    private ValueHolderInterface sourceTechnology = new ValueHolder();

    /** Default Target technology. */
    private ValueHolderInterface targetTechnology = new ValueHolder();

    /** Flex Fields Values. */
    private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();

    /** Procedure option groups */
    private List<ProcedureOptionGroup> optionGroups = new ArrayList<ProcedureOptionGroup>();

    /**
     * Flex Fields manager.
     */
    private FlexFieldValueManager flexFieldValueManager = new WorkFlexFieldValueManager(this) {

        /**{@inheritDoc}*/
        protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
            return overridenFlexFieldValues;
        }

        /**{@inheritDoc}*/
        protected Collection<OdiTechnology> getUserTechnologies() {
            // The target technology comes first, followed by the source technology only when
            // multi-connection is on. Null technologies are skipped, so the list can be empty.
            List<OdiTechnology> technologies = new ArrayList<OdiTechnology>(2);

            if (getDefaultTargetTechnology() != null) {
                technologies.add(getDefaultTargetTechnology());
            }

            // The multi-connection flag is tested first because getDefaultSourceTechnology asserts
            // that flag. Without this order, reading flex fields on a single-connection procedure
            // would fail.
            if (isMultiConnectionSupported() && getDefaultSourceTechnology() != null) {
                technologies.add(getDefaultSourceTechnology());
            }

            return technologies;
        }
    };


    /**
     * This constructor is package-private, so only subclasses and classes in this package can
     * instantiate it.
     */
    OdiProcedure() {
        // Cannot be used by external Java programs
    }

    public Serializable getInternalId() {
        return getProcedureId();
    }

    // *************************
    // IProcedure implementation
    // *************************

    /**{@inheritDoc}*/
    public String getName() {
        return name;
    }

    /**{@inheritDoc}*/
    public String getDescription() {
        // The description is held as a work text in a value holder, not as a plain string.
        return WorkText.getText(description);
    }

    /**{@inheritDoc}*/
    public void setDescription(String pDescription) {
        WorkText.setText(description, WorkTextOrig.PROCEDURE_DESCRIPTION, pDescription);
    }

    /**{@inheritDoc}*/
    public void setName(String pName) {
        // Clients validation
        Assert.hasText(pName, "name");
        // Names may be up to NAME_MAX_LENGTH (400) characters, and blank names are rejected. The
        // value is stored as given.
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                new Object[]{"name", NAME_MAX_LENGTH});

        name = pName;
    }

    /** Returns a type of the procedure line. */
    public abstract Class getLineType();

    /**{@inheritDoc}*/
    public ProcedureOption getOption(String pName) {
        for (ProcedureOption option : getOptions()) {
            if (option.getName().equals(pName)) {
                return option;
            }
        }
        return null;
    }

    /**{@inheritDoc}*/
    public Collection<String> getOptionNames() {
        List<String> optionNames = new ArrayList<String>();

        for (ProcedureOption option : getOptions()) {
            optionNames.add(option.getName());
        }

        return optionNames;
    }

    /**{@inheritDoc}*/
    public List<ProcedureOption> getOptions() {
        // Return sorted option list
        ArrayList<ProcedureOption> l = new ArrayList<ProcedureOption>();
        l.addAll(options);
        Collections.sort(l, BY_POSITION_OPTION_COMPARATOR);
        return l;
    }

    /**
     * Renumbers option positions to ensure they are valid.
     *
     * @return The option list.
     */
    public List<ProcedureOption> renumberPositions() {
        // The option list is rewritten here so that positions strictly increase. The first, lowest
        // position is kept, except that 0 becomes 1. Any later option whose position is not above
        // the previous one is given the previous position plus one. Gaps are left alone. For
        // example, positions 2,2,3 become 2,3,4; positions 0,0 become 1,2; and positions 1,5 stay
        // 1,5.
        List<ProcedureOption> pOptions = getOptions();

        if (pOptions.isEmpty()) {
            return pOptions;
        }

        int lastPosition = pOptions.get(0).getPosition(); // initialize to the lowest position
        int nextPosition = (lastPosition == 0 ? 1 : lastPosition);

        ProcedureOption option = null;
        for (int i = 0; i < pOptions.size(); i++) {
            option = pOptions.get(i);
            // An option is renumbered only when it collides with or falls below its predecessor.
            // An option already at the expected next value is left untouched.
            if (option.getPosition() <= lastPosition && option.getPosition() != nextPosition) {
                option.setPosition(nextPosition);
            }
            lastPosition = option.getPosition();
            nextPosition = lastPosition+1;
        }

        // After the loop, `option` is the last and highest entry. If that position has grown past
        // POSITION_MAX_VALUE, every option is re-spaced instead.
        if (option.getPosition() > POSITION_MAX_VALUE) {
            pOptions = reassignPositions(pOptions);
        }

        return pOptions;
    }

    /**
     * This rewrites positions as 10, 20, 30 and so on, in the current list order. For example,
     * 998, 999, 1000 become 10, 20, 30.
     */
    private List<ProcedureOption> reassignPositions(List<ProcedureOption> pOptions) {
        if (pOptions.isEmpty()) {
            return pOptions;
        }

        int positionCounter = 10;
        for ( int i=0; i<pOptions.size(); i++ ) {
                ProcedureOption option = pOptions.get(i);
            option.setPosition(positionCounter);
            positionCounter += 10;
        }

        return pOptions;
    }

    /**
     * @return the procedure options as a List.
     */
    public List<oracle.odi.domain.adapter.project.IProcedureOption> getProcedureOptions() {
        List<ProcedureOption> opts = getOptions();
        List<oracle.odi.domain.adapter.project.IProcedureOption> result = new ArrayList<oracle.odi.domain.adapter.project.IProcedureOption>();
        for (ProcedureOption opt : opts) {
            result.add(opt);
        }
        return result;
    }

    /**
     * Adds the specified option to this procedure. Inverse reference is automatically maintained.
     *
     * @param pOption option to be added.
     * @throws IllegalArgumentException if the <code>pOption</code> is <code>null</code>.
     */
    protected final void addOption(ProcedureOption pOption) {
        // No clients validation
        Assert.notNull(pOption, "option");
        // An option can join only one procedure. One that already has an owner is rejected.
        Assert.isNull(pOption.getProcedure(), Messages.ERR_PROJECT_OPTION_OWNER_HAS_BEEN_SET);

        // Determine max position.
        int maxPosition = 0;
        for (ProcedureOption option : options) {
            maxPosition = Math.max(maxPosition, option.getPosition());
        }

        options.add(pOption);
        pOption.setProcedure(this);
        pOption.setPosition(maxPosition + 1);
    }

    /**
     * Adds the specified option to this procedure. Inverse reference is automatically maintained.
     *
     * @param opt option to be added.
     * @throws RuntimeException if <code>opt</code> is not a {@link ProcedureOption}.
     */
    public void addProcedureOption(oracle.odi.domain.adapter.project.IProcedureOption opt) {
        if (opt instanceof ProcedureOption) {
            addOption((ProcedureOption) opt);
        } else {
            throw new RuntimeException(
                    "Attempt to add a procedure option to an ODI procedure, the the option is not an ODI procedure option.");
        }
    }

    /**{@inheritDoc}*/
    public ProcedureOption addOption(String pOptionName) {
        // Clients validation
        Assert.hasText(pOptionName, "name");

        // Names are checked case-insensitively here, while getOption matches the exact case. "Opt"
        // and "OPT" therefore cannot coexist.
        for (ProcedureOption option : options) {
            Assert.isFalse(pOptionName.equalsIgnoreCase(option.getName()), Messages.ERR_PROJECT_OPTION_EXISTS);
        }

        // The option is constructed against this procedure. No other registration happens in this
        // method.
        return new ProcedureOption(this, pOptionName);
    }

    /**{@inheritDoc}*/
    public ProcedureOption addOption(String pOptionName, ProcedureOption.OptionType pType, Object pDefaultValue) {
        ProcedureOption option = addOption(pOptionName);
        option.setOptionType(pType);
        option.setDefaultValue(pDefaultValue);

        return option;
    }

    /**{@inheritDoc}*/
    public ProcedureOption duplicateOption(ProcedureOption pOption) {
        // Clients validation
        Assert.notNull(pOption, "pOption");
        Assert.isTrue(pOption.getProcedure() != null && pOption.getProcedure().equals(this),
                Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);

        // Instantiate duplicate option
        List<String> usedNames = new ArrayList<String>();
        for (ProcedureOption option : getOptions()) {
            usedNames.add(option.getName());
        }
        // The copy name is chosen so that it differs from every current option name, with a length
        // bound of 400. Then all settings are copied from the source option.
        ProcedureOption duplicateOption = addOption(DwgDuplicationTools.getCopyName(pOption.getName(), usedNames,
                ProcedureOption.NAME_MAX_LENGTH));

        duplicateOption.copyFrom(pOption);

        return duplicateOption;
    }

    /**
     * Duplicates an option in this procedure without checking that it belongs to this procedure. This method should
     * be used internally only.
     *
     * @param pOption Option to duplicate.
     * @return The duplicated option.
     * @see #duplicateOption(ProcedureOption)
     */
    protected ProcedureOption internalDuplicateOption(ProcedureOption pOption) {
        // Instantiate duplicate option
        Assert.notNull(pOption, "pOption");
        List<String> usedNames = new ArrayList<String>();
        for (ProcedureOption option : getOptions()) {
            usedNames.add(option.getName());
        }
        ProcedureOption duplicateOption = addOption(DwgDuplicationTools.getCopyName(pOption.getName(), usedNames,
                ProcedureOption.NAME_MAX_LENGTH));

        duplicateOption.copyFrom(pOption);

        return duplicateOption;
    }

    /**{@inheritDoc}*/
    public void moveOptionBefore(ProcedureOption pOption, ProcedureOption pBeforeOption) {
        Assert.notNull(pOption, "pOption");
        Assert.isTrue(pOption.getProcedure() != null && pOption.getProcedure().equals(this),
                Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);
        Assert.notNull(pBeforeOption, "pBeforeOption");
        Assert.isTrue(pBeforeOption.getProcedure() != null && pBeforeOption.getProcedure().equals(this),
                Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);

        // Renumber options
        List<ProcedureOption> options = renumberPositions();

        // Moving down works like this. pOption takes the position of the entry just before
        // pBeforeOption, and each option in between takes its predecessor's old position. For
        // example, with A1 B2 C3 D4, moving A before D gives B1 C2 A3 D4.
        if (options.indexOf(pOption) < options.indexOf(pBeforeOption)) {
            // Moved down
            int pos = pOption.getPosition();
            pOption.setPosition(options.get(options.indexOf(pBeforeOption) - 1).getPosition());

            // Each iteration hands the previous slot's position to the next option. `pos` carries
            // the position displaced so far.
            for (int i = options.indexOf(pOption) + 1; i < options.indexOf(pBeforeOption); i++) {
                ProcedureOption option = options.get(i);
                int tmp = option.getPosition();
                option.setPosition(pos);
                pos = tmp;
            }
        } else if (options.indexOf(pOption) > options.indexOf(pBeforeOption)) {
            // Moved up
            int pos = pOption.getPosition();
            pOption.setPosition((pBeforeOption).getPosition());

            for (int i = options.indexOf(pOption) - 1; i >= options.indexOf(pBeforeOption); i--) {
                ProcedureOption option = options.get(i);
                int tmp = option.getPosition();
                option.setPosition(pos);
                pos = tmp;
            }
        }
    }

    /**{@inheritDoc}*/
    public void moveOptionAfter(ProcedureOption pOption, ProcedureOption pAfterOption) {
        Assert.notNull(pOption, "pOption");
        Assert.isTrue(pOption.getProcedure() != null && pOption.getProcedure().equals(this),
                Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);
        Assert.notNull(pAfterOption, "pAfterOption");
        Assert.isTrue(pAfterOption.getProcedure() != null && pAfterOption.getProcedure().equals(this),
                Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);

        // Renumber options
        List<ProcedureOption> options = renumberPositions();

        // Moving down works like this. pOption takes pAfterOption's position, and the options up
        // to and including pAfterOption each take their predecessor's old position. For example,
        // with A1 B2 C3 D4, moving A after C gives B1 C2 A3 D4.
        if (options.indexOf(pOption) < options.indexOf(pAfterOption)) {
            // Moved down
            int pos = pOption.getPosition();
            pOption.setPosition((pAfterOption).getPosition());

            for (int i = options.indexOf(pOption) + 1; i <= options.indexOf(pAfterOption); i++) {
                ProcedureOption option = options.get(i);
                int tmp = option.getPosition();
                option.setPosition(pos);
                pos = tmp;
            }
        } else if (options.indexOf(pOption) > options.indexOf(pAfterOption)) {
            // Moved up
            int pos = pOption.getPosition();
            pOption.setPosition(options.get(options.indexOf(pAfterOption) + 1).getPosition());

            for (int i = options.indexOf(pOption) - 1; i > options.indexOf(pAfterOption); i--) {
                ProcedureOption option = options.get(i);
                int tmp = option.getPosition();
                option.setPosition(pos);
                pos = tmp;
            }
        }
    }

    /**{@inheritDoc}*/
    public void moveOptionToTop(ProcedureOption pOption) {
        Assert.notNull(pOption, "pOption");
        Assert.isTrue(pOption.getProcedure() != null && pOption.getProcedure().equals(this),
                Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);

        // The first entry of the sorted list is the target. moveOptionBefore renumbers positions
        // before it moves anything.
        List<ProcedureOption> options = getOptions();
        moveOptionBefore(pOption, options.get(0));
    }

    /**{@inheritDoc}*/
    public void moveOptionToBottom(ProcedureOption pOption) {
        // Clients validation
        Assert.notNull(pOption, "pOption");
        Assert.isTrue(pOption.getProcedure() != null && pOption.getProcedure().equals(this),
                Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);

        List<ProcedureOption> options = getOptions();
        // The last entry of the sorted list is the target. Moving after it places the option at
        // the end.
        moveOptionAfter(pOption, options.get(options.size() - 1));
    }

    /**{@inheritDoc}*/
    public void removeOption(ProcedureOption pOption) {
        // Clients validation
        Assert.notNull(pOption, "option");
        Assert.isTrue(pOption.getProcedure() != null && pOption.getProcedure().equals(this),
                Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);

        // All option must be removed from lines' generation conditions
        for (L line : getTopLevelLines()) {
            line.removeGenerationCondition(pOption);
        }

        // Remove the option
        options.remove(pOption);

        // Remove the option from its option group if assigned
        ProcedureOptionGroup group = pOption.getOptionGroup();
        if (group != null) {
            group.removeOption(pOption);
        }
    }

    /**{@inheritDoc}*/
    public OdiTechnology getDefaultSourceTechnology() {
        // This is valid only when multi-connection is supported. Internal callers that must bypass
        // the check use internalGetDefaultSourceTechnology.
        Assert.isTrue(isMultiConnectionSupported(), Messages.ERR_PROJECT_METHOD_IS_NOT_VALID);
        return internalGetDefaultSourceTechnology();
    }

    /** @return internal default source technology */
    protected OdiTechnology internalGetDefaultSourceTechnology() {
        return (OdiTechnology) ValueHolderHelper.getValue(sourceTechnology);
    }

    /**{@inheritDoc}*/
    public void setDefaultSourceTechnology(OdiTechnology pTechnology) {
        Assert.isTrue(isMultiConnectionSupported(), Messages.ERR_PROJECT_METHOD_IS_NOT_VALID);
        internalSetDefaultSourceTechnology(pTechnology);
    }

    /**
     * Sets a new value for default source technology without any clients validation. This method should be used
     * internally only.
     *
     * @param pTechnology New source technology.
     * @see #setDefaultSourceTechnology(OdiTechnology)
     */
    protected void internalSetDefaultSourceTechnology(OdiTechnology pTechnology) {
        sourceTechnology.setValue(pTechnology);
    }

    /**{@inheritDoc}*/
    public OdiTechnology getDefaultTargetTechnology() {
        return (OdiTechnology) ValueHolderHelper.getValue(targetTechnology);
    }

    /**{@inheritDoc}*/
    public void setDefaultTargetTechnology(OdiTechnology pTechnology) {
        targetTechnology.setValue(pTechnology);
    }

    /**{@inheritDoc}*/
    public L addLine(String pName) {
        return addLine(null, pName, null, null, null);
    }

    /**{@inheritDoc}*/
    public L addLine(Class pLineClass, String pName) {
        return addLine((Class<? extends L>) pLineClass, pName, null, null, null);
    }

    /**{@inheritDoc}*/
    public L addLine(String pName, OdiProcedureLineCmd pTargetCommand, OdiProcedureLineCmd pSourceCommand,
            Collection<ProcedureOption> pGenerationConditions) {
        return addLine(null, pName, pTargetCommand, pSourceCommand, pGenerationConditions);
    }

    /**{@inheritDoc}*/
    public L addLine(Class<? extends L> pLineClass, String pName, OdiProcedureLineCmd pTargetCommand,
            OdiProcedureLineCmd pSourceCommand, Collection<ProcedureOption> pGenerationConditions) {
        // Clients validation
        Assert.hasText(pName, "name");

        // Put new line at the end of the list
        List<L> lines = internalGetLines();
        // internalGetLines returns the stored list itself, so this sort reorders the persisted
        // collection in place. After sorting, the last element holds the highest order.
        Collections.sort(lines, BY_ORDER_LINE_COMPARATOR);
        // Line orders step by 10 from the current maximum. An empty procedure starts at 10, and
        // lines at 10 and 20 lead to the new line getting 30.
        int order = lines.isEmpty() ? 10 : lines.get(lines.size() - 1).getOrder() + 10;
        // If a removed line had exactly this order, that same instance is reused instead of
        // creating a new one.
        L line = internalGetOrCreateLine(pLineClass, pName, order);

        line.setOnSourceCommand(pSourceCommand);
        line.setOnTargetCommand(pTargetCommand);

        // Assign generation conditions
        if (pGenerationConditions != null) {
            for (ProcedureOption option : pGenerationConditions) {
                Assert.notNull(option, "option");
                // Each generation condition must be a non-null option owned by this very procedure
                // instance. The check uses identity, not equals.
                Assert.isTrue(option.getProcedure() == this, Messages.ERR_PROJECT_OPTION_ISNT_ASSOCIATED);

                line.addGenerationCondition(option);
            }
        }

        // Add the new line to the line list
        lines.add(line);

        return line;
    }

    /** @inheritDoc */
    public L duplicateLine(L pLine) {
        // Clients validation
        Assert.notNull(pLine, "pLine");
        // Only lines owned by this procedure can be duplicated. The copy is appended at the end
        // with a fresh name, and then its content is copied from pLine.
        Assert.isTrue(isProcedureLine(pLine), Messages.ERR_PROJECT_LINE_ISNT_FOUND);

        // -----------LINE-----------
        // Instantiate duplicate line
        String lineName = pLine.getName();
        List<String> usedNames = new ArrayList<String>();
        for (L line : getLines()) {
            usedNames.add(line.getName());
        }

        L duplicateLine = addLine(DwgDuplicationTools.getCopyName(lineName, usedNames, OdiProcedureLine.NAME_MAX_LENGTH));
        duplicateLine.copyFrom(pLine);

        return duplicateLine;
    }

    /**{@inheritDoc}*/
    public List<L> getLines() {
        // The stored list is sorted in place, and a read-only view over that live list is
        // returned, not a snapshot.
        List<L> l = internalGetLines();
        Collections.sort(l, BY_ORDER_LINE_COMPARATOR);
        return Collections.unmodifiableList(l);
    }

    /**@inheritDoc**/
    public boolean isProcedureLine(OdiProcedureLine line) {
        // Ownership is decided by equals against the line's procedure. A line with no procedure is
        // never a member.
        return ((line.getProcedure() != null) && equals(line.getProcedure()));

    }

    /**{@inheritDoc}*/
    public final List<L> getTopLevelLines() {
        // Unlike getLines, this returns a separate modifiable copy. Callers may reorder it without
        // affecting the stored list.
        List<L> l = internalGetLines();
        Collections.sort(l, BY_ORDER_LINE_COMPARATOR);

        List<L> result = new ArrayList<L>();
        result.addAll(l);
        return result;
    }

    /**
     * Move pSource after pAfter
     * Puts pSource after pAfter, shifting all the intervening lines.
     *
     * @param pSource   the line to move after pAfter. Must belong to this procedure
     * @param pAfter    pSource is moved after pAfter. Must belong to this procedure
     **/
    public void moveLineAfter(L pSource, L pAfter) {
        // Client validation
        Assert.isTrue(pSource != null && isProcedureLine(pSource),
                Messages.ERR_PROJECT_LINE_ISNT_FOUND, new Object[]{"Source"});
        Assert.isTrue(pAfter != null && isProcedureLine(pAfter),
                Messages.ERR_PROJECT_LINE_ISNT_VALID);

        List<L> lines = getTopLevelLines();
        int sIndx = lines.indexOf(pSource);
        int aIndx = lines.indexOf(pAfter);

        Assert.isTrue(sIndx != -1, Messages.ERR_PROJECT_LINE_ISNT_FOUND, new Object[]{"Source"});
        Assert.isTrue(aIndx != -1, Messages.ERR_PROJECT_LINE_DOESNT_BELONG);

        // Moving down works like this. Each line from pAfter back to just after pSource takes its
        // predecessor's order, and pSource takes pAfter's old order. For example, with orders
        // 10,20,30,40, moving the first line after the third gives it 30, while the second and
        // third lines get 10 and 20.
        if (sIndx < aIndx) {
            // shift all lines from sIndx to aIndx down
            int newSrcOrder = lines.get(aIndx).getOrder();
            for (int i = aIndx; i > sIndx; i--) {
                (lines.get(i)).setOrder(lines.get(i - 1).getOrder());
            }
            (lines.get(sIndx)).setOrder(newSrcOrder);
        } else if (sIndx > aIndx) {
            // shift all lines from aIndx to sIndx up
            int newSrcOrder = lines.get(aIndx + 1).getOrder();
            for (int i = aIndx + 1; i < sIndx; i++) {
                (lines.get(i)).setOrder(lines.get(i + 1).getOrder());
            }
            (lines.get(sIndx)).setOrder(newSrcOrder);
        }
        // Every move logs the resulting line order at INFO level.
        dumpLineOrder();
    }

    /**
     * This logs one INFO line listing each line's name and order, in ascending order.
     */
    public void dumpLineOrder() {
        List<L> lines = getLines();
        String result = "Procedure " + getName() + " line order= ";
        boolean first = true;
        for (L line : lines) {
            if (!first)
                result += ", ";
            result += line.getName() + ":" + line.getOrder();
            first = false;
        }
        JAVA_LOGGER.info(result);
        int x = 0;
    }

    /**
     * Move pSource before pBefore
     * Puts pSource before pBefore, shifting all the intervening lines.
     *
     * @param pSource   the line to move before pBefore. Must belong to this procedure
     * @param pBefore   pSource is moved before pBefore. Must belong to this procedure
     **/
    public void moveLineBefore(L pSource, L pBefore) {
        // Client validation
        Assert.isTrue(pSource != null && isProcedureLine(pSource),
                Messages.ERR_PROJECT_LINE_ISNT_FOUND, new Object[]{"Source"});
        Assert.isTrue(pBefore != null && isProcedureLine(pBefore),
                Messages.ERR_PROJECT_LINE_ISNT_VALID);

        List<L> lines = getTopLevelLines();
        int sIndx = lines.indexOf(pSource);
        int bIndx = lines.indexOf(pBefore);

        Assert.isTrue(sIndx != -1, Messages.ERR_PROJECT_LINE_ISNT_FOUND, new Object[]{"Source"});
        Assert.isTrue(bIndx != -1, Messages.ERR_PROJECT_LINE_DOESNT_BELONG);

        // Moving down works like this. The lines strictly between pSource and pBefore each take
        // their predecessor's order, and pSource takes the order of the line just before pBefore.
        if (sIndx < bIndx) {
            // shift all lines from sIndx to bIndx down
            int newSrcOrder = lines.get(bIndx - 1).getOrder();
            for (int i = bIndx - 1; i > sIndx; i--) {
                (lines.get(i)).setOrder(lines.get(i - 1).getOrder());
            }
            (lines.get(sIndx)).setOrder(newSrcOrder);
        } else if (sIndx > bIndx) {
            // shift all lines from bIndx to sIndx up
            int newSrcOrder = lines.get(bIndx).getOrder();
            for (int i = bIndx; i < sIndx; i++) {
                (lines.get(i)).setOrder(lines.get(i + 1).getOrder());
            }
            (lines.get(sIndx)).setOrder(newSrcOrder);
        }
        dumpLineOrder();
    }

    /**{@inheritDoc}*/
    public void moveLineToTop(L pLine) {
        Assert.notNull(pLine, "pLine");
        Assert.isTrue(isProcedureLine(pLine), Messages.ERR_PROJECT_LINE_ISNT_FOUND);
        List<L> lines = getTopLevelLines();
        // The line is moved before the current first line. When it already is the first line, the
        // indexes are equal and nothing changes.
        moveLineBefore(pLine, lines.get(0));
    }

    /**{@inheritDoc}*/
    public void moveLineToBottom(L pLine) {
        Assert.notNull(pLine, "pLine");
        Assert.isTrue(isProcedureLine(pLine), Messages.ERR_PROJECT_LINE_ISNT_FOUND);
        List<L> lines = getTopLevelLines();
        // The line is moved after the current last line. When it already is the last line, nothing
        // changes.
        moveLineAfter(pLine, lines.get(lines.size() - 1));
    }

    /**{@inheritDoc}*/
    public void removeLine(L pLine) {
        // Clients validation
        Assert.notNull(pLine, "Line"); //NOI18N
        Assert.isTrue(isProcedureLine(pLine), Messages.ERR_PROJECT_LINE_NOT_FOUND);

        List<ProcedureOption> options = new ArrayList<ProcedureOption>();

        try {
            // The conditions are copied before they are removed, so the loop below does not modify
            // the collection it iterates. If they cannot be read, the copy stays empty and no
            // condition is removed.
            options.addAll(pLine.getGenerationConditions());
        } catch (Exception e) {
            // Generation conditions could not be read; nothing to remove
        }

        for (ProcedureOption option : options) {
            pLine.removeGenerationCondition(option);
        }

        // Remove the line
        internalRemoveLine(pLine);
    }

    /**{@inheritDoc}*/
    public void setMultiConnectionSupported(boolean pMultiConnectionSupported) {
        // The source technology must be cleared while the flag is still true.
        // setDefaultSourceTechnology asserts multi-connection support, so clearing it after the
        // flag changes would fail. Turning the flag on never touches the technology.
        if (isMultiConnectionSupported() && !pMultiConnectionSupported) {
            // Change multi-connection support of the procedure
            setDefaultSourceTechnology(null);
        }

        multiConnectionSupported = pMultiConnectionSupported;
    }

    /**{@inheritDoc}*/
    public boolean isMultiConnectionSupported() {
        return multiConnectionSupported;
    }

    /** @return Procedure internal Id */
    public Number getProcedureId() {
        return procedureId;
    }

    // ***********************************
    // OdiProcedure extended specific code
    // ***********************************

    /** @return internal lines collection */
    protected List<L> internalGetLines() {
        return lines;
    }

    /**
     * Sets internal lines collection.
     *
     * @param pLines Collection of lines
     */
    private void internalSetLines(List<L> pLines) {
        lines = pLines;
    }

    /**
     * Remove a line from the internal collection. Add it to zombie line map.
     *
     * @param pLine Line to remove.
     */
    private void internalRemoveLine(L pLine) {
        lines.remove(pLine);
        // Removed lines are kept and keyed by their order, so a later addLine that lands on the
        // same order can reuse them. A second removal at the same order replaces the earlier
        // entry.
        zombieLines.put(pLine.getOrder(), pLine);
    }

    /**
     * @param pLineClass Specified line class
     * @param pName Line name.
     * @param pOrder New line order.
     * @return A new line entity. If a line has been removed from zombie line map, this one is reused.
     */
    private L internalGetOrCreateLine(Class<? extends L> pLineClass, String pName, int pOrder) {
        // Try to find the same order in zombie line map
        L zLine = zombieLines.remove(pOrder);

        if (zLine != null) {
            // Reuse a zombie line
            zLine.setName(pName);
            zLine.setOrder(pOrder);
            zLine.resetToDefaults();
            if (zLine instanceof ComponentKMLine && pLineClass != null) {
                ((ComponentKMLine) zLine).setKMLineClassType(pLineClass);
            }
            return zLine;
        } else {
            // Requires a new line
            L line = createLine(pLineClass, pName);
            line.setOrder(pOrder);
            return line;
        }
    }

    /**
     * Creates a new line instance.
     *
     * @param pLineClass Specified line class. If the specified class is <code>null</code>, default line type should be
     *            assumed.
     * @param pName Line name.
     * @return A new line entity.
     */
    protected L createLine(Class<? extends L> pLineClass, String pName) {
        return createLine(pName);
    }

    /**
     * If no line class is specified, creates a new line instance based on the default line type.
     *
     * @param pName Line name.
     * @return A new line entity.
     */
    protected abstract L createLine(String pName);

    // ********************************************
    // IRepository Entity implementation
    // ********************************************

    /**{@inheritDoc}*/
    public IRepositoryEntity getSecurityContainer() {
        // A null container is returned here.
        return null;
    }

    /**
     * Options are ordered by position, and options with equal positions are ordered by name, so
     * the sorted order is the same on every call even when positions collide.
     */
    static final Comparator<ProcedureOption> BY_POSITION_OPTION_COMPARATOR = new Comparator<ProcedureOption>() {
        @Override
        public int compare(ProcedureOption pOption1, ProcedureOption pOption2) {
            // Compare option by Name if the position value is the same, to give a predictable order.
            if (pOption1.getPosition() == pOption2.getPosition()) {
                String name1 = pOption1.getName();
                String name2 = pOption2.getName();
                return name1.compareTo(name2);
            } else {
                return new Integer(pOption1.getPosition()).compareTo(pOption2.getPosition());
            }

        }
    };

    /** Comparator using the property position. */
    protected static final Comparator<ProcedureOptionGroup> BY_POSITION_GROUP_COMPARATOR = new Comparator<ProcedureOptionGroup>() {
        public int compare( ProcedureOptionGroup group1, ProcedureOptionGroup group2 ) {
            // compare group by Name if the position values are the same.
            if( group1.getPosition() == group2.getPosition() ) {
                String name1 = group1.getName();
                String name2 = group2.getName();
                return name1.compareTo( name2 );
            }
            else {
                return new Integer( group1.getPosition() ).compareTo( group2.getPosition() );
            }
        }
    };

    /** Comparator using the property order. */
    protected static Comparator<OdiProcedureLine> BY_ORDER_LINE_COMPARATOR = new Comparator<OdiProcedureLine>() {
        // Only the order value is compared. Collections.sort is stable, so lines with equal orders
        // keep their relative order in the list.
        public int compare(OdiProcedureLine pLine1, OdiProcedureLine pLine2) {
            return new Integer(pLine1.getOrder()).compareTo(pLine2.getOrder());
        }
    };

    // ********************************************
    // IFlexFieldUser implementation
    // ********************************************

    /**{@inheritDoc}*/
    public Collection<IFlexFieldValue> getFlexFieldsValues() {
        return flexFieldValueManager.getFlexFieldValues();
    }

    /**{@inheritDoc}*/
    public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder) {
        this.flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
    }

    public String getDomainInterfaceType() {
        return IProcedure.class.getName();
    }

    public String getQualifiedName() {
        return getName();
    }

    public IProcedureLine addProcedureLine(String pName) {
        return addLine(pName);
    }

    public IProcedureLine addProcedureLine(Class pLineClass, String pName) {
        return addLine(pLineClass, pName);
    }

    public void removeProcedureLine(IProcedureLine line) {
        removeLine((L) line);
    }

    public oracle.odi.domain.adapter.project.IProcedureOption getProcedureOption(String name) {
        return getOption(name);
    }

    /**
     * Groups are searched in position order, so with duplicate names the lowest-positioned match
     * wins.
     */
    public ProcedureOptionGroup getOptionGroup(String name) {
        // If two groups have the same name, the first of the two is returned.
        for (ProcedureOptionGroup group : getOptionGroups()) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    /**{@inheritDoc}*/
    public ProcedureOptionGroup addOptionGroup(String name) {
        // Clients validation
        Assert.hasText(name, "name");

        for (ProcedureOptionGroup optionGroup : optionGroups) {
            // Group names must be unique ignoring case, but getOptionGroup matches the exact name.
            Assert.isFalse(name.equalsIgnoreCase(optionGroup.getName()), Messages.ERR_PROC_OPTION_GROUP_EXIST);
        }
        ProcedureOptionGroup grp = new ProcedureOptionGroup(this, name);

        return grp;
    }

    /**
     * Adds the specified option group to this procedure. Inverse reference is automatically maintained.
     *
     * @param pGroup Group to be added.
     * @throws IllegalArgumentException if the <code>pGroup</code> is <code>null</code>.
     */
    void addOptionGroup(ProcedureOptionGroup pGroup) {
        // No clients validation
        Assert.notNull(pGroup, "Option Group");
        // A group may be owned by only one procedure. It is placed after the highest existing
        // group position, so the first group gets position 1.
        Assert.isNull(pGroup.getProcedure(), Messages.ERR_PROC_OPTION_GROUP_OWNER_HAS_BEEN_SET);

        // Determine max position.
        int maxPosition = 0;
        for (ProcedureOptionGroup group : optionGroups) {
            maxPosition = Math.max(maxPosition, group.getPosition());
        }
        optionGroups.add(pGroup);
        pGroup.setProcedure(this);
        pGroup.setPosition(maxPosition + 1);
    }

    /**{@inheritDoc}*/
    public void removeOptionGroup(ProcedureOptionGroup group) {
        // Clients validation
        Assert.notNull(group, "Option Group"); //NOI18N
        Assert.isTrue(group.getProcedure() != null && group.getProcedure().equals(this),
                Messages.ERR_PROC_OPTION_GRP_ISNT_ASSOCIATED);

        // Options in the group are detached and stay in the procedure, so removing a group never
        // removes options.
        for (ProcedureOption option : options) {
            if (group.equals(option.getOptionGroup())) {
                // Remove this option from the Group
                option.setOptionGroup(null);
            }
        }

        optionGroups.remove(group);
    }

    /**{@inheritDoc}*/
    public List<ProcedureOptionGroup> getOptionGroups() {
        // Return sorted option group list
        ArrayList<ProcedureOptionGroup> groups = new ArrayList<ProcedureOptionGroup>();
        groups.addAll(optionGroups);
        Collections.sort(groups, BY_POSITION_GROUP_COMPARATOR);
        return groups;
    }

    /**{@inheritDoc}*/
    public List<ProcedureOption> getOptionsWithNoGroup() {
        // This method does not require clients validation
        List<ProcedureOption> optionsList = new ArrayList<ProcedureOption>();
        // The unordered internal list is filtered first, and then the result is sorted by
        // position, so the result is ordered like getOptions.
        for (ProcedureOption option : options) {
            if (option.getOptionGroup() == null) {
                optionsList.add(option);
            }
        }
        Collections.sort(optionsList, BY_POSITION_OPTION_COMPARATOR);
        return optionsList;
    }

    /**{@inheritDoc}*/
    public void moveGroupAfterGroup(ProcedureOptionGroup moveGroup, ProcedureOptionGroup pAfterGroup) {
        // Clients validation
        Assert.notNull(moveGroup, "moveGroup");
        Assert.isTrue(moveGroup.getProcedure() != null && moveGroup.getProcedure().equals(this),
                Messages.ERR_PROC_OPTION_GRP_ISNT_ASSOCIATED);
        Assert.notNull(pAfterGroup, "pAfterOption");
        Assert.isTrue(pAfterGroup.getProcedure() != null && pAfterGroup.getProcedure().equals(this),
                Messages.ERR_PROC_OPTION_GRP_ISNT_ASSOCIATED);

        List<ProcedureOptionGroup> groups = getOptionGroups();

        // Moving down works like this. moveGroup takes pAfterGroup's position, and the groups up
        // to and including pAfterGroup each take their predecessor's old position. Unlike the
        // option moves, positions are not renumbered first, so colliding positions carry through
        // the rotation.
        if (groups.indexOf(moveGroup) < groups.indexOf(pAfterGroup)) {
            // moved down
            int pos = moveGroup.getPosition();
            moveGroup.setPosition((pAfterGroup).getPosition());

            for (int i = groups.indexOf(moveGroup) + 1; i <= groups.indexOf(pAfterGroup); i++) {
                ProcedureOptionGroup group = groups.get(i);
                int tmp = group.getPosition();
                group.setPosition(pos);
                pos = tmp;
            }
        } else if (groups.indexOf(moveGroup) > groups.indexOf(pAfterGroup)) {
            // moved up
            int pos = moveGroup.getPosition();
            moveGroup.setPosition(groups.get(groups.indexOf(pAfterGroup) + 1).getPosition());

            for (int i = groups.indexOf(moveGroup) - 1; i > groups.indexOf(pAfterGroup); i--) {
                ProcedureOptionGroup grp = groups.get(i);
                int tmp = grp.getPosition();
                grp.setPosition(pos);
                pos = tmp;
            }
        }
    }

    /**{@inheritDoc}*/
    public void moveGroupBeforeGroup(ProcedureOptionGroup moveGroup, ProcedureOptionGroup beforeGroup) {
        // Clients validation
        Assert.notNull(moveGroup, "moveGroup");
        Assert.isTrue(moveGroup.getProcedure() != null && moveGroup.getProcedure().equals(this),
                Messages.ERR_PROC_OPTION_GRP_ISNT_ASSOCIATED);
        Assert.notNull(beforeGroup, "beforeGroup");
        Assert.isTrue(beforeGroup.getProcedure() != null && beforeGroup.getProcedure().equals(this),
                Messages.ERR_PROC_OPTION_GRP_ISNT_ASSOCIATED);
        List<ProcedureOptionGroup> groups = getOptionGroups();

        // Moving down works like this. moveGroup takes the position of the group just before
        // beforeGroup, and the groups in between each take their predecessor's old position.
        if (groups.indexOf(moveGroup) < groups.indexOf(beforeGroup)) {
            // moved down
            int pos = moveGroup.getPosition();
            moveGroup.setPosition(groups.get(groups.indexOf(beforeGroup) - 1).getPosition());

            for (int i = groups.indexOf(moveGroup) + 1; i < groups.indexOf(beforeGroup); i++) {
                ProcedureOptionGroup grp = groups.get(i);
                int tmp = grp.getPosition();
                grp.setPosition(pos);
                pos = tmp;
            }
        } else if (groups.indexOf(moveGroup) > groups.indexOf(beforeGroup)) {
            // moved up
            int pos = moveGroup.getPosition();
            moveGroup.setPosition(beforeGroup.getPosition());

            for (int i = groups.indexOf(moveGroup) - 1; i >= groups.indexOf(beforeGroup); i--) {
                ProcedureOptionGroup grp = groups.get(i);
                int tmp = grp.getPosition();
                grp.setPosition(pos);
                pos = tmp;
            }
        }
    }
}
