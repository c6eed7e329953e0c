/*
 * Drives the office-project list, its filter panel, a project's detail page and the enquiry flow
 * through Robolectric, against the `server` held by the Screens base class. `openList` starts the
 * list with a title extra and blocks until three rows show, so each test that uses it starts from
 * the same loaded data. `pick` clicks an option of the open panel by its label. Some tests take
 * the Project from the Intent that a row click fires, then change it and either rebind a row with
 * it or pass it to another screen, to reach states the server data does not hold.
 */
package com.daltavik.android.officeasy.ui.OEHouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.model.Project;
import com.daltavik.android.officeasy.ui.Business.Screens;
import com.daltavik.android.officeasy.ui.Discovery.Timelines;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OEHouseTest extends Screens {

    /** Picks an option of the open filter panel by its label. */
    private static void pick(OEHouseListActivity list, String label) {
        RecyclerView options = list.findViewById(R.id.oehouse_select_rv);
        // Scans every row of the panel's RecyclerView and clicks the first whose name text equals
        // label. A label that is not there fails with an AssertionError instead of returning
        // quietly, so a renamed option shows up at once.
        for (int i = 0; i < rows(options); i++) {
            if (label.equals(text(row(options, i), R.id.selectItemName))) {
                row(options, i).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    private OEHouseListActivity openList() {
        OEHouseListActivity list = start(OEHouseListActivity.class, new Intent().putExtra("title", "写字楼"));
        RecyclerView rv = list.findViewById(R.id.oehouse_list_rv);
        // The adapter check comes first in the condition, so `rows` is only read once an adapter
        // is set.
        StandIn.await(() -> rv.getAdapter() != null && rows(rv) == 3);
        return list;
    }

    @Test
    public void theFiltersWaitForTheProjects() {
        // With the server stopped the projects never load. The filter button must then answer with
        // the no-data toast and keep the panel invisible instead of opening an empty one.
        server.stop();
        OEHouseListActivity list = start(OEHouseListActivity.class, new Intent().putExtra("title", "写字楼"));
        // Waits for a toast from the failed load before tapping, so the tap comes after the
        // request has ended.
        StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
        list.findViewById(R.id.typeSelect).performClick();
        assertEquals("还没有数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.selectArea).getVisibility());
    }

    @Test
    public void aRowBoundToAProjectWithoutImagesDropsTheOldPicture() {
        OEHouseListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.oehouse_list_rv);
        ImageView pic = row(rv, 0).findViewById(R.id.housePic);
        // Waits for Glide to put a loaded bitmap into the first row before that drawable is
        // remembered.
        StandIn.await(() -> pic.getDrawable() instanceof GlideBitmapDrawable);
        Drawable old = pic.getDrawable();
        row(rv, 0).performClick();
        ((Project) shadowOf(list).getNextStartedActivity().getSerializableExtra("OEHouse")).Images = null;
        // Images is nulled on the Project read from the started Intent, and row 0 is rebound. The
        // ImageView must then hold some other non-null drawable, so a rebind without images may
        // not leave the previous picture in place.
        rv.getAdapter().bindViewHolder(rv.findContainingViewHolder(pic), 0);
        StandIn.await(() -> pic.getDrawable() != null && pic.getDrawable() != old);
    }

    @Test
    public void projectsFilterByCategoryAndCityThenCallTheOffice() {
        OEHouseListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.oehouse_list_rv);
        // The category panel opens with three options. Choosing one cuts the three projects to
        // two, and adding a city cuts them to one.
        list.findViewById(R.id.typeSelect).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.selectArea).getVisibility());
        assertEquals(3, rows(list.findViewById(R.id.oehouse_select_rv)));
        pick(list, "写字楼");
        assertEquals(2, rows(rv));
        list.findViewById(R.id.citySelect).performClick();
        pick(list, "上海");
        assertEquals(1, rows(rv));
        assertEquals("华润中心", text(row(rv, 0), R.id.houseName));
        // Choosing the all-categories option resets the header label, but the list stays at one
        // row because the city filter is still in force.
        list.findViewById(R.id.typeSelect).performClick();
        pick(list, "全部分类");
        assertEquals("分类", text(list, R.id.houseCategory));
        assertEquals(1, rows(rv));

        list.findViewById(R.id.citySelect).performClick();
        pick(list, "全部城市");
        // With both filters cleared, row 0 is opened and its detail screen is checked.
        row(rv, 0).performClick();
        OEHouseActivity house = follow(list, OEHouseActivity.class);
        assertEquals("华润大厦", text(house, R.id.title_name_tv));
        assertTrue(text(house, R.id.houseIntroduction).contains("甲级写字楼"));
        // CALL_PHONE is granted first, so the book button places an ACTION_CALL Intent with the
        // office's tel: URI instead of being held back by a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        house.findViewById(R.id.bookNow).performClick();
        Intent call = shadowOf(house).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0755-86001001", call.getDataString());
    }

    @Test
    public void myEnquiriesReloadWhileScrolled() {
        // Ten enquiries are posted for project p1 through the server's API with the signed-in
        // token, so the enquiry list opens with ten rows. After `returnOkWhileScrolled`, the list
        // must still end with ten.
        for (int i = 0; i < 10; i++) {
            Timelines.call(server, "POST", "api/Reserving/Opportunity/p1", token,
                    "{\"MobileNumber\":\"13800000001\",\"Name\":\"林晓\",\"CompanyName\":\"达尔维克\",\"From\":0}");
        }
        OEReserveHouseListActivity mine = start(OEReserveHouseListActivity.class, new Intent());
        RecyclerView rv = mine.findViewById(R.id.myReserveHouseListRv);
        StandIn.await(() -> rows(rv) == 10);
        returnOkWhileScrolled(mine, rv);
        StandIn.await(() -> rows(rv) == 10);
    }

    @Test
    public void enquireAboutAProjectThenCancel() {
        OEHouseListActivity list = openList();
        row(list.<RecyclerView>findViewById(R.id.oehouse_list_rv), 1).performClick();
        Project project = (Project) shadowOf(list).getNextStartedActivity().getSerializableExtra("OEHouse");
        project.Images.clear(); // a project whose image list is empty
        OEReserveHouseDetailActivity book = start(OEReserveHouseDetailActivity.class,
                new Intent().putExtra("OEHouse", project).putExtra("fromFlag", 0));
        ((EditText) book.findViewById(R.id.reserveUserPhone)).setText("");
        // An empty phone field must stop the booking with a toast and start no screen.
        book.findViewById(R.id.bookNow).performClick();
        assertEquals("请填写电话！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(book).getNextStartedActivity());

        ((EditText) book.findViewById(R.id.reserveUserPhone)).setText("13800000001");
        ((EditText) book.findViewById(R.id.reserveDate)).setText("2030-03-01 11:00");
        // With a phone and a time set, booking succeeds, finishes this screen and opens the
        // enquiry list. Its row shows the booked date cut down to month and day.
        book.findViewById(R.id.bookNow).performClick();
        StandIn.await(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        OEReserveHouseListActivity mine = follow(book, OEReserveHouseListActivity.class);
        assertTrue(book.isFinishing());
        RecyclerView rv = mine.findViewById(R.id.myReserveHouseListRv);
        StandIn.await(() -> rows(rv) == 1);
        assertEquals("万象创客空间", text(row(rv, 0), R.id.houseName));
        assertEquals("03-01", text(row(rv, 0), R.id.reserveDate));

        // Opening the enquiry shows the full booked time. The same button then cancels after the
        // confirm dialog, and returning to the list reloads it to a cancelled status with still
        // one row.
        row(rv, 0).performClick();
        OEReserveHouseDetailActivity view = follow(mine, OEReserveHouseDetailActivity.class);
        assertEquals("2030-03-01 11:00", text(view, R.id.reserveDate));
        view.findViewById(R.id.bookNow).performClick();
        confirm();
        StandIn.await(view::isFinishing);
        returnTo(mine, view);
        StandIn.await(() -> rows(rv) == 1 && "已取消".equals(text(row(rv, 0), R.id.reserveStatus)));
    }
}
