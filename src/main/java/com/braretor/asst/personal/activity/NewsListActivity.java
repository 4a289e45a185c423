/*
 * Lists the signed-in user's push messages page by page and marks a message as read when it is
 * tapped. getNewsList asks PersonalService for a page by the user's mobile number. On success,
 * renderData appends the items to newsList, rebuilds the adapter and scrolls to the first new row.
 * A pull on the list bumps page and fetches the next page. newsList and page are shared by the
 * network callbacks, the pull listener and onResume, which empties the list and restarts from page
 * 1 on each resume after the first. Tapping an unread row reports it as read and, once that
 * succeeds, flips its status to "1" so the row redraws with the read icon.
 */
package com.braretor.asst.personal.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.model.BasPushMessageEntity;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.DateUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.List;

public class NewsListActivity extends BaseTopActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds every page loaded so far, in arrival order. The adapter reads it directly.
     */
    private List<BasPushMessageEntity> newsList = new ArrayList<BasPushMessageEntity>();
    private PullToRefreshListView listview;
    private NewsAdapter adapter;
    private SharedPreferences pre;
    private String token;
    /**
     * Window decor view, passed to Tools.showEmptyImg as the root for the empty state.
     */
    private View mView;
    Filter mfilter;
    /**
     * Last page requested. It starts at 1, rises by one on each pull and drops back by one when a
     * request for a page above 1 fails.
     */
    int page = 1;
    /**
     * Set true in onCreate so that the first onResume skips the reload onCreate has already
     * started.
     */
    boolean firstLoad = false;
    /**
     * Size of newsList before the latest append, used to scroll to the first new item.
     */
    private int lastPosition = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化数据
        mView = getWindow().getDecorView();
        setContentView(R.layout.news_layout);
        // 获取SharedPreferences对象
        pre = getSharedPreferences("data", Context.MODE_PRIVATE);
        if (pre != null) {
            token = pre.getString("token", "");
        }
        listview = (PullToRefreshListView) findViewById(R.id.news_list);
        // 顶部导航条
        super.setTopBar(getString(R.string.personal_menu_msg), true);
        // 加载数据
        firstLoad = true;
        getNewsList(page);
    }

    /**
     * 讯息列表.
     */
    public void getNewsList(final int page) {
        // 如果用户 未登录，不允许查询
        User user = GlobalEnvironment.getEnv().getLoginUser();
        // With nobody logged in, no request is sent and the list stays as it is. The page
        // parameter shadows the field: the request uses the value passed in, while onFailed
        // changes the field.
        if (user == null) {
            return;
        }

        new PersonalService(getApplicationContext()).messageList(user.getMobile(), page, new HttpListener<ReturnData>() {

            @Override
            public void onSucceed(final int what, final Response<ReturnData> response) {
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    List<BasPushMessageEntity> beanList = returnData.getBeanList(BasPushMessageEntity.class);
                    // renderData runs only when checkReturnData passes. A failed request leaves
                    // the list as it was.
                    renderData(beanList);
                } else {
                    listview.onRefreshComplete();
                }
            }

            @Override
            public void onFailed(final int what, final String url, final Object tag, final CharSequence error, final int resCode,
                    final long ms) {
                // Ends the pull, and the next pull asks for the failed page again.
                listview.onRefreshComplete();
                // A failed page 3 sets the field back to 2. A failed page 1 leaves it at 1, never
                // 0.
                if (page > 1) {
                    NewsListActivity.this.page--;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes clear the list and start again from page 1.
        if (!firstLoad) {
            newsList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Resetting to 1 before the fetch makes renderData treat an empty answer as no data at
            // all rather than no more data.
            page = 1;
            getNewsList(page);
        }
        firstLoad = false;

    }

    /**
     * 显示讯息列表.
     */
    public void renderData(final List<BasPushMessageEntity> list) {
        // Recorded before the append. With 10 rows shown and 10 arriving, lastPosition is 10, and
        // setSelection below scrolls to row 10, the first new one.
        lastPosition = newsList.size();
        if (list.size() > 0) {
            newsList.addAll(list);
        } else {
            // Here page is the field. An empty page 1 means there is nothing to show, while an
            // empty later page means the end was reached.
            if (page == 1) {
                tips(getString(R.string.not_find_data));
            } else {
                tips(getString(R.string.not_find_more_data));
            }
        }
        firstLoad = false;
        showEmptyPic();
        // A new adapter replaces the old one on every page, and the listeners are set again too;
        // each setter replaces its previous listener.
        adapter = new NewsAdapter(getApplicationContext());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Each pull asks for the next page, and the result is appended rather than
                // reloading page 1.
                page++;
                getNewsList(page);
            }
        });
        listview.onRefreshComplete();
        ListView lvShow = listview.getRefreshableView();
        lvShow.setSelection(lastPosition);

    }

    private void showEmptyPic() {
        // An empty newsList hides the list and shows the empty image with its message, and a
        // non-empty one does the reverse.
        Boolean isEmpty = newsList.size() == 0;
        listview.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        Tools.showEmptyImg(getApplicationContext(), mView, isEmpty, R.drawable.man8, getResources().getString(R.string.msg_label_empty));
    }

    /**
     * 阅读推送信息.
     */
    private void openNotification(final Context context, final BasPushMessageEntity msg) {
        // 如果用户 未登录，不允许查询
        User user = GlobalEnvironment.getEnv().getLoginUser();
        // A message already at status "1", or a signed-out user, sends no request, so tapping a
        // read row does nothing.
        if (!"1".equals(msg.getStatus()) && user != null) {
            new PersonalService(context).readMessage(user.getMobile(), msg.getId(), new HttpListener<ReturnData>() {

                @Override
                public void onSucceed(final int what, final Response<ReturnData> response) {
                    ReturnData returnData = response.get();
                    if (StringUtils.checkReturnData(returnData)) {
                        // Changes only the local copy. The redraw then swaps the unread icon for
                        // the read one, and a failed request leaves the row unread.
                        msg.setStatus("1");
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(final int what, final String url, final Object tag, final CharSequence error, final int resCode,
                        final long ms) {

                }
            });
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Log.i("TAG", position + "");
        // The position the list reports is one past the newsList index, so position 1 reads
        // newsList.get(0).
        BasPushMessageEntity msg = newsList.get(position - 1);
        openNotification(getApplicationContext(), msg);

    }

    /**
     * 变量定义.
     */
    public class ViewHodler {
        TextView new_content;
        TextView new_time;
        ImageView news;
    }

    /**
     * 消息列表适配器.
     */
    class NewsAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context mContext;

        public NewsAdapter(final Context context) {
            mContext = context;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Reads the size live from newsList, so notifyDataSetChanged is enough after the list
            // changes.
            return newsList.size();
        }

        @Override
        public Object getItem(final int postion) {
            return newsList.get(postion);
        }

        @Override
        public long getItemId(final int postion) {
            // Uses each position as its own id.
            return postion;
        }

        @Override
        public View getView(final int postion, View convertView, final ViewGroup parent) {
            BasPushMessageEntity msg = newsList.get(postion);
            ViewHodler holder = null;
            if (convertView == null) {
                holder = new ViewHodler();
                convertView = inflater.inflate(R.layout.news_item_layout, null);
                holder.new_content = (TextView) convertView.findViewById(R.id.new_content);
                holder.new_time = (TextView) convertView.findViewById(R.id.push_time);
                holder.news = (ImageView) convertView.findViewById(R.id.news);
                convertView.setTag(holder);
            } else {
                holder = (ViewHodler) convertView.getTag();
            }
            if (msg.getContent() != null) {
                // Only the text before the first line break is shown: "Hi\nmore" shows "Hi".
                String[] strs = msg.getContent().split("\n");
                holder.new_content.setText(strs[0]);
            }
            holder.new_time.setText(DateUtils.getDateTimeString(msg.getCreateTime()));
            String status = msg.getStatus();
            // Status "1" means read. Null or any other value shows the unread icon.
            if (status != null && status.equals("1")) {
                holder.news.setImageResource(R.drawable.read);
            } else {
                holder.news.setImageResource(R.drawable.unread);
            }
            return convertView;
        }
    }

}
