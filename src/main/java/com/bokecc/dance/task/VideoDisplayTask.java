/*
 * Builds and submits one display report for the list items shown in a visible range. All the work
 * happens in the constructor. It walks the range, joins each item field into a comma-separated
 * string, merges item keywords into client_module when the caller gave none, and puts "-1" into
 * most fields left empty. It then hands a VideoDisplayModel to TaskExecutor as a
 * VideoDisplayTask2. Nothing is reported when the range is rejected, the display preference is 0,
 * or client_module ends up empty. Any exception is printed and swallowed.
 */
package com.bokecc.dance.task;

import android.text.TextUtils;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.Beginner;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.models.statistics.VideoDisplayModel;

import java.util.ArrayList;
import java.util.List;

public class VideoDisplayTask {
    /**
     * Sends the same report with keywords set to the empty string.
     */
    public VideoDisplayTask(int first, int last, String source, String client_module, List<Videoinfo> displays, ArrayList<Beginner> begininers, boolean isStaggter) {
        this(first, last, source, client_module, displays, begininers, isStaggter, "");
    }

    /**
     * first is inclusive and last is exclusive. With isStaggter false they index displays
     * directly. With it true they count rows of two items, so row i covers displays 2i and 2i+1.
     */
    public VideoDisplayTask(int first, int last, String source, String client_module, List<Videoinfo> displays, ArrayList<Beginner> begininers, boolean isStaggter, String keywords) {
        try {
            StringBuffer vids = new StringBuffer();
            StringBuffer uids = new StringBuffer();
            StringBuffer pids = new StringBuffer();
            StringBuffer rsource = new StringBuffer();
            StringBuffer rank = new StringBuffer();
            StringBuffer rmodelids = new StringBuffer();
            StringBuffer ruuids = new StringBuffer();
            StringBuffer strategyIds = new StringBuffer();
            StringBuffer franks = new StringBuffer();
            // Returns without reporting when last is below first or equals -1, when there are no
            // displays, when last exceeds displays.size(), or when the stored video display
            // preference is 0. first equal to last passes this check, but the loop then adds
            // nothing, so only a caller-given client_module can still trigger a report.
            if (last < first || last == -1 || displays == null || displays.size() == 0 || last > displays.size() || PreferenceUtils.getVideoDisplay(GlobalApplication.getAppContext()) == 0)
                return;

            // Decided once, from the caller's value. Item keywords are merged only when
            // client_module starts empty; a non-empty client_module is reported unchanged.
            boolean addKeyword = TextUtils.isEmpty(client_module);

            // pids come from every beginner in the list, not just the visible range. Null entries
            // and empty pids are skipped.
            if (begininers != null && begininers.size() > 0) {
                for (int k = 0; k < begininers.size(); k++) {
                    Beginner begin = begininers.get(k);
                    if (begin != null && !TextUtils.isEmpty(begin.pid)) {
                        // This join pattern is used for every list here: the first value goes in
                        // bare and later ones get a leading comma, so pids p1 then p2 give
                        // "p1,p2". TextUtils.isEmpty accepts the StringBuffer as a CharSequence.
                        if (TextUtils.isEmpty(pids))
                            pids.append(begin.pid);
                        else
                            pids.append(",").append(begin.pid);
                    }
                }
            }

            for (int i = first; i < last; i++) {
                Videoinfo displayInfo = null;
                Videoinfo displayInfo2 = null;
                // staggered layout: each row holds two items
                if (isStaggter) {
                    // Example with 5 displays: row 1 reads items 2 and 3. Row 2 has 2*2+1 equal to
                    // 5, so only item 4 is read. A row past that leaves both null and contributes
                    // nothing.
                    if (i * 2 + 1 < displays.size()) {
                        displayInfo = displays.get(i * 2);
                        displayInfo2 = displays.get(i * 2 + 1);
                    } else if (i * 2 + 1 == displays.size()) {
                        displayInfo = displays.get(i * 2);
                        displayInfo2 = null;
                    }
                } else {
                    // The index stays below displays.size() because the check above keeps last at
                    // most displays.size() and the loop stops before last.
                    displayInfo = displays.get(i);
                }
                if (displayInfo != null) {
                    if (!TextUtils.isEmpty(displayInfo.vid)) {
                        if (TextUtils.isEmpty(vids))
                            vids.append(displayInfo.vid);
                        else
                            vids.append(",").append(displayInfo.vid);
                    }
                    // uid is collected only for items whose item_type is 2.
                    if (displayInfo.item_type == 2 && !TextUtils.isEmpty(displayInfo.uid)) {
                        if (TextUtils.isEmpty(uids)) {
                            uids.append(displayInfo.uid);
                        } else {
                            uids.append(",").append(displayInfo.uid);
                        }
                    }
                    // An rsource of "-1" is treated like an empty value and left out.
                    if (!TextUtils.isEmpty(displayInfo.rsource) && !"-1".equals(displayInfo.rsource)) {
                        if (TextUtils.isEmpty(rsource)) {
                            rsource.append(displayInfo.rsource);
                        } else {
                            rsource.append(",").append(displayInfo.rsource);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo.rank)) {
                        if (TextUtils.isEmpty(rank)) {
                            rank.append(displayInfo.rank);
                        } else {
                            rank.append(",").append(displayInfo.rank);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo.rmodelid)) {
                        if (TextUtils.isEmpty(rmodelids)) {
                            rmodelids.append(displayInfo.rmodelid);
                        } else {
                            rmodelids.append(",").append(displayInfo.rmodelid);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo.ruuid)) {
                        if (TextUtils.isEmpty(ruuids)) {
                            ruuids.append(displayInfo.ruuid);
                        } else {
                            ruuids.append(",").append(displayInfo.ruuid);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo.strategyid)) {
                        if (TextUtils.isEmpty(strategyIds)) {
                            strategyIds.append(displayInfo.strategyid);
                        } else {
                            strategyIds.append(",").append(displayInfo.strategyid);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo.frank)) {
                        if (TextUtils.isEmpty(franks)) {
                            franks.append(displayInfo.frank);
                        } else {
                            franks.append(",").append(displayInfo.frank);
                        }
                    }

                    // Keyword merge for the first item of a row. An empty client_module simply
                    // takes the keyword. With client_module "a", keyword "b" gives "a,b", while
                    // keyword "a" leaves it as "a". contains is a substring test, so a keyword
                    // that appears inside an existing one is also skipped.
                    if (addKeyword && !TextUtils.isEmpty(displayInfo.keyword)) {
                        String newKeywords = displayInfo.keyword;
                        if (!TextUtils.isEmpty(client_module)) {
                            if (!client_module.contains(newKeywords)) {
                                newKeywords = client_module + "," + newKeywords;
                            } else {
                                newKeywords = client_module;
                            }
                        }
                        client_module = newKeywords;
                    }
                }

                // Snapshot of client_module after the first item. The second item's keyword is
                // merged against this copy, and the end of the loop body writes the copy back.
                String keywords2 = client_module;

                if (displayInfo2 != null) {
                    // displayInfo is non-null here, because a row sets the second item only
                    // together with the first.
                    LogUtils.info("AddVideoDisplayTask", "onScrollStateChanged: item2 " + displayInfo2.vid + " position " + i + " keywords " + displayInfo.keyword + " title " + displayInfo2.title);
                    if (!TextUtils.isEmpty(displayInfo2.vid)) {
                        if (TextUtils.isEmpty(vids))
                            vids.append(displayInfo2.vid);
                        else
                            vids.append(",").append(displayInfo2.vid);
                    }
                    if (displayInfo2.item_type == 2 && !TextUtils.isEmpty(displayInfo2.uid)) {
                        if (TextUtils.isEmpty(uids)) {
                            uids.append(displayInfo2.uid);
                        } else {
                            uids.append(",").append(displayInfo2.uid);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo2.rsource) && !"-1".equals(displayInfo2.rsource)) {
                        if (TextUtils.isEmpty(rsource)) {
                            rsource.append(displayInfo2.rsource);
                        } else {
                            rsource.append(",").append(displayInfo2.rsource);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo2.rank)) {
                        if (TextUtils.isEmpty(rank)) {
                            rank.append(displayInfo2.rank);
                        } else {
                            rank.append(",").append(displayInfo2.rank);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo2.rmodelid)) {
                        if (TextUtils.isEmpty(rmodelids)) {
                            rmodelids.append(displayInfo2.rmodelid);
                        } else {
                            rmodelids.append(",").append(displayInfo2.rmodelid);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo2.ruuid)) {
                        if (TextUtils.isEmpty(ruuids)) {
                            ruuids.append(displayInfo2.ruuid);
                        } else {
                            ruuids.append(",").append(displayInfo2.ruuid);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo2.strategyid)) {
                        if (TextUtils.isEmpty(strategyIds)) {
                            strategyIds.append(displayInfo2.strategyid);
                        } else {
                            strategyIds.append(",").append(displayInfo2.strategyid);
                        }
                    }
                    if (!TextUtils.isEmpty(displayInfo2.frank)) {
                        if (TextUtils.isEmpty(franks)) {
                            franks.append(displayInfo2.frank);
                        } else {
                            franks.append(",").append(displayInfo2.frank);
                        }
                    }
                    // Second-item merge: an empty snapshot takes the keyword as is, and a keyword
                    // not yet contained is appended, so "a" plus "c" gives "a,c". continue skips
                    // the write-back below, so the merged value is kept. A keyword already
                    // contained falls through, and the snapshot is restored unchanged.
                    if (addKeyword && !TextUtils.isEmpty(displayInfo2.keyword)) {
                        String newKeywords = displayInfo2.keyword;
                        if (TextUtils.isEmpty(keywords2)) {
                            client_module = newKeywords;
                            continue;
                        }
                        if (!keywords2.contains(newKeywords)) {
                            client_module = keywords2 + "," + newKeywords;
                            continue;
                        }
                    }
                }

                // Writes the snapshot back. This runs for every non-staggered item and for rows
                // whose second item added no keyword, and each time it leaves client_module as it
                // was after the first item.
                client_module = keywords2;
            }

            LogUtils.info("AddVideoDisplayTask", "onScrollStateChanged: vids :" + vids + " client_module :" + client_module + " source :" + source + " uids :" + uids + " pids :" + pids);

            // Empty lists become "-1" so each of these fields carries a value. vids and franks get
            // no placeholder and can be sent empty.
            if (TextUtils.isEmpty(uids.toString())) {
                uids.append("-1");
            }
            if (TextUtils.isEmpty(pids.toString())) {
                pids.append("-1");
            }
            if (TextUtils.isEmpty(rsource.toString())) {
                rsource.append("-1");
            }
            if (TextUtils.isEmpty(rank.toString())) {
                rank.append("-1");
            }
            if (TextUtils.isEmpty(rmodelids.toString())) {
                rmodelids.append("-1");
            }
            if (TextUtils.isEmpty(ruuids.toString())) {
                ruuids.append("-1");
            }
            if (TextUtils.isEmpty(strategyIds.toString())) {
                strategyIds.append("-1");
            }
            // 上报
            if (!TextUtils.isEmpty(client_module)) {
                try {
                    VideoDisplayModel model = new VideoDisplayModel();
                    model.vid = vids.toString();
                    model.source = source;
                    model.client_module = client_module;
                    model.uid = uids.toString();
                    model.pid = pids.toString();
                    model.rsource = rsource.toString();
                    model.ruuid = ruuids.toString();
                    model.rank = rank.toString();
                    model.rmodelid = rmodelids.toString();
                    // keyword carries the constructor's keywords argument, not the item keywords
                    // merged into client_module.
                    model.keyword = keywords;
                    model.strategyid = strategyIds.toString();
                    model.frank = franks.toString();
                    // Any exception while building or submitting the task is printed, and the
                    // report is dropped.
                    TaskExecutor.execute(new VideoDisplayTask2(model), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
