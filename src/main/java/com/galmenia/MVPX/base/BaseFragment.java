/*
 * Fragment counterpart of BaseActivity. It takes the shared FocusManager on attach and calls the
 * subclass's click and focus hooks once the view exists. Loading, error and key handling are no-op
 * defaults for subclasses to override.
 */
package com.galmenia.MVPX.base;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmenia.MVPX.utils.FocusManager;

public abstract class BaseFragment extends Fragment {

   protected FocusManager focusManager;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        focusManager = FocusManager.getInstance();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fragment's default view comes from a layout id passed to its constructor, or is null, so
        // subclasses override this to supply their view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        //设置监听事件和焦点监听
        setViewClickListeners();
        setViewFocusRules();
        // The hooks run before super.onViewCreated, and run again whenever the view is recreated.
        super.onViewCreated(view, savedInstanceState);
    }

    //***************************供子类设置控件*********************************

    /**
     * 设置事件监听
     */
    public abstract void setViewClickListeners();

    /**
     * 设置焦点监听
     */
    protected abstract void setViewFocusRules();


    //*************************子类实现*********************************

    public void showLoading() {
    }

    public void removeLoading() {
    }

    public void requestError(Throwable throwable) {
    }

   /**
    * Returning false reports the key as unhandled unless a subclass overrides this.
    */
   public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return false;
    }
}
