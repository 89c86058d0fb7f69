package com.sydarel.newsconference;

import com.sydarel.newsconference.bean.ClazzType;

import java.util.List;

/**
 * Version H's analytics ids of its columns: an item's screen is counted under its column's title, as
 * the tabs are under theirs; a column not among the known channels, and any other id, is counted
 * under the id itself.
 */
public class ColumnEventIds {

    /** The display's width in pixels, taken at start-up. */
    public static int screenWidth;

    public static String getEventId(String columnId) {
        for (List<ClazzType> channels : new List[]{App.defaultTypes, App.userTypes, App.moreTypes}) {
            if (channels == null) {
                continue;
            }
            for (ClazzType channel : channels) {
                if (channel.getUrl() != null && channel.getUrl().equals(columnId)) {
                    return channel.getTitle();
                }
            }
        }
        return columnId;
    }
}
