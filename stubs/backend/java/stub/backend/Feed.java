// Local stand-in for the app's REST backend: the RSS 2.0 feed the news screen reads, and the item
// pages its links open.
package stub.backend;

import java.util.List;

import stub.backend.Store.NewsItem;

final class Feed {
	private static final String RFC_822 = "EEE, dd MMM yyyy HH:mm:ss zzz";

	private Feed() {
	}

	/** Links and pictures point back at the host the feed was asked for (base = scheme://host). */
	static String rss(Store s, String base) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n");
		xml.append("<title>").append(escape(s.newsTitle)).append("</title>\n");
		xml.append("<link>").append(base).append("/news</link>\n");
		xml.append("<description>").append(escape(s.newsTitle)).append("</description>\n");
		List<NewsItem> items = s.news;
		if (!items.isEmpty()) {
			xml.append("<lastBuildDate>").append(Store.format(items.get(0).date, RFC_822)).append("</lastBuildDate>\n");
		}
		for (int i = 0; i < items.size(); i++) {
			NewsItem item = items.get(i);
			String link = base + "/news/" + (i + 1);
			String image = base + "/rss/images/" + item.image + ".png";
			xml.append("<item>\n");
			xml.append("<title>").append(escape(item.title)).append("</title>\n");
			xml.append("<link>").append(link).append("</link>\n");
			xml.append("<guid>").append(link).append("</guid>\n");
			xml.append("<description><![CDATA[").append(item.description).append("]]></description>\n");
			xml.append("<pubDate>").append(Store.format(item.date, RFC_822)).append("</pubDate>\n");
			xml.append("<enclosure url=\"").append(image).append("\" type=\"image/png\" length=\"")
					.append(Backend.feedImage(item.image).length).append("\"/>\n");
			xml.append("<media:content url=\"").append(image).append("\" medium=\"image\" type=\"image/png\"/>\n");
			xml.append("</item>\n");
		}
		xml.append("</channel>\n</rss>\n");
		return xml.toString();
	}

	/** The page of item n (1-based), or null. */
	static String page(Store s, int n) {
		if (n < 1 || n > s.news.size()) {
			return null;
		}
		NewsItem item = s.news.get(n - 1);
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(item.title) + "</title></head>"
				+ "<body><h1>" + escape(item.title) + "</h1><p><i>" + Store.format(item.date, RFC_822) + "</i></p>"
				+ "<img src=\"/rss/images/" + item.image + ".png\" alt=\"\">" + item.description + "</body></html>\n";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
