/*
 * Wraps one banner card's views and fills them from either a BannerBean or a GameListBean. setData
 * loads the picture with Glide into the image view and writes the name into the title. setData
 * only does something when the object was built with an image view and a title view. The date view
 * is filled only for game entries, and only when it was supplied.
 */
package com.galmenia.MVPX.bean;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.model.BannerBean;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.utils.Tools;

public class HomeBannerView {
    public CardView cardView;
    public ImageView imageView;
    public TextView textView;
    public TextView tvDate;
    public Object dataBean;

    public HomeBannerView(CardView cardView) {
        this.cardView = cardView;
    }

    public HomeBannerView(CardView cardView, ImageView imageView, TextView textView, TextView tvDate) {
        this.cardView = cardView;
        this.imageView = imageView;
        this.textView = textView;
        this.tvDate = tvDate;
    }

    public HomeBannerView(CardView cardView, ImageView imageView, TextView textView, Object data) {
        this.cardView = cardView;
        this.imageView = imageView;
        this.textView = textView;
        this.dataBean = data;
    }

    public void setData(Object data) {
        // Returns before storing data, so a card built with the one-argument constructor keeps its
        // previous dataBean.
        if (imageView == null || textView == null) return;

        this.dataBean = data;
        if (data instanceof BannerBean) {
            BannerBean bean = (BannerBean) data;
            // Glide is given the application context, so the load is not tied to an activity's
            // lifecycle.
            Glide.with(MVPApp.getInstance()).load(bean.bannerImg)
                    .apply(Tools.getGlideOptions())
                    .into(imageView);
            textView.setText(Tools.noNull(bean.bannerName));

        } else if (data instanceof GameListBean) {
            GameListBean bean = (GameListBean) data;
            Glide.with(MVPApp.getInstance()).load(bean.mainImg)
                    .apply(Tools.getGlideOptions())
                    .into(imageView);
            textView.setText(Tools.noNull(bean.gameName));
            //游戏更新中心需要显示日期
            if (tvDate != null) tvDate.setText(Tools.noNull(bean.createDate));
        }
    }
}
