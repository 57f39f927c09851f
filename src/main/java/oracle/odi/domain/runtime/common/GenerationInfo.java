/*
 * Holds a description of how a mapping is generated and converts it to and from XML through JAXB.
 * The description is a list of nodes, each with a KM type, a KM name and option values, plus a
 * list of targets, each with a resource, model, logical schema and forced context. Callers build
 * it with addGenerationInfoNode, then call addOptionValue on the returned node, then
 * addGenerationInfoTarget. convertObjectToXml writes the tree out, and the static
 * convertXmlToObject builds a new one from text. The getters return the live lists, so changes
 * made through them alter this object.
 */
package oracle.odi.domain.runtime.common;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.odi.domain.mapping.generator.GenerationUtils;

/**
 * With access type NONE, JAXB binds only the annotated fields, so getters and setters play no part
 * in the XML.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "map-generation-info")
public class GenerationInfo
{
  /**
   * Each node is written as a repeated node element straight under the root, with no wrapper
   * element, so an empty list writes nothing.
   */
  @XmlElement(name = "node")
  List<GenerationInfoNode> mNodes = new ArrayList<GenerationInfoNode>();
  @XmlElement(name = "target")
  List<GenerationInfoTarget> mTargets = new ArrayList<GenerationInfoTarget>();
  /**
   * Shares the generator's logger, and both conversions report failures only as warnings through
   * it.
   */
  private static Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;
  
  /**
   * Appends without looking for an existing node of the same name, so duplicates are kept. The
   * node is returned so the caller can add its option values.
   */
  public GenerationInfoNode addGenerationInfoNode(String nodeName, String kmType, String kmName)
  {
    GenerationInfoNode node = new GenerationInfoNode(nodeName, kmType, kmName);
    mNodes.add(node);
    return node;
  }
  
  public List<GenerationInfoNode> getGenerationInfoNodes()
  {
    // The backing list itself, not a copy.
    return mNodes;
  }
  
  
  
  /**
   * Unlike nodes, the new target is not returned and can only be reached later through
   * getGenerationInfoTargets.
   */
  public void addGenerationInfoTarget(String targetName, String resourceName, String targetModel, String logicalSchema,
		  String forcedContext)
  {
	  GenerationInfoTarget target = new GenerationInfoTarget(targetName, resourceName, targetModel, logicalSchema, forcedContext);
	  mTargets.add(target);
  }
  
  public List<GenerationInfoTarget> getGenerationInfoTargets()
  {
    return mTargets;
  }
  
  public String convertObjectToXml()
  {
    // An empty object still marshals to a root element, so an empty string returned from here can
    // only mean that marshalling threw.
    String genInfo = "";
    StringWriter sw = new StringWriter();
    try
    {
      JAXBContext jaxbContext = JAXBContext.newInstance(GenerationInfo.class);
      Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
      jaxbMarshaller.setProperty("jaxb.formatted.output", Boolean.valueOf(true));
      // Fragment mode leaves out the XML declaration so the text can sit inside a larger document,
      // and formatted output indents it.
      jaxbMarshaller.setProperty("jaxb.fragment", Boolean.valueOf(true));
      jaxbMarshaller.marshal(this, sw);
      genInfo = sw.toString();
    }
    catch (JAXBException e)
    {
      JAVA_LOGGER.warning(e.getMessage());
    }
    return genInfo;
  }
  
  public static GenerationInfo convertXmlToObject(String xmlText)
  {
    GenerationInfo genInfo = null;
    // Null or empty text skips parsing and returns null, the same result as a parse failure, so
    // callers must check for null.
    if ((xmlText != null) && (!xmlText.isEmpty()))
    {
      StringReader sr = new StringReader(xmlText);
      try
      {
        JAXBContext jaxbContext = JAXBContext.newInstance(GenerationInfo.class);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        // DTDs and external entities are not resolved while parsing
        XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // The two factory settings above take effect only because the unmarshaller reads through
        // this reader rather than from the raw string.
        XMLStreamReader xsr = xif.createXMLStreamReader(sr);
        // An unknown root element fails as a JAXBException and gives null. Missing attributes or
        // elements leave fields at their defaults: null strings and empty lists.
        genInfo = (GenerationInfo)jaxbUnmarshaller.unmarshal(xsr);
      }
      catch (JAXBException e)
      {
        JAVA_LOGGER.warning(e.getMessage());
      }
      catch (XMLStreamException e)
      {
        JAVA_LOGGER.warning(e.getMessage());
      }
    }
    return genInfo;
  }
  
  /**
   * One node, with name, type and km as attributes and its options as nested option elements.
   */
  @XmlAccessorType(XmlAccessType.NONE)
  public static class GenerationInfoNode
  {
    @XmlAttribute(name="name")
    String mName;
    @XmlAttribute(name="type")
    String mKMType;
    @XmlAttribute(name="km")
    String mKMName;
    @XmlElement(name="option")
    List<GenerationInfo.GenerationInfoOptionValue> mOptionValues = new ArrayList<GenerationInfo.GenerationInfoOptionValue>();
    
    /**
     * JAXB needs this no-arg constructor to create nodes while unmarshalling.
     */
    public GenerationInfoNode() {}
    
    public GenerationInfoNode(String name, String kmType, String kmName)
    {
      mName = name;
      mKMType = kmType;
      mKMName = kmName;
    }
    
    public void setName(String name)
    {
      mName = name;
    }
    
    public String getName()
    {
      return mName;
    }
    
    public void setKMType(String kmType)
    {
      mKMType = kmType;
    }
    
    public String getKMType()
    {
      return mKMType;
    }
    
    public void setKMName(String kmName)
    {
      mKMName = kmName;
    }
    
    public String getKMName()
    {
      return mKMName;
    }
    
    public void addOptionValue(String optionName, String optionValue, boolean isDefault)
    {
      mOptionValues.add(new GenerationInfo.GenerationInfoOptionValue(optionName, optionValue, isDefault));
    }
    
    public List<GenerationInfo.GenerationInfoOptionValue> getOptionValues()
    {
      return mOptionValues;
    }
  }
  
  @XmlAccessorType(XmlAccessType.NONE)
  public static class GenerationInfoOptionValue
  {
    @XmlAttribute(name="name")
    String mOptionName;
    @XmlAttribute(name="value")
    String mOptionValue;
    /**
     * Starts as true, so an option element read without a default attribute counts as a default
     * value. The three-argument constructor overwrites it.
     */
    @XmlAttribute(name="default")
    boolean mIsDefault = true;
    
    public GenerationInfoOptionValue() {}
    
    public GenerationInfoOptionValue(String optionName, String optionValue, boolean isDefault)
    {
      mOptionName = optionName;
      mOptionValue = optionValue;
      mIsDefault = isDefault;
    }
    
    public void setOptionName(String optionName)
    {
      mOptionName = optionName;
    }
    
    public String getOptionName()
    {
      return mOptionName;
    }
    
    public void setOptionValue(String optionValue)
    {
      mOptionValue = optionValue;
    }
    
    public String getOptionValue()
    {
      return mOptionValue;
    }
    
    public void setIsDefault(boolean isDefault)
    {
      mIsDefault = isDefault;
    }
    
    public boolean getIsDefault()
    {
      return mIsDefault;
    }
  }
  
  /**
   * A target is written as an element carrying only attributes. Any of the five fields left null
   * is omitted from the XML.
   */
  @XmlAccessorType(XmlAccessType.NONE)
  public static class GenerationInfoTarget
  {
    @XmlAttribute(name="name")
    String mName;
    @XmlAttribute(name="resource")
    String mResourceName;
    @XmlAttribute(name="model")
    String mModel;
    @XmlAttribute(name="logicalSchema")
    String mLogicalSchema;
    @XmlAttribute(name="forcedContext")
    String mForcedContext;
    
    public GenerationInfoTarget() {}
    
    public GenerationInfoTarget(String name, String resourceName, String model, String logicalSchema,
    		String forcedContext)
    {
      mName = name;
      mResourceName = resourceName;
      mModel = model;
      mLogicalSchema = logicalSchema;
      mForcedContext = forcedContext;
    }
    
    public void setName(String name)
    {
      mName = name;
    }
    
    public String getName()
    {
      return mName;
    }
    
    public void setResourceName(String resourceName)
    {
      mResourceName = resourceName;
    }
    
    public String getResourceName()
    {
      return mResourceName;
    }
    
    public void setModel(String model)
    {
      mModel = model;
    }
    
    public String getModel()
    {
      return mModel;
    }
    
    public void setLogicalSchema(String logicalSchema)
    {
      mLogicalSchema = logicalSchema;
    }
    
    public String getLogicalSchema()
    {
      return mLogicalSchema;
    }
    
    public void setForcedContext(String contextCode)
    {
    	mForcedContext = contextCode;
    }
    
    public String getForcedContext()
    {
    	return mForcedContext;
    }
    
    
    
  }
}
