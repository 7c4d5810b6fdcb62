/*
 * Shows a dialog where the user picks a control layout program from three tabs (recent, system and
 * custom) in a two-column list. It can also delete the selected program, search and page the
 * system list, or hand add and edit requests back to the caller. Every tab's list sits in
 * customLayoutList at the index equal to its SEL_TYPE constant. programPosPoint.selType picks
 * which of those lists the adapter shows, and selPosition picks the highlighted row. build()
 * creates the dialog and stores the listener. show() fills the lists through loadData(). Radio
 * changes, item clicks and deletes update programPosPoint and then ask the adapter to redraw.
 */
package com.briteto.roamtool.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.miretix.adapter.RVBaseAdap;
import com.miretix.dialog.ViewDialog;
import com.miretix.manager.EventBusManager;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ToastUtil;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.callback.HandleOfficialListCallback;
import com.briteto.roamtool.utils.CMds;

import java.util.ArrayList;
import java.util.List;

public class ProgramChoiceDialog2 extends ViewDialog implements View.OnClickListener {

    /**
     * These values are used three ways: as the tab type, as the index into customLayoutList, and
     * as the child index of rgProgramType in loadData(). So the radio buttons must be laid out in
     * the order recent, system, custom.
     */
    public final static int SEL_TYPE_RECENT = 0;//最近方案
    public static final int SEL_TYPE_SYSTEM = 1;//系统方案
    public final static int SEL_TYPE_CUSTOM = 2;//自定义方案


    private RadioGroup rgProgramType;
    private RecyclerView rvProgramList;
    private ProgramAdapter programAdapter;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout ll_all_search;
    private LinearLayout ll_btn_search;
    private EditText edit_search;


    /**
     * Holds two (tab type, row) pairs. The init pair is the selection to restore when the user
     * returns to its tab, and the sel pair is what the adapter currently shows. A value of -1
     * means no tab or no row.
     */
    private static class ProgramPosPoint {
        int initType, initPosition;//初始选择
        int selType, selPosition;//当前选择
        ProgramPosPoint() {
            initType = -1;
            initPosition = -1;
            selType = -1;
            selPosition = -1;
        }
        private void setInit(int type, int position) {
            initType = type;
            initPosition = position;
        }
        private void setSel(int type, int position) {
            selType = type;
            selPosition = position;
        }
    }
    private ProgramPosPoint programPosPoint = new ProgramPosPoint();
    /**
     * This dialog's own listener, set by build.
     */
    private OnProgramChoiceListener onProgramChoiceListener;

    /**
     * onProgramOperate receives 0 for add game pad, 1 for add key/mouse and 2 for edit, each sent
     * just before the dialog cancels.
     */
    public interface OnProgramChoiceListener {
        void onProgramChoice(CustomLayoutBean.Program program);

        void onProgramOperate(int type);
    }

    /**
     * Tracks the checked tab for the pull-to-refresh and load-more handlers, which page only the
     * system list. It is kept apart from programPosPoint.selType, which delete resets to recent.
     */
    private int layoutNum = SEL_TYPE_RECENT;

    private ProgramChoiceDialog2(Context context, View view) {
        super(context, view);

        // This must exist before initUI attaches the adapter, because getDataList() reads it on
        // every notify.
        customLayoutList = new ArrayList<>();

        programPosPoint.setInit(SEL_TYPE_RECENT, -1);
        programPosPoint.setSel(SEL_TYPE_RECENT, -1);
        initUI(context, view);

        // Switching tabs puts selType on the new tab and restores the initial row only if the
        // initial selection belongs to that tab; otherwise it clears the row to -1. For example,
        // if init is (RECENT, -1) and the user checks System, sel becomes (SYSTEM, -1) and no row
        // is highlighted.
        rgProgramType.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_common_program:
                    if (programPosPoint.initType == SEL_TYPE_RECENT) {
                        programPosPoint.setSel(SEL_TYPE_RECENT, programPosPoint.initPosition);
                    } else {
                        programPosPoint.setSel(SEL_TYPE_RECENT, -1);
                    }


                    layoutNum = SEL_TYPE_RECENT;

                    ll_all_search.setVisibility(View.GONE);

                    break;
                case R.id.rb_system_program:
                    if (programPosPoint.initType == SEL_TYPE_SYSTEM) {
                        programPosPoint.setSel(SEL_TYPE_SYSTEM, programPosPoint.initPosition);
                    } else {
                        programPosPoint.setSel(SEL_TYPE_SYSTEM, -1);
                    }
                    layoutNum = SEL_TYPE_SYSTEM;


                    ll_all_search.setVisibility(View.VISIBLE);


                    break;
                case R.id.rb_custom_program:
                    if (programPosPoint.initType == SEL_TYPE_CUSTOM) {
                        programPosPoint.setSel(SEL_TYPE_CUSTOM, programPosPoint.initPosition);
                    } else {
                        programPosPoint.setSel(SEL_TYPE_CUSTOM, -1);
                    }
                    layoutNum = SEL_TYPE_CUSTOM;

                    ll_all_search.setVisibility(View.GONE);

                    break;
            }

