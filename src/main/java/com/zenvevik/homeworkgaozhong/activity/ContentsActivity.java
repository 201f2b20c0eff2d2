/*
 * Fetches a book's catalog through RedApi on a worker thread and shows it as a two-level
 * expandable list. getCatalog sends a getCatalog command, parses each row into CatalogDataInfo,
 * nests the rows with buildContentTree and posts a message id to MyHandler. handleMsg then runs on
 * the main thread and either copies the tree into the list the adapter reads or switches the
 * LoadSir page to a network or unknown error. A tap on an error page restarts the fetch; a fetch
 * already running is interrupted and joined first, so only one worker runs at a time.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.LoadingCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.NetworkErrorCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.UnknownErrorCallback;
import com.zenvevik.homeworkgaozhong.model.CatalogDataInfo;
import com.zenvevik.homeworkgaozhong.model.ContentInfo;
import com.zenvevik.redsdk.RedApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of one book: chapters with their sections, fetched from the server.
 */
public class ContentsActivity extends SwipeBackBaseActivity {
    /**
     * Message ids the worker thread sends to MyHandler; each maps to one case in handleMsg.
     */
    private static final int MSG_ID_GET_CATALOG_SUCCESS = 0;
    private static final int MSG_ID_CMD_FAIL_NETWORK_ERROR = 1;
    private static final int MSG_ID_CMD_FAIL_UNKNOWN_ERROR = 2;

    private ExpandableListView mLvContents;
    private LoadService mLoadService;

    private String mBookId;
    /**
     * Handle of the command now running, kept so the next getCatalog call can interrupt it.
     */
    private int mCmdHandle = 0;
    private Thread mGetCatalogCmdThread;
    /**
     * The same list object the adapter holds, so it is refilled in place and never replaced;
     * mContentsFromServer holds the tree the worker builds until it is copied here on the main
     * thread.
     */
    private List<ContentInfo> mContents = new ArrayList<>();
    private List<ContentInfo> mContentsFromServer = new ArrayList<>();
    private ContentsAdapter mContentsAdapter;
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a closed activity
     * alive; a message that arrives after the activity is collected is dropped. It is created with
     * the activity on the main thread, so messages are handled there.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ContentsActivity> reference;

