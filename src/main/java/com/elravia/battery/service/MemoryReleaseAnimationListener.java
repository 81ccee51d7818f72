/*
 * Runs when the rocket animation ends. It hides the rocket image and shows an OK toast reporting
 * the freed memory and its percent. Both values are fixed when the listener is constructed. Start
 * and repeat events do nothing.
 */
package com.elravia.battery.service;

import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;

import com.common.util.NumberUtils;
import com.elravia.battery.R;

final class MemoryReleaseAnimationListener
  implements Animation.AnimationListener
{
  final BatteryService service;
  private final long memorySize;
  private final double percent;

  MemoryReleaseAnimationListener(BatteryService service, long memorySize, double percent)
  {
    this.service = service;
    this.memorySize = memorySize;
    this.percent = percent;
  }

  public final void onAnimationEnd(Animation animation) {
    service.rocketImage.setVisibility(View.GONE);
    // formatFileSize turns the byte count into a readable size with units. The percent goes
    // through NumberUtils.formatDecimal and gets a "%" suffix.
    String message = service.getString(R.string.memory_has_been_released, new Object[] { Formatter.formatFileSize(service.getBaseContext(), memorySize), NumberUtils.formatDecimal(percent) + "%" });
    service.showOkToast(message);
  }

  public final void onAnimationRepeat(Animation animation)
  {
  }

  public final void onAnimationStart(Animation animation)
  {
  }
}
