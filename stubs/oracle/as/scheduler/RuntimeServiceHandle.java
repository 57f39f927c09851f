// Stand-in for the enterprise scheduler client API: handle of an open runtime service session.
package oracle.as.scheduler;

public interface RuntimeServiceHandle extends java.io.Serializable {
}
