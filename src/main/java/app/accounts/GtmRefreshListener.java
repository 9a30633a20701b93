/*
 * Click handler that schedules a forced config update, pushes user tags into the config loader's
 * tag sink, and shows a toast that the refresh started.
 */
package app.accounts;

import android.view.View;
import android.widget.Toast;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.cfgmanager.ConfigLoader;

import app.tagmanager.TagManager;

/**
 * Forces a refresh of the config.
 */
public final class GtmRefreshListener implements View.OnClickListener
{
    @Override
    public void onClick(View view)
    {
        ConfigLoader.scheduleUpdate(true);
        TagManager.pushUserTags(ConfigLoader.tagSink);
        Toast.makeText(BaseApplication.get(), "Refreshing GTM ...", Toast.LENGTH_LONG).show();
    }
}
