/*
 * Serializable entry holding an id, name, display order, creation text, creator name and
 * description, all as strings.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class AED implements Serializable {

    public String Id;
    public String Name;
    public String DisplayOrder;
    public String CreatedAtString;
    public String CreatedByName;
    public String FullDescription;
}
