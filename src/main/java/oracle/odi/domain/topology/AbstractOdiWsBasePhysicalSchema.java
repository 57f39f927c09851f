package oracle.odi.domain.topology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 
 * Abstract base class for physical schema of non-jdbc topology types.
 */
public abstract class AbstractOdiWsBasePhysicalSchema extends
		OdiPhysicalSchema {

	private List<OdiWebServicePolicy> wsPolicies;
	
	/**
	 * default constructor
	 */
	protected AbstractOdiWsBasePhysicalSchema() {
		wsPolicies = new ArrayList<OdiWebServicePolicy>();
		
	}
	
	/**
	 * protected non-default constructor for the given data server
	 * @param pDataServer - odi data server
	 */
	protected AbstractOdiWsBasePhysicalSchema(OdiDataServer pDataServer)
	{
		super( pDataServer );
		wsPolicies = new ArrayList<OdiWebServicePolicy>();		
	}
	
	/**
	 * Get policies for a  physical schema.
	 * <p> This is a copy of the list! Use add/remove to change the policies</p>
	 * 
	 * @return non-null; copy of the list of policies
	 */
	public List<OdiWebServicePolicy> getWsPolicies() {
		// Returns a fresh mutable list; changes to it do not reach this schema.
		return new ArrayList<OdiWebServicePolicy>(Collections.unmodifiableCollection(wsPolicies));
	}

	/**
	 * Add policy. This won't add if it already exists in the list
	 * 
	 * @param pPolicy
	 *            - web service policy
	 */
	public void addWsPolicy(final OdiWebServicePolicy pPolicy) {
		// Duplicates are detected through the policy's equals. The back-reference to this schema
		// is set only when the policy is newly added.
		if (!wsPolicies.contains(pPolicy)) {
			wsPolicies.add(pPolicy);
			pPolicy.setPhysicalSchema(this);
		}
	}
	

	/**
	 * Remove ws policy from policies
	 * 
	 * @param pPolicy
	 *            - web service policy
	 */
	public void removeWsPolicy(final OdiWebServicePolicy pPolicy) {
		// Only the list entry is dropped; the policy's own schema reference is left as it is.
		wsPolicies.remove(pPolicy);
	}
	
	/**
	 * The policies collection might have more than one entry for the same operation identifier.
	 * 
	 * @param pWsPolicyIdentifier - operation policy identifier
	 */
	public void removeWsPolicies(final String pWsPolicyIdentifier) {
		// Removing through the iterator avoids a ConcurrentModificationException. A policy with a
		// null identifier makes the equals call throw.
		final Iterator<OdiWebServicePolicy> policyitr = wsPolicies.iterator();
		while (policyitr.hasNext()) {
			OdiWebServicePolicy policy = policyitr.next();
			if(policy.getWsPolicyIdentifier().equals(pWsPolicyIdentifier))
				policyitr.remove();
		}
	}
	
}
