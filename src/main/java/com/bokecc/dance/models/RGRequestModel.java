package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class RGRequestModel implements Serializable {

    public static String toJson(RGRequestModel model) {
        return new Gson().toJson(model);
    }
    public String id;
    public String version;

    public void setId(String id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static class AppBean implements Serializable {
        public String id;
        public String name;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
        public String ver;

        public void setVer(String ver) {
            this.ver = ver;
        }
    }

    public static class DeviceBean implements Serializable {
        public int connectiontype;
        public int devicetype;
        public String dpid;
        public Geo geo;
        public String id;
        public String ip;
        public String model;
        public String os;
        public String osv;
        public String ua;

        public void setConnectiontype(int connectiontype) {
            this.connectiontype = connectiontype;
        }

        public void setDevicetype(int devicetype) {
            this.devicetype = devicetype;
        }

        public void setDpid(String dpid) {
            this.dpid = dpid;
        }

        public void setGeo(Geo geo) {
            this.geo = geo;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setOsv(String osv) {
            this.osv = osv;
        }

        public void setUa(String ua) {
            this.ua = ua;
        }
        public String carrier;
        public String mac;

        public void setCarrier(String carrier) {
            this.carrier = carrier;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }

    public static class Geo implements Serializable {
        public String lat;
        public String lon;

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }
    }

    public static class ImpBean implements Serializable {
        public String id;
        public Integer tagid;

        public void setId(String id) {
            this.id = id;
        }

        public void setTagid(Integer tagid) {
            this.tagid = tagid;
        }

        public static class BannerBean implements Serializable {
            public int H;
            public int W;

            public void setH(int H) {
                this.H = H;
            }

            public void setW(int W) {
                this.W = W;
            }
        }
        public BannerBean banner;

        public void setBanner(BannerBean banner) {
            this.banner = banner;
        }
    }

    public static class SiteBean implements Serializable {
        public String id;
        public String name;

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
    public AppBean app;
    public DeviceBean device;
    public ImpBean imp;
    public SiteBean site;

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public void setImp(ImpBean imp) {
        this.imp = imp;
    }

    public void setSite(SiteBean site) {
        this.site = site;
    }
}
