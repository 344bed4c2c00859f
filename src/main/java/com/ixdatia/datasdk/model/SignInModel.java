package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SignInModel implements Serializable {
    public String name;
    public String team_name;
    public String sign_in_num;
    public String avatar;
    public String city_top;
    public String team_vitality;

    public String getCity_top() {
        return city_top;
    }

    public String getTeam_vitality() {
        return team_vitality;
    }
}
