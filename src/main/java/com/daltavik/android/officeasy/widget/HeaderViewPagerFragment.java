/*
 * Abstract fragment base that joins BaseFragment with HeaderScrollHelper.ScrollableContainer and
 * leaves that interface's members to subclasses.
 */
package com.daltavik.android.officeasy.widget;

import com.daltavik.android.officeasy.base.BaseFragment;

public abstract class HeaderViewPagerFragment extends BaseFragment implements HeaderScrollHelper.ScrollableContainer {
}
