/*
 * Immutable holder of one mode's stored tuning values, as built by ModePrefs.loadMode: an I/O
 * scheduler name, a CPU maximum and minimum, a CPU policy name and a kill time. Every constructor
 * call replaces the field defaults.
 */
package com.elravia.battery.modes2;

import com.elravia.battery.R;

public final class ModeConfig {
  private String ioScheduler = "";
  private int maxCpu = 0;
  private int minCpu = 0;
  private String policy = "";
  private int killTime = 4;
  /**
   * Every instance carries the same animation interpolator resource.
   */
  public final int interpolatorRes = R.anim.accelerate_decelerate_interpolator;

  public ModeConfig(int modeId, String ioScheduler, int maxCpu, int minCpu, String policy, int killTime) {
    this.modeId = modeId;
    this.ioScheduler = ioScheduler;
    this.maxCpu = maxCpu;
    this.minCpu = minCpu;
    this.policy = policy;
    this.killTime = killTime;
  }

  public String getIoScheduler() {
    return ioScheduler;
  }

  public int getMaxCpu() {
    return maxCpu;
  }

  public int getMinCpu() {
    return minCpu;
  }

  public String getPolicy() {
    return policy;
  }

  public int getKillTime() {
    return killTime;
  }

  private int modeId;
}
