package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

public class SearchAllResult implements Serializable {
    public ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        public List<SearchVideoModel> video;
        public List<SearchUserModel> user;

        public List<SearchVideoModel> getVideo() {
            return video;
        }

        public List<SearchUserModel> getUser() {
            return user;
        }
    }
}
