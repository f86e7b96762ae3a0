/*
 * Mutable data holder for an available update; every field is public and has no accessors.
 */
package com.pelvetor.app.update;

public class UpdateInfo {
	/** 更新包名称 */
	public String appName = "示例阅读器";
	/** 更新信息 */
	public String updateMessage;
	/** 最新版本号 */
	public String versionName;
	public int versionCode;
	/** 更新文件下载地址 */
	public String url;
	/** 是否强制更新 */
	public boolean forceUpdate;
}
