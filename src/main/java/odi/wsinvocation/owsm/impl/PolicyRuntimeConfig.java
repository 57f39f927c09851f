/*
 * Collects OWSM policy ids and name/value config parameters for a client call.
 * getSecurityPolicyFeatures turns each policy id, in insertion order, into a SecurityPolicyFeature
 * for a JAX-WS client.
 */
package odi.wsinvocation.owsm.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.WebServiceFeature;

import weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature;

public class PolicyRuntimeConfig
{
	private static final String OWSM_RUNTIME_OVERRIDE_PARAM_PREFIX   =	"oracle.wsm.";
	
	private List<String> policies = new ArrayList<String>();
	
	private Map<String, String> propMap = new HashMap<String, String>();	

	public List<String> getPolicies()
	{
		// Returns the live list, so a caller's edits change later feature arrays.
		return policies;
	}
	
	public WebServiceFeature[] getSecurityPolicyFeatures()
	{
		List<WebServiceFeature> features = new ArrayList<WebServiceFeature>();
		for (String policy : policies)
			features.add(new SecurityPolicyFeature(policy));
		return features.toArray(new WebServiceFeature[policies.size()]);
	}

	
	public void addPolicy(String policyId)
	{
		policies.add(policyId);
	}
	
	
	public Map<String, String> getAllConfigParams()
	{
		return propMap;
	}
	
	
	/**
	 * A repeated name replaces the earlier value.
	 */
	public void addConfigParma(String name, String value)
	{
		propMap.put(name, value);
	}

	public static String getMappedRuntimeOverrideParam(String param)
	{
		// Trims, then prefixes: " keystore.recipient.alias " becomes
		// "oracle.wsm.keystore.recipient.alias". A null param throws NullPointerException.
		return OWSM_RUNTIME_OVERRIDE_PARAM_PREFIX+param.trim();
	}
	
}
