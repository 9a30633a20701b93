/*
 * Fragment subclass whose onResume only delegates to PendingOpFragment.
 */
package app.analytics;

import app.filebrowser.actions.PendingOpFragment;

public class PromoFragment extends PendingOpFragment
{
    @Override
    public void onResume()
    {
        super.onResume();
    }
}
