/*
 * Part of the stand-in backend (see StandInServer): the event (OEActivity) and custom activity (ECActivity) endpoints.
 */
package com.daltavik.android.officeasy.standin;

class EventsApi {

    static void register(StandInServer server) {
    }
}
