/*
 * Callback for a tapped channel row, given the row view, its channel and position.
 */
package com.iflytek.voicegameagent.app.widget;

import android.view.View;

import com.iflytek.voicegameagent.connect.TVChannel;

public interface IOnListViewItemClickListener {
	public void onItemClicked(View parent, TVChannel item, int index);
}
