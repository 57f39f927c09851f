/*
 * Lists the topic names on a Kafka data server by contacting each broker in its connection
 * settings' broker list. The security protocol setting picks one of two client paths for every
 * broker: a consumer built from all connection properties, or a metadata request sent through a
 * simple consumer. Topics from every broker that answers go into one list, so a topic reported by
 * several brokers appears several times. A failing broker is logged and skipped, and an exception
 * is thrown only when no broker answered. The thread context classloader is switched to this
 * class's loader for the call and restored afterward.
 */
package oracle.odi.kafka.client.api.impl;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import kafka.javaapi.TopicMetadata;
import kafka.javaapi.TopicMetadataRequest;
import kafka.javaapi.TopicMetadataResponse;
import kafka.javaapi.consumer.SimpleConsumer;

import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.kafka.client.api.IOdiKafkaClient;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.PartitionInfo;

public class OdiKafkaClient implements IOdiKafkaClient
{
    /**
     * Bundle for both error messages built here: no broker responding and Kafka classes failing to
     * load.
     */
    private static final String CORE_MESSAGES_BUNDLE_NAME = "oracle/odi/core/resources/messages";

    // Kafka specific constants
    private static final String KAFKA_BROKER_LIST_PROP_NAME = "metadata.broker.list";
    private static final String KAFKA_SECURITY_PROTOCOL_PROP_NAME = "security.protocol";
    private static final String KAFKA_KERBERIZED_PROTOCOL = "SASL_PLAINTEXT";
    private static final String KAFKA_PLAINTTEXT_PROTOCOL = "PLAINTEXT";

    private Logger mLogger = Logger.getLogger(getClass().getName());

