/*
 * Builds an update request for the owner's drive entry through the client's drive service. The
 * entry's j() value goes to the request as the id, and a fresh b_2 carrying newName goes with it.
 * The request asks for a fixed field list, gets its resource key from entry.j() and entry.q(), and
 * its f() result is returned cast to b_2.
 */
package com.fenlerel.gdrive;

import K2.b_2;

import com.fenlerel.office.jalbeVex.accounts.ClientOperation;

import drive.DriveFileClient;

public final class GDriveFileQuery implements ClientOperation<b_2, DriveFileClient>
{
    public final GDriveAccountEntry owner;
    public final String newName;

    public GDriveFileQuery(GDriveAccountEntry owner, String newName)
    {
        this.owner = owner;
        this.newName = newName;
    }

    @Override
    public final b_2 execute(DriveFileClient client) throws Throwable
    {
        b_2 entry = GDriveAccountEntry.getDriveEntry(owner);
        String fileId = entry.j();
        b_2 changes = new b_2();
        changes.z(newName);
        J2.a_2.b_2 files = client.driveService.new b_2();
        J2.a_2.b_2.e request = files.new e(fileId, changes);
        request.q("id, name, mimeType, modifiedTime, size, description, capabilities(canEdit, canRename), fileExtension, ownedByMe, thumbnailLink, resourceKey");
        DriveFileClient.addResourceKey(entry.j(), entry.q(), request);
        return (b_2) request.f();
    }
}
