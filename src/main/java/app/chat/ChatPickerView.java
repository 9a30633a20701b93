/*
 * Lets a chat picker close itself and return a result code with an intent.
 */
package app.chat;

import android.content.Intent;

 public interface ChatPickerView {
    @SuppressWarnings({"UnusedDeclaration", "RedundantSuppression"})
    void dismiss();

    void setResult(int resultCode, Intent data);
}
