/*
 * Supplies the two pages of a ViewPager2 of shared files: position 0 builds a
 * SharedFilesContentFragment of SharedType.WithMe, and any other position builds one of
 * SharedType.ByMe. Each new fragment gets a folder Uri built from the type's path and its
 * SharedType. Only the WithMe page also gets the shared link Uri and the opening flag. Each
 * fragment is stored as a weak reference, so that detaching one page can notify the other page's
 * container.
 */
package com.fenlerel.fragments.sharedfiles

import android.net.Uri
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

import com.fenlerel.libfilemng.SharedType
import com.fenlerel.office.jalbeVex.MSCloudCommon

import java.lang.ref.WeakReference

class SharedFilesPagerAdapter(
    activity: FragmentActivity,
    val sharedLinkUri: Uri?,
    val openingLink: Boolean
) :
    FragmentStateAdapter(activity) {

    companion object {
        const val WITH_ME_POSITION = 0
        const val BY_ME_POSITION = 1
    }

    /**
     * Indexed by position; an entry set here is merged into the next fragment created at that
     * position and then cleared, so it applies only once.
     */
    val savedArguments = arrayOfNulls<Bundle>(2)
    /**
     * Weak references let destroyed fragments be collected; get() then returns null.
     */
    val fragmentRefs = arrayOfNulls<WeakReference<SharedFilesContentFragment>>(2)

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        val type: SharedType
        if (position == WITH_ME_POSITION) {
            type = SharedType.WithMe
        } else {
            type = SharedType.ByMe
        }

        val fragment = SharedFilesContentFragment()

        val args = Bundle()
        savedArguments[position]?.let {
            args.putAll(it)
            savedArguments[position] = null
        }

        val baseUri = MSCloudCommon.e()
        val fullUri = baseUri.buildUpon().appendPath(type.path).build()
        // Written after the saved arguments, so these keys override any saved values of the same
        // name.
        args.putParcelable("folder_uri", fullUri)
        args.putSerializable("SharedFilesType", type)
        if(type == SharedType.WithMe) {
            args.putParcelable("xargs-shared-link-uri", sharedLinkUri)
            args.putBoolean("xargs-opening-link", openingLink)
        }

        fragment.arguments = args

        // Overwritten each time a page is recreated, so it points at the newest fragment for that
        // position.
        fragmentRefs[position] = WeakReference(fragment)
        return fragment
    }

    override fun onViewDetachedFromWindow(holder: FragmentViewHolder) {
        // The default FragmentStateAdapter item id is the position, so this gives 0 or 1.
        val position =
            holder.itemId.toInt()
        val otherPosition = if (position == WITH_ME_POSITION) BY_ME_POSITION else WITH_ME_POSITION
        // When one page leaves the window, the other page's container gets onLocationChanged; if
        // that fragment has been collected, nothing runs.
        fragmentRefs[otherPosition]?.get()?.let {f ->
            f.container.onLocationChanged(f.locationPrefixes, f)
            super.onViewDetachedFromWindow(holder)
        }
    }
}
