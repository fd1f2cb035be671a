package com.velleren.dashboardcam;

/**
 * One row of a navigation drawer: a row with a title and an icon, a section header with a title
 * only, or the logo row (icon first, then title).
 */
public class MyDrawerItem {
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_HEADER = 1;
	public static final int TYPE_LOGO = 2;

	public String Title;
	public int IconId;
	public int Type;

	public MyDrawerItem(String title, int iconId) {
		Title = title;
		IconId = iconId;
		Type = TYPE_ITEM;
	}

	public MyDrawerItem(String title) {
		Title = title;
		IconId = 0;
		Type = TYPE_HEADER;
	}

	public MyDrawerItem(int iconId, String title) {
		Title = title;
		IconId = iconId;
		Type = TYPE_LOGO;
	}
}
