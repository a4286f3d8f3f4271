/*
 * Downloads the feed over HttpURLConnection, parses the whole response into a DOM and turns each
 * item element into an RSSItem; getText reads single fields, and getImage picks an image URL from
 * the item's media tags or from its description.
 */
package com.talrora.rssfeed;

import com.talrora.util.ILog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches an RSS 2.0 feed and reads its items. Any failure gives the items read so far (an empty
 * feed at worst), never null.
 */
public class DOMParser {

    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    public RSSFeed parseXml(String url) {
        RSSFeed feed = new RSSFeed();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 40 seconds; the read timeout can only strike while the document is
            // parsed, before any item exists, so it gives an empty feed.
            connection.setConnectTimeout(40000);
            connection.setReadTimeout(40000);
            InputStream in = connection.getInputStream();
            // The default factory is not namespace-aware, so prefixed names such as media:content
            // below are matched literally, prefix included.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            in.close();

            NodeList items = document.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element element = (Element) items.item(i);
                RSSItem item = new RSSItem();
                item.setTitle(getText(element, "title"));
                item.setDescription(getText(element, "description"));
                item.setLink(getText(element, "link"));
                item.setDate(getText(element, "pubDate"));
                // The description given here has already been trimmed by getText.
                item.setImage(getImage(element, item.getDescription()));
                feed.addItem(item);
            }
        } catch (Exception e) {
            ILog.e("DOMParser", "Feed could not be read: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return feed;
    }

    private String getText(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        // The first matching descendant in document order wins; a missing tag gives null, while an
        // empty one gives an empty string.
        return nodes.item(0).getTextContent().trim();
    }

    /**
     * The image comes from media:content, media:thumbnail or enclosure, else from the first img
     * tag of the description.
     */
    private String getImage(Element element, String description) {
        String[] tags = {"media:content", "media:thumbnail", "enclosure"};
        for (String tag : tags) {
            NodeList nodes = element.getElementsByTagName(tag);
            if (nodes.getLength() > 0) {
                // getAttribute returns an empty string for an absent attribute, so the length
                // check moves on to the next tag name.
                String url = ((Element) nodes.item(0)).getAttribute("url");
                if (url.length() > 0) {
                    return url;
                }
            }
        }
        if (description != null) {
            // For example, in <p><IMG class="x" src='a.jpg'></p> group 1 is a.jpg: case is
            // ignored, either quote style is accepted, and only the first img counts.
            Matcher matcher = IMG_SRC.matcher(description);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }
}
