package com.daltavik.android.officeasy.ui.OEActivity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltavik.android.officeasy.StandIn;
import com.daltavik.android.officeasy.application.OEApplication;
import com.daltavik.android.officeasy.model.OEActivity;
import com.daltavik.android.officeasy.network.ProgressSubscriber;
import com.daltavik.android.officeasy.network.ResponseConvertUtils;
import com.daltavik.android.officeasy.standin.StandInServer;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

/** What the events tests share: signing in a seeded user, fetching an event as the app does, reading and tapping list rows. */
public final class EventsTestKit {

    /**
     * Phones of two seeded accounts. In the seeded events CHEN holds the single place of ev-2 and
     * LIN holds none.
     */
    public static final String LIN = "13800000001";
    public static final String CHEN = "13800000002";

    private EventsTestKit() {
    }

    /** Signs in the seeded user with this phone, as LoginActivity leaves the app. */
    public static void signIn(StandInServer server, String phone) {
        StandIn.signIn(server, server.accounts.byPhone(phone));
    }

    /** The event as GET api/OEActivity/OEActivity gives it, the object lists pass on in "OEActivity". */
    public static OEActivity event(String id) {
        AtomicReference<Response<JsonObject>> got = new AtomicReference<>();
        // Fetches through the app's own request path, then waits for the response, so the object
        // matches what the lists put in the extra.
        OEApplication.getInstance().getRequest().getOEActivity(id, new ProgressSubscriber<>(got::set, RuntimeEnvironment.getApplication()));
        StandIn.await(() -> got.get() != null);
        return ResponseConvertUtils.fromJson(got.get(), OEActivity.class);
    }

    /** The row at position, bound by the list's adapter as the list would bind it. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds a fresh holder that is never attached to the list. Clicks on it run the adapter's
        // handlers for that position, but the list's own children are not changed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    public static int count(RecyclerView list) {
        // Returns -1 while no adapter is set, so a wait for a count of 0 cannot pass before the
        // list is set up.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
