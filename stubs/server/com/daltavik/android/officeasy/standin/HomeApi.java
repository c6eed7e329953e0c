/*
 * Part of the stand-in backend (see StandInServer): the home, business page, banner, project and mini program endpoints.
 */
package com.daltavik.android.officeasy.standin;

class HomeApi {

    static void register(StandInServer server) {
    }
}
