package com.daltavik.android.officeasy.ui;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code (with @Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})):
 * Robolectric's ShadowTabHost keeps the tabs in a list and lays each tab's indicator over the whole screen.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Shadows TabSpec without replacing any method, so TabSpec's own code runs as well.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
