/*
 * Runs the first onboarding screen in one of two modes chosen by static flags: a ViewPager over
 * the page layouts with a dot row and a next button, or a single EULA text with clickable terms
 * and privacy links. In either mode the start button stores EULA acceptance and asks the hosting
 * OnBoardingActivity to finish with RESULT_OK. On the last pager page, next opens either a sign-in
 * dialog tagged last-screen-signin or, for a logged-in user, the premium bottom sheet. A finished
 * sign-in returns through onTokenChanged. Each page change replaces the next button's click
 * handler.
 */
package com.fenlerel.files.onboarding;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlerel.android.ui.FocusRequester;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.files.GoPremium.GoPremiumFCMonthYearBottomSheet;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LifecycleLoginListener;
import com.fenlerel.soldatra.R;

import androidx.lifecycle.Lifecycle;
import app.util2.DimensionUtils;
import eula.EulaUtils;
import prefs.PrefsStore;
import app.connect.ThemeUtils;

public class OnboardingEulaFragment extends Fragment
        implements ILogin.LoginStateListener {
    /**
     * The order here is the page order. The adapter count, the number of dots and every last-page
     * check (length - 1) come from this array, so adding a layout adds a page and a dot and moves
     * the sign-in step to the new last entry.
     */
    public static final int[] pageLayouts = {
            R.layout.fragment_onboarding_manage_files,
            R.layout.fragment_onboarding_analyzer,
            R.layout.fragment_onboarding_secure_files,
            R.layout.fragment_onboarding_music_video,
            R.layout.fragment_onboarding_convert_files,
            R.layout.fragment_onboarding_cloud
    };

    /**
     * Rebuilt from scratch on each updateDots call; index i is the dot for page i.
     */
    public TextView[] dotViews;
    public Button nextButton;
    public ViewPager viewPager;
    public LinearLayout layoutDots;
    public FrameLayout descriptionLayout;
    public LinearLayout eulaLayout;
    /**
     * Hold the anchor HTML for the two links. They are built only in EULA mode, when a context is
     * attached, and fill the two slots of terms_conds_text.
     */
    public String termsLink = "";
    public String privacyLink = "";

    /**
     * A finished sign-in reports the tag given to the login dialog.
     */
    @Override
    public void onTokenChanged(@Nullable String result) {
        // This tag must match the one passed to createLoginDialog on the last page. It makes the
        // sign-in prompt continue to the same bottom sheet as a logged-in user.
        if ("last-screen-signin".equals(result)) {
            // Uses the same request code and tag as the other two places that open this sheet.
            GoPremiumFCMonthYearBottomSheet.startForResult(getActivity(),
                    33, "ONBOARDING_EULA_FRAGMENT");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener object is not kept in a field; this fragment goes in as the
        // LoginStateListener whose callbacks are implemented below.
        new LifecycleLoginListener(this, Lifecycle.Event.ON_CREATE, this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_eula, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Button startButton = view.findViewById(R.id.button_start);

        viewPager = view.findViewById(R.id.view_pager);
        layoutDots = view.findViewById(R.id.layoutDots);
        nextButton = view.findViewById(R.id.btn_next);
        descriptionLayout = view.findViewById(R.id.description_layout);
        eulaLayout = view.findViewById(R.id.eula_layout_placeholder);

        // The mode is read only here, so useOnboardingPager must be set before the view is
        // created; changing it later does not affect a view already shown.
        if (useOnboardingPager) {
            ViewUtils.hideGone(eulaLayout);
            OnboardingPagerAdapter v = new OnboardingPagerAdapter();
            viewPager.setAdapter(v);
            viewPager.addOnPageChangeListener(pageChangeListener);

            if (openLastPage) {
                // Jumps straight to the last index, which is 5 with six layouts.
                viewPager.setCurrentItem(pageLayouts.length - 1);
            }

            // The dots are drawn from the pager's actual current item, so a normal start marks
            // page 0 and an openLastPage start marks the last dot.
            int prevPage = viewPager.getCurrentItem();
            updateDots(prevPage);

            ViewUtils.show(nextButton);
            if (prevPage < pageLayouts.length) {
                viewPager.setCurrentItem(prevPage);
            }
        } else {
            // With no pager the next button stays hidden, and only the start button moves on.
            ViewUtils.hideGone(nextButton);

            TextView info = getView().findViewById(R.id.eula_privacy_policies);
            // Without a context the two link fields keep their current values, and the text below
            // is still formatted with them.
            if (getContext() != null) {
                // Builds an HTML anchor whose href is the terms URL and whose text is the
                // localized label; the privacy anchor below is built the same way.
                String dColor = "<a href=\"";

                dColor += EulaUtils.getTermsUrl();
                dColor += "\">";
                dColor += BaseApplication.get().getString(R.string.terms_conds_eula);
                dColor += "</a>";

                termsLink = dColor;

                String privacyPolicyColor = "<a href=\"";

                privacyPolicyColor += EulaUtils.getPrivacyUrl();
                privacyPolicyColor += "\">";
                privacyPolicyColor += BaseApplication.get().getString(R.string.terms_conds_privacy_policy);
                privacyPolicyColor += "</a>";

                privacyLink = privacyPolicyColor;
            }
            // The resource is a format string with two slots, filled with the terms anchor and
            // then the privacy anchor. Newlines become HTML line breaks because HTML parsing
            // collapses plain newlines.
            String splash_text = getString(R.string.terms_conds_text, termsLink, privacyLink).replace("\n", "<br />");
            // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                info.setText(Html.fromHtml(splash_text, Html.FROM_HTML_MODE_LEGACY));
            } else {
                info.setText(Html.fromHtml(splash_text));
            }

            info.setLinksClickable(true);
            // LinkMovementMethod routes taps to the URL spans made by Html.fromHtml so the links
            // open.
            info.setMovementMethod(LinkMovementMethod.getInstance());

        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance is recorded before finishing, so it is stored even though the activity
                // closes right after. Like the EULA screen's start button, it also stores the
                // freemium choice, which shouldShowOnboarding reads.
                EulaUtils.saveAcceptance();
                EulaUtils.setEulaShown(true);
                PrefsStore.putBoolean("com.fenlerel.fileman.freemium_prefs", "has_chosen_freemium_option", true);

                finishOnboarding();
            }
        });

        // This handler serves only until onPageSelected replaces it. On the last page it opens the
        // premium sheet directly, without the login check that the last-page handler in
        // onPageSelected makes.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = viewPager.getCurrentItem();

                if (currentPage < pageLayouts.length - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else if(viewPager.getCurrentItem() == pageLayouts.length - 1 ) {
                    GoPremiumFCMonthYearBottomSheet.startForResult(getActivity(),
                            33, "ONBOARDING_EULA_FRAGMENT");
                }
            }
        });

        // Focus the start button shortly after the layout is shown
        View startView = view.findViewById(R.id.button_start);
        if (startView != null) {
            // Posted on the main handler, so focus is requested on the UI thread after 200 ms. The
            // lookup repeats startButton's, and the null check covers a layout without that id.
            BaseApplication.mainHandler.postDelayed(new FocusRequester(startView), 200L);
        }
    }

    /**
     * Each selection redraws the dots, hides the description block and swaps the next button's
     * click handler for one bound to the new position.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageScrolled(int i, float v, int i2) {
        }

        public void onPageSelected(final int position) {
            updateDots(position);
            ViewUtils.hideGone(descriptionLayout);
            ViewUtils.show(nextButton);
            // On the last page (index 5 with six layouts), next leads to sign-in or to the premium
            // sheet instead of to another page.
            if (position == pageLayouts.length - 1) {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login state is checked at click time, not when the handler is installed.
                        if(!BaseApplication.getLoginInstance().isLoggedIn()) {
                            BaseApplication.getLoginInstance().createLoginDialog(false, false, "last-screen-signin", 0, true);
                        } else {
                            GoPremiumFCMonthYearBottomSheet.startForResult(getActivity(),
                                    33, "ONBOARDING_EULA_FRAGMENT");
                        }
                    }
                });
            } else {
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured position, not the pager's current item, sets the step; for
                        // position 2 a click selects page 3.
                        if (position < pageLayouts.length - 1) {
                            viewPager.setCurrentItem(position + 1);
                        }
                    }
                });
            }
        }

        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Clears and recreates every dot on each call instead of updating the old ones. Example: with
     * six layouts and page 2, six inactive dots are added, then the third is enlarged to 25 and
     * given the active color.
     */
    public final void updateDots(int currentPage) {
        // A negative page draws nothing and leaves any old dots in place.
        if (currentPage < 0)   // no dots
            return;

        dotViews = new TextView[pageLayouts.length];
        layoutDots.removeAllViews();

        Spanned dot = Html.fromHtml("&#8226;");
        float dotTextSizeInactive = DimensionUtils.dpToPx(17);
        Resources resources = getResources();
        int dotColor = resources.getColor(R.color.black);
        int colorActive = resources.getColor(R.color.color_ffca28);

        // Dark themes keep the first color pair; any other theme switches to gray dots and the
        // second active color.
        if(!ThemeUtils.isDarkTheme(getContext())) {
            dotColor = resources.getColor(R.color.gray);
            colorActive = resources.getColor(R.color.color_2196f3);
        }

        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(getContext());
            dotViews[i].setText(dot);
            dotViews[i].setTextSize(dotTextSizeInactive);
            dotViews[i].setTextColor(dotColor);
            layoutDots.addView(dotViews[i]);
        }

        // Guards an empty layout array, where there is no dot to mark.
        if (dotViews.length > 0) {
            dotViews[currentPage].setTextSize(DimensionUtils.dpToPx(25));
            dotViews[currentPage].setTextColor(colorActive);
        }
    }

    /**
     * Does nothing under any activity other than OnBoardingActivity, and the fragment then stays
     * on screen.
     */
    public void finishOnboarding(){
        FragmentActivity activity = getActivity();
        if (activity instanceof OnBoardingActivity ) {
            ((OnBoardingActivity)activity).finishWithResult(Activity.RESULT_OK, null);
        }
    }

    /**
     * These login callbacks are required by LoginStateListener and take no action; only
     * onTokenChanged is used.
     */
    @Override
    public void onLoginStart() {
    }

    @Override
    public void onLoginFinish() {
    }

    @Override
    public void onLoginCancel() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onSessionExpired() {
    }

    @Override
    public void onNameChanged(@Nullable String name) {
    }

    /**
     * Static, so all instances share them. They must be set before onViewCreated to take effect.
     */
    public static boolean useOnboardingPager;
    public static boolean openLastPage;

    //View Pager
    public class OnboardingPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageLayouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The view is inflated without attaching and then added by hand, because
            // instantiateItem must add its own view to the container.
            View view = inflater.inflate(pageLayouts[position], container, false);

            container.addView(view);
            Button startButton = view.findViewById(R.id.button_start);
            // Only page layouts that contain a button_start get this handler, and it advances one
            // page. On the last page the requested index equals the count, and ViewPager clamps
            // it, so the page stays.
            if (startButton != null) {
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentPage = viewPager.getCurrentItem();
                        if (currentPage < pageLayouts.length) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                    }
                });
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added when the pager drops that page.
            container.removeView((View) object);
        }
    }
}
