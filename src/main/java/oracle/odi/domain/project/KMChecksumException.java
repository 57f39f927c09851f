package oracle.odi.domain.project;

import oracle.odi.domain.resources.Messages;
import oracle.odi.exception.OdiUncheckedException;

/**
 * This Exception is thrown when there is a problem with Knowledge Module checksumming
 */
public class KMChecksumException extends OdiUncheckedException {

    public KMChecksumException() {
        // The message reports non-unique option positions, whatever checksum problem triggered the
        // exception.
        super(Messages.ERR_KNOWLEDGE_MODULE_OPTION_POSITION_MUST_BE_UNIQUE);
    }
}
