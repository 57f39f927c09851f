// Stand-in for the enterprise scheduler client API: remote view of the runtime service (served by the scheduler server, not rebuilt).
package oracle.as.scheduler;

public interface RuntimeServiceRemote extends RuntimeService {
}
