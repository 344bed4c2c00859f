package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class NearbyTeam implements Serializable {
    public String address;
    public String location;
    public String name;
    public String photo;
    public String teamid;
    public String username;

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTeamid() {
        return teamid;
    }

    public String getUsername() {
        return username;
    }
}
