package com.fenlerel.office.exceptions

import com.fenlerel.android.App
import com.fenlerel.office.R

/**
 * The message is read from string resources each time one is constructed.
 */
class ModuleAccessDeniedException : RuntimeException(App.getStr(R.string.forbidden_file_from_enterprise_information))
