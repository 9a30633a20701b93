/*
 * Data-binding base for a chat list row that exposes the avatar, the two-line name text, the
 * status icon and the bindable ChatItemModel, leaving setData to the concrete binding.
 */
package app.chat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import chatitem.ChatItemModel;

import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.widgets.TwoLineTextView;

public abstract class ChatItemBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE = 0;
    @NonNull
    public final AvatarView avatar;
    @NonNull
    public final TwoLineTextView nameText;
    @NonNull
    public final AppCompatImageView statusIcon;
    @Bindable
    public ChatItemModel data;

    public ChatItemBinding(Object obj, View view, AvatarView avatarView, TwoLineTextView twoLineTextView, AppCompatImageView appCompatImageView) {
        // Passes 0 as the local field count, so the binding observes no observable fields.
        super(obj, view, DEFAULT_VALUE);
        this.avatar = avatarView;
        this.nameText = twoLineTextView;
        this.statusIcon = appCompatImageView;
    }

    public abstract void setData(@Nullable ChatItemModel data);
}
