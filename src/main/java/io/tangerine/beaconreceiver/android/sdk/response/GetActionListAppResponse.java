/*
 * Holds the result of an action list request as a mutable bean extending Response. It has five
 * lists (actions, beacons, services, sites, floors) and two scalar fields, each with a getter and
 * setter that store and return references unchanged. Nested static classes describe the list
 * elements. Beacon has its own inner Action carrying only an actionID, while the top-level Action
 * has trigger settings, rssi and a hash. No method links the lists or checks them, so references
 * such as Beacon.floorID or Site.serviceID are plain values.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

import java.util.List;

public class GetActionListAppResponse extends Response {
  private long initParamsUpdateTime;
  private String lastCheckDate;
  /**
   * Elements are the top-level Action class, a different type from the Action declared inside
   * Beacon.
   */
  private List<Action> actions;
  private List<Beacon> beacons;
  private List<Service> services;
  private List<Site> sites;
  private List<Floor> floors;

  public static class Beacon {
    private int beaconID;
    private String uuid;
    private String major;
    private String minor;
    /**
     * Inside Beacon the simple name Action resolves to Beacon.Action, not to
     * GetActionListAppResponse.Action. These elements hold only an actionID, and code outside
     * Beacon must qualify the name to use this type.
     */
    private List<Action> actions;
    /**
     * Held as a long, while Floor.floorID is an int. Matching a beacon to a floor compares a
     * widened int against this long, which works for any int value.
     */
    private long floorID;

    /**
     * Lightweight per-beacon entry holding just an int actionID. Its toString yields
     * "actionID=<n>" followed by a newline.
     */
    public static class Action {
      private int actionID;

      public int getActionID() {
        return actionID;
      }

      public void setActionID(int actionID) {
        this.actionID = actionID;
      }

      @Override
      public String toString() {
        return new StringBuilder()
            .append("actionID=")
            .append(actionID)
            .append("\n")
            .toString();
      }
    }

    public List<Action> getActions() {
      return actions;
    }

    public int getBeaconID() {
      return beaconID;
    }

    public long getFloorID() {
      return floorID;
    }

    public String getMajor() {
      return major;
    }

    public String getMinor() {
      return minor;
    }

    public String getUuid() {
      return uuid;
    }

    public void setActions(List<Action> actions) {
      this.actions = actions;
    }

    public void setBeaconID(int beaconID) {
      this.beaconID = beaconID;
    }

    public void setFloorID(long floorID) {
      this.floorID = floorID;
    }

    public void setMajor(String major) {
      this.major = major;
    }

    public void setMinor(String minor) {
      this.minor = minor;
    }

    public void setUuid(String uuid) {
      this.uuid = uuid;
    }

    @Override
    public String toString() {
      final StringBuilder result = new StringBuilder();

      result.append("beaconID=").append(beaconID).append("\n");
      result.append("uuid=").append(uuid).append("\n");
      result.append("major=").append(major).append("\n");
      result.append("minor=").append(minor).append("\n");
      // The list's toString calls each element's toString, which ends in a newline. Actions 3 and
      // 5 therefore print as "[actionID=3\n, actionID=5\n]", spanning several lines.
      result.append("actions=").append(actions).append("\n");
      result.append("floorID=").append(floorID).append("\n");

      return result.toString();
    }
  }

  public static class Action {
    private String name;
    private int actionID;
    private String triggerTiming;
    private String triggerDistance;
    private long rssi;
    private String actionDetailHash;
    private String triggerCondition;
    private String actionType;
    /**
     * May stay null when unset. The getter maps that null to "off", but the field itself keeps
     * null.
     */
    private String gwSet;

    public String getActionDetailHash() {
      return actionDetailHash;
    }

    public int getActionID() {
      return actionID;
    }

    public String getActionType() {
      return actionType;
    }

    public String getGwSet() {
      // An unset gwSet returns "off", while a stored "on" or any other string is returned
      // unchanged. Only null is replaced, not an empty string.
      return gwSet == null ? "off" : gwSet;
    }

    public String getName() {
      return name;
    }

    public long getRssi() {
      return rssi;
    }

    public String getTriggerCondition() {
      return triggerCondition;
    }

    public String getTriggerDistance() {
      return triggerDistance;
    }

    public String getTriggerTiming() {
      return triggerTiming;
    }

    public void setActionDetailHash(String actionDetailHash) {
      this.actionDetailHash = actionDetailHash;
    }

    public void setActionID(int actionID) {
      this.actionID = actionID;
    }

    public void setActionType(String actionType) {
      this.actionType = actionType;
    }

    public void setGwSet(String gwSet) {
      this.gwSet = gwSet;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setRssi(long rssi) {
      this.rssi = rssi;
    }

    public void setTriggerCondition(String triggerCondition) {
      this.triggerCondition = triggerCondition;
    }

    public void setTriggerDistance(String triggerDistance) {
      this.triggerDistance = triggerDistance;
    }

    public void setTriggerTiming(String triggerTiming) {
      this.triggerTiming = triggerTiming;
    }

    /**
     * Prints seven fields; rssi and actionType are not included. It prints gwSet raw, so an unset
     * value shows "gwSet=null" even though getGwSet returns "off".
     */
    @Override
    public String toString() {
      return new StringBuilder()
          .append("name=").append(name).append("\n")
          .append("actionID=").append(actionID).append("\n")
          .append("triggerTiming=").append(triggerTiming).append("\n")
          .append("triggerDistance=").append(triggerDistance).append("\n")
          .append("actionDetailHash=").append(actionDetailHash).append("\n")
          .append("triggerCondition=").append(triggerCondition).append("\n")
          .append("gwSet=").append(gwSet).append("\n")
          .toString();
    }
  }

  public static class Service {
    private String name;
    private int serviceID;

    public String getName() {
      return name;
    }

    public int getServiceID() {
      return serviceID;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setServiceID(int serviceID) {
      this.serviceID = serviceID;
    }

    @Override
    public String toString() {
      return new StringBuilder()
          .append("serviceID=").append(serviceID).append("\n")
          .append("name=").append(name).append("\n")
          .toString();
    }
  }

  /**
   * Site does not override toString. Inside the sites list it prints as Object's default class
   * name and hash code. Latitude and longitude are kept as Strings and are never parsed here.
   */
  public static class Site {
    private String address;
    private String inStore;
    private String latitude;
    private String longitude;
    private String name;
    private int serviceID;
    private int siteID;

    public String getAddress() {
      return address;
    }

    public String getInStore() {
      return inStore;
    }

    public String getLatitude() {
      return latitude;
    }

    public String getLongitude() {
      return longitude;
    }

    public String getName() {
      return name;
    }

    public int getServiceID() {
      return serviceID;
    }

    public int getSiteID() {
      return siteID;
    }

    /**
     * This setter writes siteID under the name set, so there is no setSiteID on Site.
     */
    public void set(int siteID) {
      this.siteID = siteID;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public void setInStore(String inStore) {
      this.inStore = inStore;
    }

    public void setLatitude(String latitude) {
      this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
      this.longitude = longitude;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setServiceID(int serviceID) {
      this.serviceID = serviceID;
    }
  }

  /**
   * Floor does not override toString either, so the floors list prints Object's default text for
   * each element.
   */
  public static class Floor {
    private int siteID;
    private String name;
    private int floorID;

    public int getFloorID() {
      return floorID;
    }

    public String getName() {
      return name;
    }

    public int getSiteID() {
      return siteID;
    }

    public void setFloorID(int floorID) {
      this.floorID = floorID;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setSiteID(int siteID) {
      this.siteID = siteID;
    }
  }

  public List<Action> getActions() {
    return actions;
  }

  public List<Beacon> getBeacons() {
    return beacons;
  }

  public List<Floor> getFloors() {
    return floors;
  }

  /**
   * A long that defaults to 0 when never set; toString does not print it.
   */
  public long getInitParamsUpdateTime() {
      return initParamsUpdateTime;
  }

  public String getLastCheckDate() {
    return lastCheckDate;
  }

  public List<Service> getServices() {
    return services;
  }

  public List<Site> getSites() {
    return sites;
  }

  public void setActions(List<Action> actions) {
    this.actions = actions;
  }

  public void setBeacons(List<Beacon> beacons) {
    this.beacons = beacons;
  }

  public void setFloors(List<Floor> floors) {
    this.floors = floors;
  }

  public void setInitParamsUpdateTime(long initParamsUpdateTime) {
        this.initParamsUpdateTime = initParamsUpdateTime;
    }

  public void setLastCheckDate(String lastCheckDate) {
    this.lastCheckDate = lastCheckDate;
  }

  public void setServices(List<Service> services) {
    this.services = services;
  }

  public void setSites(List<Site> sites) {
    this.sites = sites;
  }

  /**
   * Prints the five lists and lastCheckDate after the superclass text, each line built from the
   * element classes' own toString output.
   */
  @Override
  public String toString() {
    final StringBuilder result = new StringBuilder(super.toString());

    result.append("actions=").append(actions).append("\n");
    result.append("beacons=").append(beacons).append("\n");
    result.append("services=").append(services).append("\n");
    result.append("sites=").append(sites).append("\n");
    result.append("floors=").append(floors).append("\n");
    result.append("lastCheckDate=").append(lastCheckDate).append("\n");

    return result.toString();
  }
}
