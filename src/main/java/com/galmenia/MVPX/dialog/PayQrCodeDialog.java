/*
 * Shows a payment QR code. show puts the pay type and code string into the arguments, and
 * onViewCreated picks the title, icon and hint from the type and renders the code through
 * updatePayQrCode. onDestroyView recycles the generated bitmap.
 */
package com.galmenia.MVPX.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galmenia.MVPX.R;
import com.galmenia.MVPX.databinding.DialogPayQrCodeBinding;
import com.galmenia.MVPX.utils.QRCodeUtil;

/**
 * 展示支付二维码的弹窗
 */
public class PayQrCodeDialog extends BaseDialogFragment<DialogPayQrCodeBinding> {
    private DialogListener listener;
    private String payType = "4";
    private boolean payTypeIsWechat = true;
    private Bitmap qrCodeBitmap;

    public static PayQrCodeDialog show(FragmentActivity activity, String payType, String qrCode) {
        PayQrCodeDialog dialog = new PayQrCodeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("payType", payType);
        bundle.putString("qrCode", qrCode);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Override
    protected DialogPayQrCodeBinding getContentViewBinding(LayoutInflater inflater, ViewGroup container) {
        return DialogPayQrCodeBinding.inflate(inflater, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing pay type defaults to "4"; only "4" selects the payTypeIsWechat texts and icon,
        // so "2" or any other value gets the alternative set.
        payTypeIsWechat = "4".equals(getArguments().getString("payType", "4"));

        mBinding.tvTitle.setText(payTypeIsWechat ? "微信支付" : "支付宝支付");
        mBinding.ivPayType.setImageResource(payTypeIsWechat ? R.mipmap.icon_wechat : R.mipmap.icon_aipay);
        mBinding.tvPayType.setText(payTypeIsWechat ? "请使用微信扫码支付" : "请使用支付宝扫码支付");
        // A missing code becomes an empty string before it reaches the generator.
        String qrCode = getArguments().getString("qrCode", "");
        updatePayQrCode(qrCode);
    }

    /**
     * Public, so a caller holding the returned dialog can swap the code; it writes to mBinding, so
     * it must not be called before the view is created.
     */
    public void updatePayQrCode(String qrCodeStr) {
        // 使用 QRCodeUtil 生成二维码 Bitmap
        qrCodeBitmap = QRCodeUtil.generateQRCode(qrCodeStr, 400, 400, Color.BLACK, Color.WHITE);
        mBinding.ivQrCode.setImageBitmap(qrCodeBitmap);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (qrCodeBitmap != null) {
            // The field is nulled after recycling, so a later onDestroyView does not recycle the
            // same bitmap twice.
            qrCodeBitmap.recycle();
            qrCodeBitmap = null;
        }
    }

    @Override
    public DialogSetting setGravity(DialogSetting dialogSetting) {
        dialogSetting.isCanCancel = true;
        dialogSetting.isCanCanceledOnTouchOutside = false;
        dialogSetting.isShowDimBg = true;
        dialogSetting.gravity = Gravity.CENTER;
        return dialogSetting;
    }

    public interface DialogListener {
    }
}
