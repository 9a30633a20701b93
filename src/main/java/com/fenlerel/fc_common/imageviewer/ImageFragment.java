/*
 * Shows one image in the image viewer. newInstance packs the URI, modification time and optional
 * FileId into arguments, and onCreate unpacks them. onCreateView builds the PhotoView, looks up a
 * cached cloud thumbnail on MyModule.DISK_CACHE_SERVICE, then asks Glide to load the full image,
 * with that thumbnail as placeholder. showError puts a message in place of the image, or a
 * snackbar when a thumbnail is already shown, and holds that snackbar until setUserVisibleHint
 * reports the page visible. Drawing failures reach showError through CustomPhotoView.
 */
package com.fenlerel.fc_common.imageviewer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.soldatra.R;

import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.github.chrisbanes.photoview.OnViewTapListener;

import app.util2.AppUtils;

import app.network.NetworkUtils;

import app.imageload.TaskHandle;
import app.imageload.ImageViewActivity;
import app.imageload.UriKey;
import app.imageload.ImageLoadListener;

import app.concurrent.ResultTask;

public class ImageFragment extends BasicBrivaRia implements TaskHandle {
    public static final int DEFAULT_ROTATION = 0;

    public Uri uri;
    /**
     * Set by the background thumbnail lookup when a cached thumbnail is found. showError then uses
     * a snackbar rather than covering the thumbnail with the message view.
     */
    public boolean thumbnailShown = false;
    public boolean userVisible = false;
    /**
     * Records that a snackbar was due while the page was not visible. setUserVisibleHint shows it
     * and clears the flag.
     */
    public boolean snackbarPending = false;
    public RelativeLayout container2;
    /**
     * 95 percent of the GL maximum texture size, computed in onCreate.
     */
    public int maxTextureSize;
    /**
     * Modification time from the arguments. onPostExecute replaces -1 with the current time, and
     * the value becomes part of the Glide signature.
     */
    public long mtime;
    /**
     * Set by CustomPhotoView after its first drawing failure and reset in onCreateView, so each
     * new view reacts to drawing errors at most once.
     */
    public boolean errorShown;
    @Nullable
    public FileId fileId;
    public TextView messageView;
    public ProgressBar progressBar;
    public CustomPhotoView photoView;

    public static ImageFragment newInstance(Uri uri, long mtime, @Nullable FileId fileId) {
        ImageFragment ret = new ImageFragment();
        Bundle args = new Bundle();
        args.putLong("mtime", mtime);
        args.putParcelable("uri", uri);
        // The key is written only for a non-null FileId, so onCreate reads null when none was
        // given.
        if (fileId != null) {
            args.putSerializable("fileId", fileId);
        }
        ret.setArguments(args);
        return ret;
    }

    /**
     * Takes a null t, as CustomPhotoView passes, and then shows the generic text. An
     * UnknownHostException wins over any message check. For other errors, a message containing the
     * faeNoReadAccess code text selects the access-denied string, and the quota code text selects
     * the quota string.
     */
    public final void showError(Throwable t) {
        if (thumbnailShown) {
            if (!userVisible) {
                snackbarPending = true;
            } else {
                showNotLoadedSnackbar();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);

            String message = null;
            if (t != null) {
                message = t.getMessage();
            }

            if (t instanceof UnknownHostException) {
                messageView.setText(R.string.error_no_network);
            } else {
                if (!TextUtils.isEmpty(message) && message.contains(ApiErrorCode.faeNoReadAccess.toString())) {
                    messageView.setText(R.string.box_net_err_access_denied);
                } else if (!TextUtils.isEmpty(message) && message.contains(ApiErrorCode.downloadQuotaExceeded.toString())) {
                    messageView.setText(R.string.daily_download_quota_exceeded_error_message);
                } else {
                    messageView.setText(R.string.image_not_loaded_text);
                    if (!TextUtils.isEmpty(message)) {
                        Log.e("ImageFragment", message);
                    }
                }
            }
        }
    }

