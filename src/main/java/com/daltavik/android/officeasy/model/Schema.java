/*
 * Groups the Project list and the OEPlugin list; both are null until assigned.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Schema implements Serializable {
    public ArrayList<Project> Projects;
    public ArrayList<OEPlugin> OEPlugins;

}
