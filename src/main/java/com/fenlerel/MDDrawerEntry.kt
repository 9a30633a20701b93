package com.fenlerel

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.compose.runtime.internal.StabilityInferred

import app.actions.DispatchClickListener
import app.files.ui.EntryViewHolder

import com.fenlerel.libfilemng.UriOps
import com.fenlerel.libfilemng.entry.SpecialEntry

@StabilityInferred(parameters = 0)
class MDDrawerEntry : SpecialEntry {
	constructor(
		title: String?,
		uri: Uri?,
		category: String?,
		driveProgress: Int,
		useAlertProgressBar: Boolean
	) : super(title, 2131231594, uri, category, 2131558696) {
		this.driveProgress = driveProgress
		this.useAlertProgressBar = useAlertProgressBar
	}

	/**
	 * Sets driveProgress to -1 so that bindViewHolder shows no progress bar; useAlertProgressBar
	 * keeps its default of false.
	 */
	constructor(uri: Uri?, layoutRes: Int) : super(null, -1, uri, null, layoutRes) {
		driveProgress = -1
	}

	private var driveProgress: Int = 0
	private var useAlertProgressBar = false

	override fun bindViewHolder(holder: EntryViewHolder) {
		super.bindViewHolder(holder)

		// A negative progress means no progress bar is shown
		if (driveProgress >= 0) {
			val pb: ProgressBar
			// One bar is made visible and the other is set to GONE. For example,
			// useAlertProgressBar true with progress 40 fills R.id.progress to 40 and hides
			// R.id.drive_progress.
			if (useAlertProgressBar) {
				pb = holder.findViewCached(R.id.progress)
				holder.findViewCached<View>(R.id.drive_progress).setVisibility(View.GONE)
			} else {
				pb = holder.findViewCached(R.id.drive_progress)
				holder.findViewCached<View>(R.id.progress).setVisibility(View.GONE)
			}
			pb.setVisibility(View.VISIBLE)
			pb.setProgress(driveProgress)
		}

		if (UriOps.isMsCloudUri(uri)
			|| "storage-progress-nav" == uri.getAuthority()
		) {
			val icon = holder.findViewCached<ImageView>(R.id.icon16)
			icon.clearColorFilter()
		}

		if ((Uri.parse("go_premium://") == uri)) {
			val premiumIcon = holder.findViewCached<View>(R.id.premiumIcon)
			premiumIcon.setOnClickListener(DispatchClickListener(holder, 3))
		}
	}

	companion object
}
