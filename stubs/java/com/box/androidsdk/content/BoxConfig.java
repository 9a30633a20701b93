// Stand-in for the Box Android SDK (com.box.androidsdk.content), which no registry serves.
// Written from the app's callers. Setting: the address of the Box server that the stand-in talks to.
//
// Protocol (plain REST/JSON over HTTP; the replacement server under stubs/ answers it):
//   base = system property "box.server.url" (default http://localhost:8686/box)
//   OAuth:  GET  {base}/oauth2/authorize?response_type=code&client_id=..&redirect_uri=..&state=..  (login page)
//           POST {base}/oauth2/token  form: grant_type=authorization_code&code=..&client_id=..&client_secret=..
//                                      or grant_type=refresh_token&refresh_token=..&client_id=..&client_secret=..
//                -> {"access_token":..,"refresh_token":..,"expires_in":..}
//           GET  {base}/2.0/users/me -> {"type":"user","id":..,"login":..,"name":..}
//   API (header "Authorization: Bearer <access_token>", every item query takes ?fields=a,b,c):
//           GET    {base}/2.0/files/{id}            -> file object
//           PUT    {base}/2.0/files/{id}            body {"name":..} -> file object
//           DELETE {base}/2.0/files/{id}
//           GET    {base}/2.0/files/{id}/content    -> the file's bytes
//           GET    {base}/2.0/files/{id}/thumbnail.png?min_width=&min_height=&max_width=&max_height= -> PNG bytes
//           POST   {base}/2.0/files/content?parent_id=..&name=..   body: the bytes -> file object (or {"entries":[file]})
//           POST   {base}/2.0/files/{id}/content                    body: the bytes -> new version (same shapes)
//           GET    {base}/2.0/folders/{id}          -> folder object
//           PUT    {base}/2.0/folders/{id}          body {"name":..} -> folder object
//           POST   {base}/2.0/folders               body {"name":..,"parent":{"id":..}} -> folder object
//           DELETE {base}/2.0/folders/{id}?recursive=true
//           GET    {base}/2.0/folders/{id}/items?offset=&limit=      -> {"total_count":n,"offset":o,"limit":l,"entries":[..]}
//           GET    {base}/2.0/search?query=&offset=&limit=&ancestor_folder_ids=&content_types=&type=&file_extensions=
//                                                                   -> same collection shape
//   Objects: {"type":"file"|"folder","id":..,"name":..,"size":n,"modified_at":"2020-01-31T12:00:00Z",
//             "parent":{"type":"folder","id":..,"name":..},"permissions":{"can_download":true,"can_rename":true,..}}
//   Errors:  any non-2xx status, body {"type":"error","status":409,"code":"item_name_in_use","message":..}
package com.box.androidsdk.content;

public final class BoxConfig {

    private BoxConfig() {
    }

    /** The server root; API calls go to {@code <root>/2.0}, OAuth to {@code <root>/oauth2}. */
    public static String getServerUrl() {
        String url = System.getProperty("box.server.url", "http://localhost:8686/box");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getApiUrl() {
        return getServerUrl() + "/2.0";
    }

    public static String getOAuthUrl() {
        return getServerUrl() + "/oauth2";
    }
}
