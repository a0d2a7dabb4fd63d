/*
 * Renders a list of products as rows, with rate, period, labels, a hot tag, award rates, an
 * optional countdown and a circular purchase progress button. getView picks the row through
 * getViewHolder, stores the entity in the info field and then calls showInfo, which writes through
 * the shared viewHolder field. Clicks on the row body and on the progress button both go to
 * onClick. onClick finds the entity through the position tagged on the clicked view and starts a
 * detail screen, a web purchase page or the account screen. setData replaces the list and clears
 * the set of countdown positions, which callers read through getPositonSet.
 */
package com.fennofen.moneybox.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.base.http.config.Server;
import com.base.util.AndroidUtil;
import com.base.util.StringUtil;
import com.base.util.UIHelper;
import com.fennofen.moneybox.R;
import com.fennofen.moneybox.bean.Extension;
import com.fennofen.moneybox.bean.MemberAwardRate;
import com.fennofen.moneybox.bean.ProductEntity;
import com.fennofen.moneybox.ui.activity.HqbInfoActivity;
import com.fennofen.moneybox.ui.activity.LhbProductActivity;
import com.fennofen.moneybox.ui.activity.MJProductActivity;
import com.fennofen.moneybox.ui.activity.ProductActivity;
import com.fennofen.moneybox.ui.dummy.AccountActivity;
import com.fennofen.moneybox.ui.dummy.MyWebViewActivity;
import com.fennofen.moneybox.util.AccountManager;
import com.fennofen.moneybox.util.DateUtil;
import com.fennofen.moneybox.widget.RoundProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商品adapter
 */

public class ProductAdapter extends BaseAdapter implements View.OnClickListener {

    private Context              context;
    private List<ProductEntity>  dataList     = null;
    /**
     * Holds the views of the row currently being bound. getViewHolder sets it and showInfo writes
     * through it, so the two must run back to back for the same row.
     */
    private ViewHolder           viewHolder;
    /**
     * Collects the positions of rows that display a countdown. It is filled during binding and
     * emptied whenever setData swaps the list.
     */
    private Set<Integer>         positionSet  = new HashSet<Integer>();
    /**
     * The entity for the row being bound. getView sets it just before showInfo reads it.
     */
    private ProductEntity        info;
    private Handler              handler;
    /**
     * Key passed, together with the handler, to DateUtil.startTimer each time a countdown row is
     * bound.
     */
    private String               daojishikey;

    /**
     * The data list starts null. Until setData supplies a non-empty list, the adapter shows a
     * single blank row.
     */
    public ProductAdapter(Context mContext, Handler handler, String daojishikey) {
        this.context = mContext;
        this.handler = handler;
        this.daojishikey = daojishikey;
    }

    public int getCount() {

        // Reports one row when there is no data, so getView returns a blank placeholder View
        // instead of the list being empty.
        return (dataList != null && !dataList.isEmpty()) ? dataList.size() : 1;
    }

    /**
     * Reads the list directly, so it only works once setData has supplied a non-empty list.
     */
    public ProductEntity getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns a row view whose holder has been placed in viewHolder. The row is reused when the
     * recycled view carries a holder under tag_first; otherwise a new row is inflated.
     */
    private View getViewHolder(View convertView, int position) {

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }

