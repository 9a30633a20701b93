/*
 * Holds the result of opening a collaboration session. It carries the inherited URL and revision,
 * plus an application session id, a collaboration model version and a share access level.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.beans.ShareAccess;

import java.util.UUID;

public class OpenCollaborationResponse extends Files.UrlAndRevision {
   private Integer collabModelVersion;
   private String appSessionId;
   private ShareAccess shareAccess;

   public String getAppSessionId() {
      return this.appSessionId;
   }

   public Integer getCollabModelVersion() {
      return this.collabModelVersion;
   }

   public ShareAccess getShareAccess() {
      return this.shareAccess;
   }

   public void setAppSessionId(String appSessionId) {
      this.appSessionId = appSessionId;
   }

   public void setShareAccess(ShareAccess shareAccess) {
      this.shareAccess = shareAccess;
   }

   /**
    * Share access always starts as write here, and callers must call setShareAccess to change it.
    * The model version has no setter, so it keeps whatever value the constructor gave it.
    */
   public OpenCollaborationResponse(String url, String revision, String sessionId, Integer collaborationModelVersion) {
       super(url, revision);
       this.shareAccess = ShareAccess.write;
       this.appSessionId = sessionId;
       this.collabModelVersion = collaborationModelVersion;
   }

   public OpenCollaborationResponse() {
   }

   // Builds a sample instance for documentation
   public OpenCollaborationResponse(String exampleName) {
      // The exampleName argument is never read, and no URL or revision is passed to the
      // superclass. Only these three fields are filled.
      this.appSessionId = UUID.randomUUID().toString();
      this.collabModelVersion = 2;
      this.shareAccess = ShareAccess.write;
   }
}
