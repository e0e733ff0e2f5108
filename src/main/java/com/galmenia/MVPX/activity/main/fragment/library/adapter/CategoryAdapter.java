/*
 * Binds category rows for a RecyclerView and tracks which single category is selected. Selection
 * is stored both as the isSelected flag on each CategoryBean and as currentPosition. setSelected
 * clears the old flag, sets the new one and patches the tip view of rows on screen directly
 * through their view holders, without rebinding. convert draws the tip from the flag whenever a
 * row is bound, and convertPayloads also sets the text colour when a partial update carries
 * payloads.
 */
package com.galmenia.MVPX.activity.main.fragment.library.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.MVPApp;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.model.CategoryBean;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

public class CategoryAdapter extends BaseRecyclerAdapter<CategoryBean> {

    /**
     * Both colours are resolved once per adapter from the application context.
     */
    private final int selectTextColor = ContextCompat.getColor(MVPApp.getInstance(), R.color.category_text_select);
    private final int unselectTextColor = ContextCompat.getColor(MVPApp.getInstance(), R.color.category_text_unselect);
    private OnCategorySelectedListener listener;
    private List<CategoryBean> list;
    /**
     * Starts at 0, so the first setSelected call clears row 0's flag before selecting the new row.
     */
    private int currentPosition = 0;
    private Context context;

    public CategoryAdapter(List<CategoryBean> data) {
        super(R.layout.item_category, data);
        this.list = data;
        this.listener = listener;
        this.context = MVPApp.getInstance();
    }

    @Override
    public void convert(BaseViewHolder holder, CategoryBean item) {
        holder.itemView.setFocusable(true);
        holder.itemView.setFocusableInTouchMode(false);
        holder.setText(R.id.category_text, Tools.noNull(item.getCategoryName()));
        // Only tip visibility follows selection here; the selected text colour is applied only in
        // convertPayloads.
        holder.setVisible(R.id.v_tip, item.isSelected);
    }

    @Override
    protected void convertPayloads(BaseViewHolder holder, CategoryBean item, List<Object> payloads) {
        super.convertPayloads(holder, item, payloads);
        holder.setVisible(R.id.v_tip, item.isSelected);
        holder.setTextColor(R.id.category_text, item.isSelected ? selectTextColor : unselectTextColor);
    }

    /**
     * Each step checks the index against both the backing list and the item count. currentPosition
     * is updated even when the new position is out of range, in which case nothing is selected and
     * the next call skips clearing.
     */
    public void setSelected(RecyclerView recyclerView, int position) {
        // 取消旧选中
        if (currentPosition < list.size() && currentPosition < getItemCount()) {
            list.get(currentPosition).isSelected = false;
            setSelectedForUI(recyclerView, currentPosition);
        }
        currentPosition = position;
        // 设置新选中
        if (position < list.size() && position < getItemCount()) {
            list.get(position).isSelected = true;
            setSelectedForUI(recyclerView, position);
        }
    }

    /**
     * Only rows currently laid out have a holder; off-screen rows return null and get their tip
     * from convert when they are next bound. Text colour is not touched here.
     */
    private void setSelectedForUI(RecyclerView recyclerView, int position) {
        if (list == null || position < 0 || position >= list.size()) return;
        final boolean isSelected = list.get(position).isSelected;
        if (position < getItemCount()) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                View view = holder.itemView.findViewById(R.id.v_tip);
                if (view != null) {
                    view.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Callback contract carrying the id of the chosen category.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(int categoryId);
    }
}
