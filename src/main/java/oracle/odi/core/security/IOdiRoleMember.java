package oracle.odi.core.security;

import oracle.security.idm.IMException;

/**
 * Interface for role member.
 * 
 */
public interface IOdiRoleMember
{
    /**
     * One-letter codes returned by getMemberType for enterprise users, enterprise roles and
     * internal users.
     */
    public static final String ENTERPRISE_USER = "U";
    public static final String ENTERPRISE_ROLE = "R";
    public static final String INTERNAL_USER = "I";
    
    String getGUID() throws IMException;

    String getUniqueId() throws IMException;

    String getUniqueName() throws IMException;
    
    String getName() throws IMException;

    /**
     * The broader throws clause allows an implementation to reject identity kinds it cannot
     * classify.
     */
    String getMemberType() throws Exception;
}
