/*
 * Binds each AccountBean to a row showing its remark and account name, a fixed masked password and
 * a check mark when the bean is selected.
 */
package com.galmenia.MVPX.activity.accountManager.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.adapter.BaseRecyclerAdapter;
import com.galmenia.MVPX.utils.Tools;

import java.util.List;

public class AccountListAdapter extends BaseRecyclerAdapter<AccountBean> {

    public AccountListAdapter(List<AccountBean> data) {
        super(R.layout.item_account_list, data);
    }

    @Override
    public void convert(BaseViewHolder helper, AccountBean item) {
        helper.setText(R.id.tv_name, Tools.noNull(item.remark));
        helper.setText(R.id.tv_account, "账号：" + Tools.noNull(item.account));
        // The real password is never displayed; every row shows the same mask.
        helper.setText(R.id.tv_pwd, "密码：**********");
        // setGone shows the check icon only when item.selected is true.
        helper.setGone(R.id.iv_check, item.selected);
    }
}
