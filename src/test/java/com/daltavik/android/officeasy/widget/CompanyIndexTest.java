/*
 * Checks the letter index of the company list. CompanySortAdapter shows a letter header only on
 * the first company of each letter and keeps letter-to-position entries in its static catalogMap.
 * SideBar turns a touch height into a letter, shows it in the overlay TextView and reports it to
 * its listener, which looks the letter up in catalogMap. Because catalogMap is static, every
 * adapter in the process shares it, and the second test checks that a newly made adapter drops the
 * entries of an earlier list.
 */
package com.daltavik.android.officeasy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.adapter.CompanySortAdapter;
import com.daltavik.android.officeasy.model.Company;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The company list's letter index: headers on the first company of each letter, SideBar jumps to it. */
@RunWith(RobolectricTestRunner.class)
public class CompanyIndexTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The event goes through dispatchTouchEvent so the view's own touch handling runs; x is fixed
     * at 5 and only y picks the letter.
     */
    private static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0));
    }

    @Test
    public void sideBarLetterScrollsToFirstCompanyOfThatLetter() {
        List<Company> companies = new ArrayList<>();
        for (String name : new String[]{"腾讯科技", "百度", "阿里巴巴", "北京银行"}) {
            Company c = new Company();
            c.Name = name;
            companies.add(c);
        }
        // The expected rows assume Company's natural ordering puts 阿里巴巴 first under A, then the
        // two B names in either order, and 腾讯科技 last under T.
        Collections.sort(companies);
        CompanySortAdapter adapter = new CompanySortAdapter(ctx, new ArrayList<Company>());
        adapter.setDatas(companies);
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        list.setAdapter(adapter);
        // A 2000-pixel height lets all four rows be laid out, so child i is row i.
        WidgetRulesTest.lay(list, 480, 2000);
        // The letter header shows on the first row of each letter only: A, B, (B), T.
        int[] shown = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 4; i++) {
            assertEquals(shown[i], list.getChildAt(i).findViewById(R.id.indexLetterLay).getVisibility());
        }

        SideBar bar = new SideBar(ctx);
        TextView overlay = new TextView(ctx);
        bar.setTextView(overlay);
        final List<Integer> positions = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // catalogMap gives null for a letter that no company starts with, so positions can
                // hold nulls.
                positions.add(CompanySortAdapter.catalogMap.get(s));
            }
        });
        WidgetRulesTest.lay(bar, 30, 270); // 27 letters, 10px each: B at 15, C at 25, T at 195
        touch(bar, MotionEvent.ACTION_DOWN, 15);
        assertEquals("B", overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The height 25 falls on C, which no company has, hence the null second entry.
        touch(bar, MotionEvent.ACTION_MOVE, 25);
        touch(bar, MotionEvent.ACTION_MOVE, 195);
        touch(bar, MotionEvent.ACTION_UP, 195);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Four events give three entries: the UP on T, the letter already touched, adds none.
        assertEquals(3, positions.size());
        assertEquals(Integer.valueOf(1), positions.get(0));
        assertNull(positions.get(1));
        assertEquals(Integer.valueOf(3), positions.get(2));
    }

    @Test
    public void aNewAdapterDropsTheLetterPositionsOfAnEarlierList() {
        List<Company> first = new ArrayList<>();
        List<Company> second = new ArrayList<>();
        for (String name : new String[]{"阿里巴巴", "北京银行", "百度"}) {
            Company c = new Company();
            c.Name = name;
            (name.equals("百度") ? second : first).add(c);
        }
        // This adapter is made only for its effect on the shared catalogMap and is never attached
        // to a list.
        new CompanySortAdapter(ctx, first); // A at 0, B at 1
        RecyclerView list = new RecyclerView(ctx);
        list.setLayoutManager(new LinearLayoutManager(ctx));
        list.setAdapter(new CompanySortAdapter(ctx, second)); // B at 0 only
        WidgetRulesTest.lay(list, 480, 2000);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.indexLetterLay).getVisibility());
        // A leftover A entry from the first list would send a SideBar touch to a row that the
        // shown list does not have.
        assertNull(CompanySortAdapter.catalogMap.get("A"));
    }
}
