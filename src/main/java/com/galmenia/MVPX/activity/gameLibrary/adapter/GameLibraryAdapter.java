/*
 * Binds each GameListBean into a library card: the name and date text, a cover image loaded by
 * Glide with center crop, and focus styling. When a card gains focus it scales to 110% over 200
 * ms, rises to elevation 4 and shows a highlighted frame over the cover. Losing focus reverses all
 * three.
 */
package com.galmenia.MVPX.activity.gameLibrary.adapter;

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

public class GameLibraryAdapter extends BaseRecyclerAdapter<GameListBean> {

    private Context context;
    private List<GameListBean> list;


    public GameLibraryAdapter(List<GameListBean> data) {
        super(R.layout.item_game_library, data);
        this.list = data;
        // Uses the application context for Glide and drawables, so image loading is not tied to
        // one activity's lifecycle.
        context = MVPApp.getInstance();
    }

    @Override
    public void convert(BaseViewHolder helper, GameListBean item) {
        // Cards take focus from the remote keys but not from touch, which keeps focus movement
        // under D-pad control.
        helper.itemView.setFocusable(true);
        helper.itemView.setFocusableInTouchMode(false);
        LinearLayout cardView = helper.getView(R.id.card_view);
        TextView gameTitle = helper.getView(R.id.game_title);
        gameTitle.setText(Tools.noNull(item.gameName));
        helper.setText(R.id.game_date, Tools.noNull(item.createDate));
        CardView cardViewImg = helper.getView(R.id.cv_img);
        ImageView gameCover = helper.getView(R.id.game_cover);
        Glide.with(context)
                .load(item.mainImg)
                .centerCrop()
                .apply(Tools.getGlideOptions()).into(gameCover);
        // Each bind replaces the listener, so the closure always refers to this holder's current
        // cover view.
        helper.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            v.animate()
                    .scaleX(hasFocus ? 1.1f : 1f)
                    .scaleY(hasFocus ? 1.1f : 1f)
                    .setDuration(200)
                    .start();
            v.setElevation(hasFocus ? 4f : 0f);
            cardViewImg.setForeground(ContextCompat.getDrawable(context,
                    hasFocus ? R.drawable.select_cardview_radius8_focus_s : R.drawable.shape_transparent));
        });
    }
}
