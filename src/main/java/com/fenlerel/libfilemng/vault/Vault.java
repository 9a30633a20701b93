/*
 * Static vault operations that look up the currently open VaultDirectory through VaultUtils and
 * act on it. They lock and unlock its private key, import and name encrypted files, check the
 * free-tier file limit and SAF write access, and save the key wrapped by another key. Locking and
 * unlocking either move a VaultLock session between its pending and running states or, when the
 * session has no owner, set or clear the vault's keys and empty VaultCaches; both paths end by
 * sending a directory update for the vault URI. runLocked exposes the vault and its key to a
 * callback through thread-locals after waiting for background key generation, and addFile and
 * readName store and read directory names through name.meta files and the string cache.
 */
package com.fenlerel.libfilemng.vault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.PendingOp;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.safpermrequest.SafRequestHint;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.types.PremiumFeatures;

import app.filebrowser.actions.PendingOpFragment;
import app.concurrent.Marker;
import app.core.PermissionCallback;
import com.fenlerel.updatemanager.DirUpdateManager;
import app.filemng.saf.SafFiles;
import app.storage.uri.StorageUriUtils;
import app.tagmanager.TagManager;
import app.util.IoUtils;
import app.util.ResourceHtml;
import app.util.StoragePermissionDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Static entry points that act on the vault returned by VaultUtils.getCurrentVault(); most return
 * null, -1 or false when no vault is open.
 */
public final class Vault
{
    /**
     * Set to true when an observed lifecycle owner stops; nothing in this class sets it back to
     * false.
     */
    public static boolean stopped;

    public static DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver()
    {
        @Override
        public void onStop( @NonNull LifecycleOwner owner )
        {
            stopped = true;
        }
    };

    /**
     * Returns UriOps.getRelativeDepth from the vault folder to the given location. It returns -1
     * when a storage URI has no path, when no vault is open, or when the URI is not a file URI.
     */
    public static int relativePathOf( Uri uri )
    {
        // Storage URIs are first mapped to file URIs, because the depth is computed from plain
        // paths.
        if ( "storage".equals( uri.getScheme() ) )
        {
            String storagePath = StorageUriUtils.getStoragePath( uri );

            if ( storagePath == null )
                return -1;

            uri = Uri.fromFile( new File( storagePath ) );
        }

        Uri vaultLocation = getLocation();

        if ( Debug.assertNot( vaultLocation == null ) )
            return -1;

        if ( Debug.checkAssert( "file".equals( uri.getScheme() ) ) )
            return UriOps.getRelativeDepth( vaultLocation.getPath(), uri.getPath() );

        return -1;
    }

    public static boolean isPremium()
    {
        return PremiumFeatures.VAULT.isAvailable();
    }

    /**
     * Requests from the user the needed privileges in order to access the vault; signals their state
     * through the supplied callback.
     *
     * @param activity The activity to request from.
     * @param callback The callback object to return results through.
     */
    public static void requestAccess( Activity activity, PermissionCallback callback )
    {
        StoragePermissionCallback storagePermissionCallback =
                new StoragePermissionCallback( callback, activity );

        StoragePermissionDialog.show( activity, storagePermissionCallback );
    }

    public static void reset()
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( vault == null )
            return;

        VaultLock accessControl = vault.session;

        // When the session has an owner, locking only stops its running and pending states and
        // leaves the keys in place; otherwise the keys and caches are cleared below.
        if ( accessControl != null )
        {
            boolean reset;

            // Session flags are read and written under the session's own monitor, as they are in
            // unlock.
            synchronized ( accessControl )
            {
                if ( accessControl.owner == null )
                {
                    reset = false;
                }
                else
                {
                    accessControl.running = false;
                    accessControl.pending = false;
                    reset = true;
                }
            }

            if ( reset )
            {
                notifyVaultChanged( vault );
                return;
            }
        }

        // Both the key held for a later unlock and the active key are dropped, so runLocked finds
        // no key in the vault.
        vault.pendingPrivateKey = null;
        vault.privateKey = null;

