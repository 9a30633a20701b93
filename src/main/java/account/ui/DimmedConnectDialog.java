package account.ui;

/**
 * A BaseConnectDialog that keeps the dim behind it on small screens too (BaseConnectDialog.applyLayout
 * clears the dim there for every other dialog).
 */
public interface DimmedConnectDialog {
}
