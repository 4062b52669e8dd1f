/*
 * Feedback screen whose views are injected by xUtils annotations. Send posts the typed advice, the
 * contact text and the AgentLogin uuid as body parameters to the upload-advice URL through
 * HttpIntfaceUtil. Empty content sends nothing and only shows a toast. On both success and failure
 * the screen shows a toast, logs the result and closes. A text watcher replaces the content with
 * the uid from the launching intent when the typed text equals a fixed phrase.
 */
package com.iflytek.voicegameagent.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.iflytek.log.Logger;
import com.iflytek.tvgamesdk.common.HttpConstant;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.string.StringUtil;
import com.iflytek.voicegameagent.R;
import com.iflytek.voicegameagent.model.Push.AgentLogin;
import com.iflytek.voicegameagent.model.httpintface.HttpIntfaceUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class FeedbackActivity extends BaseActivity {
    private final static String LOG_NAME = FeedbackActivity.class.getSimpleName();

    /**
     * The three view fields are null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.feedcontent)
    private EditText feedcontent;

    @ViewInject(R.id.feedcontent_srcoll)
    private ScrollView feedcontent_srcoll;

    @ViewInject(R.id.connect)
    private EditText connect;

    /**
     * Filled from the TAG_UID intent extra, which is null when the extra is absent, and used only
     * by the text watcher.
     */
    private String uid = "";
    public static final String TAG_UID = "Uid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must run before initView, which dereferences the injected fields.
        ViewUtils.inject(this);
        initView();
        // Read after initView, which is fine because the watcher reads the field only when the
        // text changes.
        uid = getIntent().getStringExtra(TAG_UID);
    }


    private void initView() {
        feedcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the whole text, so the phrase must be the entire content, not just part
                // of it.
                if("芝麻开门".equals(s.toString())){
                    feedcontent.setText(uid);
                }
            }
        });
        feedcontent_srcoll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                feedcontent.requestFocus();
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // after moving focus to the edit text.
                return false;
            }
        });
    }

    /**
     * Called through xUtils click injection for the action-bar back view. It takes a View, so it
     * is an overload and not the Activity back-key callback.
     */
    @OnClick(R.id.actionbar_back)
    private void onBackPressed(View v) {
        finish();
    }

    @OnClick(R.id.send)
    private void onSend(View v) {

        // An empty field gets a toast and no request is made.
        if (StringUtil.isEmpty(feedcontent.getText())) {
            ToastUtil.toast("请填写正确的信息");
        } else {

            RequestParams params = new RequestParams();
            params.addBodyParameter("advice", feedcontent.getText().toString());
            params.addBodyParameter("contact", connect.getText().toString());
            // The user id sent comes from AgentLogin, not from the uid field.
            params.addBodyParameter("usrId", AgentLogin.getUuid());

            HttpIntfaceUtil.getInstance().post(HttpConstant.getUploadAdviceUrl(), params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    ToastUtil.toast(R.string.feedback_success);
                    Logger.log2File(LOG_NAME).d("upload success");
                    finish();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtil.toast(R.string.feedback_failed);
                    e.printStackTrace();
                    Logger.log2File(LOG_NAME).e(s);
                    finish();
                }
            });
        }
    }
}
