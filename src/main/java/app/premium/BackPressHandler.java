package app.premium;

import androidx.activity.OnBackPressedCallback;

import app.filebrowser.actions.HintFeature;

/**
 * Created enabled, so while registered it takes back presses and hides the owner's showcase hint
 * instead of the default back action.
 */
public final class BackPressHandler extends OnBackPressedCallback {

    public final HintFeature owner;

    @Override
    public void handleOnBackPressed() {
        owner.showcaseState.hideShowcase(true);
    }

    public BackPressHandler(HintFeature owner) {
        super(true);
        this.owner = owner;
    }
}
