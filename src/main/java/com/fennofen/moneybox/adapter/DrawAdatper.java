/*
 * Shows one withdrawal record per row. It builds a status line from the operation name and a
 * status label, trims the time, and formats the amount with StringUtil.prettyCurrency. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.DrawRecord;

import java.util.List;

/**
 * 提现记录Adapter
 */
public class DrawAdatper extends BaseSimpleAdapter<DrawRecord> {
    public DrawAdatper(Context context, List<DrawRecord> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.list_draw, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.operateName = (TextView) convertView.findViewById(R.id.tv_draw_operate_list);
            viewHolder.drawStatus = (TextView) convertView.findViewById(R.id.tv_draw_status_list);
            viewHolder.date = (TextView) convertView.findViewById(R.id.tv_time_list);
            viewHolder.typeAmount= (TextView) convertView.findViewById(R.id.amount_draw);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.tv_amount_draw);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        // The operation name from getFName also starts the status line and the amount label, which
        // is this name followed by "金额".
        DrawRecord entity = getItem(position);
        String operate = entity.getFName();
        viewHolder.operateName.setText(operate);
        try {
            if (entity.getFStatus() != null) {
                // Looks the status up by its exact enum constant name. An unknown name makes
                // valueOf throw, and the catch then shows the raw status. A null status clears the
                // view's text.
                viewHolder.drawStatus.setText(operate+DrawStatus.valueOf(entity.getFStatus()).getStatus());
            } else {
                viewHolder.drawStatus.setText("");
            }
        } catch (Exception e) {
            if (entity.getFStatus() != null) {
                viewHolder.drawStatus.setText(entity.getFStatus());
            }
        }

        String time = entity.getFBizTime();
        // Keeps only the text before the first '.', so "12:30:45.0" is shown as "12:30:45"; "[.]"
        // is a regex for a literal dot.
        viewHolder.date.setText(time.split("[.]")[0]);
        viewHolder.amount.setText(StringUtil.prettyCurrency(entity.getFAmount()));
        viewHolder.typeAmount.setText(operate+"金额");
        return convertView;
    }

    class ViewHolder {
        public TextView operateName;
        public TextView drawStatus;
        public TextView date;
        public TextView typeAmount;
        public TextView amount;
    }

    /**
     * Maps status codes, sent as constant names, to display text. The name must match exactly:
     * "success" shows 成功, while "SUCCESS" falls to the catch, which shows the raw value without
     * the operation name.
     */
    enum DrawStatus {
        success("成功"), ing("进行中"), fail("失败"), out_submit("申请提交成功"), out_approve("审核通过"), out_subbank("提交银行");
        private String status;

        DrawStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
