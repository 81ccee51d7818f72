/*
 * Mutable holder for one app's display name, package name, icon bitmap and int id. No setter
 * checks its input, so the getters return null or 0 until the fields are set. The package-private
 * fields can also be read directly.
 */
package com.elravia.battery.gui;

import android.graphics.Bitmap;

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

	public final void setId(int id)
	{
		this.id = id;
	}

	public final void setIcon(Bitmap icon)
	{
		this.icon = icon;
	}

	public final void setName(String name)
	{
		this.name = name;
	}

	public final String getPackageName()
	{
		return this.packageName;
	}

	public final void setPackageName(String packageName)
	{
		this.packageName = packageName;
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
