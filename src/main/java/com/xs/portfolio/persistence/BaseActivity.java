/*
 * Base for the app's screens. In onCreate it takes the shared Volley request queue from the
 * application, and it forwards header title and button changes to the navigation fragment at
 * R.id.nav_header. It also keeps a single progress dialog and one shared toast. Fragment
 * transactions are guarded across the lifecycle: onStop sets mStateSaved, onStart and onResume
 * clear it, commit() queues transactions while the flag is set, and onResumeFragments replays that
 * queue in order.
 */
package com.xs.portfolio.persistence;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.R;
import com.xs.portfolio.fragment.NavigationControlFragment;
import com.xs.portfolio.util.ImageLoaderUtil;

import java.util.LinkedList;

public abstract class BaseActivity extends FragmentActivity {

    private static final int serialVersionUID = 1325347200;
    /**
     * Sentinel text: handleCommonException treats a message equal to this the same as a null
     * message, as having nothing to show.
     */
    public static final String NO_DEFINED_FRIENDLY_MESSAGE = "unknown exception";
    /**
     * Evaluated per instance with the runtime class, so a subclass logs under its own simple name.
     */
    protected final String TAG = this.getClass().getSimpleName();


    /**
     * Set in onCreate, so runRequest and getImageLoader work only after onCreate has run.
     */
    private RequestQueue mRequestQueue;
    /**
     * Shared toast reused by showConsistToast and cancelled by cancelToast; toasts from showToast
     * are not kept here.
     */
    private Toast mToast;
    private ProgressDialog mProgressDialog;

    /**
     * Only the no-argument showProgressDialog reads this; the overload that takes a message
     * ignores it.
     */
    protected boolean isShowDialog = true;
    /**
     * Transactions deferred by commit() while mStateSaved is true, replayed first-in first-out by
     * onResumeFragments.
     */
    protected LinkedList<FragmentTransaction> mCommit;
    /**
     * True from onStop until the next onStart or onResume; it decides whether commit() commits now
     * or queues.
     */
    protected boolean mStateSaved;

    //列表选中的位置
    protected int listPostion = 0;

    public int getListPostion() {
        return listPostion;
    }

    public void setListPostion(int listPostion) {
        this.listPostion = listPostion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be AppContext; any other class throws
        // ClassCastException here.
        mRequestQueue = ((AppContext) getApplication()).getRequestQueue();
        // Subclasses that return true from isFirstActivity get onFirstActivity here, before
        // mCommit has been created.
        if (isFirstActivity()) {
            onFirstActivity();
        }
        mCommit = new LinkedList<>();
        mStateSaved = false;
    }

    public final void runRequest(Request<?> req) {
        mRequestQueue.add(req);
    }
    public final ImageLoader getImageLoader() {
        return ImageLoaderUtil.getPortImageLoader(mRequestQueue);

    }

    public final void setTitle(String title) {
        // The header is looked up on each call. The call does nothing when the layout has no
        // fragment at nav_header, and a fragment of another type there throws ClassCastException.
        NavigationControlFragment fragNavigation = (NavigationControlFragment) getSupportFragmentManager().findFragmentById(R.id.nav_header);
        if (fragNavigation != null) {
            fragNavigation.setTitle(title);
        }
    }

    public final void setLeftButton(String text, int resId, View.OnClickListener clickListener) {
        NavigationControlFragment fragNavigation = (NavigationControlFragment) getSupportFragmentManager().findFragmentById(R.id.nav_header);
        if (fragNavigation != null) {
            fragNavigation.setLeftButton(text, resId, clickListener);
        }
    }

    public final void setRightButton(String text, int resId, View.OnClickListener clickListener) {
        NavigationControlFragment fragNavigation = (NavigationControlFragment) getSupportFragmentManager().findFragmentById(R.id.nav_header);
        if (fragNavigation != null) {
            fragNavigation.setRightButton(text, resId, clickListener);
        }
    }

    public final void setRightButton2(String text, int resId, View.OnClickListener clickListener) {
        NavigationControlFragment fragNavigation = (NavigationControlFragment) getSupportFragmentManager().findFragmentById(R.id.nav_header);
        if (fragNavigation != null) {
            fragNavigation.setRightButton2(text, resId, clickListener);
        }
    }

    protected boolean isFirstActivity() {
        return false;
    }


    protected void onFirstActivity() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        mStateSaved = false;
        d("onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStateSaved = false;
        d("onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        d("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStateSaved = true;
        d("onStop");
    }

    @Override
    protected void onDestroy() {
        d("onDestroy");
        // Dismissing before super avoids leaving a dialog window attached to a destroyed activity.
        dismissProgressDialog();
        // Transactions still queued are dropped here and never committed.
        mCommit.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // intentionally does not call super: no instance state is saved
        d("onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        d("onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }


    public void showProgressDialog() {
        // With isShowDialog false nothing is shown; otherwise the default loading message is used.
        if (isShowDialog)
            showProgressDialog("加载中...");
    }

    public void showProgressDialog(String msg) {
        // A finishing activity gets no new dialog, and any existing dialog is left as it is.
        if (!isFinishing()) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showToastOnly(String text) {
        dismissProgressDialog();
        showToast(text);
    }

    public void showToast(String text) {
        // Creates a new toast on each call, so rapid calls queue up one after another;
        // showConsistToast changes the text of one shared toast instead.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showConsistToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public boolean handleCommonException(Exception exp) {
        boolean handled = true;
        String msg = Env.getFriendlyMessage(exp);
        // Example: an exception with message "timeout" shows a toast "timeout" and returns true. A
        // null message, or one equal to NO_DEFINED_FRIENDLY_MESSAGE, returns false after printing
        // the stack trace; both branches dismiss the dialog.
        if (msg != null && !msg.equals(NO_DEFINED_FRIENDLY_MESSAGE)) {
            dismissProgressDialog();
            showToast(msg);
        } else {
            dismissProgressDialog();
            handled = false;
            exp.printStackTrace();
        }
        return handled;
    }

    public AlertDialog showExceptionDialog(Exception e, boolean exit) {
        AlertDialog dialog = null;
        // The non-exit branch takes its text from Env.getFriendlyMessage and the exit branch from
        // e.getMessage(); each dialog has a single ok button.
        if (!exit) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(Env.getFriendlyMessage(e))
                    .setPositiveButton("ok", null)
                    .create();
        } else {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(e.getMessage())
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        // When the activity is finishing, the dialog is still built and returned but not shown.
        if (!isFinishing())
            dialog.show();
        return dialog;
    }

    @Override
    protected void onResumeFragments() {
        d("onResumeFragments");
        // Replaying after super, once the fragment manager has resumed, commits deferred
        // transactions in the order they were queued; an exception from commit here is not caught.
        super.onResumeFragments();
        // commit transactions that were deferred while the state was saved
        while (!mCommit.isEmpty()) {
            FragmentTransaction ft = mCommit.removeFirst();
            ft.commit();
        }
    }

    protected boolean commit(FragmentTransaction ft) {
        // Returns true when the transaction was committed or queued. It returns false only when
        // commit throws IllegalStateException, and that transaction is then dropped. Example: a
        // transaction passed after onStop is queued, true is returned, and it is committed on the
        // next onResumeFragments.
        boolean success = true;
        try {
            if (!mStateSaved) {
                ft.commit();
            } else {
                mCommit.addLast(ft);
            }
        } catch (IllegalStateException e) {
            success = false;
        }
        return success;
    }

    protected void d(String msg) {
        Log.d(TAG, msg);
    }

    protected void d(String msg, Throwable ex) {
        Log.d(TAG, msg, ex);
    }

}
