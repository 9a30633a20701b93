package app.popup;

/**
 * Click handler for the mail-app submenu.
 */
public final class EmailItemClickListener implements ShareSheetActivity.ShareAdapter.OnShareItemClickListener
{
    public final ShareSheetActivity.EmailShareItem emailItem;

    @Override
    public final void onItemClick(final ShareSheetActivity.ShareItem shareItem) {
        // Each tile launches its own mail app, then the sheet closes even if that launch failed.
        shareItem.share(this.emailItem.activity);
        // The email item is created with the share sheet itself as its activity.
        this.emailItem.activity.finish();
    }

    public EmailItemClickListener(final ShareSheetActivity.EmailShareItem emailItem) {
        this.emailItem = emailItem;
    }
}
