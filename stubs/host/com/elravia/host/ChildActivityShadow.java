// Stand-in for the phone's way of giving an ActivityGroup's tab children their parent, which Robolectric leaves out.
package com.elravia.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone gives an ActivityGroup's tab children their parent. Robolectric's activity shadow
 * answers getParent() from its own field, which the ActivityGroup's LocalActivityManager never
 * sets; this one falls back to the parent the platform attached. robolectric.properties names it.
 */
@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {

	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
