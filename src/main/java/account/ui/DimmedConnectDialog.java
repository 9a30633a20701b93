package account.ui;

/**
 * A ConnectDialog2 that keeps the dim behind it on small screens too (ConnectDialog2.applyLayout
 * clears the dim there for every other dialog).
 */
public interface DimmedConnectDialog {
}
