/*
 * Supplies ListView rows for a list of TVChannel objects, binding each channel's name, connection
 * status icon and an optional countdown label. setData replaces the backing list and triggers a
 * full rebind. updateChannelCountDownText, cancelChannelCountDownText and
 * notifyDataSetChanged(ListView, TVChannel) each patch a single row in place instead. These
 * partial updates find the row through getItemView, which maps the channel's list index onto the
 * ListView's on-screen children, so they only reach rows that are currently visible. Each row
 * caches its child views in a ViewHolder stored as the row's tag.
 */
package com.iflytek.voicegameagent.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.connect.TVChannel;

import java.util.ArrayList;
import java.util.List;

public class GameListAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Starts empty and is never null, because setData substitutes an empty list for null; getCount
	 * and getItem read it directly.
	 */
	private List<TVChannel> gameChannelList = new ArrayList<TVChannel>();

	public GameListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<TVChannel> gameChannelList) {
		// The caller's list is kept by reference, so later changes to it are shown only after
		// another notifyDataSetChanged.
		this.gameChannelList = gameChannelList == null ? new ArrayList<TVChannel>() : gameChannelList;
		notifyDataSetChanged();
	}

	/**
	 * Shows the countdown label when second is above zero and hides it at zero or below; for
	 * example, second 5 gives a label starting with "(5".
	 */
	public void updateChannelCountDownText(ListView listview, TVChannel channel, int second) {
		View itemView = getItemView(listview, channel);
		// The checks skip rows that are off screen, where itemView is null, and views whose tag is
		// not a ViewHolder.
		if (itemView != null && itemView.getTag() instanceof ViewHolder) {
			ViewHolder viewholder = (ViewHolder) itemView.getTag();
			if (second > 0) {
				viewholder.countdownText.setVisibility(View.VISIBLE);
				viewholder.countdownText.setText("(" + second + "秒后自动匹配)");
			} else {
				viewholder.countdownText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebinds the name, colour and status icon of one visible row, leaving its countdown label and
	 * divider lines as they are.
	 */
	public void notifyDataSetChanged(ListView listview, TVChannel channel) {
		View itemView = getItemView(listview, channel);
		if (itemView != null && itemView.getTag() instanceof ViewHolder) {
			ViewHolder viewholder = (ViewHolder) itemView.getTag();
			setDataToViewHolder(viewholder, channel);
		}
	}

	public void cancelChannelCountDownText(ListView listview, TVChannel channel) {
		View itemView = getItemView(listview, channel);
		if (itemView != null && itemView.getTag() instanceof ViewHolder) {
			ViewHolder viewholder = (ViewHolder) itemView.getTag();
			viewholder.countdownText.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the on-screen row for channel, or null. indexOf relies on TVChannel.equals and
	 * returns the first match. A channel at index 7 with first visible position 5 maps to child 2.
	 * A channel not in the list gives null. A row scrolled out of view gives an out-of-range child
	 * index, for which getChildAt returns null.
	 */
	private View getItemView(ListView listview, TVChannel channel) {
		View itemView = null;
		int pos = gameChannelList.indexOf(channel);
		if (pos >= 0) {
			int firstVisiblePosition = listview.getFirstVisiblePosition();
			itemView = listview.getChildAt(pos - firstVisiblePosition);
		}
		return itemView;
	}

	@Override
	public int getCount() {
		return gameChannelList.size();
	}

	@Override
	public TVChannel getItem(int position) {
		return gameChannelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when setData reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// convertView is null only when the ListView has no recycled row to offer. Inflating with
		// attachToRoot false lets the ListView add the row itself, and the holder avoids repeating
		// the findViewById lookups on later binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gamelist_item_layout, parent, false);
			viewholder = new ViewHolder();
			viewholder.hostName = (TextView) convertView.findViewById(R.id.host_name);
			viewholder.bottom_line = convertView.findViewById(R.id.bottom_line);
			viewholder.line = convertView.findViewById(R.id.line);
			viewholder.iconLayout = (FrameLayout) convertView.findViewById(R.id.icon_layout);
			viewholder.iconProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			viewholder.icon_choose = (ImageView) convertView.findViewById(R.id.icon_choose);
			viewholder.countdownText = (TextView) convertView.findViewById(R.id.countdownText);
			convertView.setTag(viewholder);
		} else {
			// Recycled rows carry the holder that was attached when they were first inflated.
			viewholder = (ViewHolder) convertView.getTag();
		}

		TVChannel proxy = getItem(position);
		setDataToViewHolder(viewholder, proxy);

		// Only the last row shows the bottom divider instead of the inner separator. Both views
		// are set on every bind because a recycled row keeps the visibility left by its previous
		// position.
		if (position == getCount() - 1) {
			viewholder.line.setVisibility(View.GONE);
			viewholder.bottom_line.setVisibility(View.VISIBLE);
		} else {
			viewholder.line.setVisibility(View.VISIBLE);
			viewholder.bottom_line.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Connecting shows the progress bar in the icon slot, and connected shows the choose icon.
	 * Both inner views are set each time because the holder may come from a recycled row.
	 */
	private void setDataToViewHolder(ViewHolder viewholder, TVChannel proxy) {
		// Offline shows the name greyed with alpha 0x55 and hides the icon. Statuses other than
		// offline, connecting and connected show the normal name with no icon.
		if (proxy.getStatus() == TVChannel.Status_OFFLINE) {
			viewholder.hostName.setText(proxy.getChannelName() + "(未开启)");
			viewholder.hostName.setTextColor(Color.parseColor("#55666666"));
			viewholder.iconLayout.setVisibility(View.INVISIBLE);
		} else {
			viewholder.hostName.setText(proxy.getChannelName());
			viewholder.hostName.setTextColor(Color.parseColor("#FF666666"));
			if (proxy.getStatus() == TVChannel.Status_CONNECTING) {
				viewholder.iconLayout.setVisibility(View.VISIBLE);
				viewholder.icon_choose.setVisibility(View.INVISIBLE);
				viewholder.iconProgressBar.setVisibility(View.VISIBLE);
			} else if (proxy.getStatus() == TVChannel.Status_CONNECTED) {
				viewholder.iconLayout.setVisibility(View.VISIBLE);
				viewholder.icon_choose.setVisibility(View.VISIBLE);
				viewholder.iconProgressBar.setVisibility(View.INVISIBLE);
			} else {
				viewholder.iconLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Caches a row's child views; getView and the single-row update methods read it back from the
	 * row's tag.
	 */
	private class ViewHolder {
		public TextView hostName;
		private View bottom_line;
		private View line;
		private FrameLayout iconLayout;
		private ImageView icon_choose;
		private ProgressBar iconProgressBar;
		private TextView countdownText;
	}

}
