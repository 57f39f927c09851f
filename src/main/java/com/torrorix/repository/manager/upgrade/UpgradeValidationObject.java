package com.torrorix.repository.manager.upgrade;

/**
 * A problem found in a repository before its upgrade, described by a message.
 */
public class UpgradeValidationObject implements IUpgradeValidationObject {

    /**
     * The message may be null; getErrorMessage then appends the text null.
     */
    private final String mMessage;

    public UpgradeValidationObject(String pMessage) {
        mMessage = pMessage;
    }

    public String getMessage() {
        return mMessage;
    }
}
