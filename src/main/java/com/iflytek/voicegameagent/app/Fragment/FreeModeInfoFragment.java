/*
 * Shows the free-mode info panel. It has three layers (enter-game, start tip, helper), of which
 * showLayer makes at most one visible, and a separate tip line. notifyStatus records the status
 * code. NO_GAME shows the enter-game layer and WAITING_SPEAK shows the start-tip layer. Any other
 * code hides every layer and shows only the bundle's tip. ShowHelper remembers the visible layer
 * and HideHelper restores it. Views are injected in onCreateView, so status calls before the view
 * exists reach null views.
 */
package com.iflytek.voicegameagent.app.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.voicegameagent.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class FreeModeInfoFragment extends Fragment implements InfoFragmentInterface{

	private Animation helpAnimation;

	@ViewInject(R.id.enter_game)
	private View enter_game;
	
	@ViewInject(R.id.game_start_tip)
	private View game_start_tip;
	
	@ViewInject(R.id.game_helper)
	private View game_helper;
	
	@ViewInject(R.id.tip)
	private TextView tipView;
	
	@ViewInject(R.id.game_helper_text)
	private TextView game_helper_text;

	
	/**
	 * Filled by initView after injection. Every showLayer pass walks it, and its order decides
	 * which layer getShownLayer reports first.
	 */
	private List<View> viewList;
	
	
	private OnFragmentLifecycleListener onFragmentLifecycleListener; 
	
	/**
	 * Holds whatever code notifyStatus last received, including codes it has no case for.
	 */
	private int currentStatus;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Loaded once per attach and replayed on the helper text each time ShowHelper runs.
		helpAnimation = AnimationUtils.loadAnimation(activity, R.anim.helper_in);
	}

	@Override
	public void setOnFragmentLifeCycleListener(
			OnFragmentLifecycleListener onFragmentLifeCycleListener) {
		onFragmentLifecycleListener = onFragmentLifeCycleListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_free_mode_info, container, false);
		
		ViewUtils.inject(this, v);
		
		initView();
		
		if(onFragmentLifecycleListener!=null){
			onFragmentLifecycleListener.onCreateView(this);
		}
		
		return v;
	}

	@Override
	public void notifyStatus(int status, Bundle extraBundle) {
		Logger.log().i("notifyStatus: " + getStatus(status)+ "; tip="+(extraBundle==null?"null":extraBundle.getString("tip")));
		currentStatus = status;
		switch (status) {
		case STATUS_NO_GAME:{//游戏未开始
			showLayer(enter_game);
		}break;
		case STATUS_WAITING_SPEAK:{
			// Passes needHandleTip false with no tip, so the tip line keeps its current visibility
			// and text.
			showLayer(game_start_tip, false, null, false);
		}break;
		// Every other code hides all layers and shows only the bundle's tip.
		default:{	
			handleInfo(null, extraBundle);
		}break;
		}
	}
	
	@Override
	public void notifyIsMyTurn(boolean isMyTurn, int theState) {
		if(isMyTurn){
			// A null layer matches no entry, so all layers hide while the tip line stays. When it
			// is not the user's turn, nothing changes.
			showLayer(null, true, null, false);
		}
	}
	
	@Override
	public int getCurrentStatus(){
		return currentStatus;
	}
	
	private void handleInfo(View v, Bundle bundle){
		String tip=null;
		if(bundle!=null){
			tip = bundle.getString("tip");
		}
		showLayer(v, false, tip, bundle!=null && bundle.getBoolean("highlight", false));
	}

	private void highlightText(String text, boolean highlight, TextView tv) {
		if(highlight){
			// A highlighted tip is wrapped in curly quotes, e.g. "ok" shows as “ok”, in the
			// highlight colour; plain tips use opaque white.
			tv.setText("“"+text+"”");
			tv.setTextColor(0xff3ea9f8);
		}else{
			tv.setText(text);
			tv.setTextColor(0xffffffff);
		}
	}

	private void initView(){
		viewList = new ArrayList<View>();
		viewList.add(enter_game);
		viewList.add(game_start_tip);
		viewList.add(game_helper);
	}
	
	private void showLayer(View v){
		// Passes a null tip with needHandleTip true, so switching layers this way also hides the
		// tip line.
		showLayer(v, null, false);
	}

	private void showLayer(View v, String tip, boolean tipHighlight){
		Logger.log().d("layer="+v+"; tip="+tip);
		showLayer(v, true, tip, tipHighlight);
	}

	private void showLayer(View showView, boolean needHandleTip, String tip, boolean tipHighlight) {
		for (View v: viewList){
			// Compares by identity, so a null or unlisted view leaves every layer invisible.
			if (v == showView){
				v.setVisibility(View.VISIBLE);
				v.clearAnimation();
			}else{
				v.setVisibility(View.INVISIBLE);
			}
		}
		
		showLayerSpecial(showView);
		
		// An empty tip hides the tip line only when needHandleTip is true; a non-empty tip is
		// always shown.
		if (TextUtils.isEmpty(tip)){
			if(needHandleTip){
				tipView.setVisibility(View.INVISIBLE);
			}
		}else{
			tipView.setVisibility(View.VISIBLE);
			tipView.clearAnimation();
			highlightText(tip, tipHighlight, tipView);
		}
	}

	private void showLayerSpecial(View showView) {
		
	}

	private boolean isLayerShown(View v){
		return getShownLayer() == v;
	}

	private View getShownLayer(){
		for (View v: viewList){
			// Returns the first visible layer in list order, or null when none is visible.
			if (v.getVisibility()==View.VISIBLE){
				return v;
			}
		}
		return null;
	}
	
	private View saved_layer;
	@Override
	public void ShowHelper() {
		// Calling ShowHelper again while the helper is visible saves the helper itself, so the
		// next HideHelper keeps it shown.
		saved_layer = getShownLayer();
		showLayer(game_helper);
		game_helper_text.startAnimation(helpAnimation);
	}

	@Override
	public void HideHelper() {
		// A null saved layer hides all layers, and the tip line is hidden too.
		showLayer(saved_layer);
	}
	
	@Override
	public boolean isHelpeLayerShown(){
		return isLayerShown(game_helper);
	}
	
	private String getStatus(int status){
		// Used only for logging; any code without a case logs as "UNKNOWN".
		String des = "UNKNOWN";
		switch (status) {
		case STATUS_NO_GAME: {// 游戏未开始
			des = "STATUS_NO_GAME";
		}
			break;
		case STATUS_WAITING_SPEAK: {
			des = "STATUS_WAITING_SPEAK";
		}
			break;
		case STATUS_SPEAKING: {// 说话开始
			des = "STATUS_SPEAKING";
		}
			break;
		case STATUS_WAITING_RECOGNISE_RESULT: {// 说话结束，正在等待识别结果
			des = "STATUS_WAITING_RECOGNISE_RESULT";
		}
			break;
		case STATUS_RECOGNISE_SUCCESS: {
			des = "STATUS_RECOGNISE_SUCCESS";
		}
			break;
		case STATUS_RECOGNISE_FAILED: {
			des = "STATUS_RECOGNISE_FAILED";
		}
			break;
		case STATUS_RECOGNISE_INFO: {// 其他信息
			des = "STATUS_RECOGNISE_INFO";
		}
			break;
		case STATUS_CARD_FIRED: {
			des = "STATUS_CARD_FIRED";
		}
			break;
		case STATUS_SLIDE_UP: {
			des = "STATUS_SLIDE_UP";
		}
			break;
		case STATUS_SLIDE_DOWN: {
			des = "STATUS_SLIDE_DOWN";
		}
			break;
		}
		return des;
	}
}
