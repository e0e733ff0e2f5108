/*
 * Shows a full-screen dialog listing the saved accounts for one game and reports the user's choice
 * to a host-supplied DialogListener. The list is fetched on a background thread and delivered on
 * the main thread. On arrival it is copied into accountList, one entry is marked selected, and the
 * adapter is refreshed. The fetch runs when the view is created and again on every resume. Each
 * fetch cancels the previous one, so only the newest response fills the list. Pending work is
 * cancelled when the view is destroyed.
 */
package com.galmenia.MVPX.activity.accountManager;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.activity.accountManager.adapter.AccountListAdapter;
import com.galmenia.MVPX.activity.accountManager.model.AccountBean;
import com.galmenia.MVPX.databinding.DialogChooseAccountBinding;
import com.galmenia.MVPX.dialog.BaseDialogFragment;
import com.galmenia.MVPX.dialog.CommonDialog;
import com.galmenia.MVPX.model.ApiResult;
import com.galmenia.MVPX.model.RequestBean;
import com.galmenia.MVPX.net.NetWork;
import com.galmenia.MVPX.utils.ToastyUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseAccountDialog extends BaseDialogFragment<DialogChooseAccountBinding> {

    /**
     * Shared by reference with the adapter, so clearing and refilling it changes what the adapter
     * holds.
     */
    private final ArrayList<AccountBean> accountList = new ArrayList<>();
    private DialogListener listener;
    private String gameId;
    private String accountId;
    private AccountListAdapter adapter;
    private Subscription accountSub, mRemainCharging;

    /**
     * The listener is kept in a field rather than in the arguments, so a dialog rebuilt by the
     * system has no listener; every callback checks for null. The accountId argument marks which
     * account is preselected, and it is null when selected is null.
     */
    public static ChooseAccountDialog show(FragmentActivity context, String gameId, AccountBean selected, DialogListener listener) {
        ChooseAccountDialog dialog = new ChooseAccountDialog();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("accountId", selected != null ? selected.id : null);
        dialog.setArguments(bundle);
        dialog.show(context.getSupportFragmentManager(), "");
        dialog.listener = listener;
        return dialog;
    }

    @Override
    protected DialogChooseAccountBinding getContentViewBinding(LayoutInflater inflater, ViewGroup container) {
        return DialogChooseAccountBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.RightDialogAnimation);
        gameId = getArguments().getString("gameId");
        accountId = getArguments().getString("accountId");
        setViewClickListeners();
        initAdapter();
        // A fetch also runs in onResume right after this one; because getAccountList cancels the
        // earlier subscription first, only the second response is applied.
        getAccountList(gameId);
    }

    private void initAdapter() {
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AccountListAdapter(accountList);
        mBinding.recyclerView.setAdapter(adapter);
        // Selecting a row opens a confirmation dialog. Its first button passes the account to
        // editAccount and its second to chooseAccount, and both close this dialog.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            AccountBean bean = accountList.get(position);
            CommonDialog.show(getActivity(), "确认账号", "确定使用当前账号登录游戏？", "删除", () -> {
                if (listener != null) {
                    listener.editAccount(bean);
                }
                dismiss();
            }, "确定", () -> {
                if (listener != null) {
                    listener.chooseAccount(bean);
                }
                dismiss();
            });
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists by then; this stretches it to fill
        // the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // addAccount leaves this dialog open, so when the host resumes (for example after an add
        // screen finishes) this reloads the list.
        getAccountList(gameId);
    }

    private void setViewClickListeners() {
        mBinding.btnAddAccount.setOnClickListener(v -> {
            if (listener != null) {
                listener.addAccount();
            }
        });
        mBinding.btnManualLogin.setOnClickListener(v -> {
            if (listener != null) {
                listener.manualLogin();
            }
            dismiss();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unSubscribe();
    }

    @Override
    public DialogSetting setGravity(DialogSetting setting) {
        // The back key can cancel the dialog, but a touch outside it cannot.
        setting.isCanCancel = true;
        setting.isCanCanceledOnTouchOutside = false;
        setting.isShowDimBg = true;
        setting.gravity = Gravity.CENTER;
        return setting;
    }

    /**
     * Only accountSub is cancelled here.
     */
    public void unSubscribe() {
        unSubscribe(accountSub);
    }

    /**
     * Null entries and subscriptions already ended are skipped, so this can be called repeatedly.
     */
    public void unSubscribe(Subscription... subscription) {
        for (Subscription sub : subscription) {
            if (sub != null && !sub.isUnsubscribed()) {
                sub.unsubscribe();
            }
        }
    }

    //获取账号列表
    public void getAccountList(String gameId) {
        unSubscribe(accountSub);
        RequestBean requestBean = new RequestBean();
        requestBean.yyxGameConfigId = gameId;
        accountSub = NetWork.getApi().getAccountList(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<List<AccountBean>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ApiResult<List<AccountBean>> apiResult) {
                        // A failed result, or a success with no data, shows the server message.
                        // Network errors reach the empty onError, which shows nothing and leaves
                        // the list unchanged.
                        if (apiResult.isSuccess() && apiResult.data != null) {
                            getAccountListResult(apiResult.data);
                        } else {
                            ToastyUtils.showError(apiResult.msg);
                        }
                    }

                });
    }

    /**
     * Marks one entry selected. For example, with accountId "b" and data [a, b, c], b is marked;
     * with accountId null, a is marked. If accountId matches no entry, nothing is marked.
     */
    private void getAccountListResult(List<AccountBean> data) {
        accountList.clear();
        if (data != null && !data.isEmpty()) {
            accountList.addAll(data);
            if (accountId != null) {
                for (AccountBean bean : accountList) {
                    if (bean.id.equals(accountId)) {
                        bean.selected = true;
                        break;
                    }
                }
            } else {
                accountList.get(0).selected = true;
            }
        }
        // The response can arrive after the view is destroyed, and then there is no binding to
        // update.
        if (mBinding == null) return;
        if (!accountList.isEmpty()) {
            adapter.setNewData(accountList);
            // Waits 200 ms so the rows have been laid out before focus moves to the first one. The
            // binding is checked again because the view may be destroyed within that delay.
            mBinding.recyclerView.postDelayed(() -> {
                if (mBinding == null) return;
                View child = mBinding.recyclerView.getChildAt(0);
                if (child != null) {
                    child.requestFocus();
                }
                mBinding.recyclerView.scrollToPosition(0);
            }, 200);
        } else {
            adapter.setNewData(accountList);
            // With no accounts there is no row to focus, so focus goes to the add button.
            mBinding.btnAddAccount.requestFocus();
        }
    }

    public interface DialogListener {
        void addAccount();

        void manualLogin();

        void editAccount(AccountBean bean);

        void chooseAccount(AccountBean bean);
    }
}
