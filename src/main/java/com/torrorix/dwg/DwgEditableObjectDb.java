package com.torrorix.dwg;

import java.util.Locale;

import oracle.odi.internal.util.ErrorMessageUtils;

/**
 * A repository object that can be written to the repository.
 */
public interface DwgEditableObjectDb {

  /**
   * Built once, with the default locale at the time the interface is initialized.
   */
  String MSG_UPDATE_ERROR_INVALID_LOCAL_OBJECT =
    ErrorMessageUtils.buildErrorMessage("oracle/odi/domain/resources/messages", Locale.getDefault(),
                                        "Update_error_invalid_local_object");
}
