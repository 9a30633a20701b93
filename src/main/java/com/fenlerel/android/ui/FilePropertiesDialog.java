/*
 * Fills a bottom-sheet properties view for one file entry on top of FileInfoDialog. The
 * constructor gives the header a background with rounded top corners and hands it to an app bar
 * offset listener. It wires the restore action, or the share and move actions, plus delete. It
 * collapses and locks the app bar for folders and invisible entries, starts a folder size count
 * and shows audio tags. Overridden methods refine the view: bindEntry shows entries with an access
 * time of 1 or more as bin items with their original path, showDeletedDate fills the deletion date
 * in restore mode, and bindDetails picks a link icon from the share state.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.FileInfoDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import filesource.FileEntry;

public final class FilePropertiesDialog extends FileInfoDialog {
    /**
     * Created only for directories in the constructor, so it stays null for files; dismiss checks
     * for that before cancelling.
     */
    public FolderSizeTask folderSizeTask;

    @Nullable
    public TextView deletedText;
    @Nullable
    public View deletedLayout;

    @Nullable
    public ImageView deletedLocationImage;
    @Nullable
    public TextView deletedLocationText;
    /**
     * Null until bindEntry first handles a bin entry, so it also marks whether the three
     * deleted-location views have been looked up.
     */
    public View deletedLocationLayout;

    public FilePropertiesDialog(Activity activity, @NonNull FileEntry entry) {
        super(activity, R.layout.md_file_properties_layout, entry, entry.getId());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_properties);

        deletedText = (TextView) findViewById(R.id.file_deleted_text);
        deletedLayout = findViewById(R.id.deleted_layout);

        Resources res = activity.getResources();

        int cornerRadius = res.getDimensionPixelSize(R.dimen.file_properties_bottom_sheet_corner_radius);
        // Only the two top corners get the radius, so the bottom corners keep the builder's
        // default square shape.
        float radius = cornerRadius;
        ShapeAppearanceModel.Builder shapeBuilder = ShapeAppearanceModel.builder();
        shapeBuilder.setTopLeftCornerSize(radius);
        shapeBuilder.setTopRightCornerSize(radius);
        ShapeAppearanceModel shapeModel = shapeBuilder.build();
        MaterialShapeDrawable bg = new MaterialShapeDrawable(shapeModel);
        bg.setFillColor(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.ms_backgroundColor)));
        findViewById(R.id.title_container).setBackground(bg);

        View handle = findViewById(R.id.slide_handle);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // The same drawable set on title_container goes to this listener together with the slide
        // handle, and the listener is told of each offset change of the app bar.
        appBarLayout.addOnOffsetChangedListener(new AppBarAlphaListener(bg, handle));

        // Restore mode shows only the restore button; otherwise share and move are shown. The
        // delete button below is wired in both cases.
        if (isRestore) {
            View restoreButton = findViewById(R.id.properties_restore);
            ViewUtils.show(restoreButton);
            restoreButton.setOnClickListener(new ActionClickListener2(this, 0));
        } else {
            View share_edit_button = findViewById(R.id.properties_share);
            ViewUtils.show(share_edit_button);
            share_edit_button.setOnClickListener(new ModeClickListener(this, 0));

            View move_button = findViewById(R.id.properties_move);
            ViewUtils.show(move_button);
            move_button.setOnClickListener(new DialogActionListener(this, 0));
        }

        View delete = findViewById(R.id.properties_delete);
        delete.setOnClickListener(new DismissClickListener(this, 0));

        // For folders or invisible entries the app bar starts collapsed and the scroll view no
        // longer drives it. Dragging the bar is blocked once it has been laid out.
        if (entry.isDirectory() || !entry.isVisible()) {
            appBarLayout.setExpanded(false);

            View scrollView = findViewById(R.id.scroll);
            scrollView.setNestedScrollingEnabled(false);

            // The attacher removes itself on the first layout where the app bar's behavior is an
            // AppBarLayout.Behavior, after installing the no-drag callback.
            appBarLayout.addOnLayoutChangeListener(new AppBarBehaviorAttacher(appBarLayout));
        }

        // Folders get their size computed in the background. dismiss() cancels the task.
        if (entry.isDirectory()) {
            View layout = findViewById(R.id.folder_size_layout);
            layout.setVisibility(View.VISIBLE);

            View progress = layout.findViewById(R.id.folder_size_progress);
            TextView size = layout.findViewById(R.id.folder_size_text);

            // The list holds only the folder's own URI. The progress and size views come from
            // inside folder_size_layout, so the task updates only that block.
            folderSizeTask = new FolderSizeTask(Arrays.asList(entry.getUri()), progress, size);
            folderSizeTask.start();
        }

        // The action row stays only for an entry that is selected and not editable; an unselected
        // or editable entry hides it.
        if (!entry.isSelected() || entry.isEditable()) {
            findViewById(R.id.move_share_delete_container).setVisibility(View.GONE);
        }

        if (AudioFilesFilter.INSTANCE.accepts(entry.getMimeTypeName())) {
            View artistLayout = findViewById(R.id.artist_layout);
            View albumLayout = findViewById(R.id.album_layout);
            View musicTitleLayout = findViewById(R.id.music_title_layout);
            ViewUtils.show(artistLayout);
            ViewUtils.show(albumLayout);
            ViewUtils.show(musicTitleLayout);

            TextView artistView = (TextView) findViewById(R.id.artist);
            TextView albumView = (TextView) findViewById(R.id.album);
            TextView musicTitleView = (TextView) findViewById(R.id.music_title);

            // The summary is shown as the artist. Each of the three fields falls back to the
            // unknown_author string when null or empty, since TextUtils.isEmpty covers both.
            String musicArtist = entry.getSummary();
            String album = entry.getAlbum();
            String musicTitle = entry.getTitle();
            String unknownAuthor = BaseApplication.getStringById(R.string.unknown_author);

            artistView.setText(TextUtils.isEmpty(musicArtist) ? unknownAuthor : musicArtist);
            albumView.setText(TextUtils.isEmpty(album) ? unknownAuthor : album);
            musicTitleView.setText(TextUtils.isEmpty(musicTitle) ? unknownAuthor : musicTitle);
        }
    }

    @Override
    public final void showDeletedDate(Date deletedAt) {
        // Outside restore mode the deleted block is left as it is; otherwise it is shown with the
        // date passed to formatTime as epoch milliseconds.
        if(!this.isRestore)
            return;

        ViewUtils.show(deletedLayout);
        deletedText.setText(formatTime(deletedAt.getTime()));
    }

    @Override
    public final void bindDetails(Details details) {
        // The base binding runs first. Then the avatar loses its background and shows the
        // active-link icon for a publicly shared file, else the link-off icon.
        super.bindDetails(details);

        AvatarView avatarView = root.findViewById(R.id.avatar);
        avatarView.setBackground(new ColorDrawable(Color.TRANSPARENT));

        int statusDrawableId = R.drawable.ic_button_round_link_off;
        if (details.isPubliclyShared())
            statusDrawableId = R.drawable.ic_button_round_link_active_properties;
        avatarView.setImageResource(statusDrawableId);
    }

    public final BrivaRia getBrivaRia() {
        // Returns null when the assertion check on the host fails; otherwise the browser's current
        // fragment is cast to BrivaRia.
        if (!Debug.checkAssert(host instanceof SoldaTraBrowser))
            return null;

        Fragment fragment = ((SoldaTraBrowser) host).getCurrentFragment();
        Debug.checkAssert(fragment instanceof BrivaRia);

        return (BrivaRia)fragment;
    }

    @Override
    public final void dismiss() {
        // Stops the size task before the dialog closes so it no longer updates these views. The
        // task only exists for folders, hence the null check.
        if (folderSizeTask != null) {
            folderSizeTask.cancel(true);
        }
        super.dismiss();
    }

    @Override
    public final void bindEntry(FileEntry entry, FileId currentId) {
        super.bindEntry(entry, currentId);

        // An access time below 1, such as 0, leaves only the base binding; from 1 up the entry is
        // shown as a bin item.
        if (entry.getAccessTime() < 1) {
            return;
        }

        if (deletedLocationLayout == null){
             deletedLocationText = (TextView) findViewById(R.id.file_location_text_deleted_file);
             deletedLocationImage = (ImageView) findViewById(R.id.location_image_deleted_file);
             deletedLocationLayout = findViewById(R.id.origin_location_layout_deleted_file);
        }

        Uri uri = entry.getUri();

        // The header icon and title become the delete icon and the bin string, and the location
        // icon is chosen from the entry's URI.
        iconView.setImageResource(R.drawable.ic_delete);
        titleView.setText(R.string.bin);

        ViewUtils.show(deletedLocationLayout);
        deletedLocationImage.setImageResource(UriOps.getIconRes(uri));
        // full path from original location
        String fullPath = "";

        // Walks from the entry's file id up through getParent until null, collecting names leaf
        // first. A null name becomes the my_files string, and one trailing slash is cut, so Docs/
        // becomes Docs.
        FileId lastLocatrionFileId = entry.getFileId();
        if (lastLocatrionFileId != null) {
            List<String> pathNodes = new ArrayList<>();

            for(FileId fileId = lastLocatrionFileId; fileId != null; fileId = fileId.getParent()){
                if(fileId.getName() == null){
                    pathNodes.add(BaseApplication.getStringById(R.string.my_files));
                } else {
                    String name = fileId.getName();
                    if(name.endsWith("/")){
                        name = name.substring(0, name.length() - 1);
                    }
                    pathNodes.add(name);
                }
            }

            // adding all elements from last via first
            for(int i = pathNodes.size() - 1; i >= 0; i--){
                if (fullPath.length() > 0) {//no separator before the first element
                    fullPath = fullPath + " > ";
                }
                StringBuilder sb = new StringBuilder(fullPath);
                sb.append(pathNodes.get(i));
                fullPath = sb.toString();
            }
        }
        // Stays empty when the entry has no file id.
        deletedLocationText.setText(fullPath);

        ViewUtils.hideGone(deletedHeader);
    }
}
