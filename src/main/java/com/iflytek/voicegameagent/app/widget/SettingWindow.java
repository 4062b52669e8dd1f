/*
 * Shows a small popup holding a feedback entry; tapping it closes the popup and reports to the
 * callback given at construction.
 */
package com.iflytek.voicegameagent.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.iflytek.utils.phone.DensityUtils;
import com.iflytek.voicegameagent.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingWindow extends PopupWindow{
	private SettingCallback settingCallback;
	
	private Context context;
	@ViewInject(R.id.setting_feedback)
	private View setting_feedback;
	
	
	public SettingWindow(Context context, SettingCallback callback) {
		super(context);
		this.context = context;
		this.settingCallback = callback;
		// 设置弹出窗体的View
		View view = LayoutInflater.from(context).inflate(R.layout.settting_window_layout, null);
		this.setContentView(view);
		
		// Binds the annotated field and click method to the inflated view, so it must follow
		// inflation for OnFeedbackClick to be wired.
		ViewUtils.inject(this, view);
		
		// 设置弹出窗体的宽
		this.setWidth(DensityUtils.dp2px(context,138));
		// 设置弹出窗体的高
		this.setHeight(DensityUtils.dp2px(context,45));
		// 设置透明背景
		Drawable back = context.getResources().getDrawable(R.drawable.dlgbk_transparent);
		this.setBackgroundDrawable(back);
		// 设置弹出窗体可点击
		this.setFocusable(true);
	}
	
	@OnClick(value = R.id.setting_feedback)
	private void OnFeedbackClick(View v){
		// The popup closes before the callback runs; the callback passed in must not be null.
		dismiss();
		settingCallback.onFeedback();
	}
	
	public interface SettingCallback{
		void onSetting();
		void onFeedback();
	}
	
	
}
