package com.fenlerel.connect.common.beans;

import java.util.List;

/**
 * One page of a group's events, with the cursor of the next page.
 */
public class GroupEventsList extends PaginatedResults<GroupEventInfo> {

    public GroupEventsList() {
    }

    public GroupEventsList(String nextCursor, List<GroupEventInfo> items) {
        super(nextCursor, items);
    }
}