    @Override
    public List<String> getTopics(OdiDataServer pKafkaServer) throws Exception
    {
        // Temporarily use this class's classloader as the context classloader
        ClassLoader oldClassloader = Thread.currentThread().getContextClassLoader();
        // Kafka code that resolves classes through the context classloader then sees what this
        // class's loader sees; the outer finally restores the caller's loader even when the call
        // throws.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        // connectionException keeps only the first broker failure, so the final no-response error
        // reports that one as its cause.
        boolean atLeastOnebrokerResponded = false;
        Throwable connectionException = null;

        try
        {
            // Local variable where all topics will be added to.
            List<String> topicsResult = new ArrayList<String>();

            Map<String, String> connectionProps = pKafkaServer.getConnectionSettings().getConnectionProperties();
            String brokerListProp = connectionProps.get(KAFKA_BROKER_LIST_PROP_NAME);
            String protocol = connectionProps.get(KAFKA_SECURITY_PROTOCOL_PROP_NAME);
            // Any non-null protocol other than exactly "PLAINTEXT" takes the consumer path, e.g.
            // "SASL_PLAINTEXT" or "SSL", and so does a lowercase "plaintext"; a missing protocol
            // or "PLAINTEXT" takes the simple consumer path.
            final boolean useNewApi = (protocol != null && !KAFKA_PLAINTTEXT_PROTOCOL.equals(protocol));

            // The sequence <{IPv4_address}:{non-negative integer}(,...)> or `[{IPv6_address}]:{non-negative integer}(,...)`
            String [] brokers = SnpsStringTools.tokenizeToStringArray(brokerListProp, ",", true, true);
            String broker;
            for (int i = 0; i < brokers.length; i++) {
                // broker has either [{IPv6_address}]:{non-negative integer} or {IPv4_address}:{non-negative integer}
                broker = brokers[i];

                // Get the host and port out of the broker property
                int colonIndex = broker.lastIndexOf(':');
                // An entry with no colon, such as "localhost", is skipped silently and is not
                // recorded as a connection failure.
                if (colonIndex == -1) {
                    // unexpected format, missing colon character
                    continue;
                }

                // lastIndexOf finds the last colon, so an IPv6 entry such as "[::1]:9092" splits
                // after the closing bracket and keeps the bracketed address as the host.
                String host = broker.substring(0, colonIndex);
                // A non-numeric port such as "host:abc" throws NumberFormatException here, outside
                // the per-broker try, so it ends the whole call rather than skipping that broker;
                // host and port are only used by the simple consumer path.
                int port = Integer.valueOf(broker.substring(colonIndex + 1, broker.length()));

                if (useNewApi) {
                    Properties props2 = new Properties();
                    // Only this one broker is given as the bootstrap server, so each consumer's
                    // result is tied to a single broker.
                    props2.put("bootstrap.servers", broker);
                    props2.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
                    props2.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
                    // Copy all connection properties into the consumer configuration
                    for (String propKey : connectionProps.keySet()) {
                        // These are copied after the defaults, so a connection property with the
                        // same key replaces a default; a bootstrap.servers entry in the settings
                        // would replace the single broker.
                        props2.put(propKey, connectionProps.get(propKey));
                    }

                    // Try to connect to this host and execute the requested command.
                    KafkaConsumer<String, String> consumer = null;
                    Map<String, List<PartitionInfo>> topics;
                    try {
                        consumer = new KafkaConsumer<String, String>(props2);
                        // The map is keyed by topic name with partition details as values; only
                        // the keys are kept below.
                        topics = consumer.listTopics();
                    }
                    catch (Exception e)
                    {
                        mLogger.log( Level.SEVERE, "Unable to connect to kerberized broker: " + broker, e);
                        if (connectionException == null)
                        {
                            connectionException = e;
                        }
                        // The finally block still runs before the loop moves to the next broker,
                        // so a partly built consumer is closed.
                        continue;
                    }
                    finally
                    {
                        // consumer stays null when the constructor itself threw.
                        if (consumer != null)
                        {
                            consumer.close();
                        }
                    }
                    // Reached only when listTopics returned, so an empty topic map still counts as
                    // a response.
                    atLeastOnebrokerResponded = true;
                    // Parse the results
                    if (topics != null && topics.size() > 0) {
                        topicsResult.addAll(topics.keySet());
                    }

                }
                else {
                    List<String> topics = new ArrayList<String>();
                    // An empty topic list asks the broker for metadata on all of its topics.
                    TopicMetadataRequest req = new TopicMetadataRequest(topics);
                    // Socket timeout 100000 ms and 64 KiB buffer; the client id gets the current
                    // time in milliseconds appended.
                    SimpleConsumer consumer = new SimpleConsumer(host, port, 100000, 64 * 1024, "ODI_" + System.currentTimeMillis());

                    // Try to connect to this host and execute the requested command.
                    TopicMetadataResponse resp = null;
                    try
                    {
                        resp = consumer.send(req);
                    }
                    catch (Exception e)
                    {
                        mLogger.log( Level.SEVERE, "Unable to connect to broker: " + broker, e);
                        if (connectionException == null)
                        {
                            connectionException = e;
                        }
                        continue;
                    }
                    finally
                    {
                        // Runs for both success and the continue after a failure.
                        consumer.close();
                    }
                    atLeastOnebrokerResponded = true;

                    // Parse the results
                    List<TopicMetadata> data3 = resp.topicsMetadata();
                    for (TopicMetadata item : data3)
                    {
                        topicsResult.add(item.topic());
                    }
                }
            }

            // This also fires when the broker list is empty or every entry lacked a colon; then no
            // broker was tried and the cause passed is null.
            if (!atLeastOnebrokerResponded)
            {
                throw new Exception(ErrorMessageUtils.buildErrorMessage(
                                            CORE_MESSAGES_BUNDLE_NAME,
                                            "thirdPartyClient.Server.NoResponse.error",
                                            (brokerListProp == null) ? "" : brokerListProp), connectionException);
            }

            return topicsResult;
        }
        catch ( NoClassDefFoundError ncdfe )
        {
            // Only NoClassDefFoundError is converted here, naming the data server; other errors
            // and exceptions leave the method as thrown.
            throw new Exception(
                    ErrorMessageUtils.buildErrorMessage(
                            CORE_MESSAGES_BUNDLE_NAME,
                            "thirdPartyClient.cannot.load.classes.error",
                            pKafkaServer.getName()), ncdfe);
        }
        finally
        {
            // Reset the ClassLoader
            Thread.currentThread().setContextClassLoader(oldClassloader);
        }
    }
}
