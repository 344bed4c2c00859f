/*
 * Drives four single-choice filter rows (type, degree, genre and sort), each a RecyclerView whose
 * TutorialAdapter is built over a list this class owns. setData refills those same list objects in
 * place, and each adapter is then refreshed. A tap or a call to select marks one item by writing
 * "1" into its type field and "0" into the others. Taps also log a statistics event with the
 * item's name and report the choice to the registered listener with a numeric row code. select
 * does neither.
 */
package com.bokecc.dance.views;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.ActivcateModel;

import java.util.ArrayList;

public class TutorialFilterView {
    private RecyclerView genreView;
    private RecyclerView degreeView;
    private RecyclerView typeView;
    private RecyclerView sortView;

    /**
     * These list objects are never reassigned; setData clears and refills them, so the references
     * the adapters received stay the ones in use.
     */
    private ArrayList<ActivcateModel.TutorialData> genreData = new ArrayList<>();
    private ArrayList<ActivcateModel.TutorialData> degreeData = new ArrayList<>();
    private ArrayList<ActivcateModel.TutorialData> typeData = new ArrayList<>();
    private ArrayList<ActivcateModel.TutorialData> sortData = new ArrayList<>();
    private TutorialAdapter genreAdapter;
    private TutorialAdapter degreeAdapter;
    private TutorialAdapter typeAdapter;
    private TutorialAdapter sortAdapter;

    private View rootView;
    private Activity activity;
    private TutorialSelectListener listener;

    public TutorialFilterView(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        typeView = (RecyclerView) rootView.findViewById(R.id.rev_type);
        degreeView = (RecyclerView) rootView.findViewById(R.id.rev_degree);
        genreView = (RecyclerView) rootView.findViewById(R.id.rev_genre);
        sortView = (RecyclerView) rootView.findViewById(R.id.rev_sort);

        // The anonymous listener reads the typeAdapter field at tap time, by which point the
        // constructor has assigned it; the same holds for the other three rows.
        typeAdapter = new TutorialAdapter(activity, typeView, typeData, new TutorialAdapter.OnTutorialClickListener() {
            @Override
            public void onTutorialClick(int position) {
                selectAndRefresh(typeAdapter, typeData, position);
                // The event carries the tapped item's name, read after selection so it names the
                // newly marked item.
                StatisticsUtils.onEvent(activity, "EVENT_XBGCW_HOME_JIAOCHENG_lEIXING", typeData.get(position).name);
                if (listener != null) {
                    // Row codes: 1 type, 2 degree, 3 genre, 4 sort. select uses the same
                    // numbering.
                    listener.onTutorialSelected(1, position, typeData.get(position));
                }
            }
        });

        degreeAdapter = new TutorialAdapter(activity, degreeView, degreeData, new TutorialAdapter.OnTutorialClickListener() {
            @Override
            public void onTutorialClick(int position) {
                selectAndRefresh(degreeAdapter, degreeData, position);
                StatisticsUtils.onEvent(activity, "EVENT_XBGCW_HOME_JIAOCHENG_NANDU", degreeData.get(position).name);

                if (listener != null) {
                    listener.onTutorialSelected(2, position, degreeData.get(position));
                }
            }
        });

        genreAdapter = new TutorialAdapter(activity, genreView, genreData, new TutorialAdapter.OnTutorialClickListener() {
            @Override
            public void onTutorialClick(int position) {
                selectAndRefresh(genreAdapter, genreData, position);
                StatisticsUtils.onEvent(activity, "EVENT_XBGCW_HOME_JIAOCHENG_QUFENG", genreData.get(position).name);

                if (listener != null) {
                    listener.onTutorialSelected(3, position, genreData.get(position));
                }
            }
        });

        sortAdapter = new TutorialAdapter(activity, sortView, sortData, new TutorialAdapter.OnTutorialClickListener() {
            @Override
            public void onTutorialClick(int position) {
                selectAndRefresh(sortAdapter, sortData, position);
                StatisticsUtils.onEvent(activity, "EVENT_XBGCW_HOME_JIAOCHENG_PAIXU", sortData.get(position).name);

                if (listener != null) {
                    listener.onTutorialSelected(4, position, sortData.get(position));
                }
            }
        });
    }

    /**
     * Parameter order (degree, type, genre, sort) differs from the row codes 1–4, so callers must
     * match arguments by name. A null list throws on addAll; an empty list just empties its row.
     */
    public void setData(ArrayList<ActivcateModel.TutorialData> degreeData,
                        ArrayList<ActivcateModel.TutorialData> typeData,
                        ArrayList<ActivcateModel.TutorialData> genreData,
                        ArrayList<ActivcateModel.TutorialData> sortData) {
        this.degreeData.clear();
        this.degreeData.addAll(degreeData);
        degreeAdapter.refresh();

        this.typeData.clear();
        this.typeData.addAll(typeData);
        typeAdapter.refresh();

        this.genreData.clear();
        this.genreData.addAll(genreData);
        genreAdapter.refresh();

        this.sortData.clear();
        this.sortData.addAll(sortData);
        sortAdapter.refresh();
    }

    /**
     * Clears every flag before setting the chosen one, so a valid position leaves exactly one item
     * marked per row. Example: three items and position 2 give "0","0","1". An out-of-range
     * position throws IndexOutOfBoundsException after the others have already been cleared.
     */
    private void selectAndRefresh(TutorialAdapter adapter,
                                  ArrayList<ActivcateModel.TutorialData> data, int position) {
        for (ActivcateModel.TutorialData datum : data) {
            datum.type = "0";
        }
        data.get(position).type = "1";
        adapter.setSelectedPosition(position);
        adapter.refresh();
    }

    public void setOnTutorialSelectListener(TutorialSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the mark and refreshes the adapter without the statistics event or listener callback
     * that a tap sends. A type code other than 1–4 does nothing.
     */
    public void select(int type, int index) {
        switch (type) {
            case 1:
                selectAndRefresh(typeAdapter, typeData, index);
                break;
            case 2:
                selectAndRefresh(degreeAdapter, degreeData, index);
                break;
            case 3:
                selectAndRefresh(genreAdapter, genreData, index);
                break;
            case 4:
                selectAndRefresh(sortAdapter, sortData, index);
                break;
        }
    }

    /**
     * type is the row code, position the index within that row, and data the selected item object
     * itself.
     */
    public interface TutorialSelectListener {
        void onTutorialSelected(int type, int position, ActivcateModel.TutorialData data);
    }
}
