package com.daltavik.android.officeasy.ui.Discount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltavik.android.officeasy.R;
import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.ui.Business.Screens;

import org.junit.Test;

public class DiscountTest extends Screens {

    /**
     * Reads the name text of row i.
     */
    private static String name(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.oestore_listItem_name)).getText().toString();
    }

    /** Opens a filter panel and picks the option at position. */
    private static void pick(DiscountListActivity list, int panel, int position) {
        list.findViewById(panel).performClick();
        ListView options = list.findViewById(R.id.discount_type_selected_lv);
        // The panel's options load after it opens, so pick waits until there are more than
        // position entries before clicking.
        StandIn.await(() -> options.getAdapter().getCount() > position);
        // With a null view and id 0, only the position reaches the list's item listener.
        options.performItemClick(null, position, 0);
    }

    @Test
    public void aRowReusedForAShopWithoutLogoDropsTheOldLogo() {
        DiscountListActivity list = start(DiscountListActivity.class, new Intent().putExtra("title", "优惠"));
        RecyclerView rv = list.findViewById(R.id.discount_List_rv);
        StandIn.await(() -> rows(rv) == 3);
        ImageView logo = row(rv, 0).findViewById(R.id.oestore_listItem_coverImage);
        StandIn.await(() -> logo.getDrawable() != null);
        Drawable starbucks = logo.getDrawable();
        // Binding the first row's holder to position 1 reuses its ImageView for another shop, as
        // scrolling would.
        rv.getAdapter().bindViewHolder(rv.findContainingViewHolder(logo), 1);
        assertEquals("健身工坊", text(rv.findContainingViewHolder(logo).itemView, R.id.oestore_listItem_name));
        // The wait passes only once the ImageView holds a different drawable from the first
        // shop's.
        StandIn.await(() -> logo.getDrawable() != null && logo.getDrawable() != starbucks);
    }

    @Test
    public void shopsBySearchAndFiltersThenOneShop() {
        DiscountListActivity list = start(DiscountListActivity.class, new Intent().putExtra("title", "优惠"));
        RecyclerView rv = list.findViewById(R.id.discount_List_rv);
        StandIn.await(() -> rows(rv) == 3);

        ((EditText) list.findViewById(R.id.discount_search_et)).setText("面包");
        // The search text narrows the list to the single matching shop, and clearing the text
        // brings back all three.
        StandIn.await(() -> rows(rv) == 1 && name(rv, 0).equals("面包新语"));
        ((EditText) list.findViewById(R.id.discount_search_et)).setText("");
        StandIn.await(() -> rows(rv) == 3);

        list.findViewById(R.id.discount_list_enum_ll).performClick();
        ListView options = list.findViewById(R.id.discount_type_selected_lv);
        // The select overlay becomes visible as soon as the panel is tapped, before its options
        // arrive.
        assertEquals(View.VISIBLE, list.findViewById(R.id.discount_list_select_ll).getVisibility());
        StandIn.await(() -> options.getAdapter().getCount() == 3);
        // Picks the last of the three type options; the panel's label then shows that option's
        // text.
        options.performItemClick(null, 2, 0);
        assertEquals("满减优惠", ((TextView) list.findViewById(R.id.discount_list_emun_tv)).getText().toString());
        StandIn.await(() -> rows(rv) == 1 && name(rv, 0).equals("健身工坊"));

        // pick resets the type to option 0. Category option 1 then leaves two shops with the
        // bakery second, and project option 2 empties the list.
        pick(list, R.id.discount_list_enum_ll, 0);
        pick(list, R.id.discount_list_category_ll, 1);
        StandIn.await(() -> rows(rv) == 2 && name(rv, 1).equals("面包新语"));
        pick(list, R.id.discount_list_project_ll, 2);
        StandIn.await(() -> rows(rv) == 0);
        // Choosing an option also closes the overlay.
        assertEquals(View.GONE, list.findViewById(R.id.discount_list_select_ll).getVisibility());
        pick(list, R.id.discount_list_project_ll, 1);
        StandIn.await(() -> rows(rv) == 2);

        // The first row opens the detail screen, which shows the list's title extra in its own
        // title bar.
        row(rv, 0).performClick();
        DiscountDetailActivity shop = follow(list, DiscountDetailActivity.class);
        assertEquals("星巴克咖啡", ((TextView) shop.findViewById(R.id.discount_detail_name_tv)).getText().toString());
        assertEquals("优惠", ((TextView) shop.findViewById(R.id.title_name_tv)).getText().toString());
        assertEquals("支持配送", ((TextView) shop.findViewById(R.id.discount_detail_delivery_tv)).getText().toString());
        // Tapping the phone starts ACTION_DIAL with a tel: URI, which opens the dialer without
        // placing a call.
        shop.findViewById(R.id.discount_detail_phone_tv).performClick();
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-86003001", dial.getDataString());
    }
}
