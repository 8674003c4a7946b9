package com.xs.portfolio.persistence;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's support fragments. The progress dialog is the host BaseActivity's, the same
 * one the services show and dismiss through the activity.
 */
public class BaseFragment extends Fragment {
	protected final String TAG = this.getClass().getSimpleName();

	/** Reloads the fragment's data; MainActivity calls it on a "refresh" intent. */
	public void refresh() {
	}

	public void showProgressDialog() {
		((BaseActivity) getActivity()).showProgressDialog();
	}

	public void dismissProgressDialog() {
		((BaseActivity) getActivity()).dismissProgressDialog();
	}

	public void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
