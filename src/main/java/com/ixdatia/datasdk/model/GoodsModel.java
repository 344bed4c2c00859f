package com.ixdatia.datasdk.model;

import java.util.List;

import java.io.Serializable;

public class GoodsModel implements Serializable {
    public List<GoodsBean> goods;

    public static class GoodsBean implements Serializable {
        public String gold;

        public String getGold() {
            return gold;
        }
        public String id;

        public String getId() {
            return id;
        }
        public String yuan;

        public String getYuan() {
            return yuan;
        }
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }
}
