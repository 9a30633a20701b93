/*
 * Hosts a web checkout page in a WebView and turns the pages it finishes loading into styling
 * changes or an activity result. Each finished page URL has its '#' fragment parsed as a URI of
 * its own, and that URI's host picks the action: 'colors' restyles the status bar and toolbar,
 * 'dialog' flags a CVV dialog, 'request' logs a nonce, and 'result' finishes the activity with a
 * RESPONSE_CODE extra. A polling thread started in onCreateView posts a TimeoutRunnable to the UI
 * thread once the configured timeout has passed. onProgressComplete, onLoadError and onDestroy
 * each set the thread's stopped flag to end it. The colorsApplied and cvvDialogShown flags steer
 * how load errors and back presses are handled.
 */
package com.fenlerel.web;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.awt.Color;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.WebInApp;
import com.fenlerel.util.net.BaseNetworkUtils;

import config.RemoteConfig;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import analytics2.Analytics;

import iap.BackClickListener;
import iap.ThemeHost;
import iap.TimeoutListener;

import logging.Logger2;

public class WebIapFragment extends WebViewFragment implements ThemeHost
{
	/**
	 * Read from the "uri_to_load" argument in onCreateView; reload loads it again after an error.
	 */
	public String urlToLoad;
	public Toolbar toolbar;
	public CheckoutTimeoutThread checkoutTimeout;
	/**
	 * Set once a 'colors' fragment arrives and never cleared; from then on, load errors neither
	 * show the offline message nor finish the activity.
	 */
	public boolean colorsApplied;
	/**
	 * Cleared on every finished page and set by a 'cvv' dialog fragment, so it only holds until
	 * the next page finishes loading.
	 */
	public boolean cvvDialogShown;
	/**
	 * Parses the 'createTime' result parameter in the pattern year-month-day
	 * hours:minutes:seconds.
	 */
	public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public int getLayoutResId()
	{
        return R.layout.go_premium_web_layout;
	}

	@Override
	public void onWebReset()
	{
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false lets the WebView load the URL itself; it is only made visible here.
		ViewUtils.show(webView);
		return false;
	}

	@Override
	public void onProgressStarted() { }

	@Override
	public void onProgressComplete() {
		// The first completed progress stops the timeout thread, so no timeout is posted after the
		// page shows.
		if (checkoutTimeout != null)
			checkoutTimeout.stopped = true;
	}

	@Override
	public void reload()
	{
		errorText.setVisibility(View.GONE);
		if (shouldShowProgressBar())
			progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(urlToLoad);
	}

	@Override
    public void onLoadError(int errorCode, String description, String failedUrl)
	{
		if (checkoutTimeout != null)
			checkoutTimeout.stopped = true;

		// Offline before any colors arrived: show a message, keep the URL and blank the page
		// instead of finishing. The literal text is the fallback if the string resource lookup
		// throws.
		if (!colorsApplied && !BaseNetworkUtils.isAnyNetworkAvailable())
		{
			String errorMsg = "Internet connection required to complete this task.";
			try
			{
				errorMsg = getResources().getString(R.string.no_internet_connection_msg);
			}
			catch (Throwable e)
			{
			}

			if (errorText != null)
			{
				errorText.setText(errorMsg);
				errorText.setVisibility(View.VISIBLE);
			}

			if (progressBar != null)
			{
				progressBar.setVisibility(View.GONE);
			}

			this.failedUrl = failedUrl;

			if (webView != null)
	        {
	            // Replaces the error page; onWebPageFinished returns at once for about:blank, so
	            // this load triggers no fragment handling.
	            webView.loadUrl("about:blank");
	        }
			return;
		}

		// A load error while online and before colors were applied ends the checkout with
		// RESPONSE_CODE 50.
		if (!colorsApplied)
		{
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing())
			{
				Intent data = new Intent();
				data.putExtra("RESPONSE_CODE", 50);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		}
	}
	
