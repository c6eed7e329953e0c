/*
 * Part of the stand-in backend (see StandInServer): the timeline, comment, message and company contact endpoints.
 */
package com.daltavik.android.officeasy.standin;

class TimelineApi {

    static void register(StandInServer server) {
    }
}
