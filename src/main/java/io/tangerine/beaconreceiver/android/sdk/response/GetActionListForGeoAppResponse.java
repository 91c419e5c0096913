/*
 * Holds the sites the server returned for a position. Each Site carries one Action object in the
 * field actions, plus the centre of its geofence as latitude and longitude strings, a radius and a
 * distance. Every getter returns its field unchanged. The site list is null if the server omitted
 * it.
 */
package io.tangerine.beaconreceiver.android.sdk.response;

import java.util.List;

/**
 * GetActionListForGeoFenceApp: the sites near a position, each with its geofence and its action.
 */
public class GetActionListForGeoAppResponse extends Response {
  private List<Site> sites;

  public List<Site> getSites() {
    return sites;
  }

  public static class Site {
    /**
     * A single Action object, not a list.
     */
    private Action actions;
    private float geoFenceRadius;
    /**
     * The coordinates are strings and must be parsed before any distance or geofence maths.
     */
    private String latitude;
    private String longitude;
    private int siteID;
    private double distance;

    public Action getActions() {
      return actions;
    }

    public float getGeoFenceRadius() {
      return geoFenceRadius;
    }

    public String getLatitude() {
      return latitude;
    }

    public String getLongitude() {
      return longitude;
    }

    public int getSiteID() {
      return siteID;
    }

    public double getDistance() {
      return distance;
    }
  }

  public static class Action {
    private String name;
    private long actionID;
    private String gwSet;
    private String actionDetailHash;

    public String getName() {
      return name;
    }

    /**
     * The getter spells the name getActionId but reads the field actionID.
     */
    public long getActionId() {
      return actionID;
    }

    public String getGwSet() {
      return gwSet;
    }

    public String getActionDetailHash() {
      return actionDetailHash;
    }
  }
}
