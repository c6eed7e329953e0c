/*
 * Describes one release with download link, update text, version name, int version code, a force
 * flag, and int Size and Sha1.
 */
package com.daltavik.android.officeasy.model;

import java.io.Serializable;

public class Version implements Serializable {

    public String Id;
    public String downloadURL;
    public String updateContent;
    public String versionName;
    public int versionCode;
    public boolean force;
    public int Size;
    public int Sha1;
}