            // The adapter reads selType on each refresh, so this one call swaps the list shown for
            // the newly checked tab.
            programAdapter.notifyDatasChang();
        });
        // The space on each side is 80dp horizontally and 50dp vertically, converted to pixels for
        // the current screen density.
        int dialogWidth = ScreenUtil.dip2px(context, 80);//两边空出左右边
        int dialogHeight = ScreenUtil.dip2px(context, 50);
        setBgTransparent().setFixedBothSideSpace(dialogWidth, dialogHeight);
        window.setDimAmount(0f);//背景不变暗
    }

    private void initUI(Context context, View view) {
        rgProgramType = view.findViewById(R.id.rg_program_type);
        rvProgramList = view.findViewById(R.id.rv_program_list);

        view.findViewById(R.id.iv_exit).setOnClickListener(this);
        view.findViewById(R.id.tv_add_game_pad).setOnClickListener(this);
        view.findViewById(R.id.tv_add_key_mouse).setOnClickListener(this);
        view.findViewById(R.id.tv_edit).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);


        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner closes after a fixed 2000 ms delay whatever the request does; the
                // list is only redrawn when the request succeeds.
                refreshLayout.finishRefresh(2000);

                // Only the system list is fetched by page, so pulling on the recent or custom tab
                // just shows the spinner. A refresh goes back to page 1 and keeps the current
                // search text.
                if (layoutNum == SEL_TYPE_SYSTEM) {
                    CMds.systemLayoutPage = 1;
                    interface_handleOfficialList(getSearchName());
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(2000);
                if (layoutNum == SEL_TYPE_SYSTEM) {
                    // The page is moved forward before the request is sent; onError moves it back
                    // so the same page can be asked for again.
                    CMds.systemLayoutPage++;
                    interface_handleOfficialList(getSearchName());
                }
            }
        });

        ll_all_search = findViewById(R.id.ll_all_search);
        edit_search = findViewById(R.id.edit_search);
        ll_btn_search = findViewById(R.id.ll_btn_search);
        ll_btn_search.setOnClickListener(this);


        rvProgramList.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));

        programAdapter = new ProgramAdapter();
        rvProgramList.setAdapter(programAdapter);
    }


    @Override
    public void show() {
        // loadData() runs only when isInit() is false, so later shows keep the lists and selection
        // from before.
        if (!isInit()) {
            loadData();
        }
        super.show();
    }

    //游戏方案列表数据，按方案类型索引
    private List<List<CustomLayoutBean.Program>> customLayoutList;

    /**
     * Rebuilds customLayoutList in SEL_TYPE order. The recent entry is a new copy of the cached
     * list, read again on each call. The system and custom entries are the shared CMds lists
     * themselves, so any change made to those lists shows up on the next notify without calling
     * this again.
     */
    private void loadData() {

        CustomLayoutBean recentLayouts = CacheManager.getRecentLayouts();//查看本地缓存数据（最近使用、自定义方案）

        List<CustomLayoutBean.Program> recentLayoutList = new ArrayList<>();//最近使用方案列表
        List<CustomLayoutBean.Program> systemLayoutList = new ArrayList<>();
        List<CustomLayoutBean.Program> myLayoutList = new ArrayList<>();

        customLayoutList.clear();
        // If no recent layouts are cached, index 0 still gets an empty list, so the indexes for
        // system and custom do not shift.
        if (recentLayouts != null) {
            CMd.Syo("新布局 recentLayouts 加载 recentLayouts.getProgramList()=" + recentLayouts.getProgramList().toString());
            recentLayoutList.addAll(recentLayouts.getProgramList());
        } else {
            CMd.Syo("新布局 recentLayouts is null");
        }
        customLayoutList.add(recentLayoutList);// 索引 0
        customLayoutList.add(CMds.systemLayoutList);// 索引 1
        customLayoutList.add(CMds.myLayoutList);// 索引 2


        // selType is used as the child index here, so it must be 0 to 2 when this runs.
        // RadioGroup.check fires the change listener only if the checked button actually changes.
        // When the same tab is still checked, the current selPosition is kept.
        rgProgramType.check(rgProgramType.getChildAt(programPosPoint.selType).getId());

        // This refresh is still needed when check() fired no listener, for example after an item
        // click on the tab that is already checked.
        programAdapter.notifyDatasChang();
    }

    /**
     * Asks the server for one page of the system list, using the shared CMds.systemLayoutPage and
     * the given search name, which is empty for no filter. On success it only redraws the adapter.
     */
    private void interface_handleOfficialList(String searchName) {
        ApiRequest.getInstance().handleOfficialList(CMds.systemLayoutPage,searchName, new HandleOfficialListCallback() {
            @Override
            public void onSuccess() {
                programAdapter.notifyDatasChang();
            }

            @Override
            public void onError(String errorMsg) {
                // The page that failed is asked again by the next load-more.
                if (CMds.systemLayoutPage > 1) {
                    CMds.systemLayoutPage--;
                }
                ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_84));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_exit:
                onBackPressed();
                break;
            case R.id.ll_btn_search:
                String searchName = getSearchName();

                // A new search always starts again from page 1. Either branch sends
                // getSearchName(), which is already "" when the field is blank.
                CMds.systemLayoutPage = 1;
                if (!CMd.isNull(searchName)) {
                    interface_handleOfficialList(searchName);

                } else {
                    interface_handleOfficialList("");

                }
                break;


            case R.id.tv_add_game_pad:
                if (onProgramChoiceListener != null) {
                    onProgramChoiceListener.onProgramOperate(0);
                }
                cancel();
                break;
            case R.id.tv_add_key_mouse:
                if (onProgramChoiceListener != null) {
                    onProgramChoiceListener.onProgramOperate(1);
                }
                cancel();
                break;
            case R.id.tv_delete://删除效果
                // The first check blocks deletes on the system tab before any lookup is done.
                if (programPosPoint.selType == SEL_TYPE_SYSTEM) {
                    //系统方案不可删除，需要提示

                    ToastUtil.Toast(getContext(), "系统方案不可删除");
                    return;
                }
                try {

                    // When no row is selected, selPosition is -1, so get() throws. The catch then
                    // shows the failure toast and nothing is removed.
                    CustomLayoutBean.Program currProgram = customLayoutList.get(programPosPoint.selType).get(programPosPoint.selPosition);//当前方案
                    // A system program is refused on any tab, e.g. one listed under recent.
                    if (currProgram.isSystem()) {
                        ToastUtil.Toast(getContext(), "系统方案不可删除");
                        return;
                    }

                    // The program is taken out of the recent cache from any tab. Only on the
                    // custom tab is it also removed from all layouts and from the shared custom
                    // list, at the same row index it had there.
                    CacheManager.removeOneFromRecentLayouts(currProgram);//删除最近布局

                    if (programPosPoint.selType != SEL_TYPE_RECENT) {
                        if (programPosPoint.selType == SEL_TYPE_CUSTOM) {
                            CacheManager.removeOneFromAllLayouts(currProgram);//删除所有布局

                            if (null!=CMds.myLayoutList&&programPosPoint.selPosition < CMds.myLayoutList.size())
                                CMds.myLayoutList.remove(programPosPoint.selPosition);

                        }

                    }
                    // The selection is reset to recent with no row before the server call. When
                    // the callback's loadData() runs, it checks the recent tab.
                    programPosPoint.setSel(SEL_TYPE_RECENT, -1);

                    int del_id = (int) (currProgram.getId());

                    LogUtil.d("delete id" + currProgram.getId() + " name:" + currProgram.getProgramName());

                    // The server delete is sent after the local lists have already changed. Its
                    // callback shows the success text, reloads the lists and asks for the default
                    // program to be shown.
                    ApiRequest.getInstance().delGamePadLayout(del_id, data -> {
                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_42));
                        loadData();

                        EventBusManager.showDefaultProgram();
                    });


                } catch (Exception e) {
                    ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_43));

                }


                break;
            case R.id.tv_edit:
                if (onProgramChoiceListener != null) {

                    onProgramChoiceListener.onProgramOperate(2);
                }
                cancel();
                break;

        }
    }

    /**
     * Returns the search field text, or "" when the field or its text is missing or CMd.isNull
     * reports it as empty.
     */
    private String getSearchName() {
        String searchName = "";

        if (null != edit_search && null != edit_search.getText() && !CMd.isNull(edit_search.getText().toString()))

            searchName = edit_search.getText().toString();

        return searchName;
    }

    //重置为最近方案、未选中
    public void initListIndex() {
        // Resets both the initial and the current selection to the recent tab with no row. This
        // takes effect on the next loadData() or adapter refresh.
        if (null != programPosPoint) {
            programPosPoint.setInit(ProgramChoiceDialog2.SEL_TYPE_RECENT, -1);
            programPosPoint.setSel(ProgramChoiceDialog2.SEL_TYPE_RECENT, -1);
        }
    }

    public static ProgramChoiceDialog2 build(Context context, OnProgramChoiceListener listener) {
        // The listener is stored before the dialog is returned, so it is already set when the click
        // handlers first fire.
        View view = View.inflate(context, R.layout.dialog_program_choice_list2, null);
        ProgramChoiceDialog2 dialog = new ProgramChoiceDialog2(context, view);
        dialog.onProgramChoiceListener = listener;
        return dialog;
    }


    //列表管理
    private class ProgramAdapter extends RVBaseAdap<Holder, CustomLayoutBean.Program> {

        @Override
        protected Holder onCreateHolder(ViewGroup parent, int viewType) {
            return new Holder(View.inflate(ProgramChoiceDialog2.this.getContext(), R.layout.item_custom_layout_program, null));
        }

        @Override
        protected List<CustomLayoutBean.Program> getDataList() {
            // Returns an empty list when customLayoutList has not been filled or no tab is
            // selected. Otherwise it returns the live list for the current tab, so a row index
            // always refers to that list.
            return BaseUtil.isEmpty(customLayoutList) || programPosPoint.selType == -1 ?
                    new ArrayList<>()
                    : customLayoutList.get(programPosPoint.selType);
        }

        @Override
        protected void onBindHolder(Holder holder, int i, CustomLayoutBean.Program data) {
            holder.tvName.setText(data.getProgramName());
            holder.tvCtrlType.setText(data.isGamePad() ? ProgramChoiceDialog2.this.getContext().getResources().getString(R.string.text_44) : ProgramChoiceDialog2.this.getContext().getResources().getString(R.string.text_45));

            // The control-type text is filled in above, but the label is hidden here, so only the
            // name is visible.
            holder.tvCtrlType.setVisibility(View.GONE);// 暂时隐藏手柄或鼠标标示

            // The game pad flag is stored on the item view under its own tag key, so code outside
            // this bind can read it.
            holder.itemView.setTag(R.id.tag_program_choice_is_game_pad, data.isGamePad());//标记是否手柄方案
            // Only the row whose index equals selPosition is drawn as selected; a value of -1
            // highlights no row.
            if (i == programPosPoint.selPosition) {
                holder.tvName.setSelected(true);
            } else {
                holder.tvName.setSelected(false);
            }
        }

        @Override
        protected void onItemClick(Holder holder, View view, int i, CustomLayoutBean.Program data) {
            // selPosition is set before loadData(). Because the tab does not change, check() fires
            // no listener and the click keeps its highlight.
            programPosPoint.selPosition = i;
            if (onProgramChoiceListener != null) {

                CacheManager.updateRecentLayout(data);//添加或更新    最近使用的方案列表
                // The recent list is rebuilt from the cache that was just updated. The listener is
                // only told about the choice after this, and nothing here runs when no listener
                // was set.
                ProgramChoiceDialog2.this.loadData();//刷新列表


                onProgramChoiceListener.onProgramChoice(data);

            }
            notifyDatasChang();
        }
    }

    /**
     * Holds the two labels found in each row layout. The control-type label is the view with id
     * tv_del.
     */
    private static class Holder extends RecyclerView.ViewHolder {

        private final TextView tvName, tvCtrlType;

        public Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCtrlType = itemView.findViewById(R.id.tv_del);
        }
    }


}
