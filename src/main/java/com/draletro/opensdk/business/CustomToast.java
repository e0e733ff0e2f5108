/*
 * Toast wrapper that shows text in an inflated custom layout instead of the default toast view.
 * makeText builds one and applies text, duration and gravity; show and cancel pass straight to the
 * wrapped Toast.
 */
package com.draletro.opensdk.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.opensdk.R;

public class CustomToast {
    /**
     * Same values as Toast.LENGTH_SHORT and Toast.LENGTH_LONG, since setDuration passes them
     * through unchanged.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    Context context;
    Toast toast;
    TextView tvToastText;

    public CustomToast(Context context){
        this.context = context;

        toast = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; only the toast_text view is kept, for later setText calls.
        View layout = inflater.inflate(R.layout.custom_toast, null);

        tvToastText = layout.findViewById(R.id.toast_text);

        toast.setView(layout);
    }

    public void setDuration(int d)
    {
        toast.setDuration(d);
    }

    public void setText(CharSequence s){
        tvToastText.setText(s);
    }

    public void setGravity(int grav, int xoff, int yoff){
        toast.setGravity(grav, xoff, yoff);
    }

    public static CustomToast makeText(Context context, CharSequence text,int d, int grav, int xoff, int yoff)
    {

        CustomToast ct = new CustomToast(context);
        ct.setText(text);
        ct.setDuration(d);
        ct.setGravity(grav, xoff, yoff);

        return ct;
    }

    public void show()
    {
        toast.show();
    }

    public void cancel(){
        toast.cancel();
    }
}
