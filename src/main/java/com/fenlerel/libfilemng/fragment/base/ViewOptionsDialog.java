/*
 * Popup of "ribbons", each a titled row of options: view mode, sort order and file-type filter.
 * Each click is applied to the owning BrivaRia fragment at once. RibbonAdapter shows one row per
 * ribbon and gives each row its own ItemAdapter. An ItemAdapter tracks the selected option and
 * draws the accent colour and sort arrow from it. The checkBox field is shared by the outer class
 * and its item adapters. When it is present and enabled at dismissal, it decides whether the
 * fragment's view settings are kept for that folder or whether the stored scoped keys are dropped,
 * before the fragment saves its view mode and sort.
 */
package com.fenlerel.libfilemng.fragment.base;

import com.fenlerel.android.BaseApplication;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.ImageViewThemed;
import com.fenlerel.libfilemng.filters.AllFilesFilter;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.login.AccountChangedDialogListener;
import com.fenlerel.soldatra.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.connect.ThemeUtils;
import app.filebrowser.actions.SelectionActionMode;
import com.fenlerel.content.PrefsNamespace;

public final class ViewOptionsDialog implements PopupWindow.OnDismissListener {
    /**
     * The order is a stored format, because loadFilter reads a saved integer as an index into this
     * list. It matches the order of the Filter ribbon's options and of the indices
     * refreshSelection assigns.
     */
    public static final List<FileExtFilter> FILE_FILTERS = Collections.unmodifiableList(Arrays.asList(
            AllFilesFilter.INSTANCE, new DocumentsFilter(), new VideoFilesFilter(),
            new AudioFilesFilter(), new ImageFilesFilter()));

    public final Context context;
    public final LayoutInflater inflater;
    public final int accentColor;
    public final int itemBackground;
    public final boolean isDarkTheme;
    /**
     * Not set by the constructor; dismissListener checks it for null before dismissing.
     */
    public PopupWindow popupWindow;
    public final List<Ribbon> ribbons;
    public final View anchorView;
    public final BrivaRia fragment;
    public RibbonAdapter ribbonAdapter;
    /**
     * Each ItemAdapter holder setup overwrites this, possibly with null, so the most recently
     * created item view decides it. onDismiss only persists settings when it is non-null and
     * enabled.
     */
    @Nullable
    public AppCompatCheckBox checkBox;
    @NonNull
    public final AccountChangedDialogListener accountListener;

    /**
     * -1 means no stored value and gives defVal. Example: a stored 2 returns FILE_FILTERS.get(2),
     * the VideoFilesFilter. The index is checked against the list's bounds before the lookup.
     */
    public static FileExtFilter loadFilter(PrefsNamespace sp, String key, @Nullable FileExtFilter defVal) {
        int def = sp.getIntOrDefault(key, -1);
        if (def == -1) {
            return defVal;
        }
        if (Debug.checkAssert(def >= 0 && def < FILE_FILTERS.size())) {
            return FILE_FILTERS.get(def);
        } else {
            return defVal;
        }
    }

    public enum RibbonType {
        ViewMode, Sort, Filter, ApplyTo
    }

    /**
     * value holds a DirViewMode, DirSort or FileExtFilter depending on the ribbon. For sort
     * options, checked is the direction flag that picks the arrow icon and is passed to setSort.
     * It is seeded from isSortAscending.
     */
    public static class RibbonOption {
        public final int iconRes;
        public final int labelRes;
        public final Object value;
        public final boolean sortable;
        public boolean checked;

