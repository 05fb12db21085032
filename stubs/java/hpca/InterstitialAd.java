package hpca;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the interstitial ad service: show() covers the screen with a solid placeholder,
 * which a tap or the back key closes.
 */
public class InterstitialAd{
    private final Dialog mDialog;

    public InterstitialAd(Activity activity){
        mDialog=new Dialog(activity,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View placeholder=new View(activity);
        placeholder.setBackgroundColor(Color.MAGENTA);
        //タップで閉じる、バックキーはDialogが閉じる
        placeholder.setOnClickListener(v -> mDialog.dismiss());
        mDialog.setContentView(placeholder);
    }

    public void show(){
        mDialog.show();
    }

    public boolean isShowing(){
        return mDialog.isShowing();
    }
}
