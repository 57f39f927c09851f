package oracle.odi.interfaces.interactive.support.issues.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.IIssueFix;

/**
 * This is the basic implementation of {@link oracle.odi.interfaces.interactive.IInterfaceIssue}.
 */
public class InterfaceIssue
        implements IInterfaceIssue {


    /**
     * The IIGC component that is implicated.
     */
    private IInterfaceSubComponent mSubComponent;

    /**
     * The origin.
     */
    private Origin mOrigin;

    /**
     * The severity.
     */
    private Severity mSeverity;

    /**
     * The message.
     */
    private String mMsg;

    /**
     * The fixes.
     */
    private List<IIssueFix> mFixes;

    /**
     * Constructor.
     *
     * @param pSubComponent the IIGC component that is implicated.
     * @param pOrigin       the origin.
     * @param pSeverity     the severity.
     * @param pMsg          the message.
     */
    public InterfaceIssue(
            IInterfaceSubComponent pSubComponent,
            Origin pOrigin,
            Severity pSeverity,
            String pMsg) {
        // init the fields
        mSubComponent = pSubComponent;
        mSeverity = pSeverity;
        mMsg = pMsg;
        // Fixes stay null until addFix is called; getAvailableFixes treats null as no fixes.
        mFixes = null;
        mOrigin = pOrigin;
    }

    /**
     * Constructor.
     *
     * @param pSubComponent the IIGC component that is implicated.
     * @param pOrigin       the origin.
     * @param pSeverity     the severity.
     * @param pMsg          the message.
     * @param pFixes        the fixes.
     */
    public InterfaceIssue(
            IInterfaceSubComponent pSubComponent,
            Origin pOrigin,
            Severity pSeverity,
            String pMsg,
            IIssueFix[] pFixes) {
        // init the fields
        mSubComponent = pSubComponent;
        mSeverity = pSeverity;
        mMsg = pMsg;
        // The given array is copied into a new modifiable list, because Arrays.asList alone is
        // fixed size and addFix would then fail; a null array throws here.
        mFixes = new ArrayList<IIssueFix>(Arrays.asList(pFixes));
        mOrigin = pOrigin;
    }

    /**
     * @see oracle.odi.interfaces.interactive.IInterfaceIssue#getMsg()
     */
    @Override
    public String getMsg() { return mMsg; }

    /**
     * @see oracle.odi.interfaces.interactive.IInterfaceIssue#getObject()
     */
    @Override
    public IInterfaceSubComponent getObject() { return mSubComponent; }

    /**
     * @see oracle.odi.interfaces.interactive.IInterfaceIssue#getSeverity()
     */
    @Override
    public Severity getSeverity() { return mSeverity; }

    /**
     * @see oracle.odi.interfaces.interactive.IInterfaceIssue#getAvailableFixes()
     */
    @Override
    public IIssueFix[] getAvailableFixes() { return mFixes == null ? new IIssueFix[0] : mFixes.toArray(new IIssueFix[mFixes.size()]); }

    /**
     * @see oracle.odi.interfaces.interactive.IInterfaceIssue#addFix(oracle.odi.interfaces.interactive.IIssueFix)
     */
    @Override
    public void addFix(IIssueFix pIssueFix) {
        // The list is created lazily, for issues built through the constructor without fixes.
        if (mFixes == null)
            mFixes = new ArrayList<IIssueFix>();
        mFixes.add(pIssueFix);
    }

    /**
     * @see oracle.odi.interfaces.interactive.IInterfaceIssue#getOrigin()
     */
    @Override
    public Origin getOrigin() { return mOrigin; }

}
