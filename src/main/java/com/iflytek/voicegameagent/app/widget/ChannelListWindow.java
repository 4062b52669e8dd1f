/*
 * Shows a full-screen popup listing TV channels, with the current Wi-Fi network name and a button
 * that opens the QR scanner. The constructor copies the given channels, builds the list in
 * initView and starts the push-channel state check, and dismiss stops that check again. Tapping a
 * row hands the adapter's item to the registered listener and closes the window; tapping the
 * backdrop closes it too.
 */
package com.iflytek.voicegameagent.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.tvgamesdk.push.PushService;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.phone.NetWorkUtil;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.app.ScannerActivity;
import com.iflytek.voicegameagent.app.adapter.GameListAdapter;
import com.iflytek.voicegameagent.connect.TVChannel;
import com.iflytek.voicegameagent.utils.CheckPushChannelStateUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelListWindow extends PopupWindow {
	/**
	 * Filled by copying in the constructor; setChannelList later replaces it with the caller's own
	 * list object instead of copying.
	 */
	private List<TVChannel> channelList = new ArrayList<TVChannel>();
	private GameListAdapter gameListAdapter;
	private Context context;
	/**
	 * Optional; while null, a row tap only closes the window.
	 */
	private IOnListViewItemClickListener onListViewItemClickListener = null;

	public ChannelListWindow(Context context) {
		this(context, new ArrayList<TVChannel>());
	}

	public ChannelListWindow(Context context, List<TVChannel> list) {
		super(context);
		this.context = context;
		// 设置弹出窗体的View
		View view = LayoutInflater.from(context).inflate(R.layout.channel_listwindow_layout, null);
		this.setContentView(view);
		
		LinearLayout scannerQRCodeButton = (LinearLayout) view.findViewById(R.id.scannerQRCodeButton);
		scannerQRCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the network and the push connection must be up; otherwise a toast is shown
				// and no activity starts.
				if(NetWorkUtil.isNetWorkAvailable() && PushService.getInstance().isConnected()){
					ScannerActivity.startActivity(getContentView().getContext());
				}else{
					ToastUtil.toast(R.string.connot_connect_push_connect);
				}
			}
		});
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.ChannelListWindowStyle);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置半透明背景
		ColorDrawable dw = new ColorDrawable(0x68000000);
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// The list must be filled before initView, which hands this same list object to the
		// adapter.
		this.channelList.clear();
		this.channelList.addAll(list);

		initView(view);

		// Started on every construction; the matching stop is in dismiss, which both close paths
		// in this class call.
		CheckPushChannelStateUtil.getInstance().startCheck();
	}

	@Override
	public void dismiss() {
		CheckPushChannelStateUtil.getInstance().stopCheck();
		super.dismiss();
	}

	public void setOnListViewItemClickListener(IOnListViewItemClickListener lis) {
		this.onListViewItemClickListener = lis;
	}

	public void setChannelList(List<TVChannel> list) {
		this.channelList = list;
		// Relies on initView having created the adapter, which the constructor always does first.
		gameListAdapter.setData(this.channelList);
		gameListAdapter.notifyDataSetChanged();
	}

	private void initView(View parentView) {
		TextView wifi_lable = (TextView) parentView.findViewById(R.id.wifi_lable);
		// 获取Wifi服务
        WifiManager wm=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 返回的WIFI信息
        WifiInfo wi=wm.getConnectionInfo();
        // 输出wifi热点名称
        wifi_lable.setText("当前WIFI:"+wi.getSSID());
		ListView listView = (ListView) parentView.findViewById(R.id.listview);
		gameListAdapter = new GameListAdapter(context);
		listView.setAdapter(gameListAdapter);
		listView.setOnItemClickListener(getOnListItemClickListener());
		gameListAdapter.setData(channelList);
		// Taps on the root view that no child handles close the window.
		parentView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private OnItemClickListener getOnListItemClickListener() {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				if (null != onListViewItemClickListener) {
					// The item comes from the adapter at the tapped position, not from channelList
					// directly.
					TVChannel item = gameListAdapter.getItem(index);
					onListViewItemClickListener.onItemClicked(view, item, index);
				}
				dismiss();
			}
		};
	}

}