        MyHandler(ContentsActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentsActivity activity = reference.get();
            if (activity != null) {
                activity.handleMsg(msg);
            }
        }
    }

    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_GET_CATALOG_SUCCESS:
                // Clearing and refilling keeps the adapter's list reference valid;
                // notifyDataSetChanged then redraws the list from the new rows.
                mContents.clear();
                mContents.addAll(mContentsFromServer);
                mContentsAdapter.notifyDataSetChanged();
                mLoadService.showSuccess();
                break;
            case MSG_ID_CMD_FAIL_NETWORK_ERROR:
                mLoadService.showCallback(NetworkErrorCallback.class);
                break;
            case MSG_ID_CMD_FAIL_UNKNOWN_ERROR:
                mLoadService.showCallback(UnknownErrorCallback.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);

        mLvContents = findViewById(R.id.elv_contents);

        // Becomes the bookId of the command; if the extra is missing, JSONObject.put with null
        // leaves the key out.
        mBookId = getIntent().getStringExtra("BOOK_ID");
        int bookType = getIntent().getIntExtra("BOOK_TYPE", AppConstants.BOOK_TYPE_EXERCISE_KEY);
        // 0 gives the formula title, 1 the kaodian title, and 2, any other value or a missing
        // extra the exercise key title.
        int title = bookType == AppConstants.BOOK_TYPE_FORMULA ? R.string.book_type_formula
                : bookType == AppConstants.BOOK_TYPE_KAODIAN ? R.string.book_type_kaodian : R.string.book_type_exercise_key;
        initToolbar(getString(title));

        mContentsAdapter = new ContentsAdapter(this, mContents);
        mLvContents.setAdapter(mContentsAdapter);

        // A tap on an error page shows the loading page and fetches again.
        mLoadService = LoadSir.getDefault().register(this, v -> {
            mLoadService.showCallback(LoadingCallback.class);
            getCatalog();
        });

        // The first fetch runs under the loading page that LoadSir shows on register, since
        // LoadingCallback is the default.
        getCatalog();
    }

    /**
     * Called from onCreate and from a tap on an error page, both on the main thread.
     */
    private void getCatalog() {
        if (mGetCatalogCmdThread != null) {
            // The earlier command is interrupted through its handle and its thread joined, so the
            // main thread waits for the old worker to end before the handle and thread fields are
            // replaced.
            RedApi.getInstance().interruptCommand(mCmdHandle);
            try {
                mGetCatalogCmdThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A fresh handle for each fetch, set before the thread starts so the worker reads the new
        // value.
        mCmdHandle = RedApi.getInstance().getHandle();
        mGetCatalogCmdThread = new Thread(() -> {
            try {
                JSONObject cmd = new JSONObject();
                cmd.put("cmd", "getCatalog");
                cmd.put("appId", AppConstants.RED_APP_ID);
                cmd.put("bookId", mBookId);
                String response = RedApi.getInstance().execCommand(mCmdHandle, cmd.toString());
                // A null reply counts as a network error and a non-zero errCode as an unknown
                // error; both return without touching mContentsFromServer.
                if (response == null) {
                    mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_NETWORK_ERROR);
                    return;
                }
                JSONObject resp = new JSONObject(response);
                if (resp.getInt("errCode") != 0) {
                    mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
                    return;
                }
                JSONArray catalog = resp.getJSONObject("cmdResult").getJSONArray("catalog");
                List<CatalogDataInfo> rows = new ArrayList<>();
                for (int i = 0; i < catalog.length(); i++) {
                    JSONObject row = catalog.getJSONObject(i);
                    rows.add(new CatalogDataInfo(row.getString("catalogId"), row.getString("parentId"),
                            row.getString("name"), row.getBoolean("needVip")));
                }
                // Rows whose parentId is "0" become chapters; the whole tree is built here so
                // handleMsg only has to copy it.
                mContentsFromServer = buildContentTree(rows, "0");
                mHandler.sendEmptyMessage(MSG_ID_GET_CATALOG_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing field in any row fails the whole catalog with the
                // unknown-error page.
                mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
            }
        });
        mGetCatalogCmdThread.start();
    }

    /**
     * The entries whose parent is parentId, each with its own children; "0" gives the top level.
     */
    static List<ContentInfo> buildContentTree(List<CatalogDataInfo> rows, String parentId) {
        List<ContentInfo> contents = new ArrayList<>();
        for (CatalogDataInfo row : rows) {
            // Each matching row recurses with its own id as the parent. Example: rows (1, parent
            // 0), (2, parent 1) and (3, parent 0) give chapters 1 and 3, with 2 under 1. The id
            // check drops a row that names itself as parent, which would otherwise recurse without
            // end. Every level scans all rows, so the work grows with rows times tree nodes.
            if (row.mParentId.equals(parentId) && !row.mCatalogId.equals(parentId)) {
                contents.add(new ContentInfo(row.mName, row.mCatalogId, row.mNeedVip,
                        buildContentTree(rows, row.mCatalogId)));
            }
        }
        return contents;
    }

    /*
     * 目录适配器: chapters and their sections
     */
    private static class ContentsAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<ContentInfo> mContents;

        ContentsAdapter(Context context, List<ContentInfo> contents) {
            mContext = context;
            mContents = contents;
        }

        @Override
        public int getGroupCount() {
            return mContents.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Children are the second level of the tree; deeper levels that buildContentTree
            // builds are not shown by this adapter.
            return mContents.get(groupPosition).mChild.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mContents.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mContents.get(groupPosition).mChild.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Positions serve as ids, which is why hasStableIds returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            return bindItem(mContents.get(groupPosition), view, parent, 0);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            return bindItem(mContents.get(groupPosition).mChild.get(childPosition), view, parent, 1);
        }

        private View bindItem(ContentInfo content, View view, ViewGroup parent, int level) {
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.contents_list_item, parent, false);
            }
            // Level 0 (chapters) indents 40 dp and level 1 (sections) 60 dp, converted to pixels;
            // at density 2.0 that is 80 and 120 px, truncated by the int cast.
            int indent = (int) ((40 + 20 * level) * mContext.getResources().getDisplayMetrics().density);
            // Only the left padding changes, and it is set on every bind, so a recycled view gets
            // the indent for the level it now shows.
            view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            ((TextView) view.findViewById(R.id.tv_contents_item_title)).setText(content.mTitle);
            // The VIP mark shows only for entries whose row had needVip true.
            view.findViewById(R.id.tv_contents_item_vip).setVisibility(content.mNeedVip ? View.VISIBLE : View.GONE);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
