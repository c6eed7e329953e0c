/*
 * A CountDownTimer that locks the send-code button and shows the seconds left until it may be
 * pressed again.
 */
package com.daltavik.android.officeasy.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 发送验证码按钮的倒计时：计时中按钮不可点，显示"N秒后可重发"；结束后恢复"发送验证码"。
 */
public class EnhancedCountDownTimer extends CountDownTimer {

    private TextView codeBtn;

    public EnhancedCountDownTimer(long millisInFuture, long countDownInterval, TextView codeBtn) {
        super(millisInFuture, countDownInterval);
        this.codeBtn = codeBtn;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        codeBtn.setEnabled(false);
        // Integer division drops the fraction, so 59800 ms left shows as "59秒后可重发".
        codeBtn.setText(millisUntilFinished / 1000 + "秒后可重发");
    }

    @Override
    public void onFinish() {
        // The button is enabled again only here, when the timer runs out.
        codeBtn.setEnabled(true);
        codeBtn.setText("发送验证码");
    }
}
