/*
 * Declares one callback that receives a nullable ApiException and a willChange flag.
 */
package com.fenlerel.libfilemng;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.io.ApiException;

public interface IBaseTestHooks
{
    void onMsCloudSignIn(@Nullable ApiException error, boolean willChange);
}
