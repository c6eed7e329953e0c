package com.daltavik.android.officeasy.model;

import java.io.Serializable;

/**
 * Holds only the ReLogin flag.
 */
public class DiagnoseOutput implements Serializable{

    /**
     * Whether program need re-login 是否需要重新登录
     */
    public boolean ReLogin;
}
