/*
 * Shows a list of information entries with an edit mode for selecting several of them. The right
 * title button switches between normal mode and edit mode, and the mode is stored as the button's
 * tag, which both click handlers read back. Edit mode shows a bottom bar with select-all and
 * delete buttons. info_list holds the selected items, checkNum their count, and the adapter's
 * isSelected map each row's checked state; setCheckBoxShow resets all three together.
 */
package com.valtetro.goodstudent.primary.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valtetro.goodstudent.primary.R;
import com.valtetro.goodstudent.primary.adapter.InfoListViewAdapter;
import com.valtetro.goodstudent.primary.bean.InfoListBean;
import com.valtetro.goodstudent.primary.util.MyToast;

import java.util.ArrayList;
import java.util.List;

public class InfoActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_Right;
	private LinearLayout layout_info_btn;
	private Button btn_info_delete;
	/**
	 * Mode values stored as btn_Right's tag and read back through Integer.valueOf(tag + "").
	 */
	private final int BTN_DELEDE = 0;
	private final int BTN_CANCEL = 1;
	private ListView listView_info;
	private int checkNum = 0;// 记录选中的条目数量
	private InfoListViewAdapter adapter = null;
	/**
	 * info_data backs the adapter; info_list holds the selected subset of its elements.
	 */
	private List<InfoListBean> info_data = new ArrayList<InfoListBean>();
	private ArrayList<InfoListBean> info_list = new ArrayList<InfoListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_info);
		initView();
	}

	
	/**
	 *  初始化
	 */
	private void initView() {
		setTitle(R.string.title_activity_info);
		getBtn_Right().setText(R.string.info_delete);
		btn_Right = getBtn_Right();
		layout_info_btn = (LinearLayout) findViewById(R.id.layout_info_btn);
		btn_info_delete = (Button) findViewById(R.id.btn_info_delete);
		btn_info_delete.setOnClickListener(this);
		btn_Right.setOnClickListener(this);
		findViewById(R.id.btn_info_select_all).setOnClickListener(this);// 全选
		getBtn_Left().setOnClickListener(this);
		listView_info = (ListView) findViewById(R.id.listView_info);
		
		adapter=new InfoListViewAdapter(this, info_data);
		listView_info.setAdapter(adapter);
		listView_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows toggle only in edit mode, when the right button is tagged BTN_CANCEL. position
				// indexes both the adapter's selection map and info_data.
				if (Integer.valueOf(btn_Right.getTag() + "") == BTN_CANCEL) {// 编辑状态
					// Each row view's tag holds the adapter's ViewHolder, which gives access to
					// its checkbox.
					InfoListViewAdapter.ViewHolder holder=(InfoListViewAdapter.ViewHolder) view.getTag();
					holder.cb_item_info.toggle(); //取反选中状态
					adapter.getIsSelected().put(position, holder.cb_item_info.isChecked());//设置状态
					if (holder.cb_item_info.isChecked()==true) {
						info_list.add(info_data.get(position));
						checkNum++;
					} else {
						// Removes the first element of info_list that equals this row's item.
						info_list.remove(info_data.get(position));
						checkNum--;
					}
					// Example: after checking two rows the button reads "删除 ( 2 ) ".
					btn_info_delete.setText("删除" + " ( " + checkNum + " ) ");
				}
			}
		});
		// Sets the initial tag; before this the tag is null, and Integer.valueOf("null") would
		// throw when a row or the right button is clicked.
		setRightBtnModel(BTN_DELEDE);
		adapter.notifyDataSetChanged();//通知适配器更新
	}

	
	/**
	 * 设置右边编辑按钮状态
	 * 
	 * @param mode
	 */
	private void setRightBtnModel(int mode) {
		// Only leaving edit mode resets checkboxes and selection through setCheckBoxShow(false);
		// entering it only relabels the buttons and shows the bar, so onClick calls
		// setCheckBoxShow(true) first.
		switch (mode) {
		case BTN_DELEDE:
			btn_Right.setText("删除");
			btn_Right.setTag(BTN_DELEDE);
			setCheckBoxShow(false);
			layout_info_btn.setVisibility(View.GONE);
			break;
		case BTN_CANCEL:
			btn_Right.setText("取消");
			btn_Right.setTag(BTN_CANCEL);
			btn_info_delete.setText("删除");
			layout_info_btn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置复选框显示状态
	 * 
	 * @param boo
	 */
	private void setCheckBoxShow(boolean boo) {
		// Covers only the row views the ListView currently holds: each checkbox is shown or hidden
		// and unselected, and adapter.initDate() runs once per row.
		for (int i = 0; i < listView_info.getChildCount(); i++) {
			InfoListViewAdapter.ViewHolder vHollder = (InfoListViewAdapter.ViewHolder) listView_info.getChildAt(i).getTag();
			vHollder.cb_item_info.setVisibility(boo ? View.VISIBLE : View.GONE);
			vHollder.cb_item_info.setSelected(false);
			adapter.initDate();
		}
		// Runs on both entering and leaving edit mode, so each starts with zero selected.
		info_list.clear();
		checkNum = 0;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.base_btn_back:
			finish();
			break;

		case R.id.btn_info_select_all:// 全选
			// Clearing first keeps addAll from adding items twice; example: with 5 entries
			// checkNum becomes 5 and the button reads "删除 ( 5 ) ".
			if (!info_list.isEmpty()) {
				info_list.clear();
			}
			info_list.addAll(info_data);

			for (int i = 0; i < listView_info.getChildCount(); i++) {
				InfoListViewAdapter.ViewHolder vHollder = (InfoListViewAdapter.ViewHolder) listView_info.getChildAt(i).getTag();
				vHollder.cb_item_info.setVisibility(View.VISIBLE);
				adapter.initDate_selectAll();
			}
			checkNum = info_data.size();
			adapter.notifyDataSetChanged();
			btn_info_delete.setText("删除" + " ( " + checkNum + " ) ");
			break;

		case R.id.btn_info_delete:// 删除选中条目
			MyToast.showShort(this, "删除操作");
			break;

		case R.id.base_btn_right:// 操作列表
			// In normal mode a click shows the checkboxes and enters edit mode; in edit mode it
			// returns to normal mode, which also clears the selection.
			switch (Integer.valueOf(v.getTag() + "")) {
			case BTN_DELEDE:
				setCheckBoxShow(true);
				setRightBtnModel(BTN_CANCEL);
				break;
			case BTN_CANCEL:
				setRightBtnModel(BTN_DELEDE);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}

	}

}
