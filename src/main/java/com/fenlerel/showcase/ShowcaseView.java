/*
 * Shows a full-screen overlay that tints the screen, cuts a shape around an anchor point supplied
 * by a target, and places a hint bubble with an arrow next to it. Builder inserts the view into
 * the activity's content layout and fades it in, unless the shot store reports the shot as taken.
 * hide fades it out and, when asked, records the shot id in preferences. Positions flow from
 * target.getAnchor through updatePosition to positionBubble, which stores view-relative
 * coordinates, sets the bubble's margins and arrows, and invalidates so dispatchDraw repaints the
 * overlay bitmap. onTouch decides from the distance to the focus whether a touch is consumed or
 * passed through.
 */
package com.fenlerel.showcase;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;

import showcase.ui.AnimationInterpolators;
import showcase.ui.BubbleArrowView;
import showcase.ui.DelayedShowRunnable;
import showcase.ui.HideAnimationListener;
import showcase.ui.ShowAnimationListener;
import showcase.ui.ShowcaseAnchorListener;
import showcase.ui.ShowcaseListener;
import showcase.ui.ShowcaseMarker;
import showcase.ui.ShowcaseObserver;
import showcase.ui.ShowcaseShotState;
import showcase.ui.ShowcaseViewHolder;
import showcase.ui.VisibleShowcaseViewHolder;

import java.util.Objects;

import prefs.PrefsStore;

import app.util2.DimensionUtils;

public final class ShowcaseView extends RelativeLayout implements View.OnTouchListener {
    public static final int defaultShotId = 0;
    /**
     * A reused buffer for getLocationInWindow. Its contents are valid only right after each call,
     * which is why every reader refreshes it first.
     */
    public final int[] _windowLocation = new int[2];
    public final AnimationInterpolators animations;
    /**
     * The hint button hides the showcase with forever set, so the shot id gets recorded.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View clickedView) {
            ShowcaseView.this.hide(true);
        }
    };
    public ShowcaseObserver drawer;
    /**
     * targetMissing is set when the target has no anchor, and dispatchDraw then skips the overlay.
     * blockAllTouches makes onTouch consume every event.
     */
    public boolean targetMissing = false, blockAllTouches;
    public Bitmap overlayBitmap;
    /**
     * Last touch position in view coordinates, as recorded by onTouchEvent.
     */
    public int clickX;
    public int clickY;
    /**
     * The focus centre relative to this view; -1 until positionBubble runs, and dispatchDraw draws
     * the overlay only when both values are non-negative.
     */
    public int relativeX;
    public int relativeY;
    public ShowcaseMarker hintView;
    public ShowcaseAnchorListener target;
    public boolean blocksTouches;
    public boolean hideOnTouchOutside;
    public ShowcaseListener eventListener;
    public int backgroundColor;
    public final ShowcaseShotState shotStore;
    public long fadeInDuration;
    public long fadeOutDuration;
    public boolean dismissOnRotate;

    public ShowcaseView(Context context) {
        super(context, null);
        this.relativeX = -1;
        this.relativeY = -1;
        this.blocksTouches = true;
        this.hideOnTouchOutside = false;
        this.shotStore = new ShowcaseShotState();
        this.eventListener = ShowcaseListener.NO_OP_LISTENER;
        this.animations = new AnimationInterpolators();
        this.fadeInDuration = (long) this.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        this.fadeOutDuration = (long) this.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // DEFAULT resolves to the same dimension as FAB.
        CircleType circleType =
                CircleType.DEFAULT;
        BaseApplication.get().getResources();
        ShowcaseDrawer shapeDrawer = new ShowcaseDrawer();
        shapeDrawer.radius = circleType.getRadiusPx();
        shapeDrawer.roundedRect = false;
        this.drawer = shapeDrawer;
        // The color is copied into the drawer because dispatchDraw reads it from there.
        this.backgroundColor = ContextCompat.getColor(BaseApplication.get(), R.color.showcase_background);
        ((ShowcaseDrawer) this.drawer).backgroundColor = this.backgroundColor;
    }

    private void setShowcaseDrawer(ShowcaseObserver showcaseDrawer) {
        // The drawer must be a ShowcaseDrawer, since this cast and the ones in dispatchDraw and
        // onTouch rely on it.
        this.drawer = showcaseDrawer;
        ((ShowcaseDrawer) showcaseDrawer).backgroundColor = this.backgroundColor;
        this.invalidate();
    }

