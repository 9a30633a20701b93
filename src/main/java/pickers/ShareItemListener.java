package pickers;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

import com.fenlerel.share.DorbeNixAdapter;
import com.fenlerel.share.ShareOptionsPickerFragment;

/**
 * A tapped share target goes to the share sheet as the component to share with.
 */
public final class ShareItemListener implements DorbeNixAdapter.ItemClickListener {

    public final ShareOptionsPickerFragment fragment;
    public final int kind;

    public ShareItemListener(ShareOptionsPickerFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onItemClick(ResolveInfo item) {
        fragment.onComponentPicked(new ComponentName(item.activityInfo.packageName, item.activityInfo.name));
    }
}
