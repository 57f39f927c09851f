package oracle.odi.kafka.client.api;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.classloading.AbstractOdiClasspathHelper;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.internal.util.ErrorMessageUtils;

public class OdiKafkaClasspathHelper extends AbstractOdiClasspathHelper
{
    private static final String CORE_MESSAGES_BUNDLE_NAME = "oracle/odi/core/resources/messages";
    /**
     * Packages listed here are loaded by the server-specific class loader rather than the parent,
     * so the Kafka and Scala classes come from the data server's own classpath.
     */
    private static final String[] defaultPkgsToLoadFromSBClassLoader = {
        "scala",
        "kafka",
        "kafka.api",
        "kafka.javaapi",
        "kafka.javaapi.consumer",
        "oracle.odi.kafka.client.api.impl",
        "org.apache.log4j"
    };

    public OdiKafkaClasspathHelper(OdiInstance pOdiInstance, OdiDataServer pDataServer)
    {
        super(pOdiInstance, pDataServer);
    }

    public String[] getDefaultPkgsToLoadFromSBClassLoader()
    {
        return defaultPkgsToLoadFromSBClassLoader;
    }

    /**
     * Must match the name passed to getNewInstance below, since both point at the same
     * implementation class.
     */
    public String getClientClassName()
    {
        return "oracle.odi.kafka.client.api.impl.OdiKafkaClient";
    }

    /**
     * Return a new Kafka client instance for the specified OdiDataServer.
     *
     * @param pOdiInstance the OdiInstance that owns the technology server
     * @param pDataServer data server that access Kafka
     * @return the requested Kafka client instance, or null if pDataServer is null
     * @throws Exception if the client class cannot be loaded
     *
     */
    public static IOdiKafkaClient getOdiKafkaClient(OdiInstance pOdiInstance, OdiDataServer pDataServer) throws Exception
    {
        // A null data server yields null rather than an exception, so callers must check the
        // result.
        if (null == pDataServer)
            return null;

        OdiKafkaClasspathHelper cpHelper = new OdiKafkaClasspathHelper(pOdiInstance, pDataServer);

        IOdiKafkaClient kafkaClient = null;
        try
        {
            // Empty parameter types select the no-argument constructor of the client class.
            Class<?>[] clzz = new Class[0];

            // The instance is created through the helper's class loader, so only the interface
            // type can be cast here, not the implementation class.
            kafkaClient = (IOdiKafkaClient)cpHelper.getNewInstance(
                    "oracle.odi.kafka.client.api.impl.OdiKafkaClient", clzz);
        }
        catch (Exception e)
        {
            // Any loading or instantiation failure is rewrapped with a message naming the client
            // class, keeping the original as the cause.
            throw new Exception(
                    ErrorMessageUtils.buildErrorMessage(
                            CORE_MESSAGES_BUNDLE_NAME,
                            "thirdPartyClient.cannot.load.classes.error",
                            "oracle.odi.kafka.client.api.impl.OdiKafkaClient"), e);
        }

        return kafkaClient;
    }
}
