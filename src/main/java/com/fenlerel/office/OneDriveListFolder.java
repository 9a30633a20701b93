package com.fenlerel.office;

import android.net.Uri;

import com.fenlerel.onedrive.OneDriveAccountEntry;
import com.fenlerel.onedrive.OneDriveClient;
import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

import app.filebrowser.EmptyListFactory;

import java.util.ArrayList;
import java.util.List;

import xd.t_2;
import xd.v_2;

/**
 * Lists the children of a OneDrive item by requesting its "children" url and following each
 * next-page request until there is none.
 */
public class OneDriveListFolder implements AccountOperation
{
    public final Uri uri;

    public OneDriveListFolder(AccountMethods ams, Uri uri)
    {
        this.uri = uri;
    }
    
    @Override
    public Object call(Object api) throws Throwable
    {
        OneDriveClient client = (OneDriveClient) api;
        zd.b_2 request = client.getItemRequest(uri);
        String url = request.c("children");
        xd.o_2 ad = request.a;
        zd.a_2 r = (zd.a_2) new v_2(
                url,
                ad, EmptyListFactory.emptyList())
                .b();
        List<t_2> values = r.b();
        // list stays null until a non-empty page arrives, and null or empty pages are skipped. A
        // folder with no children gives a zero-length array.
        List<t_2> list = null;
        if (values != null && values.size() > 0)
            list = new ArrayList<t_2>(values);
        zd.f_2 nextPageRequest = r.c();
        while (nextPageRequest != null)
        {
            r = (zd.a_2) ((xd.n_2) nextPageRequest).a().b();
            values = r.b();
            if (values != null && values.size() > 0)
            {
            if (list == null)
                list = new ArrayList<t_2>(values);
            else
                list.addAll(values);
            }
            nextPageRequest = r.c();
        }

        int size = list != null ? list.size() : 0;
        OneDriveAccountEntry[] entries = new OneDriveAccountEntry[size];
        for (int i = 0; i < size; ++i)
        {
            t_2 item = list.get(i);
            // Each entry keeps uri exactly as passed in, not a converted form.
            entries[i] = new OneDriveAccountEntry(client.account, uri, item);
        }
        return entries;
	}
}
