package cloud;

import android.net.Uri;

/**
 * Where an account upload lands: the folder of the target account that receives the file.
 * Callers that upload into the folder of the source uri pass null.
 */
public interface UploadTarget {
    Uri getFolderUri();
}
