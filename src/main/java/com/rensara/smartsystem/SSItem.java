package com.rensara.smartsystem;

/**
 * One item of a list from the list or push service: an app ("app") or a page ("view"). Every
 * field starts as an empty string, not null.
 */
public final class SSItem {
	public String id = "";
	public String type = "";
	public String name = "";
	public String desc = "";
	public String jumpType = "";
	public String url = "";
	public String packageName = "";
	public String marketName = "";
	public String marketPackage = "";
	public String picUrl = "";
	public String picName = "";
	public String tjUrl = "";
	public String pType = "";
	public String appVersion = "";
}
