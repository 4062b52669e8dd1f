/*
 * Shows a dialog-styled activity whose layout, title, content, button ids and key handling all
 * come from a DialogProperty passed in the launching Intent. startActivity puts the property into
 * the extras, and onCreate reads it back, sets the layout and wires each listed button to the
 * shared DialogListener. The most recently created instance is kept in a static field so that
 * removeActivity can finish it from anywhere.
 */
package com.iflytek.voicegameagent.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.voicegameagent.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends Activity implements View.OnClickListener {
    /**
     * Must be Serializable because it travels inside the DialogProperty extra. onBackPressed and
     * onKeyDown return true to mark the event as handled.
     */
    public interface DialogListener extends Serializable {
        void onButtonClicked(View view);

        boolean onBackPressed();

        boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /**
     * dialogLayoutId must contain the title and content TextViews and a Button for every id in
     * buttonIdList, because initView looks them all up without checks.
     */
    public static class DialogProperty implements Serializable {
        public int dialogLayoutId;
        public List<Integer> buttonIdList = new ArrayList<Integer>();
        public String dialogTitle;
        public String dialogContent;
        public DialogListener listener = null;
        public boolean finishOnTouchOutside = false;
        public boolean screenOrientationLandscape = true;
    }

    private class ViewHolder {
        public TextView titleTextView;
        public TextView contentTextView;
        public List<Button> buttonList = new ArrayList<Button>();
    }

    private static final String DIALOG_PROPERTY = "com.iflytek.mobilegamesdk.widget.activity.DialogProperty";
    private static DialogActivity mInstance = null;
    private ViewHolder viewHolder = new ViewHolder();
    private DialogProperty property;
    private DialogListener listener = null;

    public static void startActivity(Context context, DialogProperty property) {
        Intent intent = new Intent();
        intent.setClass(context, DialogActivity.class);
        // NEW_TASK allows callers to start the dialog from a context that is not an activity, such
        // as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable(DIALOG_PROPERTY, property);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void removeActivity() {
        if (mInstance != null) {
            mInstance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view is built so removeActivity can reach this instance.
        mInstance = this;
        property = (DialogProperty) getIntent().getSerializableExtra(DIALOG_PROPERTY);
        setContentView(property.dialogLayoutId);
        listener = property.listener;
        setFinishOnTouchOutside(property.finishOnTouchOutside);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer dialog may already have replaced mInstance; clearing only this instance's own
        // reference keeps removeActivity able to finish the newer one.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    private void initView() {
        viewHolder.titleTextView = (TextView) findViewById(R.id.dialog_activity_title);
        viewHolder.contentTextView = (TextView) findViewById(R.id.dialog_activity_content);

        // Title and content are parsed as HTML, so they can carry simple markup.
        viewHolder.titleTextView.setText(Html.fromHtml(property.dialogTitle));
        viewHolder.contentTextView.setText(Html.fromHtml(property.dialogContent));

        // Every button reports to the same onClick, which hands the clicked view to the listener
        // so it can tell buttons apart by id.
        for (int i = 0; i < property.buttonIdList.size(); i++) {
            Button button = (Button) findViewById(property.buttonIdList.get(i));
            viewHolder.buttonList.add(button);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onButtonClicked(v);
        }
    }

    /**
     * The default back behaviour, which finishes the activity, runs only when the listener returns
     * false.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) {
            if (!listener.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (listener != null) {
            ret = listener.onKeyDown(keyCode, event);
            if (!ret) {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
