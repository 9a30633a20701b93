/*
 * Offers a fixed list of content kinds so one item can be opened with a chosen MIME type. The
 * item's uri, parent uri and name come from the arguments, or from saved state on recreation, and
 * are saved again in onSaveInstanceState. Each row shows a label from labelResIds. A tap maps that
 * label to a MIME type, passes it with the item to the activity if it implements OpenAsListener,
 * and dismisses the dialog.
 */
package com.fenlerel.libfilemng.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

public class OpenAsDialog
    extends DialogFragment
{
    public interface OpenAsListener
    {
        void openWithMime(String mimeType, Uri uri, Uri parent, String name);
    }

    public Uri uri;
    public Uri parentUri;
    public String name;
    /**
     * Row positions index this array directly. A new label also needs a branch in onItemClick;
     * without one, mime stays null and no callback is made.
     */
    public static final int[] labelResIds =
            new int[] { R.string.txt_document, R.string.image_file, R.string.audio_file, R.string.video_file, R.string.open_as_other };
    public AlertDialog dialog;

    /**
     * The rows never change, so observers are ignored, items and ids are placeholders, and only
     * one view type exists.
     */
    public final class OpenAsAdapter implements ListAdapter
    {
        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
        }

        @Override
        public int getCount()
        {
            return labelResIds.length;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates only when no recycled row is passed in; a recycled row just gets its text
            // replaced.
            if (convertView == null)
            {
                convertView = View.inflate(getContext(), R.layout.dlg_open_as_list_item, null);
            }

            // The layout must provide a text view with this com.facebook.R id.
            TextView text = (TextView) convertView.findViewById(com.facebook.R.id.text);
            text.setText(labelResIds[position]);

            return  convertView;
        }

        @Override
        public int getItemViewType(int position)
        {
            return 0;
        }

        @Override
        public int getViewTypeCount()
        {
            return 1;
        }

        @Override
        public boolean isEmpty()
        {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        // The host is checked only through Debug here; onItemClick checks the type again before
        // casting.
        Debug.checkAssert(context instanceof OpenAsListener);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The dialog returned by super is discarded; a new one is built below.
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        Bundle args = getArguments();
        if (args != null)
        {
            uri = args.getParcelable("URI_PARAM");
            parentUri = args.getParcelable("PARENT_PARAM");
            name = args.getString("NAME_PARAM");
        }

        // On recreation, saved values replace those read from the arguments.
        if (savedInstanceState != null)
        {
            uri = savedInstanceState.getParcelable("URI_PARAM");
            parentUri = savedInstanceState.getParcelable("PARENT_PARAM");
            name = savedInstanceState.getString("NAME_PARAM");
        }

        ListView view = new ListView(getContext());
        view.setDividerHeight(0);
        view.setAdapter(new OpenAsAdapter());
        view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String mime = null;
                // For example, tapping position 2 (audio_file) gives "audio/mpeg". "Other" gives
                // an empty string, which still triggers the callback. Only a label with no branch
                // leaves mime null, and the dialog is dismissed in every case.
                if (labelResIds[position] == R.string.txt_document)
                    mime = "text/plain";
                else if (labelResIds[position] == R.string.audio_file)
                    mime = "audio/mpeg";
                else if (labelResIds[position] == R.string.video_file)
                    mime = "video/mp4";
                else if (labelResIds[position] == R.string.image_file)
                    mime = "image/jpeg";
                else if (labelResIds[position] == R.string.open_as_other)
                    mime = "";

                if (mime != null && getActivity() instanceof OpenAsListener)
                {
                    OpenAsListener listener = (OpenAsListener) OpenAsDialog.this.getActivity();
                    listener.openWithMime(mime, uri, parentUri, name);
                }

                dialog.dismiss();
            }
        });

        builder.setTitle(R.string.fc_menu_open_as);
        builder.setView(view);

        dialog = builder.create();
        return dialog;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("URI_PARAM", uri);
        outState.putParcelable("PARENT_PARAM", parentUri);
        outState.putString("NAME_PARAM", name);
    }
}
