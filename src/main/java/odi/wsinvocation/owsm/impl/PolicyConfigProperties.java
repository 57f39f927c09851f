/*
 * Holds topology properties for a single category, WS_CLIENT_SECURITY_POLICY. Callers append
 * properties through addProperty or addProperties, and getAllProperties returns them keyed under
 * that one category name.
 */
package odi.wsinvocation.owsm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;
import oracle.odi.dataservers.config.OdiTopologyObjectProperty;
import oracle.odi.jdbc.driver.common.PropertyDetailsFromUrl;

public class PolicyConfigProperties implements IOdiTopologyObjectProperties
{

	/**
	 * Backing list, shared by reference with the map that getAllProperties returns, so properties
	 * added later also show up in maps already handed out.
	 */
	private List<OdiTopologyObjectProperty> properties = new ArrayList<OdiTopologyObjectProperty>();

	public static final String WS_CLIENT_SECURITY_POLICY = "WS_CLIENT_SECURITY_POLICY";	
	

	@Override
	public Map<String, List<OdiTopologyObjectProperty>> getAllProperties()
	{
		Map<String, List<OdiTopologyObjectProperty>> propMap = new HashMap<String, List<OdiTopologyObjectProperty>>();
		propMap.put(WS_CLIENT_SECURITY_POLICY, properties);
		return propMap;		
	}

	@Override
	public List<String> getPropertyCategories()
	{
		// Builds a fresh mutable list on each call, so a caller editing it does not change later
		// results.
		return new ArrayList<String>(Arrays.asList(WS_CLIENT_SECURITY_POLICY));	
	}
	
	@Override
	public PropertyDetailsFromUrl getPropertiesFromURLAndPropList(String url, Properties pBasicProps, Logger log) throws Exception
	{
		// Always returns null: this class derives no details from a URL.
		return null;
	}

	public void addProperty(OdiTopologyObjectProperty prop)
	{
		properties.add(prop);
	}
	
	public void addProperties(List<OdiTopologyObjectProperty> props)
	{
		properties.addAll(props);
	}	
	
}
