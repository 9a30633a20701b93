/*
 * Runtime exception whose message is a localized string, looked up through BaseApplication when
 * the exception is constructed.
 */
package com.fenlerel.office.exceptions

import com.fenlerel.android.BaseApplication
import com.fenlerel.soldatra.R

class ModuleAccessDeniedException : RuntimeException(BaseApplication.getStringById(R.string.forbidden_file_from_enterprise_information))
