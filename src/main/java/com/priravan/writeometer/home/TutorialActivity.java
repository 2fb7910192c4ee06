/*
 * Shows a swipeable tutorial. Resource string arrays supply the titles and messages, and a fixed
 * image list fills a ViewPager of TutorialFragment pages. A centred circle indicator follows the
 * pager and logs a tracked screen for each page selected. The Done menu item records in
 * preferences that the tutorial was shown, opens DrawerActivity and closes the tutorial. The page
 * count comes from the titles array, while messages and images are read by the same index.
 */
package com.priravan.writeometer.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.ui.DensityUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends com.priravan.writeometer.TrackedActivity {

	private String[] titles;
	private String[] messages;
	private int[] imageIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//hide the title
		setTitle(null);

		setContentView(R.layout.tutorial_activity);

		titles = getResources().getStringArray(R.array.tutorialTitles);
		messages = getResources().getStringArray(R.array.tutorialMessages);
		// Five images; getItem indexes all three arrays by position, so titles must have no more
		// entries than messages or these images, or a swipe throws ArrayIndexOutOfBoundsException.
		imageIds = new int[] {
			R.drawable.tutorial_big_guava,
			R.drawable.tutorial_big_guava_alarm,
			R.drawable.tutorial_present,
			R.drawable.tutorial_writing_log,
			R.drawable.tutorial_widget
		};

		setupPager();
	}


	private void setupPager(){
		ViewPager vp = (ViewPager) findViewById(R.id.pager);
		vp.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.tutorial_indicator);
		indicator.setViewPager(vp);
		// The listener goes on the indicator because setViewPager makes the indicator the pager's
		// own page listener, and the indicator passes page changes on.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so the first page is tracked as "Tutorial 0".
				trackScreen("Tutorial " + position);
			}
		});

		indicator.setCentered(true);
		// Radius and stroke are given in dp and converted to pixels for this screen's density.
		indicator.setRadius(DensityUtils.dpToPx(this, 5.0F));
		indicator.setStrokeWidth(DensityUtils.dpToPx(this, 1.0F));
		indicator.setFillColor(Color.WHITE);
		indicator.setStrokeColor(Color.WHITE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_text, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_done) {
			finishTutorial();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}


	public void finishTutorial(){
		// apply updates the in-memory preferences at once and writes to disk in the background.
		SharedPreferences preferences = getSharedPreferences("Userdata", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("shwnTtrl", true).apply();
		Intent i = new Intent(TutorialActivity.this, DrawerActivity.class);
		startActivity(i);
		// Finishing removes the tutorial from the back stack, so Back from the drawer does not
		// return to it.
		finish();
	}

	/**
	 * Fragments are created anew by getItem, and the state adapter may destroy off-screen pages
	 * while keeping their saved state.
	 */
	public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

		public TutorialPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return TutorialFragment.newInstance(
					titles[position], messages[position], imageIds[position]);
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}
}
