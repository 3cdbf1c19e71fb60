/*
 * Wraps Toast so a caller holding only this object can show a long or short message on the context
 * it was built with.
 */
package cn.pelnolia.hxqw.uitls;

import android.content.Context;
import android.widget.Toast;

public class TToast {
    private final Context mContext;

    public TToast(Context context) {
        this.mContext = context;
    }

    public void showLToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    public void showSToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
