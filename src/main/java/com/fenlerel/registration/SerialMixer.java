package com.fenlerel.registration;

import core.LongHolder;

/**
 * Decodes the activation code of a legacy serial record into product id, version, sub-version,
 * feature mask and day. The codes were mixed with a key that this code base doesn't hold, and a
 * code is never taken as valid without it: nothing decodes, every value stays 0 and the result is
 * false, so no legacy record counts as activated.
 */
public final class SerialMixer
{
	public static boolean decode(SerialNumber.Code code, String serial, LongHolder productId, LongHolder productVersion,
			LongHolder productSubVersion, LongHolder featureMask, LongHolder day)
	{
		productId.value = 0;
		productVersion.value = 0;
		productSubVersion.value = 0;
		featureMask.value = 0;
		day.value = 0;
		return false;
	}
}
