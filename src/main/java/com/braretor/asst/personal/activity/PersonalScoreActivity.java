/*
 * Shows the user's available and used points and a three-tab list of point records: all, income
 * and spending. onCreate must call initUI before loadData. initUI finds the views and sets the tab
 * listeners, then loadData fills the totals from the logged-in user and loads the list for the
 * current status. Each tab click stores its code in status and calls loadChildFragment. That
 * method restyles the tabs and replaces the container with a new PersonalScoreListFragment that
 * gets the code as its "status" argument.
 */
package com.braretor.asst.personal.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.enums.ScoreTabCode;
import com.braretor.asst.personal.fragment.PersonalScoreListFragment;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.util.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalScoreActivity extends BaseTopActivity {

    private Context context;

    private TextView availabel_score;

    private TextView used_score;

    private TextView tab_all;

    private TextView tab_in;

    private TextView tab_out;

    /**
     * Code of the selected tab. It starts at the all code, so the first list shows every record.
     */
    private String status = ScoreTabCode.STATUS_ALL.getCode();

    /** tab列表 */
    private Map<String, TextView> TAB_VIEWS = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_score_layout);
        context = this;

        // 初始化画面
        initUI();
        // 画面数据设定
        loadData();
    }

    /**
     * 初始化画面.
     */
    private void initUI() {

        // 顶部导航条
        super.setTopBar(getString(R.string.score_title), true);
        // The top right icon opens the points rule page with the rule button text as its title.
        super.setTopRightIcon(R.drawable.point_rule, new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // 跳转到积分规则界面
                Tools.openWXUrl(getApplicationContext(), "pointsRule", R.string.score_btn_rule, false);
            }
        });

        // 可用积分
        availabel_score = (TextView) findViewById(R.id.availabel_score);
        // Zero stays on screen when no user is logged in, since loadData then skips the totals.
        availabel_score.setText("0");
        // 已用积分
        used_score = (TextView) findViewById(R.id.used_score);
        used_score.setText("0");

        // tab栏
        LinearLayout score_tab = (LinearLayout) findViewById(R.id.score_tab);
        // 全部
        tab_all = (TextView) score_tab.findViewById(R.id.tab_all);
        // 收入
        tab_in = (TextView) score_tab.findViewById(R.id.tab_in);
        // 支出
        tab_out = (TextView) score_tab.findViewById(R.id.tab_out);

        // 全部收入支出积分明细按钮点击
        tab_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                status = ScoreTabCode.STATUS_ALL.getCode();
                loadChildFragment(status);
            }
        });

        // 收入积分明细按钮点击
        tab_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                status = ScoreTabCode.STATUS_IN.getCode();
                loadChildFragment(status);
            }
        });

        // 支出积分明细按钮点击
        tab_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                status = ScoreTabCode.STATUS_OUT.getCode();
                loadChildFragment(status);
            }
        });

    }

    /**
     * 画面数据设定.
     */
    private void loadData() {
        // 从global enverioment 获取user数据
        User user = GlobalEnvironment.getEnv().getLoginUser();
        // Without a logged-in user the totals keep the "0" set in initUI, but the record list is
        // still loaded below.
        if (user != null) {
            availabel_score.setText(user.getAvailabelPoint());
            used_score.setText(user.getUsedPoint());
        }

        // 积分明细加载
        loadChildFragment(status);
    }

    /**
     * 加载积分明细列表.
     */
    private void loadChildFragment(final String statusCode) {

        // 设置页面中当前的tab按钮风格
        setCurrentTabStyle(statusCode);

        // Each call builds a new fragment, and replace drops the one in the container, so
        // switching tabs reloads the list rather than reusing an earlier one.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        PersonalScoreListFragment fragment = new PersonalScoreListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", statusCode);
        fragment.setArguments(bundle);

        // 加载Child Fragment
        ft.replace(R.id.main_contrainer, fragment, "tab" + statusCode);
        ft.commit();
    }

    /**
     * 设置页面中当前的tab按钮风格.
     * @param selectCode 当前选中按钮
     */
    private void setCurrentTabStyle(final String selectCode) {
        // initTabView builds the map on its first call, which is why initUI must already have set
        // the tab fields; a map built earlier would keep null views for good.
        initTabView();
        List<String> codeList = ScoreTabCode.getCodeList();
        // Passes every tab code, the code-to-view map, the code to mark as current and the two tab
        // backgrounds.
        Tools.setCurrentTabStyle(getResources(), TAB_VIEWS, codeList, selectCode, R.drawable.tab_short_bg1, R.drawable.tab_short_bg2);
    }

    /**
     * 初始化tab按钮列表.
     */
    private void initTabView() {
        // The map is built once and reused, so later calls leave it as it is.
        if (TAB_VIEWS == null) {

            TAB_VIEWS = new HashMap<String, TextView>();

            // 全部：tab_all
            TAB_VIEWS.put(ScoreTabCode.STATUS_ALL.getCode(), tab_all);

            // 收入：tab_in
            TAB_VIEWS.put(ScoreTabCode.STATUS_IN.getCode(), tab_in);

            // 支出：tab_out
            TAB_VIEWS.put(ScoreTabCode.STATUS_OUT.getCode(), tab_out);
        }

    }

}
