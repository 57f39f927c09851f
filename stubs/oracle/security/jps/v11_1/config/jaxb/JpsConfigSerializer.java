// Stand-in for the platform security configuration types (jps-config.xml): reads a jps-config.xml file with the JDK's DOM parser.
package oracle.security.jps.v11_1.config.jaxb;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.security.jps.config.JpsConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JpsConfigSerializer {
  private static NodeList children(Element pParent, String pName) {
    return pParent.getElementsByTagNameNS("*", pName);
  }

  public JpsConfig unmarshall(String pFileName) throws JpsConfigurationException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      Document doc = factory.newDocumentBuilder().parse(new File(pFileName));
      Element root = doc.getDocumentElement();
      Map<String, ServiceProviderType> providers = new HashMap<String, ServiceProviderType>();
      NodeList list = children(root, "serviceProvider");
      for (int i = 0; i < list.getLength(); i++) {
        Element e = (Element) list.item(i);
        providers.put(e.getAttribute("name"), new ServiceProviderType(e.getAttribute("name"), ServiceType.valueOf(e.getAttribute("type"))));
      }
      Map<String, ServiceInstanceType> instances = new HashMap<String, ServiceInstanceType>();
      list = children(root, "serviceInstance");
      for (int i = 0; i < list.getLength(); i++) {
        Element e = (Element) list.item(i);
        ServiceInstanceType instance = new ServiceInstanceType(e.getAttribute("name"), providers.get(e.getAttribute("provider")));
        NodeList props = children(e, "property");
        for (int j = 0; j < props.getLength(); j++) {
          Element p = (Element) props.item(j);
          instance.getProperty().add(new PropertyType(p.getAttribute("name"), p.getAttribute("value")));
        }
        instances.put(instance.getName(), instance);
      }
      Element contextsElt = (Element) children(root, "jpsContexts").item(0);
      JpsContextsType contexts = new JpsContextsType(contextsElt.getAttribute("default"));
      list = children(contextsElt, "jpsContext");
      for (int i = 0; i < list.getLength(); i++) {
        Element e = (Element) list.item(i);
        JpsContextType context = new JpsContextType(e.getAttribute("name"));
        NodeList refs = children(e, "serviceInstanceRef");
        for (int j = 0; j < refs.getLength(); j++) {
          context.getServiceInstanceRef().add(new ServiceInstanceRefType(instances.get(((Element) refs.item(j)).getAttribute("ref"))));
        }
        contexts.getJpsContext().add(context);
      }
      return new JpsConfig(contexts);
    } catch (Exception e) {
      throw new JpsConfigurationException("Cannot read security configuration " + pFileName, e);
    }
  }
}
