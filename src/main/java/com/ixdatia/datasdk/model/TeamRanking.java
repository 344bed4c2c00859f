package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

public class TeamRanking implements Serializable {
    public String city;
    public String team_vitality;
    public String city_top;
    public String photo;
    public List<TeamsBean> teams;

    public static class TeamsBean implements Serializable {
        public String id;
        public String name;
        public String photo;
        public String score;
    }
}
