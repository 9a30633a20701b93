package com.fenlerel.office.monetization.agitation.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.monetization.MonetizationFeature;
import com.fenlerel.soldatra.R;
import com.google.android.material.button.MaterialButton;

import app.agitation.AgitationCard;
import prefs.PrefsStore;

/**
 * Base of the go-premium cards of the file list (invite friends, OfficeSuite for free users, the
 * premium feature cards): a card is shown while its user is eligible, its time has come and it
 * was not dismissed; its state is kept in {@link #prefs}. The card binds its own parts of the
 * view in bindView; the close button dismisses it for good.
 */
public abstract class GoPremiumMDCardsFeature implements AgitationCard {

    /** The cards, with the key that names each one (in remote settings and the card pickers). */
    public enum PremiumCardInfo {
        CARD_INVITE_FRIENDS("invite-friends"),
        CARD_OFFICE_SUITE_FREE_USERS("officesuite-free-users"),
        CARD_MAX_FILE_SIZE("max-file-size"),
        CARD_CONVERT_FILE("convert");

        public final String key;

        PremiumCardInfo(String key) {
            this.key = key;
        }
    }

    /** The state of the cards: when each was shown, whether it was dismissed. */
    public static final SharedPreferences prefs = PrefsStore.getPrefs("go_premium_md_cards");

    /** The bar that shows the card (a LannoVio), or null before it was set. */
    @Nullable
    public LannoVioData.Controller controller;

    @Nullable
    public MonetizationFeature.OnConditionsReadyListener conditionsListener;

    public abstract PremiumCardInfo getCardInfo();

    /** Whether the card is about this key. */
    public boolean matchesCardKey(@Nullable String cardKey) {
        return getCardInfo().key.equals(cardKey);
    }

    /** Whether the user is one the card is for. */
    public abstract boolean isEligible();

    /** Whether enough time has passed since the card was last shown. */
    public abstract boolean isTimeToShow();

    public abstract boolean isDismissedOnce();

    /** The user closed the card: it stays away. */
    public abstract void setDismissedOnce();

    /** Records when the card was shown (its timeout starts). */
    public abstract void markShown();

    /** Whether the card has a close button. */
    public abstract boolean isDismissEnabled();

    /** Fills the card's own parts of the view. */
    public abstract void bindView(@NonNull ViewGroup root);

    /** Colors the action button of the card; the default keeps the theme's colors. */
    public void styleButton(@NonNull MaterialButton button, @NonNull Context context) {
    }

    @Override
    public boolean isValidForLannoVio() {
        return isEligible() && isTimeToShow() && !isDismissedOnce();
    }

    @Override
    public void setLannoVioController(LannoVioData.Controller controller) {
        this.controller = controller;
    }

    @Override
    public void setOnConditionsReadyListener(MonetizationFeature.OnConditionsReadyListener listener) {
        conditionsListener = listener;
    }

    /**
     * The card decides from its stored state alone, so its conditions are known at once.
     */
    @Override
    public void init() {
        if (conditionsListener != null)
            conditionsListener.onConditionsReady(this);
    }

    @Override
    public boolean areConditionsReady() {
        return true;
    }

    @Override
    public void clean() {
        conditionsListener = null;
    }

    /** The state is read on each question, so there is nothing to reload. */
    @Override
    public void refresh() {
    }

    @Override
    public void refreshFromUI() {
        refresh();
    }

    @Override
    public boolean isRunningNow() {
        return false;
    }

    /** The cards' texts are set by bindView. */
    @Nullable
    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public void featureShown(@Nullable LannoVioData shown) {
    }

    @Override
    public String getActionButtonText() {
        return null;
    }

    @Override
    public boolean useMessageForTitle() {
        return true;
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return getMessage();
    }

    /**
     * Wires the card container: the action opens what the card offers (onClick), the close button
     * dismisses the card for good; then the card binds its own parts.
     */
    @Override
    public void onBindView(@NonNull ViewGroup root) {
        View action = root.findViewById(R.id.go_premium_btn);
        if (action != null)
            action.setOnClickListener(v -> onClick());
        View actionText = root.findViewById(R.id.go_premium_action);
        if (actionText instanceof MaterialButton)
            styleButton((MaterialButton) actionText, root.getContext());
        if (actionText instanceof TextView && getActionButtonText() != null)
            ((TextView) actionText).setText(getActionButtonText());
        View close = root.findViewById(R.id.close_button);
        if (close != null) {
            close.setVisibility(isDismissEnabled() ? View.VISIBLE : View.GONE);
            close.setOnClickListener(v -> {
                setDismissedOnce();
                if (controller instanceof LannoVio)
                    ((LannoVio) controller).refresh();
            });
        }
        CharSequence message = getMessage();
        View text = root.findViewById(R.id.go_premium_text);
        if (message != null && text instanceof TextView)
            ((TextView) text).setText(message);
        bindView(root);
    }
}
