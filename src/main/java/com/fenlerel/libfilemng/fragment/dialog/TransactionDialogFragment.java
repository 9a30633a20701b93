/*
 * Gives every subclass one fixed tag for the inherited show helpers.
 */
package com.fenlerel.libfilemng.fragment.dialog;

public abstract class TransactionDialogFragment extends BaseDialogFragment
{
    @Override
    public final String getDialogTag()
    {
        return "com.fenlerel.libfilemng.fragment.TransactionDialogFragment";
    }
}
