/*
 * Bean describing a building: a name and several uuid strings behind getters and setters, with a
 * toString that prints every field. It does not implement Serializable.
 */
package com.daltavik.android.officeasy.model;

/**
 * 楼宇信息
 */
public class BuildingInfo {
    private String name;        //小区名称
    /**
     * projectUuid and project_uuid are two separate fields with their own accessors; setting one
     * leaves the other unchanged.
     */
    private String projectUuid; //项目的uuid
    private String uuid;
    /**
     * Stored apart from uuid; no accessor copies one into the other.
     */
    private String officeasy_building_uuid;
    private String project_uuid;
    private String weizhu_uuid; //微筑uuid

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectUuid() {
        return projectUuid;
    }

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOfficeasy_building_uuid() {
        return officeasy_building_uuid;
    }

    public void setOfficeasy_building_uuid(String officeasy_building_uuid) {
        this.officeasy_building_uuid = officeasy_building_uuid;
    }

    public String getProject_uuid() {
        return project_uuid;
    }

    public void setProject_uuid(String project_uuid) {
        this.project_uuid = project_uuid;
    }

    public String getWeizhu_uuid() {
        return weizhu_uuid;
    }

    public void setWeizhu_uuid(String weizhu_uuid) {
        this.weizhu_uuid = weizhu_uuid;
    }

    @Override
    public String toString() {
        // Each field prints as name='value'; a null field shows as the text null inside the
        // quotes, e.g. uuid='null'.
        return "BuildingInfo{" +
                "name='" + name + '\'' +
                ", projectUuid='" + projectUuid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", officeasy_building_uuid='" + officeasy_building_uuid + '\'' +
                ", project_uuid='" + project_uuid + '\'' +
                ", weizhu_uuid='" + weizhu_uuid + '\'' +
                '}';
    }
}
