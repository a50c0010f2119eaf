package stubs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the four search servers that SearchService asks: the textbook and drug search
 * appliance (the fixed address in OncologySplashScreen, /search?q=..&start=..&num=..&site=..), and
 * the guideline and PubMed searches (www.medref.example/WebServices/Mobile.asmx/GuidelineSearch and
 * /PubMedSearch?term=..&start=..&num=..). It is reached only through the proxy setting. A record of
 * its catalogue in stubs/data/search/ matches when it holds every word of the query; start and num
 * page through the matches, and the reply gives their true total. No search term: header Error.
 */
public final class SearchServer implements StubServer.Handler {

	private final List<String[]> textbook = catalogue("textbook.tsv");
	private final List<String[]> drugs = catalogue("drugs.tsv");
	private final List<String[]> guidelines = catalogue("guidelines.tsv");
	private final List<String[]> pubmed = catalogue("pubmed.tsv");

	private static List<String[]> catalogue(String name) {
		try {
			List<String[]> records = new ArrayList<String[]>();
			for (String line : Files.readAllLines(Paths.get("stubs", "data", "search", name), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#") && line.trim().length() > 0) {
					records.add(line.split("\t", -1));
				}
			}
			return records;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Words are split on anything that is not a letter or digit, so a term encoded twice still matches. */
	private static Set<String> words(String text) {
		Set<String> words = new HashSet<String>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
		words.remove("");
		return words;
	}

	/** The records whose text fields, named by their columns, hold every word of the term. */
	private static List<String[]> matches(List<String[]> records, String term, int... textColumns) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] record : records) {
			StringBuilder text = new StringBuilder();
			for (int column : textColumns) {
				text.append(record[column]).append(' ');
			}
			if (words(text.toString()).containsAll(words(term))) {
				found.add(record);
			}
		}
		return found;
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String element(String name, String text) {
		return text.length() == 0 ? "" : "<" + name + ">" + xml(text) + "</" + name + ">";
	}

	@Override
	public void handle(StubServer.Exchange exchange) {
		boolean appliance = exchange.path.equals("/search");
		String term = exchange.param(appliance ? "q" : "term");
		if (words(term).isEmpty()) {
			exchange.header("Error", "No search term was given.");
			return;
		}
		int start = Integer.parseInt(exchange.param("start"));
		int num = Integer.parseInt(exchange.param("num"));
		List<String[]> found;
		if (appliance && exchange.param("site").equals("drug")) {
			found = matches(drugs, term, 0, 3);
		} else if (appliance) {
			found = matches(textbook, term, 1, 2, 4);
		} else if (exchange.path.endsWith("/GuidelineSearch")) {
			found = matches(guidelines, term, 0, 1, 5);
		} else {
			found = matches(pubmed, term, 0, 1, 2, 3);
		}
		List<String[]> page = found.subList(Math.min(start, found.size()), Math.min(start + num, found.size()));
		StringBuilder out = new StringBuilder();
		Charset charset = StandardCharsets.UTF_8;
		if (appliance) {
			charset = StandardCharsets.ISO_8859_1;
			out.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><GSP><RES SN=\"").append(start + 1)
					.append("\" EN=\"").append(start + page.size()).append("\"><M>").append(found.size()).append("</M>");
			for (int i = 0; i < page.size(); i++) {
				String[] r = page.get(i);
				out.append("<R N=\"").append(start + i + 1).append("\">");
				if (exchange.param("site").equals("drug")) {
					out.append(element("U", "http://www.medref.example/drugs/" + r[1])).append(element("T", r[0]))
							.append("<MT N=\"guid\" V=\"").append(xml(r[2])).append("\"/><MT N=\"title\" V=\"")
							.append(xml(r[1])).append("\"/>");
				} else {
					out.append(element("U", r[0])).append(element("T", r[1])).append(element("S", r[2]))
							.append("<MT N=\"guid\" V=\"").append(xml(r[3])).append("\"/><MT N=\"chapter\" V=\"")
							.append(xml(r[4])).append("\"/>");
				}
				out.append("</R>");
			}
			out.append("</RES></GSP>");
		} else if (exchange.path.endsWith("/GuidelineSearch")) {
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GuidelineSearchResults total=\"").append(found.size()).append("\">");
			for (String[] r : page) {
				out.append("<guideline>").append(element("title", r[0])).append(element("author", r[1]))
						.append(element("publicationDate", r[2])).append(element("websiteUrl", r[3]))
						.append(element("pdfUrl", r[4])).append(element("description", r[5]))
						.append(element("pageId", r[6])).append("</guideline>");
			}
			out.append("</GuidelineSearchResults>");
		} else {
			out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PubMedSearchResults total=\"").append(found.size()).append("\">");
			for (String[] r : page) {
				out.append("<article>").append(element("title", r[0])).append(element("source", r[1]))
						.append(element("authors", r[2])).append(element("abstract", r[3]))
						.append(element("pubMedId", r[4])).append(element("pageId", r[5])).append("</article>");
			}
			out.append("</PubMedSearchResults>");
		}
		exchange.reply(200, "text/xml; charset=" + charset.name(), out.toString().getBytes(charset));
	}
}
