package stubs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the sync service that SyncService calls
 * (www.mobile-services.example/WebServices/Mobile.asmx/SyncBookmarks and /SyncPageViews?xml=..).
 * It checks the user against the sign-in stand-in's accounts. SyncBookmarks applies each
 * bookmark to that user's list (deleted 1 removes, 0 adds) and answers with the header
 * Bookmarks: id1|id2 (absent when empty). SyncPageViews stores the sessions, searches and pages
 * that it received and logs their counts. A refusal answers with the header Error.
 */
public final class SyncServer implements StubServer.Handler {

	/** Each user's bookmarks (page ids), by user id. */
	public final Map<String, Set<String>> bookmarks = new ConcurrentHashMap<String, Set<String>>();
	/** The ids of the sessions, searches and pages received. */
	public final List<String> sessions = new ArrayList<String>();
	public final List<String> searches = new ArrayList<String>();
	public final List<String> pages = new ArrayList<String>();

	private static String text(Element parent, String name) {
		NodeList found = parent.getElementsByTagName(name);
		return found.getLength() == 0 ? null : found.item(0).getTextContent();
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			found.add((Element) nodes.item(i));
		}
		return found;
	}

	@Override
	public synchronized void handle(StubServer.Exchange exchange) throws Exception {
		Element sync = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(exchange.param("xml")))).getDocumentElement();
		if (exchange.path.endsWith("/SyncBookmarks")) {
			String user = text(sync, "userID");
			if (StubServer.signIn.user(user, text(sync, "hash")) == null) {
				exchange.header("Error", "Unknown user.");
				return;
			}
			Set<String> list = bookmarks.computeIfAbsent(user, u -> new LinkedHashSet<String>());
			for (Element bookmark : children(sync, "bookmark")) {
				if ("1".equals(text(bookmark, "deleted"))) {
					list.remove(text(bookmark, "id"));
				} else {
					list.add(text(bookmark, "id"));
				}
			}
			if (!list.isEmpty()) {
				exchange.header("Bookmarks", String.join("|", list));
			}
		} else {
			List<Element> received = new ArrayList<Element>();
			for (String kind : new String[] {"session", "search", "page"}) {
				received.addAll(children(sync, kind));
			}
			for (Element item : received) {
				if (StubServer.signIn.user(text(item, "userID"), text(item, "hash")) == null) {
					exchange.header("Error", "Unknown user.");
					return;
				}
			}
			for (Element item : received) {
				List<String> store = item.getTagName().equals("session") ? sessions
						: item.getTagName().equals("search") ? searches : pages;
				store.add(text(item, "ID"));
			}
			System.out.println("SyncPageViews (" + text(sync, "app") + "): " + children(sync, "session").size()
					+ " sessions, " + children(sync, "search").size() + " searches, "
					+ children(sync, "page").size() + " pages");
		}
	}
}
