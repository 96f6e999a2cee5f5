/*
 * Drives MainActivity under Robolectric. The tests check the spinner entries and button label, and
 * reach the private request listener by reflection to feed it fake release-page answers. They
 * check that the link the button opens is built from the chosen component, the chosen architecture
 * and the parsed version. A last test exercises the helpers for random numbers, checked list rows,
 * dip conversion and toasts.
 */
package com.zenrora.downloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Reads every adapter entry as a String, in adapter order, so the whole list can be compared
	 * in one assert.
	 */
	private static List<String> items(Spinner _spinner) {
		List<String> _items = new ArrayList<>();
		for (int _i = 0; _i < _spinner.getAdapter().getCount(); _i++) {
			_items.add((String) _spinner.getAdapter().getItem(_i));
		}
		return _items;
	}
	
	/**
	 * Selects the given position in each spinner, clicks the button and returns the URL of the
	 * VIEW intent that was started. getNextStartedActivity consumes that intent, so each click's
	 * link is read exactly once.
	 */
	private static String click(MainActivity _activity, int _component, int _arch) {
		((Spinner) _activity.findViewById(R.id.spinner1)).setSelection(_component);
		((Spinner) _activity.findViewById(R.id.arch)).setSelection(_arch);
		_activity.findViewById(R.id.btn_1).performClick();
		Intent _intent = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, _intent.getAction());
		return _intent.getDataString();
	}
	
	@Test
	public void startShowsSpinnersAndButtonOpensLink() {
		MainActivity _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Downloader", _activity.getTitle().toString());
		// These positions are the indexes passed to click below, so click(_activity, 1, 1) picks
		// the second component with arm64.
		assertEquals(Arrays.asList("frida-core-devkit", "frida-gadget", "frida-gum-devkit", "frida-gumjs-devkit", "frida-inject", "frida-portal", "frida-server"), items((Spinner) _activity.findViewById(R.id.spinner1)));
		assertEquals(Arrays.asList("arm", "arm64", "x86", "x86_64"), items((Spinner) _activity.findViewById(R.id.arch)));
		assertEquals("Download", ((Button) _activity.findViewById(R.id.btn_1)).getText().toString());
		// Before the release page answers, the version segments are empty.
		assertEquals("https://github.com/frida/frida/releases/download//frida-gadget--android-arm64.so.xz", click(_activity, 1, 1));
		// The file suffix depends on the component: .so.xz, .tar.xz or a bare .xz, as these three
		// clicks show.
		assertEquals("https://github.com/frida/frida/releases/download//frida-gumjs-devkit--android-x86.tar.xz", click(_activity, 3, 2));
		assertEquals("https://github.com/frida/frida/releases/download//frida-server--android-x86_64.xz", click(_activity, 6, 3));
	}
	
	@Test
	public void releasePageSetsTitleAndVersion() throws Exception {
		MainActivity _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Field _field = MainActivity.class.getDeclaredField("_tt_request_listener");
		_field.setAccessible(true);
		RequestNetwork.RequestListener _listener = (RequestNetwork.RequestListener) _field.get(_activity);
		// An error answer leaves the title as it was.
		_listener.onErrorResponse("a", "unreachable");
		assertEquals("Downloader", _activity.getTitle().toString());
		// The text of the page title before the first separator becomes the activity title, and
		// 16.5.9 fills both version segments of the link.
		_listener.onResponse("a", "<html><head><title>Release Frida 16.5.9 · frida/frida · GitHub</title></head></html>", new HashMap<String, Object>());
		assertEquals("Release Frida 16.5.9", _activity.getTitle().toString());
		assertEquals("https://github.com/frida/frida/releases/download/16.5.9/frida-core-devkit-16.5.9-android-arm.tar.xz", click(_activity, 0, 0));
		// With no closing title tag, the title becomes empty and the version is cleared, so the
		// link goes back to empty segments.
		_listener.onResponse("a", "<html><head><title>Release Frida 16.5.9", new HashMap<String, Object>());
		assertEquals("", _activity.getTitle().toString());
		assertEquals("https://github.com/frida/frida/releases/download//frida-core-devkit--android-arm.tar.xz", click(_activity, 0, 0));
	}
	
	@Test
	@Config(qualifiers = "xhdpi")
	public void helperCallsFollowTheirRules() {
		MainActivity _activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Set<Integer> _seen = new HashSet<>();
		// 300 draws from a range of three make a missed value very unlikely, and the assert shows
		// that both bounds are inclusive.
		for (int _i = 0; _i < 300; _i++) {
			_seen.add(_activity.getRandom(1, 3));
		}
		assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), _seen);
		ListView _list = new ListView(_activity);
		_list.setAdapter(new ArrayAdapter<String>(_activity, android.R.layout.simple_list_item_multiple_choice, Arrays.asList("a", "b", "c", "d")));
		_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Checking and then unchecking position 3 shows that only rows still checked are returned,
		// as doubles.
		_list.setItemChecked(1, true);
		_list.setItemChecked(3, true);
		_list.setItemChecked(3, false);
		assertEquals(Arrays.asList(1.0), _activity.getCheckedItemPositionsToArray(_list));
		// xhdpi has a density of 2, so 16 dip becomes 32 pixels.
		assertEquals(32.0f, _activity.getDip(16), 0.001f);
		_activity.showMessage("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