        // A recycled view with no holder tag, such as the blank placeholder View from the empty
        // state, is treated like a missing one and a fresh row is inflated.
        if (convertView == null || viewHolder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_product, null);
            viewHolder = new ViewHolder();
            viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name_tv);
            viewHolder.tv_bianqian = (TextView) convertView.findViewById(R.id.tv_bianqian);
            viewHolder.shouyi = (TextView) convertView.findViewById(R.id.shouyi_tv);
            viewHolder.huiyuan = (TextView) convertView.findViewById(R.id.huiyuan_tv);
            viewHolder.jiaxi_tv = (TextView) convertView.findViewById(R.id.jiaxi_tv);
            viewHolder.tv_tuziqixian = (TextView) convertView.findViewById(R.id.tv_tuziqixian);
            viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            // Listeners are attached once per inflated row. The adapter itself handles the clicks
            // and tells the two views apart by id in onClick.
            viewHolder.rlItem.setOnClickListener(this);
            viewHolder.daojishi = (TextView) convertView.findViewById(R.id.daojishi);
            viewHolder.zhuangrang_line = (LinearLayout) convertView.findViewById(R.id.zhuangrang_line);
            viewHolder.buy_pragress = (RoundProgressBar) convertView.findViewById(R.id.buy_pragress);

            viewHolder.tv_tuziqixian_name = (TextView) convertView.findViewById(R.id.tv_tuziqixian_name);
            viewHolder.line_huodong = (LinearLayout) convertView.findViewById(R.id.line_huodong);
            viewHolder.buy_pragress.setOnClickListener(this);
            convertView.setTag(R.id.tag_first, viewHolder);
        }
        // The position is re-tagged on every bind because recycled rows move between positions.
        // onClick reads it back from tag_second to find the entity.
        viewHolder.rlItem.setTag(R.id.tag_second, position);
        viewHolder.buy_pragress.setTag(R.id.tag_second, position);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // With data, the real row is bound. Otherwise the single row counted by getCount is an
        // empty View.
        if (dataList != null && !dataList.isEmpty()) {
            view = getViewHolder(convertView, position);
            info = dataList.get(position);
            showInfo(position);
        } else {
            view = new View(context);
        }
        return view;
    }

    private void showInfo(int position) {
        // For types 1 and 2, isFloatPeriod 2 shows a "min~max" period and 1 shows a fixed period.
        // Likewise isFloat 2 shows "min%~max%" and 1 shows the final rate. Unmatched codes leave
        // whatever text the recycled row held.
        if (info.parentProductType == 1) {
            if (info.isFloatPeriod == 2) {
                viewHolder.tv_tuziqixian.setText(String.format(context.getString(R.string.qixiantian_str), info.minPeriod + "~" + info.maxPeriod));
            } else if (info.isFloatPeriod == 1) {
                viewHolder.tv_tuziqixian.setText(String.format(context.getString(R.string.qixiantian_str), info.investPeriod));
            }

            if (info.isFloat == 2) {
                viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
            } else if (info.isFloat == 1) {
                viewHolder.shouyi.setText(info.finalRate + "%");
            }
        } else if (info.parentProductType == 2) {
            if (info.isFloatPeriod == 2) {
                viewHolder.tv_tuziqixian.setText(String.format(context.getString(R.string.qixiantian_str), info.minPeriod + "~" + info.maxPeriod));
            } else if (info.isFloatPeriod == 1) {
                viewHolder.tv_tuziqixian.setText(String.format(context.getString(R.string.qixiantian_str), info.investPeriod));
            }
            if (info.isFloat == 2) {
                viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
            } else if (info.isFloat == 1) {
                viewHolder.shouyi.setText(info.finalRate + "%");
            }
        } else if (info.parentProductType == 3) {
            viewHolder.tv_tuziqixian.setText(R.string.suicunsuiqu);
            if (info.isFloat == 2) {
                viewHolder.shouyi.setText(info.minRate + "%~" + info.maxRate + "%");
            } else if (info.isFloat == 1) {
                viewHolder.shouyi.setText(info.finalRate + "%");
            }
        }
        // The period text is read back from the view so it can be styled. If it contains 天 after
        // the first character, only the last character is shrunk to 0.6 size; any other text is
        // shrunk to 0.8 as a whole.
        String qixianStr = viewHolder.tv_tuziqixian.getText().toString();
        SpannableString msp1 = new SpannableString(qixianStr);
        if (qixianStr.indexOf("天") > 0) {
            msp1.setSpan(new RelativeSizeSpan(0.6f), qixianStr.length() - 1, qixianStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            msp1.setSpan(new RelativeSizeSpan(0.8f), 0, qixianStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewHolder.tv_tuziqixian.setText(msp1);
        viewHolder.productName.setText(info.productName);
        // With no labels, the label strip is hidden. Otherwise one bordered 9sp TextView is added
        // per label, with a 5dp right margin and 4dp/1dp padding.
        if (info.labelList == null || info.labelList.length == 0) {
            viewHolder.line_huodong.setVisibility(View.GONE);

        } else {
            LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewHolder.line_huodong.setVisibility(View.VISIBLE);
            // Clears the label views left by a recycled row before adding this product's labels.
            viewHolder.line_huodong.removeAllViews();
            llLp.rightMargin = AndroidUtil.dip2px(context, 5);
            for (int i = 0; i < info.labelList.length; i++) {

                TextView huodong = new TextView(context);
                huodong.setTextColor(context.getResources().getColor(R.color.btn_bg_color));
                huodong.setLayoutParams(llLp);
                huodong.setTextSize(9.0f);
                huodong.setText(info.labelList[i]);
                huodong.setPadding(AndroidUtil.dip2px(context, 4), AndroidUtil.dip2px(context, 1), AndroidUtil.dip2px(context, 4), AndroidUtil.dip2px(context, 1));
                huodong.setBackgroundResource(R.drawable.biankuang_yellow);
                huodong.setSingleLine(true);
                viewHolder.line_huodong.addView(huodong);
            }

        }
        // The hot tag is shown only when the extension JSON parses to an Extension whose
        // hot_product is non-empty.
        if (StringUtil.isEmpty(info.extension)) {
            viewHolder.tv_bianqian.setVisibility(View.GONE);
        } else {
            Extension extension = JSON.parseObject(info.extension, Extension.class);
            if (StringUtil.isEmpty(extension.hot_product)) {
                viewHolder.tv_bianqian.setVisibility(View.GONE);
            } else {
                viewHolder.tv_bianqian.setVisibility(View.VISIBLE);
                viewHolder.tv_bianqian.setText(extension.hot_product);
            }
        }
        // Award rates are concatenated as "+x%" pieces, and the member rate is moved to the end.
        // For example, a type 1 award of 1.0 and a type 2 award of 0.5 give "+1.0%+0.5%", and the
        // member badge becomes visible.
        if (info.awardList != null && !info.awardList.isEmpty()) {

            String jiaxi = "";
            float huiyuanjiaxi = 0;

            viewHolder.jiaxi_tv.setVisibility(View.VISIBLE);
            for (MemberAwardRate rate : info.awardList) {

                if (rate.rateType == 2) {
                    // If several awards have rateType 2, only the last one is kept.
                    huiyuanjiaxi = rate.awardRate;
                } else {
                    jiaxi += "+" + rate.awardRate + "%";
                }
            }
            if (huiyuanjiaxi > 0) {
                jiaxi += "+" + huiyuanjiaxi + "%";
                viewHolder.huiyuan.setVisibility(View.VISIBLE);
            } else {
                viewHolder.huiyuan.setVisibility(View.GONE);
            }
            viewHolder.jiaxi_tv.setText(jiaxi);

        } else {
            viewHolder.huiyuan.setVisibility(View.GONE);
            viewHolder.jiaxi_tv.setVisibility(View.GONE);
        }

        // Each of up to three "%" signs is shrunk to half size. For example, in "6.0%~8.0%" the
        // first sign is at index 3; the text is longer than 4, so the next sign, at index 8, is
        // shrunk too; length 9 is not greater than 9, so the search stops.
        String text = viewHolder.shouyi.getText().toString();
        SpannableString msp2 = new SpannableString(text);
        int one = text.indexOf("%");
        msp2.setSpan(new RelativeSizeSpan(0.5f), one, one + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (text.length() > one + 1) {
            int two = text.indexOf("%", one + 1);
            msp2.setSpan(new RelativeSizeSpan(0.5f), two, two + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (text.length() > two + 1) {
                int three = text.indexOf("%", two + 1);
                msp2.setSpan(new RelativeSizeSpan(0.5f), three, three + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        viewHolder.shouyi.setText(msp2);
        // Collect products and rows with newUserMark 2 show the countdown row. Their position is
        // recorded in positionSet, and DateUtil.startTimer is called with this adapter's key and
        // handler on every such bind.
        if (info.isCollect == 1 || info.newUserMark == 2) {
            viewHolder.zhuangrang_line.setVisibility(View.VISIBLE);
            viewHolder.daojishi.setText(DateUtil.formatTime(info.countdown, context));

            positionSet.add(position);
            DateUtil.startTimer(daojishikey, handler);
        } else {
            viewHolder.zhuangrang_line.setVisibility(View.GONE);
        }

        viewHolder.buy_pragress.setMax(100);
        // When the remaining amount divided by 10000 is under 100, the row is drawn in the grey,
        // disabled style. For example, accuAmount 1000000 and salesAmount 100000 give 900000 /
        // 10000 = 90, so the row is grey with full progress.
        if ((info.accuAmount - info.salesAmount) / 10000d < 100) {
            viewHolder.buy_pragress.setEnabled(false);
            viewHolder.buy_pragress.setText(context.getString(R.string.shouxin));
            viewHolder.buy_pragress.setTextColor(context.getResources().getColor(R.color.progress_color_hui));
            viewHolder.buy_pragress.setCricleColor(context.getResources().getColor(R.color.white));
            viewHolder.buy_pragress.setCricleProgressColor(context.getResources().getColor(R.color.progress_color_hui));
            viewHolder.buy_pragress.setProgress(100);

            viewHolder.shouyi.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
            viewHolder.jiaxi_tv.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
            viewHolder.productName.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
            viewHolder.huiyuan.setBackgroundResource(R.drawable.huiyuan_bg_nomal);
            viewHolder.tv_tuziqixian.setTextColor(context.getResources().getColor(R.color.text_color_product_hui));
            // These hides run after the earlier label, tag and countdown steps, so they override
            // any visibility set there for this row.
            viewHolder.tv_bianqian.setVisibility(View.GONE);
            viewHolder.line_huodong.setVisibility(View.GONE);
            viewHolder.zhuangrang_line.setVisibility(View.GONE);
        } else {
            // Every colour and the enabled state are set again in this branch, so a recycled grey
            // row is fully restored.
            viewHolder.buy_pragress.setEnabled(true);
            viewHolder.buy_pragress.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.buy_pragress.setText(context.getString(R.string.qiang_gou));
            viewHolder.buy_pragress.setCricleColor(context.getResources().getColor(R.color.btn_bg_color));
            viewHolder.buy_pragress.setCricleProgressColor(context.getResources().getColor(R.color.progress_color_qh));
            // The progress percentage comes from StringUtil.productEdu, using the amount, the
            // accumulated and sold amounts and the minimum investment.
            int baifen = StringUtil.productEdu(info.amount, info.accuAmount, info.salesAmount, info.minInvestLimit);
            viewHolder.buy_pragress.setProgress(baifen);
            viewHolder.shouyi.setTextColor(context.getResources().getColor(R.color.chart_color_sh));
            viewHolder.jiaxi_tv.setTextColor(context.getResources().getColor(R.color.chart_color_sh));
            viewHolder.productName.setTextColor(context.getResources().getColor(R.color.text_color_productName));
            viewHolder.huiyuan.setBackgroundResource(R.drawable.huiyuan_bg_select);
            viewHolder.tv_tuziqixian.setTextColor(context.getResources().getColor(R.color.text_color_product_time));
        }

    }

    /**
     * Swaps the list and clears the recorded countdown positions. It does not notify the list
     * view, so a refresh is left to the caller.
     */
    public void setData(List<ProductEntity> dataList) {
        positionSet.clear();
        this.dataList = dataList;

    }

    /** 不同的视图绑定不同的view */
    static class ViewHolder {
        TextView          productName;
        TextView          huiyuan;
        LinearLayout      line_huodong;
        TextView          shouyi;
        TextView          jiaxi_tv;
        TextView          tv_tuziqixian;
        TextView          tv_bianqian;
        TextView          tv_tuziqixian_name;
        RelativeLayout    rlItem;
        LinearLayout      zhuangrang_line;
        TextView          daojishi;
        RoundProgressBar  buy_pragress;
    }

    /**
     * Clicks are ignored while UIHelper reports a fast double click. Otherwise the entity is
     * looked up from the position tagged on the clicked view.
     */
    @Override
    public void onClick(View v) {
        if (!UIHelper.isFastDoubleClick()) {
            Intent intent;
            int positon = (Integer) v.getTag(R.id.tag_second);
            ProductEntity entity = dataList.get(positon);
            // This web view intent and its arguments are used only by the purchase button branch.
            intent = new Intent(context, MyWebViewActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("have_title", true);
            args.putBoolean("pullToRefresh", false);

            switch (v.getId()) {
                case R.id.rl_item: {
                    if (entity.parentProductType == 3) {
                        // Within type 3, productType 3201 opens LhbProductActivity and any other
                        // type opens HqbInfoActivity. Both receive the product id and name.
                        if (3201 == entity.productType) {
                            Intent myintent = new Intent(context, LhbProductActivity.class);

                            myintent.putExtra("productId", entity.fid);
                            myintent.putExtra("productName", entity.productName);
                            context.startActivity(myintent);
                        } else {
                            Intent myintent = new Intent(context, HqbInfoActivity.class);
                            myintent.putExtra("productId", entity.fid);
                            myintent.putExtra("productName", entity.productName);
                            context.startActivity(myintent);
                        }
                    } else {
                        if (entity.isCollect == 1) {
                            Intent myintent = new Intent(context, MJProductActivity.class);
                            myintent.putExtra("productId", entity.fid);
                            myintent.putExtra("productName", entity.productName);
                            context.startActivity(myintent);
                        } else {
                            Intent myintent = new Intent(context, ProductActivity.class);
                            myintent.putExtra("productId", entity.fid);
                            // For non-collect products with investType 2, a fixed kezhuanchanpin
                            // title is passed instead of the product name.
                            if (entity.investType == 2) {
                                myintent.putExtra("productName", context.getString(R.string.kezhuanchanpin));
                            } else {
                                myintent.putExtra("productName", entity.productName);
                            }

                            context.startActivity(myintent);
                        }
                    }
                    MobclickAgent.onEvent(context, "home_recommeded_product_row");

                }
                    break;
                case R.id.buy_pragress: {
                    // Logged-in users open the purchase page in the web view, built from the
                    // transfer URL for investType 2 or the detail URL otherwise, with "&fid=" and
                    // the id appended. Others are sent to AccountActivity. The analytics event is
                    // sent in both cases.
                    if (AccountManager.getAccountManager().isLogin) {
                        if (entity.investType == 2) {
                            args.putString("webUrl", Server.zhuanRangGouMai() + "&fid=" + entity.fid);
                        } else {
                            args.putString("webUrl", Server.productDetail() + "&fid=" + entity.fid);
                        }
                        intent.putExtras(args);
                        context.startActivity(intent);
                    } else {
                        Intent intent1 = new Intent(context, AccountActivity.class);
                        context.startActivity(intent1);
                    }
                    MobclickAgent.onEvent(context, "home_recommeded_product_buy");
                }
                    break;
            }
        }
    }

    /**
     * Returns the adapter's own set rather than a copy, so it reflects later binds and the clear
     * done by setData.
     */
    public Set getPositonSet() {
        return positionSet;
    }

    /**
     * Returns the list reference last passed to setData, which may be null.
     */
    public List<ProductEntity> getData() {
        return dataList;
    }

}
