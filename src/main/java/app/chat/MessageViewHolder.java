/*
 * Holds the views of one chat message row together with per-row state that binding code reads and
 * updates. The constructor looks up each child view, reads the theme's message background colour
 * and dark-theme flag, and makes the progress area cancel the row's upload task through the list
 * fragment's task connection. Helper methods toggle the file icon, media previews, progress and
 * text, and tint the bubble background. Long clicks are recorded in isLongPressed, and onTouch
 * turns a right click into a long click.
 */
package app.chat;

import input.MotionEventUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.connect.ThemeUtils;
import app.util2.DialogUtils;

import com.fenlerel.android.ui.CircleProgress;
import com.fenlerel.android.ui.CircleProgressAnimatorListener;
import com.fenlerel.android.ui.SpinnerListener;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.android.ui.modaltaskservice.PrivoViaConnection;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.MediaPreviewContainer;
import com.fenlerel.office.chat.MessageItem;
import com.fenlerel.office.chat.MessageItemViewHolder;
import com.fenlerel.office.chat.MessagesListFragment;
import com.fenlerel.office.chat.OptimizedFlexLayout;

/**
 * ViewHolder for chat messages list item
 */
public final class MessageViewHolder extends MessageItemViewHolder<MessageItem> implements View.OnTouchListener {

    public TextView textView;
    public TextView nameView;
    public TextView detailsView;
    public ImageView fileIcon;
    public View itemView;

    public TextView removedFileView;
    public TextView statusText;
    public CircleProgress progressBar;

    /**
     * Set when a long click is handled; it is not reset anywhere in this class.
     */
    public boolean isLongPressed;

    public View cancelUpload;
    public View progressContainer;
    /**
     * When set, setTextVisibility hides the text whatever visibility is requested.
     */
    public boolean hasRemovedFile;

    public AvatarLoadCallback avatarCallback;

    /**
     * Cast to MessagesListFragment.ProgressListener when the progress area is clicked, so
     * cancelling reaches the fragment only through a listener of that type.
     */
    public SpinnerListener actionListener;
    public MediaPreviewContainer mediaPreviews;

    /**
     * When set, setFileIconVisibility forces GONE regardless of the value it is given.
     */
    public boolean hideFileIcon;
    public View fileIconContainer;
    public OptimizedFlexLayout messageBlock;
    public AvatarView avatar;

    /**
     * Preview width limit in pixels, applied to the message block only while media previews are
     * visible.
     */
    public int maxWidth;

    /**
     * Read once in the constructor; updateBackground leaves received bubbles untinted when this is
     * set.
     */
    public boolean isDark;
    /**
     * Resolved from the message_background_color theme attribute and applied as a MULTIPLY tint to
     * bubble backgrounds.
     */
    @ColorInt
    public int backgroundColor;

