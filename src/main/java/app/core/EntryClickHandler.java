/*
 * Screens drawer entries before the drawer acts on them: true means the entry was handled or
 * blocked here, and false lets it through. Bookmarks and premium-upgrade entries are gated, one
 * entry type starts another app by intent action, and one special scheme opens the
 * subscription-key screen.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.entry.BookmarksEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.entry.VCastEntry;
import com.fenlerel.office.DialogsFullScreenActivity;
import com.fenlerel.registration2.types.PremiumFeatures;

import java.util.Objects;

import app.drawer.DrawerController;
import app.drawer.LinkInterceptor;
import app.util.ActivityHelper;
import filesource.FileEntry;

public final class EntryClickHandler implements LinkInterceptor
{

	@Override
	public final boolean intercept( DrawerController navDrawer, boolean fromEntry, FileEntry entry )
	{
		// The drawer's activity must be a SoldaTraBrowser, or this cast throws.
		SoldaTraBrowser core = ( SoldaTraBrowser ) navDrawer.activity;
		if ( entry instanceof BookmarksEntry )
		{
			// Bookmarks are let through only when the feature check succeeds.
			if ( !PremiumFeatures.checkFeature( core, PremiumFeatures.BOOKMARKS ) )
			{
				return true;
			}
		}
		else if ( entry instanceof VCastEntry )
		{
			Objects.requireNonNull( ( VCastEntry ) entry );
			core.startActivity( new Intent( "com.vcast.mediamanager.ACTION_FILES" ) );
			return true;
		}
		else
		{
			// A go_premium entry is blocked when no upgrade is possible; otherwise it goes on to
			// the SpecialEntry check below.
			if ( "go_premium".equals( entry.getUri().getScheme() ) )
			{
				if ( !SoldaTraBrowser.canUpgrade() )
				{
					return true;
				}
			}
			if ( !( entry instanceof SpecialEntry ) )
			{
				return false;
			}
			else
			{
				// (Another version's drawer also held "offer_app://" entries that opened an app offer
				// by id; nothing in this build makes such entries.)
				Uri uri = entry.getUri();
				// The full-screen dialogs activity is told which fragment to show through the
				// extra, and the drawer is closed afterwards.
				if ( "enter_subscription_key".equals( uri.getScheme() ) )
				{
					Intent intent = new Intent( BaseApplication.get(), DialogsFullScreenActivity.class );
					intent.putExtra( "dialog_to_open", "subscription_key_fragment" );
					ActivityHelper.startActivitySafe( navDrawer.activity, intent );
					navDrawer.drawerHelper.closeDrawer();
					return true;
				}
			}
		}
		// Bookmarks that pass the feature check and special entries with any other scheme end
		// here.
		return false;
	}
}
