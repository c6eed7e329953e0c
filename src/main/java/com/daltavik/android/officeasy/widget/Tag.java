package com.daltavik.android.officeasy.widget;

/**
 * One tag of a TagListView: a project the user belongs to, marked when it is the default one.
 */
public class Tag {
    private int id;
    private boolean checked;
    private String title;
    /**
     * TagView and TagListView never read this; it is only carried with the tag.
     */
    private String projectId;
    /**
     * TagView shows the tag as selected (filled) when this is true.
     */
    private boolean isDefaultProject;

    public void setId(int id) {
        this.id = id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean isDefaultProject() {
        return isDefaultProject;
    }

    public void setIsDefaultProject(boolean isDefaultProject) {
        this.isDefaultProject = isDefaultProject;
    }
}
