package app.popup;

import com.fenlerel.office.ui.ConfigurationHandlingLinearLayout;

/**
 * A dialog that adapts its content to the screen height when the configuration changes.
 */
public interface HeightChangeCallback extends ConfigurationHandlingLinearLayout.OnConfigurationChangedListener {
}
