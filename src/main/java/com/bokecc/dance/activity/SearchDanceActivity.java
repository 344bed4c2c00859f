/*
 * Lets the user pick a dance song, either from the saved download tasks or from server search
 * suggestions, and hands the choice back to the calling screen. onCreate builds the downloaded
 * list first, then the search bar, then the suggestion list, and finally loads the saved tasks.
 * Each edit in the search box can send the text to getSearchKey, whose response fills searchList
 * and shows the suggestion layout. A tap on a downloaded song returns result code 210 with its
 * name, url, team and file id; a tap on a suggestion returns 209 with the same extras, and both
 * finish the activity.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.download.DownloadTask2;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.SearchDanceAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.ClearableEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.SearchMp3;

import java.util.ArrayList;

public class SearchDanceActivity extends BaseActivity {

    private TextView cancelView, backView;
    private TextView searchButton;
    private ClearableEditText searchEdit;

    /**
     * Holds the rows shown by listView; loadDownloadedList replaces this reference with the saved
     * tasks, and every click and delete reads and mutates the field, then pushes it to
     * downloadAdapter with replaceSongs.
     */
    private ArrayList<DownloadTask2> downloadList;
    private ListView listView;
    /**
     * The same list instance is shared with searchAdapter, so getSearchKey refreshes suggestions
     * by mutating it in place rather than replacing it.
     */
    private ArrayList<SearchMp3> searchList;
    private SearchAdapter searchAdapter;
    private SearchDanceAdapter downloadAdapter;
    private PullToRefreshListView searchListView;

    private View searchKeyLayout;
    private Context context;
    private LinearLayout emptyLayout;
    /**
     * Set to false after an IME search action so that the next text change skips one lookup;
     * afterTextChanged always resets it to true.
     */
    public boolean isEditSearchKey = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_dance);
        context = this;
        initViews();
    }

    private void initViews() {
        searchButton = (TextView) findViewById(R.id.btn_search_dance);
        listView = (ListView) findViewById(R.id.lv_dance_search);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_search_dance_empty);
        downloadList = new ArrayList<DownloadTask2>();
        // downloadAdapter starts on this empty list; the saved tasks reach it only through
        // replaceSongs.
        downloadAdapter = new SearchDanceAdapter(getApplicationContext(), downloadList);
        listView.setAdapter(downloadAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("EXTRA_DOWNMP3_NAME", downloadList.get(position).getTitle());
                intent.putExtra("EXTRA_DOWNMP3_URL", downloadList.get(position).getUrl());
                intent.putExtra("EXTRA_DOWNMP3_TEAM", downloadList.get(position).getTeamName());
                intent.putExtra("mp3id", downloadList.get(position).getFileId());

                // Only rows with a non-empty title are handled; an empty title makes the tap do
                // nothing, with no result set and no finish.
                String path = downloadList.get(position).getTitle();
                if (!TextUtils.isEmpty(path)) {
                    // The check takes the stored file path and the title; when it reports the file
                    // missing, the task record is deleted and the row dropped instead of returning
                    // a song.
                    boolean isMediaFileMissing = FileUtils2.isMediaFileAbsent(downloadList.get(position).getFilePath(), path, 1);
                    if (isMediaFileMissing) {
                        ToastUtils.getInstance().showToast(getApplicationContext(),
                                       "文件已经不存在，请重新下载");
                        DownloadTaskManager.getInstance(SearchDanceActivity.this).deleteTaskRecord(
                            downloadList.get(position));
                        // Removing by position shifts later rows up, so the adapter is refreshed
                        // right after; when the last row goes, emptyLayout is shown as the list's
                        // empty view.
                        downloadList.remove(position);
                        if (downloadList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyLayout);
                        }
                        downloadAdapter.replaceSongs(downloadList);
                    } else {
                        setResult(210, intent);
                        finish();
                    }
                }
            }
        });

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // Item id 0 is the only menu entry and is what onContextItemSelected matches for
                // deletion.
                menu.add(0, 0, 0, "删除");
            }
        });
        // initSearchBar runs before initSearchList, which assigns searchKeyLayout; the bar's
        // listeners only touch that layout once the user types or clears, by which time it is set.
        initSearchBar();

        initSearchList();

        // Load downloaded songs
        loadDownloadedList();

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row index is taken from the menu info's id and used directly as an index into
        // downloadList.
        int position = (int) info.id;
        switch (item.getItemId()) {
            case 0:
                if (downloadList != null && downloadList.size() > 0) {
                    DownloadTask2 info1 = downloadList.get(position);
                    int delete = DownloadTaskManager.getInstance(getApplicationContext()).deleteTaskRecord(info1);
                    // A result of -1 or 0 counts as failure and leaves the row in place; any other
                    // value removes it, so the list only drops rows whose record deletion reported
                    // success.
                    if (delete == -1 || delete == 0) {
                        ToastUtils.getInstance().showToast(context, "删除失败");
                    } else {
                        ToastUtils.getInstance().showToast(context, "删除成功");
                        downloadList.remove(position);
                        if (downloadList.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setEmptyView(emptyLayout);
                        }
                        downloadAdapter.replaceSongs(downloadList);
                    }
                }
                break;
            default:
                break;

        }
        // Returns the superclass result even after handling item 0.
        return super.onContextItemSelected(item);
    }

    private void initSearchBar() {
        // The back view comes from another module's resource ids and is hidden here, leaving
        // cancelView as the way out of this screen.
        backView = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        cancelView = (TextView) findViewById(R.id.tvCancel);
        backView.setVisibility(View.GONE);
        searchEdit = (ClearableEditText) findViewById(R.id.edt_search);
        searchEdit.getEditText().setHint("搜索舞曲");

        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emptying the box hides both the clear button and the suggestions, while any text
                // shows the clear button; suggestions appear only after a lookup returns rows.
                if (s.length() > 0) {
                    searchEdit.setClearButtonVisibility(View.VISIBLE);
                } else {
                    searchEdit.setClearButtonVisibility(View.GONE);
                    searchKeyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit with non-empty text starts a new lookup unless the search action
                // cleared the flag; e.g. after pressing search, typing "a" skips the lookup and
                // resets the flag, and typing "b" next queries "ab".
                if (s.length() > 0 && isEditSearchKey) {
                    getSearchKey(s.toString());
                }
                isEditSearchKey = true;
            }
        });

        searchEdit.setOnClearListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchKeyLayout.setVisibility(View.GONE);
            }
        });

        searchEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // The search key only hides suggestions and arms the skip flag; it starts no
                    // request of its own. Returning true consumes the action whether or not the
                    // input passed.
                    if (checkInput()) {
                        isEditSearchKey = false;
                        searchKeyLayout.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Makes the edit text focusable and focused before asking the input method to show
                // the keyboard for it.
                searchEdit.getEditText().setFocusable(true);
                searchEdit.getEditText().setFocusableInTouchMode(true);
                searchEdit.getEditText().requestFocus();
                InputMethodManager input
                        = (InputMethodManager) searchEdit.getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                input.showSoftInput(searchEdit.getEditText(), 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checks that a search text was entered.
     */
    private boolean checkInput() {
        // Returns false and shows a prompt toast when the box is empty, true otherwise, with no
        // other check on the text.
        boolean canQueryData = true;
        if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
        } else {
            canQueryData = false;
            ToastUtils.getInstance().showToast(context, "请输入搜索内容");
        }
        return canQueryData;
    }

    private void initSearchList() {
        searchList = new ArrayList<SearchMp3>();
        searchKeyLayout = findViewById(R.id.layout_search_key);
        searchListView = (PullToRefreshListView) findViewById(R.id.listView);
        searchAdapter = new SearchAdapter(getApplicationContext(), searchList);
        searchListView.setAdapter(searchAdapter);
        // Pull-to-refresh is turned off, so the suggestion list only changes through getSearchKey.
        searchListView.setMode(PullToRefreshBase.Mode.DISABLED);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Intent intent = new Intent();
                // Click positions are treated as one ahead of searchList indexes, so position - 1
                // is used; e.g. the first suggestion arrives as position 1 and reads
                // searchList.get(0).
                intent.putExtra("EXTRA_DOWNMP3_NAME", searchList.get(position - 1).name);
                intent.putExtra("EXTRA_DOWNMP3_URL", searchList.get(position - 1).mp3url);
                intent.putExtra("EXTRA_DOWNMP3_TEAM", searchList.get(position - 1).team);
                intent.putExtra("mp3id", searchList.get(position - 1).id);
                setResult(209, intent);
                // Hides the keyboard before returning code 209 and finishing.
                AppUtils2.hideKeyboard(SearchDanceActivity.this);
                finish();
            }
        });

    }

    private void loadDownloadedList() {
        // Replaces downloadList with the manager's saved tasks; when there are none this method
        // changes no visibility, so the layout's initial state of listView and emptyLayout stands.
        downloadList = DownloadTaskManager.getInstance(this).getSavedTasks();
        if (downloadList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            downloadAdapter.replaceSongs(downloadList);
            emptyLayout.setVisibility(View.GONE);
            Log.e("Tag", "mDownloadedlist.size()----" + downloadList.size());
        }
    }

    /**
     * 搜索舞曲
     */
    public void getSearchKey(String question) {
        // Empty text sends no request and leaves the current suggestions as they are.
        if (!TextUtils.isEmpty(question)) {

            RpcClient2.getInstance().request(this,
                                            RpcClient2.getBasicService2().getDanceMp3List(question),
                                            new SimpleResultCallback<ArrayList<SearchMp3>>() {
                                                @Override
                                                public void onSuccess(ArrayList<SearchMp3> danceMp3Items,
                                                                      ResultCallback.PageInfo pageInfo)
                                                        throws Exception {
                                                    // A null list keeps the previous suggestions; a
                                                    // non-null one replaces them, and an empty one hides
                                                    // the suggestion layout.
                                                    if (danceMp3Items != null) {

                                                        searchList.clear();

                                                        if (danceMp3Items.size() > 0) {
                                                            for (int i = 0; i < danceMp3Items.size(); i++) {
                                                                searchList.add(danceMp3Items.get(i));
                                                            }
                                                        }
                                                        if (searchList.size() > 0) {
                                                            searchAdapter.notifyDataSetChanged();
                                                            searchKeyLayout.setVisibility(View.VISIBLE);
                                                        } else {
                                                            searchKeyLayout.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String message, int code) throws Exception {

                                                }
                                            });
        }
    }

    /**
     * Renders searchList rows with the song name and team; it reads the list it was given at
     * construction, so changes show after notifyDataSetChanged.
     */
    class SearchAdapter extends BaseAdapter {
        protected Context context;
        private ArrayList<SearchMp3> items;


        public SearchAdapter(Context context, ArrayList<SearchMp3> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position.
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder = null;
            SearchMp3 item = (SearchMp3) getItem(position);
            // Rows are inflated only when there is no view to recycle; recycled views carry their
            // ViewHolder in the tag, so the id lookups happen once per inflated row.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.item_search_dance, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.nameView.setText(item.name);
            holder.descView.setText(item.team);
            return v;
        }

        public class ViewHolder {
            public TextView nameView;
            public TextView descView;


            public ViewHolder(View baseView) {
                nameView = (TextView) baseView.findViewById(R.id.tv_search_dance_name);
                descView = (TextView) baseView.findViewById(R.id.tv_search_dance_des);
            }
        }
    }

}
