/*
 * Shows a result screen whose message can come from a "reg_suc" intent extra, with a button that
 * opens LoginActivity.
 */
package com.daltavik.android.officeasy.ui.Register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;
import com.daltavik.android.officeasy.ui.LoginActivity;

public class ToLoginActivity extends BaseAppCompatActivity {

    private Intent intent;
    private TextView sucTv;
    private Button toLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_login);

        toLoginBtn = (Button)findViewById(R.id.loginwx_to_login);
        sucTv = (TextView)findViewById(R.id.login_suc_tv);

        intent = getIntent();
        String message = intent.getStringExtra("reg_suc");
        // Without the extra the layout's own text stays, which is what happens when
        // RetrievePasswordActivity opens this screen.
        if(message != null){
            sucTv.setText(message);
        }
            toLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // This screen is not finished here, so it stays below LoginActivity in the
                    // back stack.
                    Intent intent = new Intent(ToLoginActivity.this,LoginActivity.class);
                    startActivity(intent);
            }
        });
    }
}
