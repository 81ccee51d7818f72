/*
 * When the animation it is attached to ends, it calls the service's hideFloatation. Start and
 * repeat events do nothing.
 */
package com.elravia.battery.service;

import android.view.animation.Animation;

final class ServiceAnimationListener
  implements Animation.AnimationListener
{
  final BatteryService service;

  ServiceAnimationListener(BatteryService service)
  {
    this.service = service;
  }

  public final void onAnimationEnd(Animation animation)
  {
    service.hideFloatation();
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
