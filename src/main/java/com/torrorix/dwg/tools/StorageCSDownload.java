/*
 * Downloads objects from the cloud storage container of the source logical schema into the folder
 * of the target logical schema. runStorageOperation turns the tool's parameters into an
 * OdiStorageCloudServiceProperties, looks up the storage connection of the source schema and
 * passes both to OdiStorageCloudService.download. The other two overrides report which parameters
 * are accepted and how many are mandatory.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.function.SnpsStorageBase;

import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.scs.OdiStorageCSConnectionInfo;
import oracle.odi.core.service.scs.OdiStorageCloudService;
import oracle.odi.core.service.scs.OdiStorageCloudServiceProperties;
import oracle.odi.core.service.storage.OdiStorageServiceHelper;

/**
 * Core tool OdiStorageCSDownload: downloads the objects of the container of the source logical
 * schema that match the filter to the folder of the target logical schema, decrypted with
 * -DECRYPT_KEY when given, through the storage cloud service of the data server of the source
 * logical schema.
 */
public class StorageCSDownload extends SnpsStorageBase {

    private static final String PARAM_DECRYPT_KEY = "-DECRYPT_KEY";
    private static final String PARAM_SPLIT_SIZE = "-SPLIT_SIZE";

    /**
     * The source and target logical schemas come first in this array; the two overrides below
     * report the array and a mandatory count of two.
     */
    private static final String[] PARAMETERS = { PARAM_SRC_LOGICAL_SCHEMA, PARAM_TRG_LOGICAL_SCHEMA, PARAM_FILE_FILTER,
        PARAM_OVERWRITE, PARAM_RETRY_ON_ERROR, PARAM_RETRY_INTERVAL_SECONDS, PARAM_DECRYPT_KEY, PARAM_SPLIT_SIZE };

    @Override
    protected String[] getParameterNames() {
        return PARAMETERS;
    }

    @Override
    protected int getMandatoryParameterCount() {
        return 2;
    }

    @Override
    protected Map<String, String> runStorageOperation(OdiInstance pOdiInstance) throws Exception {
        OdiStorageCloudServiceProperties properties = new OdiStorageCloudServiceProperties();
        properties.setSrcLSchema(getParameter(PARAM_SRC_LOGICAL_SCHEMA));
        properties.setTargetLSchema(getParameter(PARAM_TRG_LOGICAL_SCHEMA));
        properties.setFilesNameFilter(getParameter(PARAM_FILE_FILTER));
        properties.setOverwrite(booleanValueOf(getParameter(PARAM_OVERWRITE)));
        properties.setRetryOnError(getIntParameter(PARAM_RETRY_ON_ERROR));
        properties.setRetryIntervalSeconds(getIntParameter(PARAM_RETRY_INTERVAL_SECONDS));
        // An empty key leaves the decrypt key unset, so objects are downloaded as stored; a
        // non-empty key is handed over as a char array.
        if (getParameter(PARAM_DECRYPT_KEY).length() > 0) {
            properties.setDecryptKey(getParameter(PARAM_DECRYPT_KEY).toCharArray());
        }
        if (getParameter(PARAM_SPLIT_SIZE).length() > 0) {
            // The value is trimmed before parsing, so " 1048576 " gives 1048576; a non-numeric
            // value throws NumberFormatException before anything is downloaded.
            properties.setSplitSize(Long.parseLong(getParameter(PARAM_SPLIT_SIZE).trim()));
        }
        // The connection comes from the source logical schema, because that side holds the
        // container. The cast relies on the helper returning cloud storage connection info when
        // asked for STORAGE_CS.
        OdiStorageCSConnectionInfo connectionInfo = (OdiStorageCSConnectionInfo) new OdiStorageServiceHelper(pOdiInstance)
                .getStorageConnectionInfo(getParameter(PARAM_SRC_LOGICAL_SCHEMA), OdiStorageServiceHelper.StorageType.STORAGE_CS);
        // The map that download returns is handed back unchanged as the tool's result.
        return new OdiStorageCloudService(pOdiInstance, connectionInfo).download(properties);
    }
}
