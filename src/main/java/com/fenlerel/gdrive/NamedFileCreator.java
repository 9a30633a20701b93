package com.fenlerel.gdrive;

import com.fenlerel.office.jalbeVex.accounts.AccountOperation;

/**
 * Renames the entry held by the task. apply expects the DriveFileRepository as its argument.
 */
public class NamedFileCreator implements AccountOperation {
    public final GDriveAccountEntry.RenameTask holder;

    public NamedFileCreator(final GDriveAccountEntry.RenameTask holder) {
        this.holder = holder;
    }

    @Override
    public Object apply(Object o) throws Throwable {
        DriveFileRepository repo = (DriveFileRepository) o;
        z4.b_2 droot = GDriveAccountEntry.getDriveEntryOf(holder.entry);
        String name = holder.name;
        String id = droot.e();

        // Only the name is set, so only the name changes
        z4.b_2 file = new z4.b_2();
        file.t(name);

        y4.a_2 service = repo.driveService;
        y4.b_2 request = service.new b_2().c(id, file);
        request.m("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        // The entry's own resource key is applied, so renaming works on files shared through a
        // key.
        return ((y4.a_2.b_2.e_2) DriveFileRepository.applyResourceKey(droot.e(), droot.k(), request)).c();
    }
}
