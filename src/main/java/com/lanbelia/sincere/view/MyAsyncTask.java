/*
 * Lets subclasses supply doInBackground while the base class shows and dismisses a progress dialog
 * on the UI thread. onPreExecute creates the dialog, its cancel listener ties dialog cancel to
 * task cancel, and onPostExecute dismisses it. A subclass that overrides onPostExecute must call
 * super for the dialog to close.
 */
package com.lanbelia.sincere.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * An AsyncTask that, when showDialog is true, shows a progress dialog on the activity from
 * onPreExecute until onPostExecute. Cancelling the dialog (when cancelable) cancels the task, so
 * onPostExecute does not run, and calls cancelListener.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private Activity mActivity;
	private DialogInterface.OnCancelListener mCancelListener;
	private boolean mShowDialog;
	private boolean mCancelable;
	private ProgressDialog mDialog;

	public MyAsyncTask(Activity context, DialogInterface.OnCancelListener cancelListener,
			boolean showDialog, boolean cancelable) {
		mActivity = context;
		mCancelListener = cancelListener;
		mShowDialog = showDialog;
		mCancelable = cancelable;
	}

	@Override
	protected void onPreExecute() {
		// No dialog is shown for an activity that is finishing. mDialog then stays null, and
		// onPostExecute skips the dismiss.
		if (mShowDialog && !mActivity.isFinishing()) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage("正在加载，请稍候...");
			mDialog.setCancelable(mCancelable);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel(true) may interrupt the background thread, and AsyncTask then calls
					// onCancelled instead of onPostExecute.
					cancel(true);
					if (mCancelListener != null) {
						mCancelListener.onCancel(dialog);
					}
				}
			});
			mDialog.show();
		}
	}

	@Override
	protected abstract Result doInBackground(Params... params);

	@Override
	protected void onPostExecute(Result result) {
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The activity's window is already gone.
			}
		}
		mDialog = null;
	}
}
