// Stand-in for the Box Android SDK's BoxApiSearch (the SDK is not served; see BoxConfig).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsSearch;

public class BoxApiSearch extends BoxApi {

    public BoxApiSearch(BoxSession session) {
        super(session);
    }

    public BoxRequestsSearch.Search getSearchRequest(String query) {
        return new BoxRequestsSearch.Search(query, mSession);
    }
}
