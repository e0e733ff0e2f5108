/*
 * Binds each VipShelvesBean to an item_vip_shelves row. The text fields are filled through
 * Tools.noNull, and the description label's visibility depends on whether logoDesc has text. The
 * four text views switch between two colors as the row gains or loses focus.
 */
package com.galmenia.MVPX.activity.vipCenter.adapter;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.model.VipShelvesBean;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

public class VipShelvesAdapter extends BaseRecyclerAdapter<VipShelvesBean> {
    public VipShelvesAdapter(List<VipShelvesBean> data) {
        super(R.layout.item_vip_shelves, data);
    }

    @Override
    public void convert(BaseViewHolder helper, VipShelvesBean bean) {
        helper.setText(R.id.tv_logo_desc, Tools.noNull(bean.logoDesc));
        // The flag is true only when logoDesc has text, so the label's visibility follows whether
        // a description exists.
        helper.setGone(R.id.tv_logo_desc, !TextUtils.isEmpty(bean.logoDesc));
        helper.setText(R.id.tv_name, Tools.noNull(bean.name));
        helper.setText(R.id.tv_price, Tools.noNull(bean.price));
        helper.setText(R.id.tv_crossedPrice, "原价 ¥" + Tools.noNull(bean.crossedPrice));

        // Rows are recycled, so every bind first resets the colors to the unfocused set. Without
        // this, a row reused after being focused could keep the highlight color.
        textViewColor(helper,false, R.id.tv_name, R.id.tv_unit, R.id.tv_price, R.id.tv_crossedPrice);
        helper.itemView.setOnFocusChangeListener((v, hasFocus) -> textViewColor(helper, hasFocus, R.id.tv_name, R.id.tv_unit, R.id.tv_price, R.id.tv_crossedPrice));
    }

    /**
     * 根据Item焦点状态设置文字颜色
     */
    private void textViewColor(BaseViewHolder helper, boolean focus, int... ids) {
        int color = ContextCompat.getColor(MVPApp.getInstance(), focus ? R.color.vip_cardView_text_s : R.color.vip_cardView_text_n);
        for (int tvID : ids) {
            helper.setTextColor(tvID, color);
        }
    }

}
