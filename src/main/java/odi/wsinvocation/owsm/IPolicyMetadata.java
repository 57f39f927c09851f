package odi.wsinvocation.owsm;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;

/**
 * Metadata of an OWSM security policy
 */
public interface IPolicyMetadata
{
	/**
	 * Gets the policy Id
	 * @return the policy Id
	 */
	String getPolicyId();
	
	/**
	 * Gets the policy Description
	 * @return the policy description
	 */
	String getDescription();
	
	/**
	 * Gets the Policy Configuration Properties
	 * @return the config properties
	 */
	IOdiTopologyObjectProperties getConfigProperties();
}
