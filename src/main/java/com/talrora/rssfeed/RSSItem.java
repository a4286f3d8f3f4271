package com.talrora.rssfeed;

import java.io.Serializable;

/**
 * One item of the news feed. Serializable, because NewsFeed hands it to NewsFeedDetail in a
 * Bundle.
 */
public class RSSItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String link;
    private String image;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * HTML text.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Image URL, or null when the item has none.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The RSS pubDate text, e.g. "Tue, 10 Jun 2003 04:00:00 GMT".
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
