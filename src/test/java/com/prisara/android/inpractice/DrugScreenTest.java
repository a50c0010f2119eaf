/*
 * Tests DrugScreen against the online drug data served by StubServer. The screen is opened with a
 * drug name appended to DrugProvider's URI; its title shows the drug and the section, and the last
 * WebView in its layout shows the section page. The More button lists the sections in a dialog,
 * and an unknown drug or a missing connection each shows its own dialog.
 */
package com.prisara.android.inpractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.prisara.android.inpractice.providers.DrugProvider;

import org.junit.Before;
import org.junit.Test;

import stubs.Host;

/** Online drug information from the online drug stand-in. */
public class DrugScreenTest extends AppTest {

	@Before
	public void user() {
		signIn();
	}

	private static DrugScreen open(String drug) {
		return Host.launch(DrugScreen.class, new Intent().setData(Uri.withAppendedPath(DrugProvider.CONTENT_URI, drug)));
	}

	private static String shownUrl(DrugScreen screen) {
		LinearLayout layout = (LinearLayout) screen.findViewById(R.id.drugLayout);
		// The section page is in the last child of drugLayout, so that view's last loaded URL is
		// what the screen is showing.
		return shadowOf((WebView) layout.getChildAt(layout.getChildCount() - 1)).getLastLoadedUrl();
	}

	@Test
	public void firstSectionIsLoaded() {
		DrugScreen screen = open("Tamoxifen");
		assertEquals("Tamoxifen - Indications", screen.getTitle());
		assertEquals("http://www.clinicaloptions.com/inpractice/resources/iPadDrug/tamoxifen/Indications.aspx?lg=iPad",
				shownUrl(screen));
	}

	@Test
	public void moreListsTheSectionsAndOpensTheChosenOne() {
		DrugScreen screen = open("Tamoxifen");
		// The button is pressed by its label text.
		Host.press(screen.getString(R.string.moreButtonText));
		ListAdapter sections = Host.dialog().getListView().getAdapter();
		assertEquals(4, sections.getCount());
		// The dialog lists four sections in order; index 1 is Dosage, which the click then opens.
		assertEquals("Dosage", sections.getItem(1).toString());
		shadowOf(Host.dialog()).clickOnItem(1);
		Host.follow();
		assertEquals("Tamoxifen - Dosage", screen.getTitle());
		assertEquals("http://www.clinicaloptions.com/inpractice/resources/iPadDrug/tamoxifen/Dosage.aspx?lg=iPad",
				shownUrl(screen));
	}

	@Test
	public void sectionTitleWithAnEntityStaysWhole() {
		// The title keeps the & as a single character, giving "Dosing & Administration" rather
		// than text cut at the entity.
		assertEquals("Cisplatin - Dosing & Administration", open("Cisplatin").getTitle());
	}

	@Test
	public void unknownDrugShowsItsDialog() {
		DrugScreen screen = open("Nodrug");
		assertEquals(screen.getString(R.string.unknownDrugError), shadowOf(Host.dialog()).getMessage());
		Host.press("OK");
		// OK finishes the screen. A second unknown drug opened afterwards gets the same dialog
		// again.
		assertTrue(screen.isFinishing());
		Host.follow();
		screen = open("Carboplatin");
		assertEquals(screen.getString(R.string.unknownDrugError), shadowOf(Host.dialog()).getMessage());
	}

	@Test
	public void noConnectionShowsItsDialog() {
		// With no network, the screen shows drugOnlineDBUnavailable.
		disconnect();
		DrugScreen screen = open("Tamoxifen");
		assertEquals(screen.getString(R.string.drugOnlineDBUnavailable), shadowOf(Host.dialog()).getMessage());
	}
}
