/*
 * Holds the project address and upload URL in static fields, so every part of the process reads
 * the same values. Both stay null until their setters are called.
 */
package com.ralvator.tool;

import android.app.Application;

/**
 * 系统全局配置类
 */
public  class SystemConfig extends Application{
    private static String project;
    private static String uploadUrl;

    /**
     * 获取项目访问地址
     */
    public static String getProject() {
        return project;
    }

    /**
     * 设置项目地址
     */
    public static void setProject(String project) {
        SystemConfig.project = project;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static void setUploadUrl(String uploadUrl) {
        SystemConfig.uploadUrl = uploadUrl;
    }
}
