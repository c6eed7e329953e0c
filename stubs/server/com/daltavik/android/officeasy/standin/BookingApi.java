/*
 * Part of the stand-in backend (see StandInServer): the meeting room booking, payment and WeChat binding endpoints.
 */
package com.daltavik.android.officeasy.standin;

class BookingApi {

    static void register(StandInServer server) {
    }
}
