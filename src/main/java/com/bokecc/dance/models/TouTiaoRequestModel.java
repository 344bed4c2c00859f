package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TouTiaoRequestModel implements Serializable {

    public static String toJson(TouTiaoRequestModel model) {
        return new Gson().toJson(model);
    }
    public String api_version;
    public String ip;
    public String source_type;
    public String ua;

    public void setApi_version(String api_version) {
        this.api_version = api_version;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public static class AdslotsBean implements Serializable {
        public int adtype;
        public String id;
        public int pos;

        public void setAdtype(int adtype) {
            this.adtype = adtype;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public static class AcceptedSizeBean implements Serializable {
            public int height;
            public int width;

            public void setHeight(int height) {
                this.height = height;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }
        public ArrayList<AcceptedSizeBean> accepted_size;

        public void setAccepted_size(ArrayList<AcceptedSizeBean> accepted_size) {
            this.accepted_size = accepted_size;
        }
    }

    public static class AppBean implements Serializable {
        public String appid;
        public String package_name;

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }
    }

    public static class DeviceBean implements Serializable {
        public String android_id;
        public int conn_type;
        public String imei;
        public String model;
        public int os;
        public String os_version;
        public int screen_height;
        public int screen_width;
        public String vendor;

        public void setAndroid_id(String android_id) {
            this.android_id = android_id;
        }

        public void setConn_type(int conn_type) {
            this.conn_type = conn_type;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOs(int os) {
            this.os = os;
        }

        public void setOs_version(String os_version) {
            this.os_version = os_version;
        }

        public void setScreen_height(int screen_height) {
            this.screen_height = screen_height;
        }

        public void setScreen_width(int screen_width) {
            this.screen_width = screen_width;
        }

        public void setVendor(String vendor) {
            this.vendor = vendor;
        }
        public String mac;
        public String uuid;

        public void setMac(String mac) {
            this.mac = mac;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
    public ArrayList<AdslotsBean> adslots;
    public AppBean app;
    public DeviceBean device;

    public void setAdslots(ArrayList<AdslotsBean> adslots) {
        this.adslots = adslots;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }
    public String request_id;

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }
}
