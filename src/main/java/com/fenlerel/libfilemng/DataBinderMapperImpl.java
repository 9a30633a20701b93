/*
 * Maps data-binding layouts and view tags to binding objects for the one layout this module binds,
 * share_type_action_list_item. getLayoutId turns a tag into a layout resource through LayoutIds,
 * layoutIds turns that resource into a local index, and getDataBinder switches on that index to
 * build a ShareTypeActionListItemBinding from the views that mapViews finds. BrIds gives the names
 * of the binding variables by index, and collectDependencies adds the base adapters mapper.
 */
package com.fenlerel.libfilemng;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.widgets.TwoLineTextView;

import bindings.ShareTypeActionListItemBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper
{
    /**
     * Maps a layout resource ID to a local index that starts at 1. SparseIntArray returns 0 for
     * unknown IDs, and getDataBinder treats 0 as a layout it does not handle.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(1);

    static
    {
        layoutIds.put(R.layout.share_type_action_list_item, 1);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies()
    {
        // The office-common module's layouts are part of this app, so no mapper of its own is
        // added.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public final String convertBrIdToString(int localId)
    {
        return BrIds.names.get(localId);
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId)
    {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0)
        {
            // The root tag names the layout variant, so a view without a tag cannot be matched.
            Object tag = view.getTag();
            if (tag == null)
            {
                throw new java.lang.RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId)
            {
                case 1:
                {
                    if ("layout/share_type_action_list_item_0".equals(tag))
                    {
                        // mapViews returns the views by slot: 0 is the root FrameLayout, 1 to 3
                        // are the avatar, the two-line text and the icon views, and 4 is a
                        // LinearLayout that is not passed to the binding.
                        Object[] bindings = ShareTypeActionListItemBinding.mapViews(component, view);
                        AvatarView avatarView = (AvatarView) bindings[1];
                        TwoLineTextView textView = (TwoLineTextView) bindings[2];
                        AppCompatImageView imageView = (AppCompatImageView) bindings[3];
                        LinearLayout layout = (LinearLayout) bindings[4];
                        ShareTypeActionListItemBinding binding = new ShareTypeActionListItemBinding(component, view, avatarView, textView, imageView);
                        // Setting every bit of dirtyFlags makes the first bind refresh every
                        // expression.
                        binding.dirtyFlags = -1L;
                        // Tags that were used only to find the views are cleared before the
                        // binding takes over.
                        binding.avatarView.setTag(null);
                        binding.titleView.setTag(null);
                        binding.iconView.setTag(null);
                        ((FrameLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new java.lang.IllegalArgumentException("The tag for share_type_action_list_item is invalid. Received: " + tag);
                }
            }
        }
        // Returning null signals that this mapper does not know the layout.
        return null;
    }

    @Override
    public final int getLayoutId(String tag)
    {
        if (tag == null)
        {
            return 0;
        }
        // An unknown tag maps to 0, the same value returned for a null tag.
        Integer tmpVal = LayoutIds.ids.get(tag);
        return tmpVal == null ? 0 : tmpVal.intValue();
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId)
    {
        // This is the multi-root variant. No multi-root layout is registered, so the switch has no
        // cases, and after the tag check the method still returns null.
        if (views == null || views.length == 0)
        {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0)
        {
            Object tag = views[0].getTag();
            if (tag == null)
            {
                throw new java.lang.RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId)
            {
            }
        }
        return null;
    }

    public static final class BrIds
    {
        public static final SparseArray<String> names = new SparseArray<String>(2);

        static
        {
            // Index 0 is the data-binding "_all" entry, and index 1 is the layout's "item"
            // variable.
            names.put(0, "_all");
            names.put(1, "item");
        }
    }

    public static final class LayoutIds
    {
        public static final HashMap<String, Integer> ids = new HashMap<String, Integer>(1);

        static
        {
            ids.put("layout/share_type_action_list_item_0", R.layout.share_type_action_list_item);
        }
    }
}
