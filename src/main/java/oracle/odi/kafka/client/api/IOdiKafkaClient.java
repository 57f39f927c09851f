/*
 * Declares one operation: list the topic names a Kafka data server holds.
 */
package oracle.odi.kafka.client.api;

import java.util.List;

import oracle.odi.domain.topology.OdiDataServer;

public interface IOdiKafkaClient
{
    List<String> getTopics(OdiDataServer pDataServer) throws Exception;
}
