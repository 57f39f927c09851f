package oracle.odi.kafka.client.api;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.topology.OdiDataServer;

public class OdiKafkaServerHelper
{
    public OdiKafkaServerHelper()
    {
        super();
    }

    /**
     * Access a Data Server for Kafka and return a list of all the topics that are managed by this server
     *
     * @param pOdiInstance the OdiInstance that owns the technology server
     * @param pDataServer a data server object to access Kafka
     * @return a list of the names of the topics in Kafka
     * @throws Exception if the client cannot be loaded or no broker responds
     */
    public static List<String> getTopics(OdiInstance pOdiInstance, OdiDataServer pDataServer) throws Exception
    {
        // Returns null when pDataServer is null, so a null data server ends in a
        // NullPointerException on the next line.
        IOdiKafkaClient client = OdiKafkaClasspathHelper.getOdiKafkaClient(pOdiInstance, pDataServer);
        return client.getTopics(pDataServer);
    }

}
