package oracle.odi.runtime.oozie;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.odi.agent.logging.AgentLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Representation of an Oozie Coordinator job configuration.
 *
 */
public class OdiOozieCoordinatorJob
{
  /**
   * All fields are set once in the constructor and never changed, so an instance is a fixed
   * snapshot of one coordinator job.
   */
  private String mCoordName;
  private String mJobFrequency;
  private Date mEndTime;
  private Date mStartTime;
  private String mId;
  /**
   * Raw XML configuration text of the job; may be null, in which case no optional property can be
   * read from it.
   */
  private String mConf;
  
  public OdiOozieCoordinatorJob(String pCoordName, String pFrequency, Date pStartTime, Date pEndTime, String pId, String pConf)
  {
    mCoordName = pCoordName;
    mJobFrequency = pFrequency;
    mStartTime = pStartTime;
    mEndTime = pEndTime;
    mId = pId;
    mConf = pConf;
  }
  
  public String getCoordName()
  {
    return mCoordName;
  }
  
  public String getJobFrequency()
  {
    return mJobFrequency;
  }

  public Date getEndTime()
  {
    return mEndTime;
  }

  public Date getStartTime()
  {
    return mStartTime;
  }
  
  public String getId()
  {
    return mId;
  }
  
  public String getConf()
  {
    return mConf;
  }
  
  /**
   * Returns true only when frequency, end time and, if present in the job conf, poll frequency
   * match the given properties. getJobFrequency and getEndTime must be non-null or this throws
   * NullPointerException.
   */
  public boolean isSameConfig(Properties pProps) {
    //compare sched frequency
    if (!getJobFrequency().equals(pProps.get("odiSchedFrequency")))
      return false;
    
    //compare endTime
    if (!getEndTime().equals(pProps.get("odiEndtime")))
      return false;

    //compare poll freq - this is not a required config and might 
    //not exist in the coord job. So, this check is a conditional one.
    String pollFreq = getConfigProperty("odiPollFrequency");
    // A job whose conf lacks the poll frequency, or whose conf cannot be parsed, is treated as
    // matching on that point.
    if (pollFreq != null) {
      if (!pollFreq.equals(pProps.get("odiPollFrequency")))
        return false;
    }

    return true;
  }

  /**
   * Returns the text of the first property whose name equals pProp, or null when the conf is null,
   * unparsable, or has no such property or value. Parse errors are logged at FINE and never
   * thrown.
   */
  private String getConfigProperty(String pProp) {
    // Get the configuration descriptor of the coord job
    if (getConf() == null) 
      return null;
    try 
    {
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      // Entity references are left unexpanded and secure processing is on, which limits what an
      // XML conf can make the parser load or expand.
      docFactory.setExpandEntityReferences(false);
      docFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      Document doc = docBuilder.parse(new ByteArrayInputStream(getConf().getBytes("UTF-8")));

      //optional, but recommended
      doc.getDocumentElement().normalize();

      //parse the conf. Conf is a document structured as below
      /*
       * <configuration>
       *  <property>
       *     <name>propName1</name>
       *     <value>propValue1</value>
       *  </property>
       *  <property>
       *     <name>propName2</name>
       *     <value>propValue2</value>
       *  </property>
       * </configuration>
       */
      
      Node configNode = doc.getFirstChild();
      
      // Only direct children of the first document node are scanned, so property elements nested
      // deeper are ignored.
      NodeList propertyNodes = configNode.getChildNodes();
      
      for (int p = 0; p < propertyNodes.getLength(); p++) {
        Node propNode = propertyNodes.item(p);
        if ("property".equals(propNode.getNodeName())) {
          //propNode should have two members, the name and value nodes
          NodeList contentNodes = propNode.getChildNodes();
          Node nameNode = null, valueNode = null;
          
          // If a property holds several name or value elements, the last one of each wins.
          for (int c = 0; c < contentNodes.getLength(); c++) {
            Node contentNode = contentNodes.item(c);
            if ("name".equals(contentNode.getNodeName()))
              nameNode = contentNode;
            else if ("value".equals(contentNode.getNodeName()))
              valueNode = contentNode;
          }
          
          //we should have a name node and a value node
          if (nameNode != null && nameNode.getTextContent() != null && nameNode.getTextContent().equals(pProp))
            return (valueNode != null) ? valueNode.getTextContent() : null;
        }
      }
      
      return null;
    } 
    catch (Exception ex) 
    {
      AgentLogger.log(Level.FINE, "Error retrieving Property " + pProp + " from the config", ex);
      return null;
    }
  }
}
