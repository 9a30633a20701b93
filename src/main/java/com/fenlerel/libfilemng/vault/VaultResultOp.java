/*
 * Adapts a ResultCallback to a PendingOp, so that executing the op reports true to the callback
 * and completing it reports false.
 */
package com.fenlerel.libfilemng.vault;

import app.browser.extras.PendingOpActivity;
import app.market.ResultCallback;

import com.fenlerel.libfilemng.PendingOp;

class VaultResultOp
    implements PendingOp
{
    final ResultCallback cb;

    public VaultResultOp(ResultCallback cb)
    {
        this.cb = cb;
    }

    @Override
    public final void execute(PendingOpActivity act)
    {
        cb.onResultValue(true);
    }

    @Override
    public final void onCompleted(PendingOpActivity act)
    {
        cb.onResultValue(false);
    }
}
