/*
 * Binds banner items into pages of the rotating banner: each page is inflated from the banner item
 * layout, shows the item's name and its image loaded with Glide, and opens that game's detail
 * screen when its image is clicked. The context given at construction is used for inflating, for
 * image loading and for starting the detail screen.
 */
package com.galmenia.MVPX.activity.main.fragment.recommend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.gameDetail.GameDetailActivity;
import com.galmenia.MVPX.model.BannerBean;
import com.galmenia.MVPX.utils.Tools;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class GameBannerAdapter extends BannerAdapter {

    private List<BannerBean> bannerItems;

    private Context context;

    public GameBannerAdapter(Context context, List<BannerBean> mDatas) {
        super(mDatas);
        this.context = context;
        this.bannerItems = mDatas;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // 创建新的视图
        View v = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, parent, false);
        return new BannerViewHolder(v);
    }

    @Override
    public void onBindView(Object holder, Object data, int position, int size) {
        // Both casts rely on this adapter creating BannerViewHolder pages and being given
        // BannerBean items.
        BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
        // 获取元素
        final BannerBean item = (BannerBean) data;

        // 更新替换内容
        bannerViewHolder.title.setText(Tools.noNull(item.bannerName));

        // 加载图片
        Glide.with(context)
                .load(item.bannerImg)
                .apply(Tools.getGlideOptions())
                .into(bannerViewHolder.imageView);

        // 启动游戏详情页
        bannerViewHolder.imageView.setOnClickListener(view -> {
            GameDetailActivity.start(context, item.zennoRioConfigId);
        });
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView title;

        public BannerViewHolder(View convertView) {
            super(convertView);
            imageView = convertView.findViewById(R.id.bannerImage);
            title = convertView.findViewById(R.id.bannerTitle);
            // Neither the page nor its children can take focus, so D-pad focus stays on the card
            // around the banner, whose own click handler picks the item by page index.
            convertView.setFocusable(false);
            convertView.setFocusableInTouchMode(false);
            imageView.setFocusable(false);
            title.setFocusable(false);
        }
    }
}
