/*
 * A full-screen, focusable popup that asks the user to confirm a change to one Task. The
 * constructor keeps the anchor view, the task and the list row's ViewHolder, then builds the
 * content. show() centers the popup over the anchor's window. The confirm button dismisses it and
 * hands those three objects to the listener set with setOnTaskChangeListener.
 */
package com.norrivo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norrivo.R;
import com.norrivo.db.table.Task;
import com.norrivo.widget.adapters.TaskListAdapter;

/**
 * 用于编辑任务修改pop而自定义
 */
public class TaskChangePopView extends PopupWindow implements View.OnClickListener {
	private Context context;
	private TaskListAdapter.ViewHolder viewHolder;
	private Task task;
	private View view;

	private OnTaskChangeListener listener;

	public TaskChangePopView(Context context, View parent, Task task,
			TaskListAdapter.ViewHolder viewHolder) {
		super(context, null);
		this.context = context;
		// The parent argument serves both as the anchor for showAtLocation and as the view passed
		// to the listener.
		this.view = parent;
		this.task = task;
		this.viewHolder = viewHolder;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_task_change_layout, null);
		view.findViewById(R.id.pop_task_change_confirm_btn).setOnClickListener(
				this);
		view.findViewById(R.id.pop_task_change_cancel_btn).setOnClickListener(
				this);
		setContentView(view);
		// The content matches the parent in both directions, so together with the transparent
		// background it covers the whole window around the buttons.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.color.transparent));
	}

	public void show() {
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_task_change_confirm_btn:
			dismiss();
			if (listener != null) {
				listener.onTaskChange(view, task, viewHolder);
			}
			break;
		// Cancel only dismisses the popup; the listener is not told.
		case R.id.pop_task_change_cancel_btn:
			dismiss();
			break;
		}
	}

	public void setOnTaskChangeListener(OnTaskChangeListener listener) {
		this.listener = listener;
	}

	public interface OnTaskChangeListener {
		public void onTaskChange(View v, Task task,
				TaskListAdapter.ViewHolder viewHolder);
	}

}
