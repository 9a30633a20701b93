/*
 * Single-method callback that receives the Throwable an operation failed with.
 */
package app.filemanager;

public
interface ErrorCallback
{
    void onError(Throwable e);
}
