/*
 * Mutable holder for how a marker is shown in navigation: its name, icon, tooltip flag, group,
 * type and marker ids, in-use and multi-state flags, and its position in the tree. The tree
 * position can be set from the enum directly or, inside the package, from a one-letter code
 * translated through a static table.
 */
package oracle.odi.core.service.navigation;

import java.util.HashMap;
import java.util.Map;

/**
 * Navigation data of a marker.
 */
public class MarkerNavData
{
  /**
   * Shared by every instance, filled once by the static block and only read afterwards: "B" maps
   * to LEFT, "A" to RIGHT and "N" to NEVER.
   */
  private static Map<String, IMarkerNavData.TreeDisplay> displayMap = new HashMap<String, IMarkerNavData.TreeDisplay>();

  static
  {
    displayMap.put("B", IMarkerNavData.TreeDisplay.LEFT);
    displayMap.put("A", IMarkerNavData.TreeDisplay.RIGHT);
    displayMap.put("N", IMarkerNavData.TreeDisplay.NEVER);
  }

  /**
   * Every field stays null or false until its setter is called; no setter validates its value.
   */
  private String markerName = null;
  private IMarkerNavData.TreeDisplay treeDisplay = null;
  private String iconResource = null;

  private boolean isTooltip = false;
  private Number markerGroupId = null;
  private Number markerTypeId = null;
  private Number markerId = null;
  private boolean isInUse = false;
  private boolean isMultiState = false;

  public String getMarkerName()
  {
    return this.markerName;
  }

  public void setMarkerName(String markerName)
  {
    this.markerName = markerName;
  }

  public IMarkerNavData.TreeDisplay getTreeDisplay()
  {
    return this.treeDisplay;
  }

  public void setTreeDisplay(IMarkerNavData.TreeDisplay treeDisplay)
  {
    this.treeDisplay = treeDisplay;
  }

  /**
   * Translates a stored code through displayMap, e.g. "A" gives RIGHT; an unknown or null code
   * sets treeDisplay to null.
   */
  void setTreeDisplay(String treeDisplay)
  {
    this.treeDisplay = displayMap.get(treeDisplay);
  }

  public String getIconResource()
  {
    return this.iconResource;
  }

  public void setIconResource(String iconResource)
  {
    this.iconResource = iconResource;
  }

  public boolean isTooltip()
  {
    return this.isTooltip;
  }

  public void setTooltip(boolean isTooltip)
  {
    this.isTooltip = isTooltip;
  }

  public Number getMarkerGroupId()
  {
    return this.markerGroupId;
  }

  public void setMarkerGroupId(Number markerGroupId)
  {
    this.markerGroupId = markerGroupId;
  }

  public Number getMarkerTypeId()
  {
    return this.markerTypeId;
  }

  public void setMarkerTypeId(Number markerTypeId)
  {
    this.markerTypeId = markerTypeId;
  }

  public Number getMarkerId()
  {
    return this.markerId;
  }

  public void setMarkerId(Number markerId)
  {
    this.markerId = markerId;
  }

  public boolean isInUse()
  {
    return this.isInUse;
  }
  
  public void setInUse(boolean isInUse)
  {
    this.isInUse = isInUse;
  }

  public boolean isMultiState()
  {
    return this.isMultiState;
  }
  
  public void setMultiState(boolean isMultiState)
  {
    this.isMultiState = isMultiState;
  }
}
