/*
 * Lets the user choose tags by moving them between two tag lists. The lower list holds
 * suggestions: hot tags when the input is empty, or search results for the typed text. The upper
 * list holds the selection, seeded from the "tags" extra. Clicking a suggestion moves it up,
 * closing a selected tag moves it back down, and the keyboard send or done action creates a new
 * tag on the server and selects it. initTags drops any suggestion whose id is already selected, so
 * no tag shows in both lists. The finish button returns the upper list's tags in the same "tags"
 * extra; with "isEdit" false the input is hidden and no lookups run.
 */
package com.valnerio.helpdesk.ticket;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Tag;
import com.valnerio.helpdesk.entity.TagListResult;
import com.valnerio.helpdesk.service.OtherService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.tag.TagListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：TicketTagsActivity
 */
@NBSInstrumented
public class TicketTagsActivity extends BaseActivity implements View.OnClickListener, TagListView.OnTagClickListener, TextView.OnEditorActionListener, TagListView.OnTagCloseListener {

    private static final String TAG = "TicketTagsActivity";

    public NBSTraceUnit _nbs_trace;

    private TagListView mTlvTagList;
    private TagListView mTlvTagListCheck;
    private EditText mEtTag;

    /**
     * Tags passed in by the caller; never null after onCreate, because a missing extra becomes an
     * empty list. It only seeds the selected view, which from then on holds the real selection.
     */
    private List<Tag> isCheckTagsList;
    /**
     * Defaults to true when the "isEdit" extra is absent; when false the input is hidden, no
     * hot-tag request is made and selected tags are not put in delete mode.
     */
    private boolean isEdit = true;
    /**
     * Category sent with the hot-tag request; falls back to "ticket_r_tag" when the extra is
     * missing or empty.
     */
    private String tagType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_tag);
        // The cast checks only that the extra is a List; element types are not checked here.
        isCheckTagsList = (List<Tag>) getIntent().getSerializableExtra("tags");
        tagType = getIntent().getStringExtra("tagType");

        isEdit = getIntent().getBooleanExtra("isEdit", true);

        if (TextUtils.isEmpty(tagType)) {
            tagType = "ticket_r_tag";
        }
        if (isCheckTagsList == null) {
            isCheckTagsList = new ArrayList<>();
        }
        // initControl reads both isCheckTagsList and isEdit, so the null and default handling
        // above must run first.
        initControl();

        if (isEdit) {
            getHotTagList();
        }
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("编辑标签", "finish");
        setFinishClick(this);
        mEtTag = (EditText) findViewById(R.id.et_tag_add);
        mEtTag.setOnEditorActionListener(this);

        mTlvTagList = (TagListView) findViewById(R.id.tlv_tag_list);
        mTlvTagList.setOnTagClickListener(this);
        mTlvTagList.setDeleteMode(false);

        mTlvTagListCheck = (TagListView) findViewById(R.id.tlv_tag_list_checked);
        mTlvTagListCheck.setmOnTagCloseListener(this);
        // Ties the close action on selected tags to edit mode.
        mTlvTagListCheck.setDeleteMode(isEdit);

        if (isCheckTagsList.size() > 0) {
            mTlvTagListCheck.addTags(isCheckTagsList);
        }

        if (isEdit) {
            mEtTag.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        getHotTagList();
                    } else {
                        requestSearchTagList(s.toString());
                    }
                }
            });
        } else {
            mEtTag.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the send and done actions create a tag. Returning false leaves the event
        // unconsumed, so the system's default handling for the action still runs.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            final String name = v.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                addTag(name);
            }
        }

        return false;
    }

    /**
     * Creates the tag on the server from the trimmed input. On success the returned tag gets the
     * local name, joins the selected list, and a search with an empty keyword is sent; clearing
     * the input then fires the watcher, which reloads hot tags. A null tag counts as failure: a
     * toast is shown and the input keeps its text for another try.
     */
    private void addTag(final String name) {
        showLoadingDialog(null);
        OtherService.getInstance().creatTag(name, new EweiCallBack.RequestListener<Tag>() {
            @Override
            public void requestInfo(Tag tag, boolean httpSucsess, boolean isSuccess) {
                hideLoadingDialog();
                if (tag != null) {
                    tag.name = name;
                    mTlvTagListCheck.addTag(tag);
                    // 创建成功之后 刷新最新标签列表
                    requestSearchTagList("");
                    mEtTag.setText("");
                } else {
                    showToast("创建标签失败！");
                }
            }
        });
    }

    @Override
    public void onClick(View vClick) {
        NBSActionInstrumentation.onClickEventEnter(vClick, this);
        switch (vClick.getId()) {
            case R.id.tv_common_finish: {
                hideSoftKeyboard(mEtTag);

                // Reads the selected view rather than isCheckTagsList, so additions and removals
                // made on this screen are included. The cast is needed because the list must go in
                // as a Serializable extra.
                setResult(RESULT_OK, getIntent().putExtra("tags", (Serializable) getSelectedTag()));
                finish();
            }
            break;
            default:

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private List<Tag> getSelectedTag() {
        return mTlvTagListCheck.getTags();
    }

    @Override
    public void onTagClick(View delImg, Tag tag) {
        mEtTag.setText("");
        mTlvTagListCheck.addTag(tag);
        // 添加完成以后清空查询文本
        mTlvTagList.removeTag(tag);
        // 添加父类完成以后把热门列表删除点击项
    }

    @Override
    public void onTagClickClose(View delImg, Tag tag) {

        mTlvTagList.addTag(tag);

        mTlvTagListCheck.removeTag(tag);
    }


    // 获取热门标签
    private void getHotTagList() {
        OtherService.getInstance().getHotTagList(tagType, new EweiCallBack.RequestListener<List<Tag>>() {
            @Override
            public void requestInfo(List<Tag> tagLists, boolean httpSucsess, boolean isSuccess) {
                // An empty or failed reply leaves the current suggestions on screen.
                if (tagLists != null && !tagLists.isEmpty()) {
                    initTags(tagLists);
                }
            }
        });
    }


    // 查询某一个标签
    private void requestSearchTagList(String keyword) {
        OtherService.getInstance().searchTagList(keyword, new EweiCallBack.RequestListener<TagListResult>() {
            @Override
            public void requestInfo(TagListResult tags, boolean httpSucsess, boolean isSuccess) {

                // A search with no matches also keeps the previous suggestions instead of clearing
                // them.
                if (tags != null && tags.tags != null && tags.tags.size() > 0) {
                    initTags(tags.tags);
                }
            }
        });

    }


    /**
     * Rebuilds the suggestions from scratch, skipping every tag whose id matches a selected tag.
     * Example: the server returns ids 1, 2 and 3 while id 2 is selected, so only 1 and 3 are
     * shown.
     */
    private void initTags(List<Tag> tags) {
        mTlvTagList.clearTag();
        for (Tag tag : tags) {
            boolean isCheck = false;
            for (Tag checktag : mTlvTagListCheck.getTags()) {
                if (Utils.equals(tag.id, checktag.id)) {
                    isCheck = true;
                    break;
                }
            }
            if (!isCheck) {
                // 不在已经选择标签数据的列表数据加入到展示列表中
                mTlvTagList.addTag(tag);
            }
        }
    }

    /**
     * This and the lifecycle overrides below only report events to the tracing agent and then
     * defer to the superclass.
     */
    @Override
    protected void onPostCreate(Bundle bundle) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
