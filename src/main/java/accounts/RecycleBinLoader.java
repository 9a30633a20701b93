package accounts;

import android.net.Uri;

/**
 * The bin of the cloud drive: its entries are listed page by page from the server like a folder
 * (the bin's uri is the drive's RECYCLED key), with the local cache in between.
 */
public final class RecycleBinLoader extends CloudFolderLoader {
    public RecycleBinLoader(Uri binUri) {
        super(binUri);
    }
}
