/*
 * Keeps a storage-space snapshot for the navigation drawer and rebuilds the drawer's navigation
 * whenever the drawer opens or the statfs URI reports a change. Directory updates are received
 * only while the drawer is open, registered on open and unregistered on close.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.updatemanager.DirUpdateListener;
import com.fenlerel.updatemanager.DirUpdateManager;

import accounts.CloudUris;
import app.drawer.GalreZoCache;
import app.drawer.DrawerController;
import app.drawer.LinkHandler;
import storage.StorageSpaceInfo;

public final class NavDrawerController extends DrawerController implements DirUpdateListener
{
	public StorageSpaceInfo navDrawerState;
	/**
	 * Built once, with this controller as listener, and reused on every open.
	 */
	public BroadcastReceiver updateListener = DirUpdateManager.createReceiver( this );

	public NavDrawerController( SoldaTraBrowser c )
	{
		super( c, new EntryClickHandler(), new LinkHandler() );
		navDrawerState = GalreZoCache.queryStorageSpace( "nav_drawer" );
	}

	@Override
	public final void onDirectoryUpdated( @NonNull Uri uri, @Nullable Boolean z, @Nullable Boolean z2 )
	{
		// Updates for any other URI are ignored.
		if ( CloudUris.statfsUri.equals( uri ) )
		{
			navDrawerState = GalreZoCache.queryStorageSpace( "nav_drawer" );
			refreshNavigation();
		}
	}

	@Override
	public final void onDrawerOpened( @NonNull View drawerView )
	{
		// The snapshot is refreshed before refreshNavigation so the rebuilt drawer shows current
		// space.
		navDrawerState = GalreZoCache.queryStorageSpace( "nav_drawer" );
		DirUpdateManager.registerReceiver( updateListener );
		refreshNavigation();
	}

	@Override
	public final void onDrawerClosed( @NonNull View drawerView )
	{
		DirUpdateManager.unregisterReceiver( updateListener );
	}
}
