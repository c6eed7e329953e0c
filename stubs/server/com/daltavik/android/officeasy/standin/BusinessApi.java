/*
 * Part of the stand-in backend (see StandInServer): the business service, shop, store, news and reservation endpoints.
 */
package com.daltavik.android.officeasy.standin;

class BusinessApi {

    static void register(StandInServer server) {
    }
}