    public MessageViewHolder(Context context, final View itemView) {
        super(context, itemView);

        this.itemView = itemView;
        textView = itemView.findViewById(R.id.text_view);
        detailsView = itemView.findViewById(R.id.details_view);
        fileIcon = itemView.findViewById(R.id.file_icon);
        avatar = itemView.findViewById(R.id.avatar);
        messageBlock = itemView.findViewById(R.id.message_block);
        removedFileView = itemView.findViewById(R.id.removed_file_view);
        statusText = itemView.findViewById(R.id.status_text);
        progressBar = itemView.findViewById(com.facebook.R.id.progress_bar);
        cancelUpload = itemView.findViewById(R.id.cancel_upload);
        progressContainer = itemView.findViewById(R.id.progress_container);
        nameView = itemView.findViewById(R.id.name_view);
        mediaPreviews = itemView.findViewById(R.id.media_previews_container);
        fileIconContainer = itemView.findViewById(R.id.file_icon_conteiner);

        // With resolveRefs true, resolveAttribute follows references so data holds the final
        // colour value rather than a reference to it.
        final TypedValue colorBarValue = new TypedValue();
        this.context.getTheme().resolveAttribute(
            R.attr.message_background_color, colorBarValue, true);
        isDark = ThemeUtils.isDarkTheme(this.context);
        backgroundColor = colorBarValue.data;

        maxWidth = this.itemView.getResources().getDimensionPixelSize(R.dimen.preview_max_width);

        // The task to cancel is identified by the bound item's position; nothing happens when
        // there is no action listener or no task connection.
        if (progressContainer != null) {
            progressContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        int position = item.getPosition();
                        PrivoViaConnection taskConnection =
                                ((MessagesListFragment.ProgressListener) actionListener).fragment.getChatActivity().taskConnection;
                        if (taskConnection != null) {
                            taskConnection.service.cancelTask(position);
                        }
                    }
                }
            });
        }

        // Long-press detection on the text view is delegated to a separate listener that receives
        // this holder.
        textView.setOnTouchListener(new LongPressTouchListener(MessageViewHolder.this));
    }

    /**
     * Releases the preview loader before dropping it and removing the preview views, so a reused
     * row keeps neither the old loader nor old previews; does nothing when the container is
     * absent.
     */
    public void clearMediaPreviews() {
        if (mediaPreviews != null) {
            if (mediaPreviews.previewLoader != null) {
                mediaPreviews.previewLoader.release();
                mediaPreviews.previewLoader = null;
            }
            mediaPreviews.removeAllViews();
        }
    }

    /**
     * Chooses one of four bubble drawables: the plain light variant when the previous message has
     * the same sender, the def variant otherwise, each in a sent or received form. For example
     * byMe true and sameSenderBefore false gives message_sent_def_light.
     */
    public void updateBackground(boolean byMe, boolean sameSenderBefore) {
        if (messageBlock == null) {
            return;
        }
        Drawable background = DialogUtils.getDrawable(null,
                sameSenderBefore ?
                        (byMe ? R.drawable.message_sent_light : R.drawable.message_received_light) :
                        (byMe ? R.drawable.message_sent_def_light :  R.drawable.message_received_def_light));
        // Sent bubbles are always tinted, received ones only on a light theme; MULTIPLY colours
        // the drawable while keeping its shape and shading.
        if (byMe || !isDark) {
            background.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        }
        messageBlock.setBackground(background);
    }

    /**
     * The view is only touched when its visibility actually changes.
     */
    public void setFileIconVisibility(int v) {
        if (hideFileIcon) {
            v = View.GONE;
        }
        if (fileIconContainer != null && fileIconContainer.getVisibility() != v) {
            fileIconContainer.setVisibility(v);
        }
    }

    public void setPreviewVisibility(int v) {
        if (mediaPreviews != null) {
            mediaPreviews.setVisibility(v);
        }
        if (messageBlock != null) {
            // Visible previews cap the block at maxWidth; any other visibility passes -1 instead.
            messageBlock.setMaxWidth((v == View.VISIBLE) ? maxWidth : -1);
        }
    }

    /**
     * Each call cancels a running animation before reconfiguring it, then runs the values 0 to
     * 3000 with a linear interpolator and infinite repeats.
     */
    public void startProgressAnimation() {
        if (progressBar.animator.isRunning())
            progressBar.animator.cancel();
        progressBar.animator.setRepeatCount(ValueAnimator.INFINITE);
        progressBar.animator.setInterpolator(new LinearInterpolator());
        progressBar.animator.setIntValues(0, 3000);
        progressBar.animator.setDuration(Integer.MAX_VALUE);
        progressBar.animator.addUpdateListener(new CircleProgressAnimatorListener(progressBar));
        progressBar.animator.start();
    }

    /**
     * Records the long press before delegating, and always returns true so the event is consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        isLongPressed = true;
        super.onLongClick(v);
        return true;
    }

    /**
     * A right click becomes a long click on the touched view and is consumed; every other event is
     * passed on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEventUtils.isRightClick(event)) {
            v.performLongClick();
            return true;
        }
        return false;
    }

    public void hideProgress() {
        ViewUtils.hideInvisible(progressContainer);
    }

    public void setTextVisibility(boolean visibility) {
        // A removed file always wins: visibility true with hasRemovedFile true gives GONE.
        int v = visibility && !hasRemovedFile ? View.VISIBLE : View.GONE;
        textView.setVisibility(v);
    }


    public void showStatusText() {
        ViewUtils.show2(statusText);
    }
}
