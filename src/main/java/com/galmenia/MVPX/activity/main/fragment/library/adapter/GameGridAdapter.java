/*
 * Binds game tiles (title and cover image) for a grid RecyclerView and gives each tile a focus
 * effect for D-pad navigation. When a tile gains focus it scales up, gains elevation and shows a
 * highlight foreground on its image card; losing focus reverses all three.
 */
package com.galmenia.MVPX.activity.main.fragment.library.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.model.GameListBean;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

public class GameGridAdapter extends BaseRecyclerAdapter<GameListBean> {

    private List<GameListBean> list;
    private Context context;

    public GameGridAdapter(List<GameListBean> data) {
        super(R.layout.item_grid_game, data);
        list = data;
        context = MVPApp.getInstance();
    }

    @Override
    public void convert(BaseViewHolder holder, GameListBean item) {
        // Focusable for D-pad navigation but not in touch mode, so a tap does not take focus
        // first.
        holder.itemView.setFocusable(true);
        holder.itemView.setFocusableInTouchMode(false);
        LinearLayout card_view = holder.getView(R.id.card_view);
        TextView game_title = holder.getView(R.id.game_title);
        game_title.setText(Tools.noNull(item.gameName));
        CardView cv_img = holder.getView(R.id.cv_img);
        ImageView game_cover = holder.getView(R.id.game_cover);
        // Glide is started with the application context, so the load is not bound to an activity
        // lifecycle.
        Glide.with(context).load(item.mainImg)
                .centerCrop()
                .apply(Tools.getGlideOptions())
                .into(game_cover);
        // The listener is replaced on every bind, so a recycled view always drives its current
        // cv_img. Example: on focus the tile animates to 110% scale over 200 ms with elevation 4;
        // on blur it returns to 100% and 0.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            v.animate()
                    .scaleX(hasFocus ? 1.1f : 1f)
                    .scaleY(hasFocus ? 1.1f : 1f)
                    .setDuration(200)
                    .start();
            v.setElevation(hasFocus ? 4f : 0f);
            cv_img.setForeground(ContextCompat.getDrawable(context, hasFocus ? R.drawable.select_cardview_radius8_focus_s : R.drawable.shape_transparent));
        });
    }
}
