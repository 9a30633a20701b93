package app.dialogs;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom-sheet dialogs; they are shown under this fragment tag.
 */
public abstract class BaseBottomDialog extends BottomSheetDialogFragment {
    public static final String tag = "BaseBottomDialog";
}