	@Override
	public void onWebPageFinished(String url)
	{
		if ("about:blank".equals(url))
			return;
		if (!BaseNetworkUtils.isAnyNetworkAvailable())
			return;
		super.onWebPageFinished(url);
		cvvDialogShown = false;

		Logger2.log(Log.DEBUG, "WebIapFragment", "onWebPageFinished url:" + url);
		
		Activity activity = null;
		
		activity = getActivity();

		URL intentUrl = null;
		
		try
		{
			intentUrl = new URL(url);
		}
		catch (Throwable e)
		{
		}
		
		if (intentUrl == null)
			return;
		
		// The fragment text after '#' is parsed as a URI; its host selects the action and its
		// query parameters carry the values.
		String ref = intentUrl.getRef();
		
		Uri refUri = null;
		
		try
		{
			refUri = Uri.parse(ref);
		}
		catch (Throwable e)
		{
		}
		
		if (refUri == null)
			return;
		
		String refUriHost = refUri.getHost();
		
		if ("colors".equals(refUriHost))
		{
			colorsApplied = true;
			String statusBarString = refUri.getQueryParameter("statusBar");
			String toolbarTextString = refUri.getQueryParameter("toolbarTextColor");

			if (!TextUtils.isEmpty(statusBarString))
			{
				int statusBarColor = -1;

				try
				{
					// Hex without alpha, e.g. "1a2b3c" gives 0x1A2B3C, and the OR below makes it
					// opaque 0xFF1A2B3C. An unparsable value, such as an 8-digit one above
					// 7fffffff, leaves -1 and the color is skipped.
					statusBarColor = Integer.valueOf(statusBarString, 16);
				}
				catch (Exception e)
				{
				}

				if (statusBarColor != -1)
				{
					statusBarColor |= 0xFF000000;
					activity = getActivity();

					if (activity != null)
					{
						Window window = activity.getWindow();

						if (window != null)
							window.setStatusBarColor(statusBarColor);
					}
				}
			}

			if (!TextUtils.isEmpty(toolbarTextString))
			{
				int toolbarTextColor = -1;

				try
				{
					toolbarTextColor = Integer.valueOf(toolbarTextString, 16);
				}
				catch (Exception e)
				{
				}

				if (toolbarTextColor != -1)
				{
					toolbarTextColor |= 0xFF000000;
					// The back arrow is tinted with the same color so it matches the title text.
					toolbar.setTitleTextColor(toolbarTextColor);
					Drawable backIcon = toolbar.getNavigationIcon();
					if (backIcon != null)
						backIcon.setColorFilter(toolbarTextColor, PorterDuff.Mode.MULTIPLY);
				}
			}
		}
		else if ("dialog".equals(refUriHost))
		{
			String type = refUri.getQueryParameter("type");
			if ("cvv".equals(type))
			{
				// While the CVV dialog is shown, the back arrow is greyed and back presses step
				// back in WebView history instead of closing.
				Drawable backIcon = toolbar.getNavigationIcon();
				if (backIcon != null)
					backIcon.setColorFilter(0xff808080, PorterDuff.Mode.MULTIPLY);
				cvvDialogShown = true;
			}
		}
		else if ("request".equals(refUriHost))
		{
			String response = refUri.getQueryParameter("nonce");

			if (response != null && !response.isEmpty())
			{
				Analytics.logEvent("webInApp", "nonce", response);
			}
		}
		else if ("result".equals(refUriHost))
		{
			// Any non-empty error value skips the block below, so that page returns no result and
			// the activity stays open.
			String resultError = refUri.getQueryParameter("error");
			boolean shouldReturnResult = ("payment".equals(resultError)) || ("client".equals(resultError)) || ("timeout".equals(resultError)) || (resultError != null && !resultError.isEmpty());
			
			if (!shouldReturnResult)
			{
				String transactionId = refUri.getQueryParameter("transactionId");
				String createTime = refUri.getQueryParameter("createTime");

				WebInApp.WebPaymentInfo info = null;

				// A missing createTime leaves validFrom null; an unparsable one falls back to the
				// current time.
				if (transactionId != null)
				{
					info = new WebInApp.WebPaymentInfo();
					Date createDate = null;

					if (createTime != null)
					{
						try
						{
							createDate = dateFormat.parse(createTime);
						}
						catch (Throwable e)
						{
							createDate = new Date();
						}
					}

					info.validFrom = createDate;
					info.transactionId = transactionId;
					info.inAppId = getActivity().getIntent().getExtras().getString("in_app_id");
				}

				// RESPONSE_CODE 0 carries the payment info; a result page without transactionId
				// yields code 6. Both use RESULT_OK.
				if (info != null && activity != null && !activity.isFinishing())
				{
					Intent data = new Intent();
					data.putExtra("RESPONSE_CODE", 0);
					data.putExtra("INAPP_PURCHASE_DATA", info);

					activity.setResult(Activity.RESULT_OK, data);
			
					activity.finish();
				}
				else if (info == null && activity != null && !activity.isFinishing())
				{
					Intent data = new Intent();
					data.putExtra("RESPONSE_CODE", 6);
	
					activity.setResult(Activity.RESULT_OK, data);
			
					activity.finish();
				}
			}
		}
	}

