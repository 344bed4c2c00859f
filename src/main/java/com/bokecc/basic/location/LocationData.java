package com.bokecc.basic.location;

/**
 * The last known position: latitude and longitude (0 until one is known), the province (addr)
 * and the city.
 */
public class LocationData {
    public double lat;
    public double lon;
    public String addr;
    public String city;
}
