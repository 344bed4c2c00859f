package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaiduVideoRequestModel implements Serializable {

    public static String toJson(BaiduVideoRequestModel model) {
        return new Gson().toJson(model);
    }
    public String id;
    public boolean test;

    public void setId(String id) {
        this.id = id;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public static class AppBean implements Serializable {
        public String bundle;
        public String name;
        public String ver;

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }
    }

    public static class DeviceBean implements Serializable {
        public Integer carrier;
        public int connectiontype;
        public int deviceType;
        public String did;
        public int H;
        public String ip;
        public String mac;
        public String make;
        public String model;
        public String ua;
        public int W;

        public void setCarrier(Integer carrier) {
            this.carrier = carrier;
        }

        public void setConnectiontype(int connectiontype) {
            this.connectiontype = connectiontype;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setH(int H) {
            this.H = H;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setMake(String make) {
            this.make = make;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setUa(String ua) {
            this.ua = ua;
        }

        public void setW(int W) {
            this.W = W;
        }

        public static class GeoBean implements Serializable {
            public double lat;
            public double lon;

            public void setLat(double lat) {
                this.lat = lat;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }
        }
        public GeoBean geo;

        public void setGeo(GeoBean geo) {
            this.geo = geo;
        }
    }

    public static class ImpBean implements Serializable {
        public String id;

        public void setId(String id) {
            this.id = id;
        }

        public static class VideoBean implements Serializable {
            public int H;
            public int maxduration;
            public ArrayList<String> mimes;
            public int minduration;
            public int W;

            public void setH(int H) {
                this.H = H;
            }

            public void setMaxduration(int maxduration) {
                this.maxduration = maxduration;
            }

            public void setMimes(ArrayList<String> mimes) {
                this.mimes = mimes;
            }

            public void setMinduration(int minduration) {
                this.minduration = minduration;
            }

            public void setW(int W) {
                this.W = W;
            }
        }
        public VideoBean video;

        public void setVideo(VideoBean video) {
            this.video = video;
        }
    }

    public static class UserBean implements Serializable {
        public String id;

        public void setId(String id) {
            this.id = id;
        }
    }
    public AppBean app;
    public DeviceBean device;
    public ArrayList<ImpBean> imp;
    public UserBean user;

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public void setImp(ArrayList<ImpBean> imp) {
        this.imp = imp;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }
}
