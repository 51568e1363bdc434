/*
 * Lets the user write a post mentioning the host of a playbill and send it to SINA. initValues
 * reads the playbill and optional image bytes from the intent, and setValuesForViews needs that
 * playbill to prefill the text with the host's name. On send, a fixed suffix is appended and the
 * text and bytes go through ShareManager, with a progress dialog shown until the callback.
 */
package com.dallazo.activity;

import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallazo.R;
import com.dallazo.manager.ShareManager;
import com.dallazo.model.ModelRadiolPlayBill;
import com.dallazo.util.MethodsUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ActivityAtZhuBo extends ActivityFrame2 {
    public static final String PLAYBILL = "playBill";
    public static final String BITMAP = "bitmap";
    private ModelRadiolPlayBill playBill;
    private byte[] mBitmap;

    private EditText etText;
    private Button btnSend;

    @Override protected void setMyContentView() {
        setContentView(R.layout.activity_at_zhubo);
    }

    @Override protected void initValues() {
        playBill = (ModelRadiolPlayBill) getIntent().getSerializableExtra(PLAYBILL);
        // May be null when the caller puts no image; it is passed on to shareToSns as it is.
        mBitmap = getIntent().getByteArrayExtra(BITMAP);
    }

    @Override protected void initViews() {
        etText = (EditText) findViewById(R.id.etText);
        btnSend = (Button) findViewById(R.id.btnSend);
    }

    @Override protected void setValuesForViews() {
        tvTitle.setText("@主播");
        btnBack.setVisibility(View.VISIBLE);
        etText.setText(playBill.getVname() + " ");
        CharSequence text = etText.getText();
        // Moves the cursor to the end, so typing continues after the prefilled name and space.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    @Override protected void setListeners() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The prefill is never empty, so this triggers only if the user deletes all the
                // text.
                if (etText.getText().length() == 0) {
                    MethodsUtil.showToast("内容不能为空");
                } else {
                    showProgressDialog("正在发送数据", null);
                    ShareManager.getInstance().shareToSns(mActivityFrame, etText.getText() + "(来自@爱听360)", mBitmap, new ShareManager.OnShareListener() {
                        @Override public void shareSuccess() {
                            MethodsUtil.showToast("@成功");
                            // Success closes the screen; failure only dismisses the dialog,
                            // leaving the text in place for another try.
                            dismissProgressDialog();
                            finish();
                        }

                        @Override public void shareFailed() {
                            MethodsUtil.showToast("@失败");
                            dismissProgressDialog();
                        }
                    }, SHARE_MEDIA.SINA);
                }
            }
        });
    }

    @Override protected void setAdapters() {
    }

    @Override protected void initOver() {
    }

}