    @Override
    public boolean onBackPressed()
    {
    	// Every path reports the press as handled.
    	boolean handled = true;
    	
    	if (cvvDialogShown)
    	{
    		if (webView != null)
            {
                // With no history to go back to, the press does nothing while the CVV dialog is
                // open.
                if (webView.canGoBack())
                    webView.goBack();
            }
    	}
        else
        {
            Intent data = new Intent();
            final Activity activity = getActivity();
            // Any other back press cancels the checkout with RESPONSE_CODE 1.
            data.putExtra("RESPONSE_CODE", 1);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
        return handled;
    }

    @Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = super.onCreateView(inflater, container, savedInstanceState);

		if (v == null)
		{
			ViewUtils.onViewCreationFailed(getActivity());
			return null;
		}

		urlToLoad = getArguments().getString("uri_to_load");

		toolbar = (Toolbar) v.findViewById(R.id.toolbar);
		// Fixes the toolbar height to the tabs dimension, both as its minimum and in its layout
		// params.
		int h = BaseApplication.get().getResources().getDimensionPixelSize(R.dimen.mstrt_tabs_height_portrait);
		toolbar.setMinimumHeight(h);
		toolbar.getLayoutParams().height = h;
		toolbar.requestLayout();

		ContextCompat.getColor(BaseApplication.get(), R.color.go_premium_white);
		int textColor = ContextCompat.getColor(BaseApplication.get(), R.color.go_premium_grey_toolbar_text_color);

		toolbar.setBackgroundColor(Color.TOOLBAR_BACKGROUND.toArgb());
		
		RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
		// An anchor of 0 clears the BELOW rule, so the WebView is no longer placed under the
		// toolbar.
		webLayoutParams.addRule(RelativeLayout.BELOW, 0);
		
        toolbar.setNavigationIcon(com.facebook.R.drawable.abc_ic_ab_back_material);
        toolbar.getNavigationIcon().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
        // A click anywhere on the toolbar goes through BackClickListener with this fragment.
        toolbar.setOnClickListener(new BackClickListener(this));

        try
		{
			Configuration conf = getResources().getConfiguration();
			// narrow screens only
			boolean isSmall = conf.screenWidthDp < 720;
			if (isSmall)
			{
				// Exceptions while reading the configuration or window are ignored, leaving the
				// status bar unchanged.
				int statusBarColor = ContextCompat.getColor(BaseApplication.get(), R.color.go_premium_status_bar);

				Window window = null;
				Activity activity = getActivity();
				if (activity != null)
					window = activity.getWindow();

				if (window != null)
					window.setStatusBarColor(statusBarColor);
			}
		}
		catch (Exception e)
		{
		}

		// A new timeout thread starts with each view creation; no listener is passed.
		checkoutTimeout = new CheckoutTimeoutThread(null);
		checkoutTimeout.start();

		return v;
	}

    @Override
	public void onDestroy()
	{
		if (checkoutTimeout != null)
		{
			// stopped is set before interrupting because catching InterruptedException in run
			// clears the interrupt status, so the loop exits only through this flag.
			checkoutTimeout.stopped = true;
			checkoutTimeout.interrupt();
			checkoutTimeout = null;
		}
		super.onDestroy();
	}

	/**
	 * Polling thread that, once the timeout has passed, posts a TimeoutRunnable on every pass
	 * until it is stopped.
	 */
	public class CheckoutTimeoutThread extends Thread
	{
		public volatile long startTime = 0;
		public volatile boolean stopped = false;

		/**
		 * Timeout in milliseconds from the "WebCheckoutTimeout" remote config key, 5000 by
		 * default.
		 */
		public int timeoutMs = RemoteConfig.getInt("WebCheckoutTimeout", 5000);

		public CheckoutTimeoutThread(TimeoutListener timeoutListener)
		{
		}

        @Override
        public void interrupt()
        {
            // Any throwable raised by the interrupt is swallowed, so onDestroy continues.
            try
            {
                super.interrupt();
            }
            catch (Throwable ignored)
            {
            }
        }

		@Override
		public void run()
		{
			startTime = System.currentTimeMillis();

			while (!stopped && !isInterrupted())
			{
				try
				{
					if (startTime != 0)
					{
						long time2 = System.currentTimeMillis();
						long diff = time2 - startTime;
						// With the defaults, checks run at roughly 0, 2000, 4000 and 6000 ms, so
						// the first post comes near 6 s and then every 2 s until stopped.
						if (diff > timeoutMs)
						{
							Activity activity = getActivity();
							if (activity != null && !activity.isFinishing())
							{
								// The runnable is posted only while the activity exists and is not
								// finishing.
								activity.runOnUiThread(new TimeoutRunnable(this));
							}
						}
					}
					Thread.sleep(2000);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
}