    private void setSingleShot(int shotId) {
        this.shotStore.shotId = shotId;
    }

    private void setScaleMultiplier(float scaleMultiplier) {
    }

    private void setBlockAllTouches(boolean block) {
        blockAllTouches = block;
    }

    /**
     * These static helpers give outside callers access to the private setters.
     */
    public static void blockAllTouches(ShowcaseView showcaseView) {
        showcaseView.setBlockAllTouches(true);
    }

    public static void applyDrawer(ShowcaseView showcaseView, ShowcaseObserver drawer) {
        showcaseView.setShowcaseDrawer(drawer);
    }

    public static void applySingleShot(ShowcaseView showcaseView, int shotId) {
        showcaseView.setSingleShot(shotId);
    }

    public int getClickX() {
        return this.clickX;
    }

    public int getClickY() {
        return this.clickY;
    }

    public final void hide(boolean forever) {
        // -1 means no single-shot id was set
        if (forever && this.shotStore.shotId != -1) {
            // The key is "hasShot" followed by the id; for example, id 3 gives hasShot3 in the
            // showcase_internal store.
            PrefsStore.putBoolean(
                "showcase_internal",
                new StringBuilder("hasShot").append(this.shotStore.shotId).toString(),
                true);
        }

        // The listener hears the hide start before the fade. HideAnimationListener receives a
        // holder for this view when the animator reports back.
        this.eventListener.onHideStart(this);
        AnimationInterpolators mAnimations = this.animations;
        long duration = this.fadeOutDuration;
        ShowcaseViewHolder viewHolder = new ShowcaseViewHolder(this);
        Objects.requireNonNull(mAnimations);
        // Alpha goes from its current value to 0 over fadeOutDuration.
        ObjectAnimator mAnim = ObjectAnimator.ofFloat(this, "alpha", 0.0F);
        mAnim.setDuration(duration).addListener(new HideAnimationListener(viewHolder));
        mAnim.start();
        // The target is told about the hide immediately, without waiting for the fade to finish.
        if (this.target != null) {
            this.target.onHide();
        }
    }

    public void setHideOnTouchOutside(boolean hideOnTouchOutside) {
        this.hideOnTouchOutside = hideOnTouchOutside;
        // This is the only place onTouch is registered, so touch filtering is active only after
        // this setter has been called.
        this.setOnTouchListener(this);
    }

    public ShowcaseShotState getShotStore() {
        return this.shotStore;
    }

    /**
     * A null listener restores the no-op listener, so code calling eventListener needs no null
     * check.
     */
    public void setOnShowcaseEventListener(ShowcaseListener listener) {
        if (listener != null) {
            this.eventListener = listener;
        } else {
            this.eventListener = ShowcaseListener.NO_OP_LISTENER;
        }
    }

    public void setBlocksTouches(boolean blocksTouches) {
        this.blocksTouches = blocksTouches;
    }

    public void setTarget(ShowcaseAnchorListener target) {
        this.target = target;
        // Builder calls this with the NO_OP target; the DelayedShowRunnable runs 100 ms after the
        // call.
        this.postDelayed(new DelayedShowRunnable(this), 100L);
    }

    public void setHintView(ShowcaseMarker hintView) {
        this.hintView = hintView;
    }

    /**
     * setShowcaseX and setShowcaseY are the properties that ObjectAnimator drives in
     * updatePosition. Each keeps the other coordinate by reading it back in window coordinates.
     */
    public void setShowcasePosition(Point point) {
        this.positionBubble(point.x, point.y);
    }

    public void setShowcaseX(int x) {
        this.positionBubble(x, this.getShowcaseY());
    }

