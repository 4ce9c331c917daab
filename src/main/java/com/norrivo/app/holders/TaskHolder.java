/*
 * Fills the home-screen task card with a count of new tasks and opens the task web page on tap. On
 * a click, it logs an analytics event and builds the task URL with the current patient id as the
 * userid query value. It then sets two shared-preference values and opens GeneralWebActivity with
 * the title "任务".
 */
package com.norrivo.app.holders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.bases.BaseHolder;
import com.norrivo.bases.UiUtils;
import com.norrivo.constant.WebParams;
import com.norrivo.utils.SharedPreferenceHelper;
import com.tendcloud.tenddata.TCAgent;

/**
 * @ClassName: TaskHolder
 * @Description: 首页-任务
 */
public class TaskHolder extends BaseHolder<Object> {

    LinearLayout llTask;
    TextView taskCount;
    Context context;

    public TaskHolder(Context context) {
        this.context = context;
    }

    @Override
    public View initView() {
        View view = UiUtils.inflate(R.layout.index_task);
        taskCount = (TextView) view.findViewById(R.id.task_count);
        llTask = (LinearLayout) view.findViewById(R.id.ll_task);
        llTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(context, "home", "home_task");
                // The patient id is read at click time, so the URL always reflects the user logged
                // in at that moment.
                String url = WebParams.WEB_TASK + "?userid=" + AppContext.getInstance().getUser_2().getPatientid();
                // Both preference values are written before the web screen starts.
                SharedPreferenceHelper.getInstance().setUpdateIndex(true);
                SharedPreferenceHelper.getInstance().setShareModule(1);
                GeneralWebActivity.startThisActivity(context, "任务", url);
            }
        });
        return view;
    }

    @Override
    public void refreshView(Object o) {
        // The argument must be an Integer. A null throws on unboxing. For example, 0 shows the "no
        // new tasks" text, and 3 shows "您今天有3条新任务".
        int finishCount = (Integer) o;
        if (finishCount == 0) {
            taskCount.setText("您今天没有新任务");
        } else {
            taskCount.setText("您今天有" + finishCount + "条新任务");
        }
    }
}
