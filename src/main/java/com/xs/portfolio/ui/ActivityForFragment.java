/*
 * Hosts a single fragment chosen at runtime by its class name, so screens that are plain fragments
 * can be opened as their own activity. Callers use one of the static startFragment overloads,
 * which put the fragment name and an optional argument bundle into the launch intent. onCreate
 * reads them back, builds the fragment by reflection and shows it full-screen through
 * changeFragment, or closes at once when no name arrived.
 */
package com.xs.portfolio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.xs.portfolio.persistence.BaseActivity;

public class ActivityForFragment extends BaseActivity {

	/**
	 * Intent extra keys shared by the starters and the reading side; both must use the same
	 * constants.
	 */
	private static final String FRAGMENT_BUNDLE = "fragment_bundle";
	private static final String FRAGMENT_NAME = "fragment_name";


	/**
	 * 传递参数
	 * @param context
	 * @param framentName
	 * @param bundle
	 */
	public static void startFragment(Context context, String framentName, Bundle bundle) {
		Intent intent = new Intent(context, ActivityForFragment.class);
		intent.putExtra(FRAGMENT_NAME, framentName);
		// The bundle becomes the fragment's arguments in onCreate; a null bundle simply leaves the
		// fragment without arguments.
		intent.putExtra(FRAGMENT_BUNDLE, bundle);
		context.startActivity(intent);
	}
	

	public static void startFragment(Context context, String framentName) {
		Intent intent = new Intent(context, ActivityForFragment.class);
		intent.putExtra(FRAGMENT_NAME, framentName);
		context.startActivity(intent);
	}


	/**
	 * Stores the fully qualified class name, which is the form Fragment.instantiate needs to load
	 * the class.
	 */
	public static void startFragment(Context context, Class frament) {
		Intent intent = new Intent(context, ActivityForFragment.class);
		intent.putExtra(FRAGMENT_NAME, frament.getName());
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String fname = getIntent().getStringExtra(FRAGMENT_NAME);
		Bundle bundle = getIntent().getBundleExtra(FRAGMENT_BUNDLE);
		if (!TextUtils.isEmpty(fname)) {
			// Fragment.instantiate loads the class by name and calls its no-argument constructor,
			// so the name must be a real Fragment subclass.
			Fragment f = Fragment.instantiate(this, fname, bundle);
			changeFragment(f);
		} else {
			finish();
		}
	}


	public void changeFragment(Fragment f) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replacing the root content view means any fragment already shown is removed; tagging
		// with the class name lets it be found later by tag.
		ft.replace(android.R.id.content, f, f.getClass().getName());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Commits even if the activity state was already saved, at the cost that this change can
		// be lost on restore.
		ft.commitAllowingStateLoss();
	}


	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String fname = intent.getStringExtra(FRAGMENT_NAME);
		if (!TextUtils.isEmpty(fname)) {
			// Builds the fragment from the name alone, with no arguments, and swaps it in for the
			// current one.
			Fragment f = Fragment.instantiate(this, fname);
			changeFragment(f);
		}
	}
}