    public final void showNotLoadedSnackbar() {
        Snackbar snackbar = AppUtils.makeSnackbar(requireActivity().findViewById(android.R.id.content),
                BaseApplication.getStringById(R.string.image_not_loaded_text_v2));
        // Nothing is shown when makeSnackbar returns null.
        if (snackbar == null) {
            return;
        }
        snackbar.show();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getArguments().getParcelable("uri");
        mtime = getArguments().getLong("mtime");
        fileId = (FileId) getArguments().getSerializable("fileId");
        int[] maxSize = new int[1];
        // For example, a reported maximum of 8192 gives (int)(8192 * 0.95) = 7782. A result of
        // zero or less falls back to 4096, giving 3891.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        if (maxSize[0] <= 0) {
            maxTextureSize = (int) (4096 * 0.95);
        } else {
            maxTextureSize = (int) (maxSize[0] * 0.95);
        }
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Only an ImageViewActivity host has its shared progress bar hidden; other hosts are left
        // as they are.
        if (activity instanceof ImageViewActivity) {
            ImageViewActivity sharedActivity = (ImageViewActivity) activity;
            sharedActivity.progressBar.setVisibility(View.GONE);
        }
        View rootView = inflater.inflate(R.layout.image_viewer_fragment, container, false);
        container2 = rootView.findViewById(R.id.image_viewer_fragment_relative);
        photoView = rootView.findViewById(R.id.image_fragment_view);
        // Zoom levels: minimum 1, medium 4, maximum 16.
        photoView.setScaleLevels(1.0F, 4.0F, 16.0F);
        photoView.setRuntimeExceptionListener(this);
        messageView = rootView.findViewById(R.id.text_view_no_image_fragment);
        progressBar = rootView.findViewById(R.id.progress_bar_image_view);
        // Reset for every new view, so a drawing failure in the fresh PhotoView can again reach
        // showError.
        errorShown = false;

        // The thumbnail lookup runs on the single-thread DISK_CACHE_SERVICE, so lookups from
        // several fragments run one after another. onPostExecute then starts the Glide request
        // with whatever it found.
        new ResultTask() {
            @Override
            public Object compute() {
                try {
                    BaseEntry.EntryViewHelper h = BaseEntry.viewHelper;
                    Uri uri = ImageFragment.this.uri;
                    h.release();
                    // A thumbnail is looked up only for cloud URIs that are online or available
                    // offline, and only when a FileId was given. Every other case returns null,
                    // and Glide loads without a placeholder.
                    if (UriOps.isMsCloudUri(ImageFragment.this.uri)) {
                        if (NetworkUtils.isNetworkOnline() || UriOps.accountApi.getAvailableOfflineFile(ImageFragment.this.uri) != null) {
                            if (fileId != null) {
                                Bitmap b = UriOps.accountApi.getThumbnailFromCache(fileId, mtime);
                                if (b != null) {
                                    thumbnailShown = true;
                                    return new BitmapDrawable(BaseApplication.get().getResources(), b);
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Not loading thumbnail; Glide will try to handle the image anyway.
                }
                return null;
            }

            @Override
            public void onPostExecute(@Nullable Object result) {
                
                // The fragment may have been detached while the lookup ran, and requireContext
                // would then throw.
                if (!isAdded()) {
                    return;
                }
                // -1 means no known modification time. Using the current time gives a signature
                // that matches no earlier load.
                if (mtime == -1) {
                    mtime = System.currentTimeMillis();
                }
                BitmapDrawable thumbnail = (BitmapDrawable) result;
                long m = mtime;
                // With a thumbnail as placeholder, the spinner is hidden at once.
                if (thumbnail != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Disk caching is off and the signature carries mtime, so a new modification time
                // keeps Glide from reusing an entry cached under the old one.
                RequestBuilder<Drawable> request = Glide.with(requireContext())
                        .load(new UriKey(uri))
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .placeholder(thumbnail)
                        .signature(new ObjectKey("" + m))
                        .listener(new ImageLoadListener(ImageFragment.this));
                // Glide picks the target from the transcode class and applies the view's scale
                // type.
                request.into(photoView);
            }
        }
                .executeOnExecutor(MyModule.DISK_CACHE_SERVICE, new Void[0]);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bars toggle only while no error message is shown.
                if (messageView.getVisibility() != View.VISIBLE) {
                    if (getActivity() instanceof ImageViewActivity) {
                        ImageViewActivity activity = (ImageViewActivity) getActivity();
                        activity.toggleBars();
                    }
                }
            }
        };
        container2.setOnClickListener(clickListener);
        messageView.setOnClickListener(clickListener);
        OnViewTapListener lis = new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Ignore clicks outside image.
                if (x >= 0 && y >= 0) {
                    if (x <= 1 && y <= 1) {
                        clickListener.onClick(view);
                    }
                }
            }
        };
        photoView.setOnViewTapListener(lis);
        return rootView;
    }


    /**
     * Both hooks are empty, so refresh calls have no effect on this page.
     */
    @Override
    public final void onRefreshView() {
    }

    @Override
    public final void updateDirView() {
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        // Delivers a snackbar that showError held back, once the page becomes visible. Clearing
        // the flag first makes it appear only once.
        if (snackbarPending && isVisibleToUser) {
            snackbarPending = false;
            showNotLoadedSnackbar();
        }
    }

    @NonNull
    @Override
    public final List<LocationInfo> getLocationInfos() {
        return Collections.singletonList(new LocationInfo("", Uri.parse("img://")));
    }

}
