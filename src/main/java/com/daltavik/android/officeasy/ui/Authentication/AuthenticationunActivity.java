/*
 * Entry screen for a user who has not been verified yet. It offers two routes,
 * EmailAuthenticationActivity and BackstageAuthenticationActivity, and starts each for result with
 * the same request code. The screen closes itself only when the child returns RESULT_OK. A
 * cancelled child leaves it open so the user can choose again.
 */
package com.daltavik.android.officeasy.ui.Authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.base.BaseAppCompatActivity;

public class AuthenticationunActivity extends BaseAppCompatActivity {

    TextView titleNameTv;
    ImageButton backBtn;
    Button emailAuthenticationBtn, backstageAuthenticationBtn;

    RecyclerView companyList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Both buttons use 1102, so onActivityResult treats success from either route the same way.
     */
    public int REQUESTCODE_AUTH = 1102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticationun);
        titleNameTv = findViewById(R.id.title_name_tv);
        backBtn = findViewById(R.id.back_btn);
        titleNameTv.setText("用户认证");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        emailAuthenticationBtn = findViewById(R.id.emailAuthenticationBtn);
        emailAuthenticationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthenticationunActivity.this, EmailAuthenticationActivity.class);
                startActivityForResult(intent, REQUESTCODE_AUTH);
            }
        });

        backstageAuthenticationBtn = findViewById(R.id.backstageAuthenticationBtn);
        backstageAuthenticationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AuthenticationunActivity.this, BackstageAuthenticationActivity.class);
                startActivityForResult(intent, REQUESTCODE_AUTH);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves the screen open.
        if(requestCode == REQUESTCODE_AUTH && resultCode == Activity.RESULT_OK){
            finish();
        }
    }
}
