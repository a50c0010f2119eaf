/*
 * Feeds the XML replies of the four search categories to SearchResults.addResults and checks the
 * parsed fields and totals. The textbook and drug replies share the GSP shape, with the total in M
 * and the fields in child elements and MT name/value pairs. The guideline and PubMed replies use
 * their own elements and give the total as an attribute. Each call fills only its own category's
 * list, and a later call for the same category appends to that list.
 */
package com.prisara.android.inpractice.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prisara.android.inpractice.services.SearchService.Category;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;

/** The parser of the four search servers' replies and of a "more" page added to the first. */
public class SearchResultsTest {

	/**
	 * T holds escaped HTML, which the parser must return as markup; the expected chapter, ch1,
	 * appears only in the U address.
	 */
	private static final String TEXTBOOK = "<GSP><RES SN=\"1\" EN=\"1\"><M>7</M>"
			+ "<R N=\"1\"><U>http://www.medref.example/oncology/ch1.html#p1</U><T>&lt;b&gt;Breast&lt;/b&gt; cancer</T>"
			+ "<S>Staging of breast cancer</S><MT N=\"guid\" V=\"p1\"/><MT N=\"chapter\" V=\"Breast Cancer\"/></R></RES></GSP>";
	/**
	 * The title MT holds the drug name in lowercase, tamoxifen, apart from the shown T text.
	 */
	private static final String DRUG = "<GSP><RES SN=\"1\" EN=\"1\"><M>2</M>"
			+ "<R N=\"1\"><U>http://www.medref.example/drug/tamoxifen</U><T>Tamoxifen</T>"
			+ "<MT N=\"guid\" V=\"d1\"/><MT N=\"title\" V=\"tamoxifen\"/></R></RES></GSP>";

	/**
	 * Wraps the XML string in a reader so that addResults can parse it as it would a server
	 * stream.
	 */
	private static InputSource source(String xml) {
		return new InputSource(new StringReader(xml));
	}

	@Test
	public void textbookReply() throws Exception {
		SearchResults results = new SearchResults();
		results.addResults(source(TEXTBOOK), Category.RESULT_CATEGORY_TEXTBOOK);
		TextbookResult r = results.textbookResults.get(0);
		// The total comes from M, 7, not from the single R element present.
		assertEquals(7, results.totalTextbookResults);
		assertEquals("<b>Breast</b> cancer", r.text);
		assertEquals("Breast Cancer", r.chapterText);
		assertEquals("Staging of breast cancer", r.abstractText);
		assertEquals("ch1", r.chapter);
		assertEquals("p1", r.pageId);
		assertEquals("http://www.medref.example/oncology/ch1.html#p1", r.remoteUrl);
		// A category's list stays null until a reply for that category is added.
		assertNull(results.drugResults);
	}

	@Test
	public void drugReply() throws Exception {
		SearchResults results = new SearchResults();
		results.addResults(source(DRUG), Category.RESULT_CATEGORY_DRUG);
		assertEquals(2, results.totalDrugResults);
		assertEquals("Tamoxifen", results.drugResults.get(0).text);
		assertEquals("tamoxifen", results.drugResults.get(0).drugName);
		assertEquals("d1", results.drugResults.get(0).guid);
	}

	@Test
	public void guidelineReplyLeavesMissingFieldsNull() throws Exception {
		SearchResults results = new SearchResults();
		results.addResults(source("<GuidelineSearchResults total=\"4\"><guideline><title>Breast screening</title>"
				+ "<author>Task Force</author><publicationDate>2010</publicationDate><websiteUrl>http://g.example/1</websiteUrl>"
				+ "<description>Screening</description><pageId>g1</pageId></guideline></GuidelineSearchResults>"),
				Category.RESULT_CATEGORY_GUIDELINE);
		GuidelineResult g = results.guidelineResults.get(0);
		assertEquals(4, results.totalGuidelineResults);
		assertEquals("Breast screening", g.title);
		assertEquals("Task Force", g.author);
		assertEquals("2010", g.pubDate);
		assertEquals("http://g.example/1", g.website);
		// With no pdf element in the reply, the pdf field stays null rather than becoming empty.
		assertNull(g.pdf);
		assertEquals("g1", g.pageId);
	}

	@Test
	public void pubmedReply() throws Exception {
		SearchResults results = new SearchResults();
		results.addResults(source("<PubMedSearchResults total=\"9\"><article><title>Trial</title><source>J Onc</source>"
				+ "<authors>Smith J</authors><abstract>Results</abstract><pubMedId>123</pubMedId><pageId>m1</pageId>"
				+ "</article></PubMedSearchResults>"), Category.RESULT_CATEGORY_PUBMED);
		PubmedResult p = results.pubmedResults.get(0);
		assertEquals(9, results.totalPubmedResults);
		assertEquals("Trial", p.title);
		assertEquals("J Onc", p.source);
		assertEquals("Smith J", p.authors);
		assertEquals("Results", p.abstractText);
		assertEquals("123", p.pubMedId);
		assertEquals("m1", p.pageId);
	}

	@Test
	public void secondPageIsAppendedToTheFirst() throws Exception {
		SearchResults results = new SearchResults();
		results.addResults(source(TEXTBOOK), Category.RESULT_CATEGORY_TEXTBOOK);
		results.addResults(source(DRUG), Category.RESULT_CATEGORY_DRUG);
		// Replacing p1 with p2 makes a distinct second textbook page, which must follow p1, while
		// the drug list keeps its one entry.
		results.addResults(source(TEXTBOOK.replace("p1", "p2")), Category.RESULT_CATEGORY_TEXTBOOK);
		assertEquals(2, results.textbookResults.size());
		assertEquals("p2", results.textbookResults.get(1).pageId);
		assertEquals(1, results.drugResults.size());
	}
}
