package com.bokecc.basic.utils.xml.engin;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of a VAST response, with its inline part: title, impression URLs and creatives.
 */
public class Ad {

    private final InLine inLine = new InLine();

    public InLine getInLine() {
        return inLine;
    }

    public static class InLine {
        public String adTitle;
        public final List<String> impression = new ArrayList<>();
        public final Creatives creatives = new Creatives();

        public String getAdTitle() {
            return adTitle;
        }

        public List<String> getImpression() {
            return impression;
        }

        public Creatives getCreatives() {
            return creatives;
        }
    }

    public static class Creatives {
        public final List<Creative> creative = new ArrayList<>();

        public List<Creative> getCreative() {
            return creative;
        }
    }
}
