/*
 * Binds fund records to rows of the list_funds layout. Each row shows a signed, coloured amount, a
 * normalised time string, the remark and the transaction type description. Row views are cached in
 * a ViewHolder stored as the row's tag, so recycled rows skip the findViewById lookups.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Funds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 资金记录适配器
 */
public class NotesAdatper extends BaseSimpleAdapter<Funds> {
	public NotesAdatper(Context context, List<Funds> data) {
		super(context, data);
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
    	
        // The layout is inflated only when no recycled row is passed in. A recycled row already
        // carries its ViewHolder as its tag, so the four lookups below are skipped.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_funds, parent, false);
            holder = new ViewHolder();
            holder.tv_trans_amount = (TextView) convertView.findViewById(R.id.tv_trans_amount);
            holder.tv_trans_time = (TextView) convertView.findViewById(R.id.tv_trans_time);
            holder.tv_trans_remark = (TextView) convertView.findViewById(R.id.tv_trans_remark);
            holder.tv_trans_title= (TextView) convertView.findViewById(R.id.tv_trans_title);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        Funds item = getItem(position);
        // A null item leaves the recycled row's previous texts in place.
        if(item!= null){
        	double transAmount = item.transAmount;

        	// Only an exact "+" operation gets the green "+" prefix. Every other value, null
        	// included, is shown as a red "-" amount.
        	if("+".equals(item.toInvestOp)){
        		holder.tv_trans_amount.setTextColor(context.getResources().getColor(R.color.text_color_greed));
        		holder.tv_trans_amount.setText("+" + StringUtil.doubleFormat(transAmount));
        	}else{
        		holder.tv_trans_amount.setTextColor(context.getResources().getColor(R.color.text_color_red_));
        		holder.tv_trans_amount.setText("-" + StringUtil.doubleFormat(transAmount));
        	}
        	
        	// The date's toString text is parsed and re-formatted with the same pattern. If
        	// parsing throws, the raw toString text is shown unchanged.
        	String time = item.transDate.toString();
        	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	try {
				time = sf.format(sf.parse(time));
			} catch (ParseException e) {
			}
        	
        	holder.tv_trans_time.setText(time);
        	holder.tv_trans_remark.setText(item.remark);      
        	
        	holder.tv_trans_title.setText(item.transTypeDesc);        	
        }
        
        return convertView;
    }
    
    class ViewHolder{
    	private TextView tv_trans_amount;    
    	private TextView tv_trans_time;
    	private TextView tv_trans_remark;	
    	private TextView tv_trans_title;
    }
}
