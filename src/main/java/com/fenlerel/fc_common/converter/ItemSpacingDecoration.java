/*
 * Adds spacing around each item of the format chooser: 4 dp left and right, 8 dp top and bottom.
 */
package com.fenlerel.fc_common.converter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DimensionUtils;

public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

	@Override
	public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		int offset = DimensionUtils.dpToPx(4.0f);
		int vertical = DimensionUtils.dpToPx(8.0f);
		// Offsets add up between neighbours, so adjacent items sit 8 dp apart sideways and 16 dp
		// apart vertically.
		outRect.set(offset, vertical, offset, vertical);
	}
}
