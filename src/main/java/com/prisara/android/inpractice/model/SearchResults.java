/*
 * Collects search results for four categories into separate vectors, each filled by parsing that
 * category's XML reply with a SAX handler. addResults creates the category's vector when it is
 * still null and then parses, so every later reply for that category is appended. The handler
 * builds one result object at a time in its own field and fills it as the child elements close. It
 * adds the object to the vector when the result element itself closes. Each reply overwrites the
 * total counts, and any parse failure reaches the caller as an IOException.
 */
package com.prisara.android.inpractice.model;

import com.prisara.android.inpractice.services.SearchService;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the results of one search, per category. A category's list stays null until its server
 * has answered; each answer is appended, so a "more" request adds to what is already shown.
 */
public class SearchResults implements Serializable {

	/**
	 * Fixed version number for Java serialization; changing it makes earlier serialized instances
	 * unreadable.
	 */
	private static final long serialVersionUID = 9L;

	public Vector<TextbookResult> textbookResults;
	public Vector<DrugResult> drugResults;
	public Vector<GuidelineResult> guidelineResults;
	public Vector<PubmedResult> pubmedResults;

	/**
	 * Totals come from the reply rather than from the vector sizes, so they can exceed the number
	 * of results loaded so far, for example 40 in total with 10 in the vector.
	 */
	public int totalTextbookResults;
	public int totalDrugResults;
	public int totalGuidelineResults;
	public int totalPubmedResults;

	/**
	 * Parses one category's reply and appends its results. Textbook and drug replies come in the
	 * search appliance's GSP format; guideline and PubMed replies carry a total attribute and one
	 * element per result.
	 */
	public void addResults(InputSource is, SearchService.Category cat) throws IOException {
		// The vector must exist before parsing because the handler adds to it without a null
		// check.
		switch (cat) {
		case RESULT_CATEGORY_TEXTBOOK:
			if (textbookResults == null) textbookResults = new Vector<TextbookResult>();
			break;
		case RESULT_CATEGORY_DRUG:
			if (drugResults == null) drugResults = new Vector<DrugResult>();
			break;
		case RESULT_CATEGORY_GUIDELINE:
			if (guidelineResults == null) guidelineResults = new Vector<GuidelineResult>();
			break;
		case RESULT_CATEGORY_PUBMED:
			if (pubmedResults == null) pubmedResults = new Vector<PubmedResult>();
			break;
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is, new ResultHandler(cat));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Parser setup errors and SAX errors are wrapped so that callers deal with one
			// exception type; only the message is kept.
			throw new IOException(e.getMessage());
		}
	}

	private class ResultHandler extends DefaultHandler {
		private SearchService.Category category;
		/**
		 * Gathers text across characters calls, which may deliver one element's text in pieces; it
		 * is cleared at every start and end tag.
		 */
		private StringBuilder text = new StringBuilder();
		private TextbookResult textbookResult;
		private DrugResult drugResult;
		private GuidelineResult guidelineResult;
		private PubmedResult pubmedResult;

		ResultHandler(SearchService.Category category) {
			this.category = category;
		}

		@Override
		public void startElement(String uri, String localName, String name, Attributes atts) {
			// Because the buffer is cleared here, a parent's text is lost once a child opens, so
			// only leaf elements carry values.
			text.setLength(0);
			if (name.equals("GuidelineSearchResults")) {
				totalGuidelineResults = Integer.parseInt(atts.getValue("total"));
			} else if (name.equals("PubMedSearchResults")) {
				totalPubmedResults = Integer.parseInt(atts.getValue("total"));
			} else if (name.equals("R")) {
				if (category == SearchService.Category.RESULT_CATEGORY_TEXTBOOK) {
					textbookResult = new TextbookResult();
				} else {
					drugResult = new DrugResult();
				}
			} else if (name.equals("MT")) {
				// MT meta tags carry their data in the N (name) and V (value) attributes rather
				// than in text.
				String field = atts.getValue("N");
				String value = atts.getValue("V");
				if (textbookResult != null && field.equals("guid")) {
					textbookResult.pageId = value;
				} else if (textbookResult != null && field.equals("chapter")) {
					textbookResult.chapterText = value;
				} else if (drugResult != null && field.equals("guid")) {
					drugResult.guid = value;
				} else if (drugResult != null && field.equals("title")) {
					drugResult.drugName = value;
				}
			} else if (name.equals("guideline")) {
				guidelineResult = new GuidelineResult();
			} else if (name.equals("article")) {
				pubmedResult = new PubmedResult();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) {
			String value = text.toString().trim();
			text.setLength(0);
			// M holds the total for a GSP reply. It is parsed as an int, so a non-numeric value
			// ends the parse and reaches the caller as an IOException through addResults.
			if (name.equals("M")) {
				if (category == SearchService.Category.RESULT_CATEGORY_TEXTBOOK) {
					totalTextbookResults = Integer.parseInt(value);
				} else {
					totalDrugResults = Integer.parseInt(value);
				}
			} else if (textbookResult != null) {
				endTextbookElement(name, value);
			} else if (drugResult != null) {
				if (name.equals("T")) {
					drugResult.text = value;
				} else if (name.equals("R")) {
					drugResults.add(drugResult);
					drugResult = null;
				}
			} else if (guidelineResult != null) {
				endGuidelineElement(name, value);
			} else if (pubmedResult != null) {
				endPubmedElement(name, value);
			}
		}

		private void endTextbookElement(String name, String value) {
			if (name.equals("U")) {
				// ".../oncology/ch1.html#p3" gives the chapter file name "ch1"
				String file = value.substring(value.lastIndexOf('/') + 1);
				// A URL without a # fragment keeps the whole file name before ".html" is removed;
				// the full URL is still kept as remoteUrl.
				if (file.indexOf('#') >= 0) file = file.substring(0, file.indexOf('#'));
				textbookResult.chapter = file.replace(".html", "");
				textbookResult.remoteUrl = value;
			} else if (name.equals("T")) {
				textbookResult.text = value;
			} else if (name.equals("S")) {
				textbookResult.abstractText = value;
			} else if (name.equals("R")) {
				// Adding the result and then clearing the field ends it, so the next R starts a
				// new object and endElement's routing no longer stops at the textbook branch.
				textbookResults.add(textbookResult);
				textbookResult = null;
			}
		}

		private void endGuidelineElement(String name, String value) {
			if (name.equals("title")) guidelineResult.title = value;
			else if (name.equals("author")) guidelineResult.author = value;
			else if (name.equals("publicationDate")) guidelineResult.pubDate = value;
			else if (name.equals("websiteUrl")) guidelineResult.website = value;
			else if (name.equals("pdfUrl")) guidelineResult.pdf = value;
			else if (name.equals("description")) guidelineResult.description = value;
			else if (name.equals("pageId")) guidelineResult.pageId = value;
			else if (name.equals("guideline")) {
				guidelineResults.add(guidelineResult);
				guidelineResult = null;
			}
		}

		private void endPubmedElement(String name, String value) {
			if (name.equals("title")) pubmedResult.title = value;
			else if (name.equals("source")) pubmedResult.source = value;
			else if (name.equals("authors")) pubmedResult.authors = value;
			else if (name.equals("abstract")) pubmedResult.abstractText = value;
			else if (name.equals("pubMedId")) pubmedResult.pubMedId = value;
			else if (name.equals("pageId")) pubmedResult.pageId = value;
			else if (name.equals("article")) {
				pubmedResults.add(pubmedResult);
				pubmedResult = null;
			}
		}
	}
}
