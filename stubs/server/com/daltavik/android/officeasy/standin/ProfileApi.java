/*
 * Part of the stand-in backend (see StandInServer): the profile, account, certification and invoice endpoints.
 */
package com.daltavik.android.officeasy.standin;

class ProfileApi {

    static void register(StandInServer server) {
    }
}
