package com.fenlerel.office.exceptions

import com.fenlerel.android.App
import com.fenlerel.office.R

/**
 * The message is looked up from string resources at construction time.
 */
class StrictXmlException : RuntimeException(App.getStr(R.string.security_check_error_w))
