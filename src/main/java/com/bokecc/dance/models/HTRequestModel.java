package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.io.Serializable;

public class HTRequestModel implements Serializable {

    public static String toJson(HTRequestModel model) {
        return new Gson().toJson(model);
    }
    public String adId;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public static class DeviceInfoBean implements Serializable {
        public String appVersion;
        public String deBrand;
        public String deCn;
        public String deHeight;
        public String deId;
        public String deIdMd5;
        public String deImei;
        public String deImeiMd5;
        public String deImsi;
        public String deIp;
        public String deIso;
        public String deMac;
        public String deMake;
        public String deMcc;
        public String deMnc;
        public String deModel;
        public int deNetworkConnectionType;
        public String deNetworkConnectionTypeC;
        public String deOs;
        public String deScreenResolution;
        public int deType;
        public String deVersion;
        public String deWidth;

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setDeBrand(String deBrand) {
            this.deBrand = deBrand;
        }

        public void setDeCn(String deCn) {
            this.deCn = deCn;
        }

        public void setDeHeight(String deHeight) {
            this.deHeight = deHeight;
        }

        public void setDeId(String deId) {
            this.deId = deId;
        }

        public void setDeIdMd5(String deIdMd5) {
            this.deIdMd5 = deIdMd5;
        }

        public void setDeImei(String deImei) {
            this.deImei = deImei;
        }

        public void setDeImeiMd5(String deImeiMd5) {
            this.deImeiMd5 = deImeiMd5;
        }

        public void setDeImsi(String deImsi) {
            this.deImsi = deImsi;
        }

        public void setDeIp(String deIp) {
            this.deIp = deIp;
        }

        public void setDeIso(String deIso) {
            this.deIso = deIso;
        }

        public void setDeMac(String deMac) {
            this.deMac = deMac;
        }

        public void setDeMake(String deMake) {
            this.deMake = deMake;
        }

        public void setDeMcc(String deMcc) {
            this.deMcc = deMcc;
        }

        public void setDeMnc(String deMnc) {
            this.deMnc = deMnc;
        }

        public void setDeModel(String deModel) {
            this.deModel = deModel;
        }

        public void setDeNetworkConnectionType(int deNetworkConnectionType) {
            this.deNetworkConnectionType = deNetworkConnectionType;
        }

        public void setDeNetworkConnectionTypeC(String deNetworkConnectionTypeC) {
            this.deNetworkConnectionTypeC = deNetworkConnectionTypeC;
        }

        public void setDeOs(String deOs) {
            this.deOs = deOs;
        }

        public void setDeScreenResolution(String deScreenResolution) {
            this.deScreenResolution = deScreenResolution;
        }

        public void setDeType(int deType) {
            this.deType = deType;
        }

        public void setDeVersion(String deVersion) {
            this.deVersion = deVersion;
        }

        public void setDeWidth(String deWidth) {
            this.deWidth = deWidth;
        }
        public String deLatitude;
        public String deLongitude;

        public void setDeLatitude(String deLatitude) {
            this.deLatitude = deLatitude;
        }

        public void setDeLongitude(String deLongitude) {
            this.deLongitude = deLongitude;
        }
    }
    public DeviceInfoBean deviceInfo;

    public void setDeviceInfo(DeviceInfoBean deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
