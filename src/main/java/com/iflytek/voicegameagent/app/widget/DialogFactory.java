/*
 * Builds the app's styled dialogs: one shared waiting dialog held in a static field, and progress
 * dialogs whose bar is kept statically so updateProgress can move it from anywhere.
 */
package com.iflytek.voicegameagent.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;

public class DialogFactory {
	private static Dialog dialog;
	public static ProgressBar progress;
	
	public static void showWaitingDialog(final Context context, String text, boolean cancelable) {
		// A dialog still showing stays as it is; the text, context and cancelable flag of this call
		// are ignored. One cancelled or gone is replaced by a new one.
		if(dialog == null || !dialog.isShowing()){
			Dialog dlg = new Dialog(context, R.style.DialogTheme);
			View view = LayoutInflater.from(context).inflate(R.layout.dlg_waiting_layout, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(text);
			dlg.setContentView(view);
			dlg.setCancelable(cancelable);
			dlg.setCanceledOnTouchOutside(false);
			dialog = dlg;
			dialog.show();
		}
	}
	
	/**
	 * Clearing the field lets the next showWaitingDialog build a fresh dialog with its own text.
	 */
	public static void disMissDialog(){
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * The returned dialog is not tracked; only its bar is stored, replacing any earlier one, so
	 * the caller must show and dismiss it.
	 */
	public static Dialog createProgressDialog(final Context context, String text, int max) {
		Dialog dialog = new Dialog(context, R.style.DialogTheme);
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_progress_layout, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(text);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		progress.setMax(max);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		return dialog;
	}
	
	public static void updateProgress(int progressValue){
		// Does nothing until a progress dialog has been created; values always go to the most
		// recently created bar.
		if(progress != null){
			progress.setProgress(progressValue);
		}
	}
	
}
