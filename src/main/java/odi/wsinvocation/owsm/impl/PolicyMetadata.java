/*
 * Mutable holder implementing IPolicyMetadata. PolicyManager fills its id, description and config
 * properties through the setters, and the getters return the stored values unchanged, null until
 * set.
 */
package odi.wsinvocation.owsm.impl;

import odi.wsinvocation.owsm.IPolicyMetadata;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;

public class PolicyMetadata implements IPolicyMetadata
{
	
	private String policyId;
	
	private String policyDescription;
	
	private IOdiTopologyObjectProperties configProperties;

	@Override
	public String getPolicyId()
	{
		return policyId;
	}

	@Override
	public String getDescription()
	{
		return policyDescription;
	}

	@Override
	public IOdiTopologyObjectProperties getConfigProperties()
	{
		return configProperties;
	}

	public void setPolicyId(String policyId)
	{
		this.policyId = policyId;
	}

	/**
	 * Stores into policyDescription, the field getDescription returns.
	 */
	public void setDescription(String policyDescription)
	{
		this.policyDescription = policyDescription;
	}

	public void setConfigProperties(IOdiTopologyObjectProperties configProperties)
	{
		this.configProperties = configProperties;
	}

}
