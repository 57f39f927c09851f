// Stand-in for the application server's portable MBean factory: the JVM's platform MBean server and standard MBeans.
package oracle.as.jmx.framework;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class PortableMBeanFactory {
  public MBeanServer getMBeanServer() {
    return ManagementFactory.getPlatformMBeanServer();
  }

  public ObjectName translateObjectNameToGlobalNameSpace(ObjectName pName) {
    return pName;
  }

  public <T> StandardMBean createMBean(T pImplementation, Class<T> pInterface) throws NotCompliantMBeanException {
    return new StandardMBean(pImplementation, pInterface);
  }
}
