/*
 * Runtime exception whose message is a localized string resolved through BaseApplication at
 * construction.
 */
package com.fenlerel.office.exceptions

import com.fenlerel.android.BaseApplication
import com.fenlerel.soldatra.R

class StrictXmlException : RuntimeException(BaseApplication.getStringById(R.string.security_check_error_w))
