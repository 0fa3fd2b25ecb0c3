package com.vellatro.utility;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DisplayHelperTest {

	/** A live page that records what it was told. */
	static final class Page implements StringPairListener {
		final List<String> heard = new ArrayList<String>();

		/**
		 * The heard strings show which callback ran: onPair for an addition, onTriple for a
		 * rename, onKeyValue for a removal.
		 */
		public void onPair(String name, String parent) {
			heard.add("added " + parent + "/" + name);
		}

		public void onTriple(String oldName, String newName, String parent) {
			heard.add("renamed " + parent + "/" + oldName + " " + newName);
		}

		public void onKeyValue(String name, String parent) {
			heard.add("removed " + parent + "/" + name);
		}
	}

	@Test
	public void changesFanOutToEveryRegisteredPage() {
		DisplayHelper helper = DisplayHelper.getInstance();
		Page files = new Page();
		Page photos = new Page();
		helper.setStringPairListener(files);
		helper.setStringPairListener(photos);
		// A page that registers again is still told once.
		helper.setStringPairListener(files);

		// The flags (true, false) report an addition; (false, true) report a removal.
		helper.notifyChange("a.jpg", "/dcim", true, false);
		helper.notifyChange("b.jpg", "/dcim", false, true);
		// The page that renamed the file is not told again.
		helper.onFileRenamed(files, "c.jpg", "d.jpg", "/dcim");

		// Registered twice, files still hears each change once.
		assertEquals(Arrays.asList("added /dcim/a.jpg", "removed /dcim/b.jpg"), files.heard);
		assertEquals(Arrays.asList("added /dcim/a.jpg", "removed /dcim/b.jpg", "renamed /dcim/c.jpg d.jpg"),
				photos.heard);
	}
}
