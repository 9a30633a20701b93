/*
 * Renames a Drive file as an account operation. It sends an update whose metadata holds only the
 * new name, and returns the updated File with the listed fields.
 */
package com.fenlerel.gdrive;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

public class NamedFileCreator implements AccountOperation {
    public final GDriveAccountEntry.RenameTask holder;

    public NamedFileCreator(final GDriveAccountEntry.RenameTask holder) {
        this.holder = holder;
    }

    @Override
    public Object call(Object o) throws Throwable {
        // The operation argument must be a DriveFileRepository with an initialized service.
        DriveFileRepository repo = (DriveFileRepository) o;
        File droot = GDriveAccountEntry.getDriveEntryOf(holder.entry);
        String name = holder.name;
        String id = droot.getId();

        // Only the name is set, so only the name changes
        File file = new File();
        file.setName(name);

        Drive service = repo.driveService;
        Drive.Files.Update request = service.files().update(id, file);
        request.setFields("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        // The header uses the entry's own ID and resource key.
        return DriveFileRepository.applyResourceKey(droot.getId(), droot.getResourceKey(), request).execute();
    }
}
