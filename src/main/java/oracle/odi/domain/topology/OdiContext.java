package oracle.odi.domain.topology;

import com.torrorix.core.SecurityAccessException;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.MasterFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * <pre>
 * 
 * A context is a grouping of agents within an environment
 * &amp;e.g. development environment, test environment, 
 *    production environment 
 * 
 *  Agents contained within the same context can cooperate 
 *  in executing scenarios.
 * 
 * &#064;limit (code) length is 35 chars.
 * whitespace chars are not allowed
 * must be in uppercase
 * </pre>
 */
public class OdiContext extends AbstractOdiEntity implements IContext,
		IFlexFieldUser, IMasterOdiEntity, IExportable, ISmartExportable, IAuditableFirstClassObject {

	private static final String PARAMETER_NAME = "Name"; //$NON-NLS-1$
    private static final String PARAMETER_CONTEXT_CODE = "context code"; //$NON-NLS-1$
    
    /**
     * max length of code
     */
    public static final int CODE_MAX_LENGTH = 35;
    
    /**
     * max length of name
     */
    public static final int NAME_MAX_LENGTH = 35;
    
    private Number contextId;

	private String name;

	private String code;

	private boolean defaultContext = false;

	/**
	 * Holds the encrypted form produced by encryptPassword; null means no password is set.
	 */
	private char[] password;


	/**
	 * private c'tor for persistence
	 */
	private OdiContext() {
		super();
	}

	/**
	 * C'tor with full information
	 * 
	 * @param pCode
	 *            code of context. Also used for the name.
	 */
    public OdiContext(final String pCode) {
		// The code doubles as the name, so it must pass both the code rules and the name rules.
		this(pCode, pCode);
	}

	/**
	 * C'tor with full information.
	 * 
	 * @param pName
	 *            name of context
	 * @param pCode
	 *            code of context
	 */
	public OdiContext(String pName, String pCode) {
		super();

		// The name is validated first, so an invalid name fails before the code is checked.
		setName(pName);
		setCode(pCode);
	}

	public Number getContextId() {
		return contextId;
	}

    /**
     * @return internalid
     */
    @Override
    public Serializable getInternalId() {
        return getContextId();
    }

    @Override
    public boolean isInstanceLevelSecurityNeeded() {
        return true;
    }

	@Override
	public String getCode() {
		return code;
	}

	/**
	 * Set code of OdiContext
	 * 
	 * @param pContextCode
	 *            code of OdiContext
	 */
	protected void setCode(String pContextCode) {
		// Code rules: not blank, at most 35 characters, no space character, and unchanged by
		// toUpperCase (default locale). Only the plain space is checked, so tabs pass. "DEV_01" is
		// accepted; "Dev" and "MY CTX" are rejected.
		Assert.hasText(pContextCode, PARAMETER_CONTEXT_CODE);
		Assert.isTrue(pContextCode.length() <= CODE_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "Code", CODE_MAX_LENGTH); //$NON-NLS-1$
        Assert.isTrue(pContextCode.indexOf(" ") == -1, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_CONTAIN_WHITESPACES, PARAMETER_CONTEXT_CODE); //$NON-NLS-1$
        Assert.isTrue(pContextCode.toUpperCase().equals(pContextCode), Messages.ERR_GENERAL_PARAMETER_MUST_BE_UPPERCASE, PARAMETER_CONTEXT_CODE);
		this.code = pContextCode;
	}

	/**
	 * Sets whether context is default context
	 * 
	 * @param pDefaultContext
	 *            whether context is default
	 */
	public void setDefaultContext(final boolean pDefaultContext) {
		this.defaultContext = pDefaultContext;
	}

	/**
	 * Gets whether context is default context
	 * 
	 * @return
	 */
	public boolean isDefaultContext() {
		return this.defaultContext;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * @param pName
	 *            - name of context
	 */
	public void setName(String pName) {
		// The name has only the not-blank rule and the 35-character limit; mixed case and spaces
		// are allowed.
		Assert.hasText(pName, PARAMETER_NAME);
		Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "Name", NAME_MAX_LENGTH); //$NON-NLS-1$
		this.name = pName;
	}

	@Override
	public Collection<IFlexFieldValue> getFlexFieldsValues() {
    return this.flexFieldValueManager.getFlexFieldValues();
	}

	@Override
	public void initFlexFields(final IOdiFlexFieldFinder pOdiFlexFieldFinder) {
	  this.flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
	}

    @Override
    public IRepositoryEntity getSecurityContainer() {
        return null;
    }

    @Override
    public String getDomainInterfaceType() {
        return IContext.class.getName();
    }

	@Override
	public String getQualifiedName() {
		return getCode();
	}
	

	private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();


	/**
	 * The manager reads the override list through OdiContext.this on each call, so it always sees
	 * this context's current collection.
	 */
	private FlexFieldValueManager flexFieldValueManager = new MasterFlexFieldValueManager(this) {

		@Override
		protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
			return OdiContext.this.overridenFlexFieldValues;
		}
	};
	
	/**
	 * Changes the password using the old password
	 * @param pOldPassword the old password in clear text
	 * @param pNewPassword the new password in clear text
	 * @param pOdiInstance the odi instance
	 * @throws SecurityAccessException
	 */
    public void changePassword(char[] pOldPassword, char[] pNewPassword, OdiInstance pOdiInstance) {
        // Null old or new passwords are treated as empty arrays.
        if(pOldPassword == null) {            
            pOldPassword = new char[0];
        }
        if(pNewPassword == null) {
            pNewPassword = new char[0];
        }

        // An unset stored password is passed to decryption as an empty array. The old password
        // must match the decrypted value before any change.
        char[] pTempPass = (password == null) ? new char[0] : password;
        char[] tempPwdClear = decryptPassword(pOdiInstance.getSecurityManager(),pTempPass);
        // On mismatch the assertion throws before the stored password is touched.
        Assert.isTrue(Arrays.equals(pOldPassword, tempPwdClear), Messages.ERR_GENERAL_OLD_PASSWORD_INVALID);
        // An empty new password clears the password to null instead of storing an encrypted empty
        // value.
        password = (pNewPassword.length == 0) ? null : encryptPassword(pOdiInstance.getSecurityManager(), pNewPassword);
    }

	/**
	 * @param pSecMgr
	 * @param pPwd
	 * @return
	 * @throws SecurityAccessException 
	 */
	private char[] decryptPassword(final oracle.odi.core.security.SecurityManager pSecMgr, char[] pPwd) throws SecurityAccessException {
		try {
            return CipherFactory.getCipherFactory(pSecMgr).getDefaultOdiCipher().decryptPassword(pPwd);
		} catch (GeneralSecurityException gSecExp) {
			// Checked crypto failures surface as SecurityAccessException.
			throw new SecurityAccessException(gSecExp);
		}
	}

	/**
	 * @param pSecMgr
	 * @param pPassword
	 * @return
	 * @throws SecurityAccessException 
	 */
	private char[] encryptPassword(final oracle.odi.core.security.SecurityManager pSecMgr, char[] pPassword) throws SecurityAccessException {
		try {
            return CipherFactory.getCipherFactory(pSecMgr).getDefaultOdiCipher().encryptPassword(pPassword);
		} catch (GeneralSecurityException gSecExp) {
			// GeneralSecurityException keeps the SecurityAccessException wrapping. Any other
			// failure, IOException included, becomes an unchecked SecurityException.
			throw new SecurityAccessException(gSecExp);
		} catch (IOException ioE) {
			throw new SecurityException(ioE);
		} catch (Exception e) {
			throw new SecurityException(e);
		}
	}

	/**
	 * @param pPassword
	 *            the password in clear text
	 * @return true if the password is valid, false otherwise
	 * @param pOdiInstance the odi instance
	 */
    public boolean verifyPassword(char[] pPassword, OdiInstance pOdiInstance) {
        // Null input is compared as an empty array. The comparison is exact, char by char, against
        // the decrypted stored value.
        if(pPassword == null) {            
            pPassword = new char[0];
        }
        char[] pTempPass = (this.password == null) ? new char[0] : this.password;
        return Arrays.equals(pPassword, decryptPassword(pOdiInstance.getSecurityManager(), pTempPass));
	}



}
