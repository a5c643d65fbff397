/*
 * Compound search bar that inflates a layout holding a text field, voice, clear and search
 * buttons, and routes all three button clicks to its own onClick. The voice button opens a
 * VoiceDialog whose first result is put in the text field and then handled as a search-button
 * click. Search clicks are passed to the single listener given through setOnClickListener, so a
 * host must set it before the search button can be used.
 */
package com.yf.tvclient.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.yf.tvclient.R;
import com.yf.tvclient.voice.VoiceDialog;

import java.util.List;

public class InputView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private ImageButton mVoice;
    private ImageButton mClear;
    private Button mSearchBtn;
    private EditText mEditText;

    private LayoutInflater mInflater;
    VoiceDialog mVoiceDialog;

    /**
     * Set only through setOnClickListener and invoked directly on search clicks.
     */
    private OnClickListener mOnClick = null;

    public InputView(Context context) {
        super(context);
        mContext = context;
        initView();
        // Must follow initView, which looks up the buttons that get listeners here.
        monitorView();
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        monitorView();
    }

    private void initView() {

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to this view, so findViewById below
        // finds its children.
        mInflater.inflate(R.layout.inputview, this);

        mVoice = (ImageButton) findViewById(R.id.search_voice);
        mClear = (ImageButton) findViewById(R.id.search_clearEdit);
        mSearchBtn = (Button) findViewById(R.id.search_button);
        mEditText = (EditText) findViewById(R.id.search_edittext);

    }

    public void monitorView() {
        mVoice.setOnClickListener(this);
        mClear.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
    }

    public void showVoiceDialog() {
        // A new dialog is built only when none exists or the last one is closed, so repeated voice
        // clicks do not stack dialogs.
        if (mVoiceDialog == null || !mVoiceDialog.isShowing()) {
            mVoiceDialog = new VoiceDialog(mContext) {
                @Override
                public void onResults(List<String> result) {
                    // VoiceDialog passes at least one result.
                    Log.v("result", result.size() + "," + result.get(0));
                    InputView.this.setEditText(result.get(0));
                    // Routing through onClick runs the same path as a real search-button press,
                    // ending at mOnClick.
                    InputView.this.onClick(mSearchBtn);

                }
            };
            mVoiceDialog.show();
        }
    }

    public void removeEditTextInputMethod() {
        if (mEditText != null) {
            mEditText.clearFocus();
            InputMethodManager m = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // isActive reports whether any view is active in the input method; only then is the
            // soft keyboard hidden.
            boolean isOpen = m.isActive();
            if (isOpen) {
                m.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            }
        }
    }

    public Button getSearchButton() {
        return mSearchBtn;
    }

    public void setEditText(String text) {
        if (text != null) {
            mEditText.setText(text);
            // Puts the cursor after the new text; a null text leaves the field unchanged.
            mEditText.setSelection(text.length());
        }
    }

    public String getEditText() {
        String text = mEditText.getText().toString();
        return text;
    }

    public void clearEditText() {
        mEditText.setText("");
    }

    /**
     * Stores the listener instead of registering it on this layout, so it fires only when the
     * search button is clicked.
     */
    @Override
    public void setOnClickListener(OnClickListener onclick) {
        mOnClick = onclick;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mVoice)) {
            showVoiceDialog();
        } else if (v.equals(mClear)) {
            clearEditText();
        } else if (v.equals(mSearchBtn)) {
            // mOnClick is null until setOnClickListener is called, so this call needs it set
            // first.
            mOnClick.onClick(v);
        }
    }
}
