package com.fenlerel.office.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fenlerel.soldatra.R;

/**
 * A dialog that fills the screen: a tool bar (title, subtitle, navigation button, menu) over a
 * content area. The frame is R.layout.msoffice_fullscreen_dialog, or the layout given (with the
 * same ids: toolbar_layout, toolbar, container); the content set with setContentView goes into
 * the container. A dialog's own layout without a tool bar (the vault's full-screen dialogs) is the
 * whole window: their content, set with setContentView, takes the window.
 */
public class FullscreenDialog extends AppCompatDialog {

    /** A dialog that takes the confirm item of its tool bar menu (see FullscreenDialogMenuItemListener). */
    public interface Callback {
    }

    @NonNull
    public final View frameView;
    /** The bar above the content (toolbar_layout). */
    @NonNull
    public final View headerView;
    /** null for a layout without a tool bar */
    public final Toolbar toolbar;
    @NonNull
    public final ViewGroup contentContainer;
    /** Whether the content lies under the tool bar (the overlap frame of custom notifications). */
    public final boolean overlap;

    /** The fragment that shows this dialog, when it is a dialog fragment's. */
    @Nullable
    public Fragment ownerFragment;
    /** The object that hosts the dialog (a settings or chooser screen), for its callbacks. */
    @Nullable
    public Object host;
    @Nullable
    public Object listener;
    @Nullable
    public String dialogType;
    @Nullable
    public View dialogView;
    /** The state saved by the owner; handed back to restoreState. */
    @Nullable
    public Bundle savedState;
    @Nullable
    private View.OnClickListener backHandler;

    public FullscreenDialog(@Nullable Context context, int theme) {
        this(context, theme, R.layout.msoffice_fullscreen_dialog, false);
    }

    public FullscreenDialog(@Nullable Context context, int theme, @LayoutRes int frameLayout, boolean overlap) {
        super(context, theme);
        this.overlap = overlap;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        frameView = LayoutInflater.from(getContext()).inflate(frameLayout, null);
        headerView = frameView.findViewById(R.id.toolbar_layout);
        toolbar = frameView.findViewById(R.id.toolbar);
        contentContainer = frameView.findViewById(R.id.container);
        super.setContentView(frameView);
        if (toolbar != null)
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /** Lets the window fill the screen. */
    public void setupFullscreen() {
        Window window = getWindow();
        if (window != null)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /** Prepares the dialog for its owner: full screen, and the owner's key listener when it has one. */
    public void setup() {
        setupFullscreen();
        if (listener instanceof DialogInterface.OnKeyListener)
            setOnKeyListener((DialogInterface.OnKeyListener) listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupFullscreen();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        if (toolbar == null) {
            super.setContentView(layoutResID);
            return;
        }
        contentContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResID, contentContainer, true);
    }

    @Override
    public void setContentView(@NonNull View view) {
        if (toolbar == null) {
            super.setContentView(view);
            return;
        }
        contentContainer.removeAllViews();
        contentContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(@NonNull View view, ViewGroup.LayoutParams params) {
        if (toolbar == null) {
            super.setContentView(view, params);
            return;
        }
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        toolbar.setTitle(titleId);
    }

    public void setSubtitle(@Nullable CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    public void setNavigationIcon(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    /** The navigation icon, tinted with the given color. */
    public void setNavigationIcon(int resId, @androidx.annotation.ColorInt int color) {
        android.graphics.drawable.Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), resId);
        if (icon != null) {
            icon = androidx.core.graphics.drawable.DrawableCompat.wrap(icon.mutate());
            androidx.core.graphics.drawable.DrawableCompat.setTint(icon, color);
        }
        toolbar.setNavigationIcon(icon);
    }

    /** Lays the window and its frame out again, after the content or the configuration changed. */
    public void refreshLayout() {
        setupFullscreen();
        frameView.requestLayout();
    }

    public void setNavigationOnClickListener(@Nullable View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setNavigationClickListener(@Nullable View.OnClickListener listener) {
        setNavigationOnClickListener(listener);
    }

    public void setNavigationListener(@Nullable View.OnClickListener listener) {
        setNavigationOnClickListener(listener);
    }

    /** What the back key does instead of closing the dialog (null: it closes it). */
    public void setBackHandler(@Nullable View.OnClickListener handler) {
        backHandler = handler;
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null)
            backHandler.onClick(toolbar);
        else
            super.onBackPressed();
    }

    @NonNull
    public Menu getMenu() {
        return toolbar.getMenu();
    }

    @NonNull
    public Menu getToolbarMenu() {
        return toolbar.getMenu();
    }

    public void setItemVisible(int itemId, boolean visible) {
        MenuItem item = toolbar.getMenu().findItem(itemId);
        if (item != null)
            item.setVisible(visible);
    }

    /** Redraws the tool bar menu after its items changed. */
    public void refreshMenu() {
        toolbar.invalidate();
        toolbar.requestLayout();
    }

    /** The state that the owner saved, put back (the dialog's own views restore themselves). */
    public void restoreState(@Nullable Bundle state) {
        if (state != null)
            onRestoreInstanceState(state);
    }

    /** The status bar takes the screen's color in portrait only (in landscape it stays clear). */
    public boolean shouldUseStatusBarColor(@NonNull Configuration config) {
        return config.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
