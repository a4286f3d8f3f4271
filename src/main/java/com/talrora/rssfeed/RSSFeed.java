/*
 * Holds parsed RSSItems in order; items are appended by addItem and read back by position, and the
 * whole feed is Serializable.
 */
package com.talrora.rssfeed;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class RSSFeed implements Serializable {

    private List<RSSItem> itemList; // list of items
    /**
     * Kept in step with itemList by addItem, the only method that changes either.
     */
    private int itemCount;
    private static final long serialVersionUID = 1L;

    public RSSFeed() {
        itemList = new Vector<RSSItem>(0);
        itemCount = 0;
    }

    public void addItem(RSSItem item) {
        itemList.add(item);
        itemCount++;
    }

    public RSSItem getItem(int position) {
        // Throws for any position outside 0 to itemCount - 1.
        return itemList.get(position);
    }

    public int getItemCount() {
        return itemCount;
    }
}
