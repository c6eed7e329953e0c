/*
 * Lets the user send a written opinion about the app. The submit button trims the text, rejects
 * empty input with a toast, and posts the rest through the inherited request object. The reply
 * comes back to an onNext listener wrapped in a ProgressSubscriber; that listener thanks the user
 * and closes the page.
 */
package com.daltavik.android.officeasy.ui.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.network.NoBodyEntity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.network.SubscriberOnNextListener;
import com.daltavik.android.officeasy.util.ToastUtils;

import retrofit2.Response;

//意见反馈页
public class FeedBackActivity extends BaseAppCompatActivity {

    private EditText feedbackET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ((TextView) findViewById(R.id.title_name_tv)).setText("意见反馈");
        // The back button only finishes the page; nothing typed is kept.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        feedbackET = findViewById(R.id.feedbackET);
        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trim makes text made only of spaces or line breaks count as empty. Such text
                // is stopped at the check below and never sent.
                String message = feedbackET.getText().toString().trim();
                if (message.equals("")) {
                    ToastUtils.show(FeedBackActivity.this, "请输入反馈内容");
                    return;
                }
                // This listener runs only when the subscriber delivers a response, so a failed
                // post leaves the page open with the text still in place.
                SubscriberOnNextListener<Response<NoBodyEntity>> onNext = new SubscriberOnNextListener<Response<NoBodyEntity>>() {
                    @Override
                    public void onNext(Response<NoBodyEntity> response) {
                        // Validate is called before the thank-you toast and finish. Both run only
                        // if Validate returns normally.
                        ResponseConvertUtils.Validate(response);
                        ToastUtils.show(FeedBackActivity.this, "感谢您的反馈");
                        finish();
                    }
                };
                // The subscriber is built with the DIALOGVISIBE flag and this activity as its
                // context, and it hands the response to onNext above.
                request.postFeedback(message, new ProgressSubscriber<>(onNext, FeedBackActivity.this, ProgressSubscriber.DIALOGVISIBE));
            }
        });
    }
}
