package com.elravia.battery.gui;

import android.graphics.Bitmap;

/**
 * Plain holder for an application's name, package, icon and id. No setter checks its argument, so
 * any field may be null.
 */
public final class AppInfo
{
	String name;
	String packageName;
	Bitmap icon;
	int id;

	public final String getName()
	{
		return name;
	}

	public final void setId(int paramInt)
	{
		this.id = paramInt;
	}

	public final void setIcon(Bitmap paramBitmap)
	{
		this.icon = paramBitmap;
	}

	public final void setName(String paramString)
	{
		this.name = paramString;
	}

	public final String getPackageName()
	{
		return this.packageName;
	}

	public final void setPackageName(String paramString)
	{
		this.packageName = paramString;
	}

	public final Bitmap getIcon()
	{
		return this.icon;
	}

	public final int getId()
	{
		return this.id;
	}
}
