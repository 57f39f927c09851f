/*
 * Configuration exception whose message is picked by a flag: true means attached to this master
 * repository, false means attached to another.
 */
package oracle.odi.core.config;

import oracle.odi.core.resources.Messages;

public class WorkRepositoryAlreadyAttachedException extends OdiConfigurationException {

  public WorkRepositoryAlreadyAttachedException(boolean pMyself) {
    super(pMyself
      ? Messages.ERR_WORK_REPOSITORY_IS_ALREADY_ATTACHED_TO_THE_MASTER_REPOSITORY 
      : Messages.ERR_WORK_REPOSITORY_IS_ALREADY_ATTACHED_TO_ANOTHER_MASTER_REPOSITORY);
  }

  /**
   * The no-argument form uses the another-master message.
   */
  public WorkRepositoryAlreadyAttachedException() {
    this(false);
  }

}
