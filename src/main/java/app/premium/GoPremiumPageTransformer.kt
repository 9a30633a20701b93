/*
 * Animates ViewPager2 pages by their offset from the centre: the page's elevation, its card's
 * elevation, its border alpha, its scale and its horizontal shift all shrink as |position| grows.
 * Sizes are read once from dimension resources when the transformer is built. Inside
 * transformPage, `position` is the page offset and `this.position` is the constructor value. When
 * the page whose tag equals `this.position` reaches offset zero, onSettled runs.
 */
package app.premium

import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.shape.MaterialShapeDrawable
import com.fenlerel.android.BaseApplication
import com.fenlerel.soldatra.R

class GoPremiumPageTransformer(
    val position: Int,
    val onSettled: Runnable
) : ViewPager2.PageTransformer {
    private val minPageElevation =
        BaseApplication.get().resources.getDimension(R.dimen.go_premium_page_elevation_min)
    private val maxPageElevation =
        BaseApplication.get().resources.getDimension(R.dimen.go_premium_page_elevation_max)
    private val minCardElevation =
        BaseApplication.get().resources.getDimension(R.dimen.go_premium_card_elevation_min)
    private val maxCardElevation =
        BaseApplication.get().resources.getDimension(R.dimen.go_premium_card_elevation_max)
    private val maxBorderAlpha = 255f
    private val scalePercent = 15f
    private val pageSpacing =
        BaseApplication.get().resources.getDimension(R.dimen.go_premium_distance_between_pages)

    override fun transformPage(
        page: View,
        position: Float
    ) {
        // Linear fall-off from the maximum, clamped below at the minimum: at position 0.5 the page
        // gets half of maxPageElevation, unless that is below minPageElevation.
        val pageElevation1 = maxPageElevation * (1 - Math.abs(position))
        ViewCompat.setElevation(
            page,
            if (pageElevation1 < minPageElevation) minPageElevation else pageElevation1
        )

        val pageCard = page.findViewById<View>(R.id.go_premium_page_card)
        var cardElevationPercent = 1 - Math.abs(position)
        if (cardElevationPercent < 0) cardElevationPercent = 0f
        // rint rounds the percent to 0 or 1, so the card has only two states, and rint(0.5) is 0.
        // At position 0.4 the percent is 0.6, which rounds to 1 (max elevation); at 0.5 or beyond
        // the card gets min elevation.
        val pageCardElevation = minCardElevation +
                (maxCardElevation - minCardElevation) *
                (Math.rint(cardElevationPercent * 1.0) / 1.0).toFloat()

        // The card background must be a MaterialShapeDrawable or the cast throws; the tolerance
        // check skips writing an unchanged elevation.
        if (!(Math.abs(pageCardElevation - (pageCard.background as MaterialShapeDrawable).elevation) < 0.000001f)) {
            (pageCard.background as MaterialShapeDrawable).elevation = pageCardElevation
        }
        val borderedView = page.findViewById<View>(R.id.bordered_view)
        if (borderedView.background != null) {
            var borderAlphaPercent = 1 - Math.abs(position)
            if (borderAlphaPercent < 0) borderAlphaPercent = 0f
            // The percent is quantised to thirds, so alpha is only 0, 85, 170 or 255: position 0.4
            // gives 0.6*3=1.8, which rounds to 2, and 2/3*255 is 170.
            val borderAlpha = (0f + (maxBorderAlpha - 0f) *
                    (Math.rint((borderAlphaPercent * 3).toDouble()) / 3.0)
                .toFloat()).toInt()

            if (borderAlpha != borderedView.background.alpha)
                borderedView.background.alpha = borderAlpha
        }

        // Scale the page down the further it is from the center
        val scaleFactor = (1 - Math.abs(position) * (scalePercent / 100))
        if (!(scaleFactor < 0)) {
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
            page.translationX = -Math.signum(position) * (page.width * (1 - scaleFactor) / 2)
        }

        // Page shift-animation on swipe
        page.translationX -= (page.paddingRight + page.paddingLeft - pageSpacing) * position

        // Fires on every transform call that leaves the tagged page within 0.000001 of centre, not
        // just once.
        if (page.getTag(R.id.view_pager2_tag) == this.position && Math.abs(position - 0.0F) < 0.000001f) {
            onSettled.run()
        }
    }
}
