package com.daltavik.android.officeasy.ui.Home;

import com.daltavik.android.officeasy.base.BaseAppCompatActivity;

/**
 * 公司通讯录类
 */
public class CompanyContactsActivity extends BaseAppCompatActivity {
}
