/*
 * Any click on the view it is attached to opens the service's quick settings.
 */
package com.elravia.battery.service;

import android.view.View;

final class ServiceClickListener
  implements View.OnClickListener
{
  final BatteryService service;

  ServiceClickListener(BatteryService service)
  {
    this.service = service;
  }

  public final void onClick(View view) {
    service.openQuickSettings();
  }
}
