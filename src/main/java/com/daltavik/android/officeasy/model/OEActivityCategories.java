/*
 * Serializable list of activity types, each with a name, an active and an inactive icon, and an
 * id.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 活动的类型
 */

public class OEActivityCategories implements Serializable{

    public ArrayList<OEActivityType> OEActivityCategories = new ArrayList<OEActivityType>();

    /**
     * Non-static inner class, so each type needs an enclosing OEActivityCategories to be
     * constructed.
     */
    public class OEActivityType implements Serializable{
        public String Name = "";
        public Pictrue Icon = null;
        public Pictrue IconNotActived = null;
        public String Id = "";

        /**
         * Keeps the field defaults: an empty name and id, and null icons.
         */
        public OEActivityType() {
        }

        /**
         * Sets the name and id; both icons stay null.
         */
        public OEActivityType(String name, String id) {
            this.Name = name;
            this.Icon = null;
            this.IconNotActived = null;
            this.Id = id;
        }
    }
}
