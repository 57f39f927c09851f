package oracle.odi.core.service.navigation;

/**
 * Marker type node, which also carries an icon resource read from ICON_RES.
 */
class OdiMarkerTypeNavData extends NavigationDataImpl
    implements IChangeNavData, IMarkerTypeNavData
{
  /**
   * Stays null until it is set from the query row.
   */
  private String iconResource = null;

  /**
   * Returns the Icon Resource value
   */
  @Override
  public String getIconResource() {
    return iconResource;
  }

  /**
   * Sets the Icon Resource value
   * @param iconResource
   */
  @Override
  public void setIconResource(String iconResource) {
    this.iconResource = iconResource;
  }
}
