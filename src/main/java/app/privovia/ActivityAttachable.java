/*
 * Contract for objects that can be handed an AppCompatActivity to attach to.
 */
package app.privovia;

import androidx.appcompat.app.AppCompatActivity;

public interface ActivityAttachable {
    void attachActivity(AppCompatActivity activity);
}
