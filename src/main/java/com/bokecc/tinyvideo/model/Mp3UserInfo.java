/*
 * Holds music details and a list of users for display, built from a UserBaseModel.
 * fromUserBaseModel copies the four lite_ music fields as they are and converts the source users
 * through buildUserList. The music fields can only be set, while the user list can also be read
 * back. A null baseModel throws NullPointerException at the first getter call.
 */
package com.bokecc.tinyvideo.model;

import com.ixdatia.datasdk.model.UserBaseModel;

import java.util.ArrayList;
import java.util.List;

public class Mp3UserInfo {

    private String people;
    private String mp3Name;
    private String mp3Url;
    private String genre;
    private List<MusicUser> users;

    public void setPeople(String people) {
        this.people = people;
    }

    public void setMp3Name(String mp3Name) {
        this.mp3Name = mp3Name;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public List<MusicUser> getUsers() {
        return users;
    }

    public void setUsers(List<MusicUser> users) {
        this.users = users;
    }

    public static Mp3UserInfo fromUserBaseModel(UserBaseModel baseModel) {
        Mp3UserInfo userInfo = new Mp3UserInfo();
        userInfo.setPeople(baseModel.getLite_mp3_people());
        userInfo.setMp3Name(baseModel.getLite_mp3_name());
        userInfo.setMp3Url(baseModel.getLite_mp3_url());
        userInfo.setGenre(baseModel.getLite_genre());

        userInfo.setUsers(buildUserList(baseModel.getUsers()));
        return userInfo;
    }

    /**
     * Always returns a new list, never null; a null or empty source gives an empty list. Users
     * keep their source order, and each MusicUser receives only the id and avatar, e.g. two source
     * users give two entries.
     */
    private static List<MusicUser> buildUserList(List<UserBaseModel.User> srcUsers) {
        List<MusicUser> musicUsers = new ArrayList<>();
        if (srcUsers != null && srcUsers.size() > 0) {
            for (int i=0; i<srcUsers.size(); i++) {
                MusicUser musicUser = new MusicUser();
                UserBaseModel.User user = srcUsers.get(i);
                musicUser.setAvatar(user.getAvatar());
                musicUser.setId(user.getId());
                musicUsers.add(musicUser);
            }
        }
        return musicUsers;
    }

    public static class MusicUser {
        private String id;
        private String avatar;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
