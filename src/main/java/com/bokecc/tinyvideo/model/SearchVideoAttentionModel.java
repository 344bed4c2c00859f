/*
 * Adapts a search result into the VideoAttentionModel shape so it can be handled like any other
 * attention video, adding only the search highlight text. fromSearchVideoModel makes a new
 * instance and copies twenty fields one by one through the parent's setters. Any parent field not
 * copied there keeps whatever a freshly constructed VideoAttentionModel holds. A new field added
 * to the search model is not carried over until a matching line is added here.
 */
package com.bokecc.tinyvideo.model;

import com.bokecc.dance.models.VideoAttentionModel;
import com.ixdatia.datasdk.model.SearchVideoModel;

public class SearchVideoAttentionModel extends VideoAttentionModel {
    private String highlight;

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    /**
     * A null searchVideoModel throws NullPointerException at the first getter. Values are assigned
     * as returned, with no conversion or checks.
     */
    public static SearchVideoAttentionModel fromSearchVideoModel(SearchVideoModel searchVideoModel) {
        SearchVideoAttentionModel searchVideoAttentionModel = new SearchVideoAttentionModel();
        searchVideoAttentionModel.setId(searchVideoModel.getId());
        searchVideoAttentionModel.setTitle(searchVideoModel.getTitle());
        // The source getter is spelled getHightlight, and its value becomes this class's highlight
        // field.
        searchVideoAttentionModel.setHighlight(searchVideoModel.getHightlight());
        searchVideoAttentionModel.setPic(searchVideoModel.getPic());
        searchVideoAttentionModel.setHits_total(searchVideoModel.getHits_total());
        searchVideoAttentionModel.setVideourl(searchVideoModel.getVideourl());
        searchVideoAttentionModel.setSiteid(searchVideoModel.getSiteid());
        searchVideoAttentionModel.setVid(searchVideoModel.getVid());
        searchVideoAttentionModel.setTeach(searchVideoModel.getTeach());
        searchVideoAttentionModel.setDegree(searchVideoModel.getDegree());
        searchVideoAttentionModel.setMp3url(searchVideoModel.getMp3url());
        searchVideoAttentionModel.setCreatetime(searchVideoModel.getCreatetime());
        searchVideoAttentionModel.setComment_total(searchVideoModel.getComment_total());
        searchVideoAttentionModel.setUid(searchVideoModel.getUid());
        searchVideoAttentionModel.setAvatar(searchVideoModel.getAvatar());
        searchVideoAttentionModel.setGood_total(searchVideoModel.getGood_total());
        searchVideoAttentionModel.setItem_type(searchVideoModel.getItem_type());
        searchVideoAttentionModel.setRecommend_pic(searchVideoModel.getRecommend_pic());
        searchVideoAttentionModel.setOid(searchVideoModel.getOid());
        searchVideoAttentionModel.setVtype(searchVideoModel.getVtype());
        return searchVideoAttentionModel;
    }
}
