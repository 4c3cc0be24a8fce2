package com.jalvedex.base;

import com.jalvedex.utils.DataStateMonitor;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The badge labels shared by all screens, by tab name. A change tells every registered monitor.
 */
public class TabBadgeValues {
  private final HashMap<String, String> labels = new HashMap<String, String>();
  private final CopyOnWriteArrayList<DataStateMonitor<TabBadgeValues>> monitors = new CopyOnWriteArrayList<DataStateMonitor<TabBadgeValues>>();

  public synchronized String getLabel(String tabName, String defaultValue) {
    String label = labels.get(tabName);
    return label == null ? defaultValue : label;
  }

  /**
   * A null value removes the label. Monitors are told only when the label changes.
   */
  public void setLabel(String tabName, String value) {
    synchronized (this) {
      String old = value == null ? labels.remove(tabName) : labels.put(tabName, value);
      if (value == null ? old == null : value.equals(old))
        return;
    }
    for (DataStateMonitor<TabBadgeValues> monitor : monitors)
      monitor.onDataStateChanged(this);
  }

  public void registerMonitor(DataStateMonitor<TabBadgeValues> monitor) {
    monitors.addIfAbsent(monitor);
  }

  public void unregisterMonitor(DataStateMonitor<TabBadgeValues> monitor) {
    monitors.remove(monitor);
  }
}
