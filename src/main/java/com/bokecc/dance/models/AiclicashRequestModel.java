package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class AiclicashRequestModel implements Serializable {

    public static String toJson(AiclicashRequestModel model) {
        return new Gson().toJson(model);
    }

    public static class AdslotBean implements Serializable {
        public int height;
        public String id;
        public int type;
        public int width;

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public static class ClientBean implements Serializable {
        public int type;
        public String version;

        public void setType(int type) {
            this.type = type;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public static class DeviceBean implements Serializable {
        public String brand;
        public int height;
        public String id_imei;
        public String model;
        public int os_type;
        public String os_version;
        public int width;

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setId_imei(String id_imei) {
            this.id_imei = id_imei;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setOs_type(int os_type) {
            this.os_type = os_type;
        }

        public void setOs_version(String os_version) {
            this.os_version = os_version;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public static class MediaBean implements Serializable {
        public int type;

        public void setType(int type) {
            this.type = type;
        }

        public static class AppBean implements Serializable {
            public String package_name;

            public void setPackage_name(String package_name) {
                this.package_name = package_name;
            }
        }

        public static class BrowserBean implements Serializable {
            public String user_agent;

            public void setUser_agent(String user_agent) {
                this.user_agent = user_agent;
            }
        }
        public AppBean app;
        public BrowserBean browser;

        public void setApp(AppBean app) {
            this.app = app;
        }

        public void setBrowser(BrowserBean browser) {
            this.browser = browser;
        }
    }

    public static class NetworkBean implements Serializable {
        public String ip;
        public String type;

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
    public AdslotBean adslot;
    public ClientBean client;
    public DeviceBean device;
    public MediaBean media;
    public NetworkBean network;

    public void setAdslot(AdslotBean adslot) {
        this.adslot = adslot;
    }

    public void setClient(ClientBean client) {
        this.client = client;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public void setNetwork(NetworkBean network) {
        this.network = network;
    }
}
