package com.bokecc.dance.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * AdView 广告接口的返回.
 */
public class AdviewModel implements Serializable {
    public List<AdBean> ad;

    public List<AdBean> getAd() {
        return ad;
    }

    public static AdviewModel fromJson(String json) {
        return new Gson().fromJson(json, AdviewModel.class);
    }

    public static class AdBean implements Serializable {
        public String al;
        public List<String> ec;
        public EsBean es;
        @SerializedName("native")
        public NativeBean nativeX;
        public String xs;

        public String getAl() {
            return al;
        }

        public List<String> getEc() {
            return ec;
        }

        public EsBean getEs() {
            return es;
        }

        public NativeBean getNativeX() {
            return nativeX;
        }

        public String getXs() {
            return xs;
        }

        public static class EsBean implements Serializable {
            @SerializedName("0")
            public List<String> _$0;

            public List<String> get_$0() {
                return _$0;
            }
        }

        public static class NativeBean implements Serializable {
            public String title;
            public String desc;
            public IconBean icon;

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public IconBean getIcon() {
                return icon;
            }

            public static class IconBean implements Serializable {
                public String url;
                public int w;
                public int h;

                public String getUrl() {
                    return url;
                }

                public int getW() {
                    return w;
                }

                public int getH() {
                    return h;
                }
            }
        }
    }
}
