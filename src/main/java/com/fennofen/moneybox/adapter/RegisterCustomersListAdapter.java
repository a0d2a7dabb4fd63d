/*
 * Shows one row per InvestCustomersRecord, reusing rows through a ViewHolder stored in the view
 * tag. Each bind copies the record's getter values into six text views.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.InvestCustomersRecord;

import java.util.List;

public class RegisterCustomersListAdapter extends BaseSimpleAdapter<InvestCustomersRecord> {

    public RegisterCustomersListAdapter(Context context,List<InvestCustomersRecord> list) {
        // BaseSimpleAdapter keeps the list and provides the inflater and getItem used in getView.
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder holder;
       if(convertView == null){
           // Passing the parent with false applies its layout params without attaching the row,
           // which the list does itself.
           convertView = inflater.inflate(R.layout.registercustomerslist_item , parent , false);
           holder = new ViewHolder();
           holder.nameTv = (TextView)convertView.findViewById(R.id.name);
           holder.rigisterTimeTv = (TextView)convertView.findViewById(R.id.rigitertime);
           holder.recentlyMoneyTv = (TextView)convertView.findViewById(R.id.investmoney);
           holder.investNumTv = (TextView)convertView.findViewById(R.id.invest_num);
           holder.allinvestMoneyTv = (TextView)convertView.findViewById(R.id.all_investmoney);
           holder.investTimeTv = (TextView)convertView.findViewById(R.id.rtime);
           convertView.setTag(holder);
       }else{
           // A recycled row already carries its holder, so no view lookups repeat.
           holder = (ViewHolder)convertView.getTag();
       }
       InvestCustomersRecord item = getItem(position);
       holder.nameTv.setText(item.getName());
       holder.rigisterTimeTv.setText(item.getRegistertime());
       holder.recentlyMoneyTv.setText(item.getLastir());
       // The count is suffixed with "笔", e.g. 3 becomes "3笔".
       holder.investNumTv.setText(item.getIrcount()+"笔");
       holder.allinvestMoneyTv.setText(item.getCountir());
       holder.investTimeTv.setText(item.getLasttime());
       return convertView;
    }

    class ViewHolder{
        public TextView nameTv;
        public TextView phoneTv;
        public TextView rigisterTimeTv;
        public TextView recentlyMoneyTv;
        public TextView investNumTv;
        public TextView allinvestMoneyTv;
        public TextView investTimeTv;
    }
}