        // Each counter is set to zero together with its map, so the counts match the now empty
        // caches.
        VaultCaches.openFiles.clear();
        VaultCaches.openFileCount.set( 0 );

        VaultCaches.stringCache.clear();
        VaultCaches.stringCacheBytes.set( 0 );

        notifyVaultChanged( vault );
    }

    /**
     * Tells the screens showing the vault's content that it was locked or unlocked, so they list
     * it again.
     */
    public static void notifyVaultChanged( VaultDirectory vault )
    {
        DirUpdateManager.sendUpdate( vault.files.vaultUri );
    }

    public static void close( boolean persistentIfAny )
    {
        File dataDir = VaultUtils.defaultDir;

        synchronized ( VaultUtils.class )
        {
            // Resets the background key generator and asks for a new one only when VaultUtils
            // reports the vault is not ready. This runs even when no vault is open.
            VAsyncKeygen.reset( !VaultUtils.isVaultReady() );

            VaultDirectory instance = VaultUtils.currentVault;
            if ( instance == null )
                return;

            // persistentIfAny is passed straight to deleteVault. The current vault is then cleared
            // and VaultUtils refreshed, all under the VaultUtils class monitor.
            instance.files.deleteVault( persistentIfAny );
            VaultUtils.currentVault = null;
            VaultUtils.refresh();
        }
    }

    @RequiresPermission( "android.permission.READ_EXTERNAL_STORAGE" )
    public static int countFiles()
    {
        VaultDirectory instance = VaultUtils.getCurrentVault();

        if ( instance == null )
            return -2;

        File[] fileList = instance.files.dir.listFiles();

        if ( fileList == null )
            return -1;

        return fileList.length;
    }

    public static File importFile( Uri source,
                                   String name,
                                   InputStream inputStream )
            throws IOException
    {
        // The only accepted source is a file URI naming the vault folder itself, and the vault
        // must be enabled; the stored file name is the encrypted form of name.
        if ( !Debug.checkAssert( "file".equals( source.getScheme() ) ) )
            throw new FileNotFoundException();

        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( vault == null || !UriOps.isSameFile( vault.files.dir, source ) )
            throw new FileNotFoundException();

        if ( !vault.enabled )
            throw new IOException();

        String fileName = vault.encryptName( name );

        File dest = new File( UriOps.getFilePath( source ), fileName );

        // The content is encrypted while it is copied through wrapEncrypted. The try block closes
        // only the output stream, not inputStream.
        try ( OutputStream outputStream = SafFiles.openOutputStream( dest ) )
        {
            IoUtils.copy( vault.wrapEncrypted( name, inputStream ), outputStream );
        }

        return dest;
    }

    public static void unlock()
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( Debug.assertNot( vault == null ) )
            return;

        // The session state decides the unlock. With no owner, or with neither flag set, control
        // falls through to the key swap below. A running session is left as it is, and a pending
        // one becomes running. Only these last two cases send the update and return early.
        VaultLock lock = vault.session;
        if ( lock != null )
        {
            boolean handled;

            synchronized ( lock )
            {
                if ( lock.owner == null )
                {
                    handled = false;
                }
                else if ( lock.running )
                {
                    handled = true;
                }
                else if ( lock.pending )
                {
                    lock.pending = false;
                    lock.running = true;
                    handled = true;
                }
                else
                {
                    handled = false;
                }
            }

            if ( handled )
            {
                notifyVaultChanged( vault );
                return;
            }
        }

        // Without a handled session, unlocking promotes pendingPrivateKey to privateKey and clears
        // the pending slot; a privateKey that is already set is kept.
        if ( vault.privateKey == null )
        {
            PrivateKey privateKey = vault.pendingPrivateKey;
            if ( !Debug.assertNot( privateKey == null ) )
            {
                vault.pendingPrivateKey = null;
                vault.privateKey = privateKey;
            }
        }

        notifyVaultChanged( vault );
    }

    public static void runLocked( Marker callback )
            throws Throwable
    {
        final VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( vault == null )
        {
            // Having no open vault is reported to the caller as an IOException.
            throw new IOException();
        }

        // The thread-local vault is set for the callback's duration. When this thread already has
        // a vault set, the callback is not run at all.
        ThreadLocal<VaultDirectory> vaultRef = VaultUtils.threadVault;
        if ( Debug.assertNot( vaultRef.get() != null ) )
            return;

        try
        {
            vaultRef.set( vault );

            // Waits for any background key generation to finish before the key is read.
            VaultLock lock = vault.session;
            if ( lock != null )
                lock.awaitResult();

            boolean replaceKey;
            ThreadLocal<PrivateKey> keyRef = VaultDirectory.threadKey;
            PrivateKey privateKey = keyRef.get();

            if ( privateKey != null )
            {
                // the key is already set for this thread
                replaceKey = false;
            }
            else
            {
                // use the vault's key and clear it afterwards
                privateKey = vault.privateKey;
                replaceKey = true;
            }

            if ( privateKey == null )
            {
                // no key available
                callback.finishCopy();
                return;
            }

            // The key stays in the thread-local only for the callback. It is cleared afterwards
            // only if this call installed it, so a key set by an outer caller survives.
            keyRef.set( privateKey );

            try
            {
                callback.finishCopy();
            }
            finally
            {
                if ( replaceKey )
                    keyRef.set( null );
            }
        }
        finally
        {
            // Cleared even when the callback throws.
            vaultRef.set( null );
        }
    }

    /**
     * Checks whether the given file name is the name of an encrypted vault file, while the
     * vault is unlocked.
     *
     * @param otherDataFile the file name to check
     * @return {@code true} if the file should be considered a vault file
     */
    public static boolean isVaultFile( String otherDataFile )
    {
        VaultDirectory instance = VaultUtils.getCurrentVault();

        if ( instance == null )
            return false;

        if ( !instance.isUnlocked() )
            return false;

        // Any value other than 0 means "not a vault file", so this sentinel yields false when the
        // name does not end in .dat or does not decode.
        int unlocked = -9000;

        try
        {
            if ( otherDataFile.endsWith( ".dat" ) )
            {
                // The four characters of the .dat suffix are removed and the rest is decoded as
                // unpadded URL-safe Base64. Only the first decoded byte is checked; an empty
                // result throws, and the exception is caught.
                String encodedName = otherDataFile.substring( 0,
                                                              otherDataFile.length() - 4 );

                unlocked = Base64.decode( encodedName,
                                          Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE )[ 0 ];
            }
        }
        catch ( Throwable t )
        {
            // not an encoded vault name
        }

        // Example: a name ending in .dat whose decoded first byte is 0 gives true, but the same
        // name gives false earlier when the vault is locked.
        return unlocked == 0;
    }

    @SuppressLint("MissingPermission")
    public static boolean needsPremium( final @NonNull FragmentActivity activity,
                                        final int filesToBeCopied,
                                        final boolean isBackgroundFile,
                                        @Nullable final Uri destinationDir )
    {
        if ( Debug.assertNot( activity == null ) )
            return false;

        // Background files, and moves to a folder other than the vault folder, each depend only on
        // their own premium feature; the free file limit applies to everything else.
        if ( isBackgroundFile )
            return !PremiumFeatures.checkFeature( activity, PremiumFeatures.VAULT_MOVE_FOLDERS );

        Uri vaultLocation = getLocation();

        if ( vaultLocation != null && destinationDir != null )
        {
            if ( !vaultLocation.equals( destinationDir ) )
                return !PremiumFeatures.checkFeature( activity, PremiumFeatures.VAULT_MOVE_TO_FOLDER_IN_VAULT );
        }

        // A limit of -1 disables the check. Example with the default of 5: 3 files plus 2 to copy
        // gives 5, which is within the limit, so no premium is needed; 3 plus 3 gives 6, so
        // VAULT_MOVE_FILES decides. A vault that already holds 5 files always needs the feature,
        // even when 0 files are copied.
        int maxFreeVaultFiles = TagManager.getInt( "maxFreeVaultFiles", 5 );

        if ( maxFreeVaultFiles == -1 )
            return false;

        int countFiles = countFiles();

        // countFiles returns -1 or -2 for a failed listing or no vault; both are counted here as
        // an empty vault.
        if ( countFiles < 0 )
            countFiles = 0;

        if ( countFiles < maxFreeVaultFiles &&
                countFiles + filesToBeCopied <= maxFreeVaultFiles )
        {
            return false;
        }

        return !PremiumFeatures.checkFeature( activity, PremiumFeatures.VAULT_MOVE_FILES );
    }

    /**
     * Saves the vault's private key, encrypted with the given key, to the file with the given name.
     *
     * @param encryptingKey the key used to encrypt the private key
     * @param aliasHash     name of the file to write
     * @return {@code true} if the key has been saved
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean saveKey( SecretKey encryptingKey,
                                   String aliasHash )
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( vault == null )
            return false;

        VaultFiles files = vault.files;
        // The vault's own private key is the secret being saved; it is encoded to bytes and
        // encrypted with encryptingKey.
        Key keyEncryptingKey = vault.getPrivateKey();

        if ( keyEncryptingKey == null )
        {
            Debug.assertNow();
            return false;
        }

        try
        {
            Cipher cipher;

            try
            {
                cipher = Cipher.getInstance( "AES/CBC/PKCS7Padding" );
            }
            catch ( Exception e )
            {
                Debug.assertCause( e );
                cipher = null;
            }

            if ( cipher == null )
                return false;

            // Initialising for encryption without parameters lets the cipher choose the IV, which
            // is read back right after init.
            cipher.init( Cipher.ENCRYPT_MODE, encryptingKey );

            byte[] iv = cipher.getIV();
            byte[] keyEncoding = keyEncryptingKey.getEncoded();
            byte[] keyEnc = cipher.doFinal( keyEncoding );

            // the iv is written in clear without any extra byte between it and the encrypted key
            byte[] aliasEnc = new byte[ iv.length + keyEnc.length ];
            System.arraycopy( iv, 0, aliasEnc, 0, iv.length );
            System.arraycopy( keyEnc, 0, aliasEnc, iv.length, keyEnc.length );
            // Example: with AES's 16-byte IV and 40 bytes of encoded key, PKCS7 padding gives 48
            // ciphertext bytes. The file is then 64 bytes, and a reader splits it after byte 16.
            File f = files.fileFor( aliasHash );
            VaultFiles.writeBytes( f, aliasEnc );

            return true;
        }
        catch ( Exception e )
        {
            // Any failure in init, encryption or writing is reported and yields false.
            Debug.reportAssertCause( e );
        }

        return false;
    }

    public static boolean isOpen()
    {
        return VaultUtils.getCurrentVault() != null;
    }

    /**
     * Gives an indication of whether vault files are accessible
     *
     * @return true if files are accessible
     */
    public static boolean isUnlocked()
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();

        return vault != null && vault.isUnlocked();
    }

    public static void checkProtection( PermissionCallback callback,
                                        Activity activity )
    {
        // The SAF status of the active vault folder decides the answer. Read-only denies at once,
        // not-protected and conversion-needed grant at once, and request-needed shows
        // SafRequestHint and leaves the answer to the pending operation.
        File fileVault = VaultUtils.getActiveDir();

        SafStatus safStatus = SafFiles.getFileSafStatus( fileVault );

        if ( safStatus == SafStatus.READ_ONLY )
        {
            callback.onPermissionResult( false );
            return;
        }

        if ( safStatus == SafStatus.REQUEST_NEEDED )
        {
            // The request needs a PendingOpFragment to hold the pending operation; for any other
            // activity the callback is never called.
            if ( !Debug.checkAssert( activity instanceof PendingOpFragment ) )
                return;

            PendingOpFragment op = ( PendingOpFragment ) activity;
            Uri uri = Uri.fromFile( fileVault );

            Intent safHint = new Intent( BaseApplication.get(), SafRequestHint.class )
                    .setData( uri );

            // execute reports the permission as granted and apply reports it as denied; the
            // fragment chooses which one runs when the request returns.
            op.pendingOp =
                new PendingOp()
                {
                    @Override
                    public void execute( PendingOpFragment appCompatActivity )
                    {
                        callback.onPermissionResult( true );
                    }

                    @Override
                    public int getStatus()
                    {
                        return 0;
                    }

                    @Override
                    public boolean isCancelled()
                    {
                        return false;
                    }

                    @Override
                    public void apply( PendingOpFragment appCompatActivity )
                    {
                        callback.onPermissionResult( false );
                    }
                };

            op.startActivityForResult( safHint, 3 );

            return;
        }

        if ( safStatus == SafStatus.NOT_PROTECTED ||
                safStatus == SafStatus.CONVERSION_NEEDED )
        {
            callback.onPermissionResult( true );
            return;
        }

        // Any other status is only reported, and the callback is not called.
        Debug.assertNowWith( "" + safStatus );
    }

    /**
     * The location of the vault folder
     *
     * @return The location of the vault folder, or {@code null} if the vault is not open
     */
    @Nullable
    public static Uri getLocation()
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( vault == null )
            return null;

        return vault.files.vaultUri;
    }

    @Nullable
    public static String getEncodedName( String name )
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();
        if ( vault == null )
            return null;

        return vault.encryptName( name );
    }

    /**
     * Attempt to read the file name from the given decrypted vault file
     *
     * @param uri the given vault file uri
     * @return the file name, or {@code null} if the operation failed.
     */
    @Nullable
    public static String readName( Uri uri )
    {
        // Returns null when uri is not in the vault or no private key is available, and "" for a
        // non-directory. Returns VaultDirectory.title when name.meta is missing, malformed or cannot be
        // decrypted.
        if ( "storage".equals( uri.getScheme() ) )
        {
            String storagePath = StorageUriUtils.getStoragePath( uri );

            if ( storagePath == null )
                return null;

            uri = Uri.fromFile( new File( storagePath ) );
        }

        VaultDirectory vault = VaultUtils.getCurrentVault();

        // A name is read only for the vault directory itself and only when a key is available.
        // Cached names are keyed by the directory's own name.
        if ( vault != null && vault.files.contains( uri ) )
        {
            PrivateKey privateKey = vault.getPrivateKey();

            if ( privateKey != null &&
                    Debug.checkAssert( UriOps.isSameFile( vault.files.dir, uri ) ) )
            {
                File file = new File( uri.getPath() );

                if ( !file.isDirectory() )
                    return "";

                File nameFile = new File( file, "name.meta" );
                final String name;
                String key = file.getName();
                name = VaultCaches.stringCache.get( key );

                if ( name != null )
                    return name;

                // The name.meta layout, as written by addFile, is a zero format byte, an int
                // length, that many bytes of the encoded directory name (which are skipped), and
                // then the encrypted name.
                try ( DataInputStream dataInputStream =
                              new DataInputStream( new BufferedInputStream( new FileInputStream( nameFile ) ) ) )
                {
                    int i = dataInputStream.read();

                    // unknown format code
                    if ( i != 0 )
                        return VaultDirectory.title;

                    i = dataInputStream.readInt();

                    if ( dataInputStream.skipBytes( i ) != i )
                        return VaultDirectory.title;

                    String result = VaultCrypto.readEncrypted( dataInputStream, privateKey, uri );

                    // Caching by directory name lets the next call return without reading the
                    // file.
                    VaultCaches.cacheString( file.getName(), result );

                    return result;
                }
                catch ( Throwable e )
                {
                    return VaultDirectory.title;
                }
            }
        }

        return null;
    }

    /**
     * Get the text showing the number of files left or when none left a default text
     */
    public static synchronized CharSequence getFileLimitText()
    {
        int maxFreeVaultFiles = TagManager.getInt( "maxFreeVaultFiles", 5 );

        int countFiles = countFiles();

        // Example with the default of 5: 4 files gives the one-file text with a bold 1, and 2
        // files gives the many-files text with <b>3</b>. Five or more files, or a failed count,
        // gives the zero-files text.
        if ( countFiles < 0 || countFiles >= maxFreeVaultFiles )
        {
            return BaseApplication.get().getText( R.string.fc_premium_card_vault_summary_zero_files_left );
        }

        int filesLeft = maxFreeVaultFiles - countFiles;

        if ( filesLeft == 1 )
        {
            return ResourceHtml.getFormattedHtml( R.string.fc_premium_card_vault_summary_one_file_left,
                                                  "<b>1</b>" );
        }

        String stringHtmlBold = "<b>" + filesLeft + "</b>";

        return ResourceHtml.getFormattedHtml( R.string.fc_premium_card_vault_summary_more_files_left,
                                              stringHtmlBold );
    }

    @Nullable
    public static File addFile( File vaultFile,
                                String name )
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( vault == null )
            return null;

        if ( !Debug.checkAssert( vault.enabled ) )
            return null;

        // The directory name is the encrypted form of name. The name.meta file inside it holds the
        // plain name, encrypted with the vault's public key.
        String fileName = vault.encryptName( name );

        File file = new File( vaultFile, fileName );

        if ( !SafFiles.mkdir( file ) )
            return null;

        File tempFile;

        try
        {
            // The data is written to a temporary file and only renamed to name.meta afterwards, so
            // a failed write does not leave a partial name.meta.
            tempFile = SafFiles.createTempFile( "meta_", file );

            try ( DataOutputStream out =
                          new DataOutputStream( new BufferedOutputStream( SafFiles.openOutputStream( tempFile ) ) ) )
            {
                out.write( 0 ); // format code
                // getBytes uses the platform default charset; readName skips exactly the stored
                // length of these bytes.
                byte[] fileNameArray = file.getName().getBytes();
                out.writeInt( fileNameArray.length );
                out.write( fileNameArray );
                VaultCrypto.writeEncrypted( name, vault.getKeys().publicKey, out );
            }
        }
        catch ( IOException e )
        {
            return null;
        }

        if ( SafFiles.rename( tempFile, "name.meta" ) )
        {
            // The name is cached under the directory's name, the same key readName looks up, so a
            // later readName returns it without decrypting.
            VaultCaches.cacheString( fileName, name );
            return file;
        }

        return null;
    }

    @Nullable
    public static InputStream openStream( Uri uri )
            throws IOException
    {
        if ( "storage".equals( uri.getScheme() ) )
        {
            String storagePath = StorageUriUtils.getStoragePath( uri );

            if ( storagePath == null )
                return null;

            uri = Uri.fromFile( new File( storagePath ) );
        }

        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( vault != null && vault.files.contains( uri ) )
        {
            // Returns the stream of the DecryptedFile that vault.open gives for the URI, called
            // with null as its first argument.
            DecryptedFile cryptoIn = vault.open( null, uri );
            return cryptoIn.stream;
        }

        return null;
    }

    public static String getStorageName()
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( Debug.assertNot( vault == null ) )
        {
            return "error1";
        }

        // The vault root is tested against the default directory first and the external directory
        // second. A root under neither is reported and gives "error2"; having no vault gives
        // "error1".
        if ( UriOps.isUnderDir( VaultUtils.defaultDir, vault.files.root ) )
            return "Internal storage";

        File sdCardDir = VaultUtils.getExternalDir();
        if ( sdCardDir != null && UriOps.isUnderDir( sdCardDir, vault.files.root ) )
            return "SD Card";

        Debug.assertNowWith( vault.files.root );

        return "error2";
    }

    /**
     * Gets the vault label
     *
     * @return the vault label, or {@code null} if the vault is not open
     */
    public static String getVaultLabel()
    {
        VaultDirectory vault = VaultUtils.getCurrentVault();

        if ( vault == null )
        {
            Debug.assertNow();
            return null;
        }

        // The keyHash of the vault files serves as the label.
        return vault.files.keyHash;
    }
}
