/*
 * Concrete subclass of BaseSecureActivity that adds nothing and inherits all its behavior.
 */
package com.fenlerel.android;

public class SecureActivityImpl extends BaseSecureActivity {

}