    public void setShowcaseY(int y) {
        this.positionBubble(this.getShowcaseX(), y);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // The overlay is drawn only once a focus position and a bitmap both exist; otherwise only
        // the children are drawn.
        if (this.relativeX >= 0 && this.relativeY >= 0 && this.overlayBitmap != null) {
            // Refilling the whole bitmap with the background color erases the previous cutout
            // before the new one is drawn.
            this.overlayBitmap.eraseColor(((ShowcaseDrawer) this.drawer).backgroundColor);
            if (!this.targetMissing) {
                ShowcaseObserver showcaseDrawer = this.drawer;
                float mx = (float) this.relativeX;
                float my = (float) this.relativeY;
                ShowcaseDrawer drawer = ((ShowcaseDrawer) showcaseDrawer);
                Objects.requireNonNull(drawer);
                Canvas tempCanvas = new Canvas(this.overlayBitmap);
                // A nonzero radius without roundedRect gives a circle. roundedRect gives a
                // width×height rectangle centred on the focus with corners of the given radius. A
                // radius of 0 gives a plain rectangle; for example, a focus at (100,200) with
                // width 80 and height 40 spans from (60,180) to (140,220).
                if (drawer.radius != 0.0F && !drawer.roundedRect) {
                    tempCanvas.drawCircle(mx, my, drawer.radius, drawer.clearPaint);
                } else {
                    RectF rect;
                    if (drawer.roundedRect) {
                        rect = new RectF();
                        // The half sizes use integer division, so an odd size loses a pixel: a
                        // width of 81 gives 40 on each side.
                        rect.set((float) ((int) mx - drawer.width / 2), (float) ((int) my - drawer.height / 2), (float) ((int) mx + drawer.width / 2), (float) ((int) my + drawer.height / 2));
                        float r = drawer.radius;
                        tempCanvas.drawRoundRect(rect, r, r, drawer.clearPaint);
                    } else {
                        Rect r = new Rect();
                        r.set((int) mx - drawer.width / 2, (int) my - drawer.height / 2, (int) mx + drawer.width / 2, (int) my + drawer.height / 2);
                        tempCanvas.drawRect(r, drawer.clearPaint);
                    }
                }

                ShowcaseObserver showcaseDrawer2 = this.drawer;
                // The bitmap is drawn before super.dispatchDraw so that the children, including
                // the hint bubble, appear above the tint.
                canvas.drawBitmap(this.overlayBitmap, 0.0F, 0.0F, ((ShowcaseDrawer) showcaseDrawer2).bitmapPaint);
            }

            super.dispatchDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    public final void updatePosition(boolean animate) {
        // The bitmap is allocated only once the view has a nonzero measured size, because
        // createBitmap rejects zero dimensions.
        if (this.getMeasuredHeight() > 0 && this.getMeasuredWidth() > 0) {
            this.ensureOverlayBitmap();
        }

        // A target must be set before this call; Builder installs the NO_OP target for that
        // reason.
        Point point = this.target.getAnchor();
        if (point != null) {
            this.targetMissing = false;
            // When animating, showcaseX and showcaseY are animated together, and each frame
            // reaches positionBubble through the setters. Otherwise the position jumps in a single
            // positionBubble call.
            if (animate) {
                AnimationInterpolators mAnimations = this.animations;
                ShowcaseView view = this;
                int endX = point.x;
                int endY = point.y;
                Objects.requireNonNull(mAnimations);
                AnimatorSet anim = new AnimatorSet();
                anim.playTogether(ObjectAnimator.ofInt(view, "showcaseX", endX),
                        ObjectAnimator.ofInt(view, "showcaseY", endY));
                anim.setInterpolator(mAnimations.interpolator);
                anim.start();
            } else {
                this.setShowcasePosition(point);
            }
        } else {
            // With no anchor, the view is marked missing and hidden without recording the shot.
            this.targetMissing = true;
            this.hide(false);
        }

    }

    /**
     * Requires hintView to be a BubbleView whose layout contains hint_action_button.
     */
    public final void bindHintButton() {
        if (this.hintView != null) {
            OnClickListener listener = this.clickListener;
            BubbleView bubbleView = (BubbleView) this.hintView;
            Button button = bubbleView.hintView.findViewById(R.id.hint_action_button);
            button.setOnClickListener(listener);
        }

    }

    public final void positionBubble(int x, int y) {
        // Converts window coordinates into this view's own. For example, an anchor at (300,500)
        // with this view at window position (0,80) gives relative coordinates (300,420).
        this.getLocationInWindow(this._windowLocation);
        this.relativeX = x - this._windowLocation[0];
        this.relativeY = y - this._windowLocation[1];
        if (this.target != null && this.hintView != null) {
            int parentWidth = this.getMeasuredWidth();
            this.getMeasuredHeight();
            {
                ShowcaseMarker showcaseMarker = this.hintView;
                int anchorX = relativeX;
                int anchorY = relativeY;
                BubbleView bubbleView = (BubbleView) showcaseMarker;
                bubbleView.parentWidth = parentWidth;
                bubbleView.anchorX = anchorX;
                bubbleView.anchorY = anchorY;
                // Under RTL, anchorX is measured from the right edge, so the horizontal margin
                // computed below becomes a right margin.
                if (bubbleView.isRtl) {
                    bubbleView.anchorX = parentWidth - anchorX;
                }
                // side is the minimum gap kept between the bubble and the left, right and top
                // edges.
                int side = DimensionUtils.dpToPx(20.0F);
                MarginLayoutParams contentLayoutParams = (MarginLayoutParams) bubbleView.hintView.getLayoutParams();
                int prevTopMargin = contentLayoutParams.topMargin;
                int prevLeftMargin = contentLayoutParams.leftMargin;
                // The margins on the starting side are saved so they can be compared later to
                // decide whether a layout pass is needed.
                if (bubbleView.isRtl) {
                    prevLeftMargin = contentLayoutParams.rightMargin;
                }
                int extraMargin = DimensionUtils.dpToPx(10.0F);
                int contentTopMargin = bubbleView.position + extraMargin;
                // arrowOffset is the arrow's horizontal position inside the bubble. By default it
                // sits near the start, or, under RTL, near the far end at contentWidth minus 30 dp
                // and twice the padding.
                if (bubbleView.isRtl) {
                    bubbleView.arrowOffset = bubbleView.contentWidth - (DimensionUtils.dpToPx(30.0F) + bubbleView.elevationPadding * 2);
                } else {
                    bubbleView.arrowOffset = DimensionUtils.dpToPx(14.0F) + bubbleView.elevationPadding * 2;
                }

                // A true arrowUp means the bubble sits above the anchor, and the down-pointing
                // arrow is the one shown at the end.
                bubbleView.arrowUp = true;
                int contentLeftMargin = DimensionUtils.dpToPx(22.0F) + bubbleView.elevationPadding * 2;
                // This places the bubble's bottom edge contentTopMargin above the anchor.
                int contentTop = bubbleView.anchorY - bubbleView.contentHeight - contentTopMargin;
                if (bubbleView.highlightType == BubbleView.HighlightType.RECT) {
                    int dpImageWidth = (int) (BaseApplication.get().getResources().getDimension(R.dimen.fc_home_tile_category_icon_width_height) / 2.0f);
                    int left = bubbleView.anchorX;
                    bubbleView.anchorX = left - bubbleView.iconSize / 2 + dpImageWidth;
                }

                // The bubble starts contentLeftMargin before the anchor so the arrow lines up with
                // it.
                int contentLeft = bubbleView.anchorX - contentLeftMargin;
                // If the bubble would run past the right edge, it flips to end contentLeftMargin
                // past the anchor and the arrow moves to the far end. For example, with
                // parentWidth 1080, contentWidth 600, side 60, anchorX 900 and contentLeftMargin
                // 80, contentLeft is 820; since 820+600+60 = 1480 > 1080, contentLeft becomes
                // 900−600+80 = 380.
                if (contentLeft + bubbleView.contentWidth + side > bubbleView.parentWidth) {
                    if (bubbleView.isRtl) {
                        bubbleView.arrowOffset = DimensionUtils.dpToPx(14.0F) + bubbleView.elevationPadding * 2;
                    } else {
                        bubbleView.arrowOffset = bubbleView.contentWidth - (DimensionUtils.dpToPx(30.0F) + bubbleView.elevationPadding * 2);
                    }

                    contentLeft = bubbleView.anchorX - bubbleView.contentWidth + contentLeftMargin;
                    // If the flip pushes the bubble past the left edge, it is clamped to side and
                    // the arrow shifts left by the same amount so it still points at the anchor.
                    if (contentLeft < side) {
                        bubbleView.arrowOffset -= side - contentLeft;
                        contentLeft = side;
                    }
                }

                // When there is no room above, the bubble goes below the anchor, clearing half the
                // arrow plus the gap.
                if (contentTop < side) {
                    contentTop = bubbleView.anchorY + bubbleView.arrowSize / 2 + contentTopMargin;
                    bubbleView.arrowUp = false;
                }

                // Under RTL, the horizontal value is applied as the right margin.
                if (bubbleView.isRtl) {
                    contentLayoutParams.setMargins(0, contentTop, contentLeft, 0);
                } else {
                    contentLayoutParams.setMargins(contentLeft, contentTop, 0, 0);
                }

                // If the margins are unchanged, the bubble only needs to be made visible; new
                // margins take effect only after requestLayout.
                if (prevLeftMargin == contentLeft && prevTopMargin == contentTop) {
                    ViewUtils.show2(bubbleView.hintView);
                } else {
                    bubbleView.hintView.requestLayout();
                }

                BubbleArrowView arrowUp = bubbleView.hintView.findViewById(com.fenlerel.soldatra.R.id.hint_bubble_arrow_up);
                // Both arrows get the same offset, reduced by elevationPadding, and only the one
                // matching the placement stays visible.
                arrowUp.buildArrow(true, bubbleView.arrowOffset - bubbleView.elevationPadding);
                BubbleArrowView arrowDown = bubbleView.hintView.findViewById(com.fenlerel.soldatra.R.id.hint_bubble_arrow_down);
                arrowDown.buildArrow(false, bubbleView.arrowOffset - bubbleView.elevationPadding);
                if (bubbleView.arrowUp) {
                    ViewUtils.hideGone(arrowUp);
                    ViewUtils.show2(arrowDown);
                } else {
                    ViewUtils.show2(arrowUp);
                    ViewUtils.hideGone(arrowDown);
                }
            }
        }

        // Invalidating makes dispatchDraw redraw the cutout at the new position.
        this.invalidate();
    }

    /**
     * This reverses positionBubble's conversion, returning window coordinates that serve as the
     * animator's start values.
     */
    public int getShowcaseX() {
        this.getLocationInWindow(this._windowLocation);
        return this.relativeX + this._windowLocation[0];
    }

    public int getShowcaseY() {
        this.getLocationInWindow(this._windowLocation);
        return this.relativeY + this._windowLocation[1];
    }

    /**
     * The bitmap is rebuilt when its size differs from the view, when the target has no anchor, or
     * when the anchor differs from the anchor the bubble last stored; otherwise the current bitmap
     * is kept.
     */
    public final void ensureOverlayBitmap() {
        if (this.overlayBitmap != null) {
            boolean shouldRecreate = this.getMeasuredWidth() != this.overlayBitmap.getWidth() || this.getMeasuredHeight() != this.overlayBitmap.getHeight();
            if (!shouldRecreate && this.hintView != null && this.target != null) {
                if (this.target.getAnchor() == null) {
                    shouldRecreate = true;
                } else {
                    Point pos = this.target.getAnchor();
                    BubbleView bv = (BubbleView) this.hintView;
                    Objects.requireNonNull(bv);
                    shouldRecreate = !pos.equals(new Point(bv.anchorX, bv.anchorY));
                }
            }

            if (!shouldRecreate) {
                return;
            }
        }

        if (this.overlayBitmap != null) {
            // The old bitmap is recycled before it is replaced, releasing its pixel memory.
            this.overlayBitmap.recycle();
        }

        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // ARGB_8888 keeps a per-pixel alpha channel for the tint and the cutout.
        this.overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // dismissOnRotate is set only when Builder actually shows the view, so a configuration
        // change then hides it and records the shot.
        if (this.dismissOnRotate) {
            this.hide(true);
        }

    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // In this mode every event is consumed and reports show end.
        if (this.blockAllTouches) {
            this.eventListener.onShowEnd(this);
            return true;
        } else {
            // This distance between the raw touch point and the focus is compared with the drawer
            // radius.
            float xDelta = Math.abs(event.getRawX() - (float) this.relativeX);
            float yDelta = Math.abs(event.getRawY() - (float) this.relativeY);
            double distanceFromFocus = Math.sqrt(Math.pow(xDelta, 2.0) + Math.pow(yDelta, 2.0));
            // An action of 1 is ACTION_UP: lifting a finger beyond the radius hides the view and
            // records the shot when hideOnTouchOutside is set.
            if (1 == event.getAction() && this.hideOnTouchOutside) {
                if (distanceFromFocus > (double) ((ShowcaseDrawer) this.drawer).radius) {
                    this.hide(true);
                    return true;
                }
            }

            // Without blocksTouches every touch passes through. With it, touches beyond the radius
            // are consumed and those inside reach the target; for example, with radius 100, a
            // touch at distance 150 is consumed.
            if (!this.blocksTouches) {
                return false;
            } else {
                boolean isEventOutOfShowcase = distanceFromFocus > (double) ((ShowcaseDrawer) this.drawer).radius;
                if (isEventOutOfShowcase) {
                    this.eventListener.onShowEnd(this);
                }

                return isEventOutOfShowcase;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The touch position is recorded before the normal handling so that getClickX and
        // getClickY can return it.
        this.clickX = (int) event.getX();
        this.clickY = (int) event.getY();
        return super.onTouchEvent(event);
    }

    /**
     * Each constant converts its dimension to pixels once, when the enum initializes, so
     * BaseApplication must be ready by then.
     */
    public enum CircleType {
        FAB(R.dimen.showcase_radius_fab),
        ACTION_BAR(R.dimen.showcase_radius_action_bar),
        DEFAULT(R.dimen.showcase_radius_fab);

        private int _radiusPx;

        CircleType(int radiusDimen) {
            this._radiusPx = BaseApplication.get().getResources().getDimensionPixelSize(radiusDimen);
        }

        public final int getRadiusPx() {
            return this._radiusPx;
        }
    }

    /**
     * HOME_TILE is a single mutable constant, so every user shares its values; offset starts at 50
     * and resetOffset sets it to 0.
     */
    public enum RectType {
        HOME_TILE;

        private int width;
        private int height;
        private int radius = 0;
        private int offset = 50;
        private boolean isRounded;

        public final int getHeight() {
            return this.height;
        }

        public final int getOffset() {
            return this.offset;
        }

        public final int getRadius() {
            return this.radius;
        }

        public final int getWidth() {
            return this.width;
        }

        public final boolean isRounded() {
            return this.isRounded;
        }

        public final void setHeight(int height) {
            this.height = height;
        }

        public final void resetOffset() {
            this.offset = 0;
        }

        public final void setRadius(int radius) {
            this.radius = radius;
        }

        public final void setRounded(boolean isRounded) {
            this.isRounded = isRounded;
        }

        public final void setWidth(int width) {
            this.width = width;
        }
    }

    public static final class Builder {
        public final ShowcaseView showcaseView;
        public ViewGroup contentParent;
        public int childIndex;

        /**
         * The current child count is captured here, so show adds the showcase after the existing
         * children and it is drawn on top.
         */
        public Builder(Activity activity) {
            this.showcaseView = new ShowcaseView(activity);
            // Setting the target here also posts the delayed show runnable before the view is
            // attached.
            this.showcaseView.setTarget(ShowcaseAnchorListener.NO_OP);
            this.contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
            this.childIndex = this.contentParent.getChildCount();
        }

        public final ShowcaseView show() {
            this.contentParent.addView(this.showcaseView, this.childIndex);
            // If the shot is already taken, the view is still added but kept GONE and is not
            // dismissed on rotation.
            if (!this.showcaseView.shotStore.isShotTaken()) {
                if (this.showcaseView.target != null) {
                    this.showcaseView.target.onShow();
                }

                this.showcaseView.dismissOnRotate = true;
                if (this.showcaseView.getMeasuredHeight() > 0 && this.showcaseView.getMeasuredWidth() > 0) {
                    this.showcaseView.ensureOverlayBitmap();
                }
                this.showcaseView.eventListener.onShowStart(this.showcaseView);
                AnimationInterpolators mAnimations = this.showcaseView.animations;
                long duration = this.showcaseView.fadeInDuration;
                VisibleShowcaseViewHolder holder = new VisibleShowcaseViewHolder(this.showcaseView);
                Objects.requireNonNull(mAnimations);
                // The alpha animates from 0 to 1 over fadeInDuration, and ShowAnimationListener
                // receives a holder for this view.
                ObjectAnimator anim = ObjectAnimator.ofFloat(this.showcaseView, "alpha", 0.0F, 1.0F);
                anim.setDuration(duration).addListener(new ShowAnimationListener(holder));
                anim.start();
            } else {
                this.showcaseView.dismissOnRotate = false;
                this.showcaseView.setVisibility(View.GONE);
            }

            return this.showcaseView;
        }
    }
}