        public RibbonOption(int iconRes, int labelRes, boolean sortable, Object value) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.sortable = sortable;
            this.value = value;
            if (value instanceof DirSort) {
                checked = isSortAscending((DirSort) value);
            }
        }
    }

    /**
     * True for a fixed set of DirSort ordinals. The result seeds checked on construction and
     * restores it whenever a sort option loses the selection.
     */
    public static boolean isSortAscending(DirSort sort) {
        // sort orders whose arrow initially points down
        int ordinal = sort.ordinal();
        return ordinal == 1 || ordinal == 3 || ordinal == 11 || ordinal == 5 || ordinal == 6 || ordinal == 7;
    }

    public static final class Ribbon {
        public final RibbonType type;
        @StringRes
        public final int titleRes;
        public final List<RibbonOption> options;

        /**
         * The options are wrapped in a read-only list, so a ribbon's option count and order are
         * fixed. Each option's checked flag can still change.
         */
        public Ribbon(RibbonType type, @StringRes int titleRes, RibbonOption... options) {
            this.type = type;
            this.titleRes = titleRes;
            this.options = Collections.unmodifiableList(Arrays.asList(options));
        }
    }

    /**
     * Ribbons are added conditionally, so a ribbon's position in the list varies. Everything later
     * indexes by position in ribbons, never by RibbonType. The fragment must already have a
     * context and arguments, because both are read here.
     */
    public ViewOptionsDialog(BrivaRia fragment, View anchorView) {
        context = fragment.getContext();
        isDarkTheme = ThemeUtils.isDarkTheme(context);
        // The accent is a packed ARGB colour chosen by theme. It is applied to the selected
        // option's label, icon and arrow.
        accentColor = isDarkTheme ? -14575885 : -13784;
        inflater = LayoutInflater.from(context);
        this.anchorView = anchorView;
        this.fragment = fragment;
        // Used later only when greater than 0, as the ripple background of items that have no
        // checkbox.
        itemBackground = ThemeUtils.resolveThemeAttr(context.getTheme(), android.R.attr.selectableItemBackgroundBorderless);
        List<Ribbon> ribbons = new ArrayList<>();
        // The view-mode ribbon appears only if the container allows changing it and the
        // "disable-view-change" argument is not true.
        if (fragment.container.canChangeViewMode() && !fragment.getArguments().getBoolean("disable-view-change", false)) {
            ribbons.add(new Ribbon(RibbonType.ViewMode, R.string.view_mode,
                    new RibbonOption(R.drawable.ic_list_view_grey, R.string.list_menu, false, DirViewMode.List),
                    new RibbonOption(R.drawable.ic_grid_view_grey, R.string.grid, false, DirViewMode.Grid)));
        }
        ribbons.add(new Ribbon(RibbonType.Sort, R.string.sortBy_menu,
                new RibbonOption(R.drawable.ic_sort_name, R.string.sortBy_name, true, DirSort.Name),
                new RibbonOption(R.drawable.ic_filter_size, R.string.sortBy_size, true, DirSort.Size),
                new RibbonOption(R.drawable.ic_sort_file_type, R.string.sortBy_type, true, DirSort.Type),
                new RibbonOption(R.drawable.ic_calendar, R.string.pdf_menu_insert_date, true, DirSort.Modified)
        ));
        // The scheme test runs on the unwrapped uri, so a wrapped "lib" folder also hides the
        // filter ribbon. getScheme must not be null here.
        Uri uri = UriOps.unwrapDeepSearch(fragment.getFolderUri());
        if (!uri.getScheme().equals("lib") &&
                !fragment.getArguments().containsKey("fileEnableFilter") &&
                !fragment.getArguments().getBoolean("viewOptionsDisableFltRibbon", false) &&
                !fragment.getArguments().containsKey("backup_config_dir_peek_mode") &&
                !fragment.getArguments().containsKey("category_folders_tab_dir_open")) {
            ribbons.add(new Ribbon(RibbonType.Filter, R.string.show_only,
                    new RibbonOption(R.drawable.ic_document, R.string.all_types, false, AllFilesFilter.INSTANCE),
                    new RibbonOption(R.drawable.ic_filter_document, R.string.analyzer_catname_documents, false, new DocumentsFilter()),
                    new RibbonOption(R.drawable.ic_video_colored, R.string.analyzer_catname_videos, false, new VideoFilesFilter()),
                    new RibbonOption(R.drawable.ic_music_colored, R.string.analyzer_catname_music, false, new AudioFilesFilter()),
                    new RibbonOption(R.drawable.ic_photo_colored, R.string.analyzer_catname_pictures, false, new ImageFilesFilter())
            ));
        }
        uri.getScheme();
        this.ribbons = Collections.unmodifiableList(ribbons);

        // The account listener closes this popup through DialogInterface.dismiss, which
        // dismissListener forwards to popupWindow.
        accountListener = new AccountChangedDialogListener(fragment, DialogInterface::dismiss);
    }

    @Override
    public final void onDismiss() {
        // The settings are persisted only when an enabled checkbox exists. The back-reference
        // cleanup and the account listener still run in every case.
        if (checkBox != null && checkBox.isEnabled()) {
            boolean b = checkBox.isChecked();
            Uri uri = fragment.getFolderUri();
            if (!b) {
                // drop the stored view options of this scope and mark the global ones as applied
                SelectionActionMode.cachedSet.clear();
                // A null namespace means the global scope. Then every key without "___" is removed
                // and all scoped keys stay. Otherwise only keys beginning with namespace + "___"
                // are removed.
                PrefsNamespace sp = SelectionActionMode.getPrefs(uri);
                if (sp.namespace == null) {
                    SharedPreferences ssp = PrefsNamespace.getSharedPreferences();
                    SharedPreferences.Editor ed = ssp.edit();
                    for (String s : ssp.getAll().keySet()) {
                        if (!s.contains("___")) {
                            ed.remove(s);
                        }
                    }
                    ed.apply();
                } else {
                    String prefix = sp.namespace + "___";
                    SharedPreferences ssp = PrefsNamespace.getSharedPreferences();
                    SharedPreferences.Editor ed = ssp.edit();
                    for (String s : ssp.getAll().keySet()) {
                        if (s.startsWith(prefix)) {
                            ed.remove(s);
                        }
                    }
                    ed.apply();
                }
                // The flag key differs for vault folders, so vault and non-vault folders each keep
                // their own applied-once flag.
                SelectionActionMode.globalViewPrefs.push(VaultUtils.isVaultUri(uri) ? "global_vault_view_options_applied_once" : "global_view_options_applied_once", true);
            } else {
                // When checked, the folder is remembered in cachedSet instead of clearing any
                // stored keys.
                SelectionActionMode.cachedSet.add(fragment.getFolderUri());
            }
            // Both branches then save the current view mode and sort through the fragment, after
            // any clearing above.
            fragment.saveViewModePref(fragment.viewMode);
            fragment.saveSortPrefs();
            // The filter is pushed into the directory model only when a model exists.
            if (fragment.dirModel != null) {
                ((SelectionActionMode) fragment.dirModel).setFilter(fragment.visibilityFilter);
            }
        }
        // The fragment's reference is cleared only if it still points at this dialog, so a newer
        // dialog is not detached.
        if (Debug.checkAssert(fragment.viewOptionsDialog == this)) {
            fragment.viewOptionsDialog = null;
        }
        accountListener.onDismiss(dismissListener);
    }

    @NonNull
    public final DialogInterface dismissListener = new DialogInterface() {
        @Override
        public final void cancel() {
            dismiss();
        }

        @Override
        public final void dismiss() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };

    /**
     * Every item in one adapter has the same view type, equal to its layout id, so
     * onCreateViewHolder can inflate viewType directly. itemCount is fixed at construction and
     * does not follow later list changes.
     */
    public abstract class BaseRibbonAdapter extends RecyclerView.Adapter<RibbonViewHolder> {
        public final int layoutId;
        public final int itemCount;

        public BaseRibbonAdapter(@LayoutRes int layoutId, int itemCount) {
            this.layoutId = layoutId;
            this.itemCount = itemCount;
        }

        @Override
        public final RibbonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout params come from the RecyclerView's layout
            // manager rather than from the XML root.
            View view = inflater.inflate(viewType, null);
            RibbonViewHolder ribbonViewHolder = new RibbonViewHolder(view, this);
            setupViewHolder(ribbonViewHolder);
            return ribbonViewHolder;
        }

        public abstract void setupViewHolder(RibbonViewHolder holder);

        public abstract void bindItem(RibbonViewHolder holder, int position);

        /**
         * RibbonAdapter never sets a click listener on its rows, so in practice only ItemAdapter's
         * override runs.
         */
        public void onItemClick(int position) {
            Debug.assertAlways();
        }

        @Override
        public final int getItemCount() {
            return itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            return layoutId;
        }

        @Override
        public final void onBindViewHolder(RibbonViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }

    /**
     * Serves both levels: ribbon rows use label and itemList, and option items use label, icon,
     * arrow and checkBox.
     */
    public final class RibbonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;
        public RecyclerView itemList;
        public final BaseRibbonAdapter adapter;
        public ImageViewThemed icon;
        public ImageViewThemed arrow;
        @Nullable
        public AppCompatCheckBox checkBox;

        public RibbonViewHolder(@NonNull View itemView, BaseRibbonAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            // The position is -1 (NO_POSITION) while the adapter is being updated; such clicks are
            // ignored.
            int position = getAdapterPosition();
            if (Debug.assertNot(position < 0)) {
                return;
            }
            adapter.onItemClick(position);
            // After the option is applied, the item's own checkbox is toggled if it exists and is
            // enabled.
            if (checkBox != null && checkBox.isEnabled()) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }

    public final class RibbonAdapter extends BaseRibbonAdapter {
        /**
         * Parallel to ribbons: slot i holds the adapter last bound for ribbon i.
         */
        public ItemAdapter[] itemAdapters;

        public RibbonAdapter() {
            super(R.layout.ribbon, ribbons.size());
            itemAdapters = new ItemAdapter[ribbons.size()];
        }

        public final void setupViewHolder(RibbonViewHolder holder) {
            holder.label = holder.itemView.findViewById(R.id.ribbon_label);
            holder.itemList = holder.itemView.findViewById(R.id.ribbon_items);
            // With no animator, notifyItemChanged redraws options in place without change
            // animations.
            holder.itemList.setItemAnimator(null);
        }

        @Override
        public final void bindItem(RibbonViewHolder holder, int position) {
            holder.label.setText(BaseApplication.get().getString(ribbons.get(position).titleRes));
            // Each bind creates a fresh layout manager and ItemAdapter. A rebind replaces
            // itemAdapters[position], and the new adapter's constructor reads the selection from
            // the fragment again.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
            holder.itemList.setLayoutManager(flexboxLayoutManager);
            // attach the layout manager to the list right away
            flexboxLayoutManager.onAttachedToWindow(holder.itemList);
            itemAdapters[position] = new ItemAdapter(ribbons.get(position));
            holder.itemList.setAdapter(itemAdapters[position]);
        }
    }

    public final class ItemAdapter extends BaseRibbonAdapter {
        /**
         * -1 means no option is selected, and nothing is drawn in the accent colour.
         */
        public int selectedIndex = -1;
        public final Ribbon ribbon;
        /**
         * Taken from the first inflated label, so options that lose the selection go back to the
         * default colours.
         */
        public ColorStateList textColors;

        public ItemAdapter(Ribbon ribbon) {
            super(R.layout.ribbon_item, ribbon.options.size());
            this.ribbon = ribbon;
            refreshSelection();
        }

        @Override
        public final void setupViewHolder(RibbonViewHolder holder) {
            holder.label = holder.itemView.findViewById(R.id.ribbon_item_label);
            if (textColors == null) {
                textColors = holder.label.getTextColors();
            }
            holder.icon = holder.itemView.findViewById(R.id.ribbon_item_icon);
            holder.arrow = holder.itemView.findViewById(R.id.ribbon_item_arrow);
            holder.checkBox = holder.itemView.findViewById(R.id.ribbon_checkbox);
            checkBox = holder.checkBox;
            // The ripple background is set only when the theme attribute resolved and the item has
            // no checkbox.
            if (itemBackground > 0 && checkBox == null) {
                holder.itemView.findViewById(R.id.ribbon_item_ripple_box).setBackgroundResource(itemBackground);
            }
        }

        @Override
        public final void bindItem(RibbonViewHolder holder, int position) {
            RibbonOption option = ribbon.options.get(position);
            holder.label.setText(option.labelRes);
            if (option.sortable) {
                int iconRes;
                // checked picks the down icon, otherwise the up icon. Only the selected option
                // shows the arrow; INVISIBLE keeps its space on other sortable options, while GONE
                // removes it for non-sortable ones.
                iconRes = option.checked ? R.drawable.ic_arrow_drop_down : R.drawable.ic_arrow_drop_up_black_24dp;
                holder.arrow.setImageResource(iconRes);
                if (position == selectedIndex) {
                    holder.arrow.setVisibility(View.VISIBLE);
                } else {
                    holder.arrow.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            holder.icon.setImageResource(option.iconRes);
            if (position == selectedIndex) {
                holder.label.setTextColor(accentColor);
                holder.icon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                holder.arrow.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
            } else {
                holder.label.setTextColor(textColors);
                holder.icon.applyTint();
                holder.arrow.clearColorFilter();
            }
            holder.itemView.setOnClickListener(holder);
        }

        @Override
        public final void onItemClick(int position) {
            RibbonOption option = ribbon.options.get(position);
            boolean vaultTransfer = checkBox != null && checkBox.isChecked();
            Uri folder = fragment.getFolderUri();
            // Each branch passes the option's value to the fragment under the shared
            // placeholderLock. The cast matches the ribbon type.
            if (ribbon.type == RibbonType.ViewMode) {
                synchronized (SelectionActionMode.placeholderLock) {
                    fragment.switchViewMode(((DirViewMode) option.value));
                }
            } else if (ribbon.type == RibbonType.Sort) {
                // a second click on the selected sort order flips its direction
                if (selectedIndex == position) {
                    // Example: Name is selected with checked false. A second tap sets it true,
                    // redraws that item and calls setSort(Name, true). A first tap on another
                    // option sends that option's current flag.
                    option.checked = !option.checked;
                    notifyItemChanged(selectedIndex);
                }
                synchronized (SelectionActionMode.placeholderLock) {
                    fragment.setSort(((DirSort) option.value), option.checked);
                }
            } else if (ribbon.type == RibbonType.Filter) {
                synchronized (SelectionActionMode.placeholderLock) {
                    // The filter is stored under the unwrapped folder uri before it is applied to
                    // the fragment.
                    SelectionActionMode.saveShowOnlyFilter((FileExtFilter) option.value, UriOps.unwrapDeepSearch(fragment.getFolderUri()));
                }
                fragment.setFileFilter(((FileExtFilter) option.value));
            }
            // For a repeated tap on the selected option this does nothing, since the index is
            // unchanged.
            selectItem(position);
        }

        /**
         * Derives the selected index from the fragment. View mode uses arrIndex (List 0, Grid 1).
         * Sort uses the sort order's ordinal and copies sortReverse into that option's checked
         * flag. Filter maps the filter's class to its position, with null counting as the
         * all-files option. It runs in the constructor and may be run again later.
         */
        public final void refreshSelection() {
            int index = -1;
            if (ribbon.type == RibbonType.ViewMode) {
                index = fragment.viewMode.arrIndex;
            } else if (ribbon.type == RibbonType.Sort) {
                if (fragment.sortOrder != DirSort.Nothing) {
                    index = fragment.sortOrder.ordinal();
                    if(fragment.sortReverse != ribbon.options.get(index).checked){
                        ribbon.options.get(index).checked = fragment.sortReverse;
                        notifyItemChanged(index);
                    }
                }
            } else if (ribbon.type == RibbonType.Filter) {
                FileExtFilter filter = fragment.visibilityFilter;
                if (filter == null || filter instanceof AllFilesFilter) {
                    index = 0;
                } else if (filter instanceof DocumentsFilter) {
                    index = 1;
                } else if (filter instanceof VideoFilesFilter) {
                    index = 2;
                } else if (filter instanceof AudioFilesFilter) {
                    index = 3;
                } else if (filter instanceof ImageFilesFilter) {
                    index = 4;
                } else {
                    Debug.assertAlways();
                }
            } else {
                // ApplyTo leaves the index at -1, so nothing is selected.
                Debug.checkAssert(ribbon.type == RibbonType.ApplyTo);
            }
            selectItem(index);
        }

        /**
         * Selecting the same index again does nothing. The previous option's sort direction goes
         * back to its default, so a direction does not carry over to the next selection. Both the
         * old and new rows are redrawn and the shared checkbox is enabled and tinted; index -1
         * only clears the selection.
         */
        public final void selectItem(int index) {
            if (selectedIndex == index) {
                return;
            }
            int prevSelected = selectedIndex;
            if (prevSelected >= 0) {
                RibbonOption option = ribbon.options.get(prevSelected);
                if (option.value instanceof DirSort) {
                    option.checked = isSortAscending((DirSort) option.value);
                }
                notifyItemChanged(prevSelected);
                if (checkBox != null) {
                    checkBox.setEnabled(true);
                    VaultLoginFullScreenDialog.tintCheckBox(true, context, checkBox);
                }
            }
            selectedIndex = index;
            if (selectedIndex >= 0) {
                notifyItemChanged(index);
                if (checkBox != null) {
                    checkBox.setEnabled(true);
                    VaultLoginFullScreenDialog.tintCheckBox(true, context, checkBox);
                }
            }
        }

        @Override
        public final int getItemViewType(int position) {
            // Reading the option throws for a position outside the options list; the view type is
            // still the single layout id.
            ribbon.options.get(position);
            return layoutId;
        }
    }
}
