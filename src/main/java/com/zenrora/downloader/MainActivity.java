/*
 * Builds a download link for an Android Frida release and opens it with a view intent. At startup
 * it requests the latest-release page through RequestNetwork and fills two spinners, one with
 * component names and one with CPU architectures. The response listener takes the release name
 * from the page title and stores it in version. The button handler then joins version and both
 * spinner selections into a GitHub release-asset URL. The remaining helpers are not used by this
 * flow.
 */
package com.zenrora.downloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends Activity {
	private Spinner spinner1;
	private Spinner arch;
	private Button btn_1;
	private RequestNetwork tt;
	private RequestNetwork.RequestListener _tt_request_listener;
	
	/**
	 * Holds the release name parsed from the page title; it stays empty until a response arrives,
	 * and onErrorResponse leaves it unchanged.
	 */
	private String version = "";
	private ArrayList<String> architecture = new ArrayList<>();
	/**
	 * The order of entries here must match the position checks in the click handler, which choose
	 * the file extension by index.
	 */
	private ArrayList<String> frida = new ArrayList<>();
	/**
	 * One Intent is reused by every click; each click overwrites its data and action before
	 * starting it.
	 */
	private Intent i = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		spinner1 = findViewById(R.id.spinner1);
		arch = findViewById(R.id.arch);
		btn_1 = findViewById(R.id.btn_1);
		tt = new RequestNetwork(this);
		
		btn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Index 1 (frida-gadget) is the only one built with the .so.xz suffix.
				if (spinner1.getSelectedItemPosition() == 1) {
					i.setData(Uri.parse("https://github.com/frida/frida/releases/download/".concat(version.concat("/".concat(frida.get(spinner1.getSelectedItemPosition()).concat("-".concat(version.concat("-android-".concat(architecture.get(arch.getSelectedItemPosition()).concat(".so.xz"))))))))));
					i.setAction(Intent.ACTION_VIEW);
					startActivity(i);
				}
				// Positions 0, 2 and 3 are the devkit entries, and their links end in .tar.xz.
				if (spinner1.getSelectedItemPosition() == 0 || spinner1.getSelectedItemPosition() == 2 || spinner1.getSelectedItemPosition() == 3) {
					i.setData(Uri.parse("https://github.com/frida/frida/releases/download/".concat(version.concat("/".concat(frida.get(spinner1.getSelectedItemPosition()).concat("-".concat(version.concat("-android-".concat(architecture.get(arch.getSelectedItemPosition()).concat(".tar.xz"))))))))));
					i.setAction(Intent.ACTION_VIEW);
					startActivity(i);
				}
				// Positions 4 to 6 end in plain .xz; for example, frida-server on arm64 with
				// version V gives .../download/V/frida-server-V-android-arm64.xz.
				if (spinner1.getSelectedItemPosition() == 4 || spinner1.getSelectedItemPosition() == 5 || spinner1.getSelectedItemPosition() == 6) {
					i.setData(Uri.parse("https://github.com/frida/frida/releases/download/".concat(version.concat("/".concat(frida.get(spinner1.getSelectedItemPosition()).concat("-".concat(version.concat("-android-".concat(architecture.get(arch.getSelectedItemPosition()).concat(".xz"))))))))));
					i.setAction(Intent.ACTION_VIEW);
					startActivity(i);
				}
			}
		});
		
		_tt_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// Extract the release name from the page title
				final int _start = _response.indexOf("<title>") + "<title>".length();
				final int _end = _response.indexOf("</title>");
				// Takes the text between the title tags. With no closing tag, _title stays empty.
				String _title = _start != -1 && _end != -1 ? _response.substring(_start, _end) : "";
				// Strips the GitHub suffix first, so "Release Frida V · frida/frida · GitHub"
				// becomes "Release Frida V" for the window title and then "V" for version.
				_title = _title.replace(" · frida/frida · GitHub", "");
				version = _title.replace("Release Frida ", "");
				setTitle(_title);
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
			}
		};
	}
	
	private void initializeLogic() {
		// The request is asynchronous, so the lists below are filled before the listener sets
		// version; the listener never reads the tag "a".
		tt.startRequestNetwork("GET", "https://github.com/frida/frida/releases/latest", "a", _tt_request_listener);
		frida.add("frida-core-devkit");
		frida.add("frida-gadget");
		frida.add("frida-gum-devkit");
		frida.add("frida-gumjs-devkit");
		frida.add("frida-inject");
		frida.add("frida-portal");
		frida.add("frida-server");
		spinner1.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, frida));
		((ArrayAdapter<?>)spinner1.getAdapter()).notifyDataSetChanged();
		architecture.add("arm");
		architecture.add("arm64");
		architecture.add("x86");
		architecture.add("x86_64");
		arch.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, architecture));
		((ArrayAdapter<?>)arch.getAdapter()).notifyDataSetChanged();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// The coordinates are relative to the window, not the screen.
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// The result lies in the inclusive range from _min to _max; Random.nextInt throws
		// IllegalArgumentException when _max is less than _min, because the bound is then not
		// positive.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// The sparse array can hold false entries for items that were unchecked, so only true
			// values are kept, and each position is returned as a double.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels using the display density, so 10 dp at density 2.0 gives 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
