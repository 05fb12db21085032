/*
 * Starts MainActivity under Robolectric and plays the GL thread's part by hand. Also contains a
 * play test that runs taps and a back press taken from system properties and prints what followed.
 * Every input helper ends with frame, so each event is followed by one drawn frame and then a run
 * of all main-looper work, in that order. All calls share one GL proxy whose only supported method
 * is glReadPixels; any other GL call throws UnsupportedOperationException.
 */
package hpca;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and plays it: mvn -q test -Dtest=Play -Dtaps="x,y x,y" -Dback=true.
 * The GL thread's part is played with the GPU stand-in: one frame after each input.
 */
@RunWith(RobolectricTestRunner.class)
public class Play{
    /**
     * glReadPixels on this proxy fills the whole requested area with SolidColorGl.COLOR.
     */
    static final GL10 GL=SolidColorGl.create();

    //create, start, resume, visible; then the surface gets the GL view's size and one frame
    static MainActivity start(){
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // A null EGLConfig is passed, and the size comes from the GL view after visible(), so the
        // renderer works at the view's laid-out size.
        activity.mRenderer.onSurfaceCreated(GL,null);
        activity.mRenderer.onSurfaceChanged(GL,activity.mGLView.getWidth(),activity.mGLView.getHeight());
        frame(activity);
        return activity;
    }

    //GLスレッドの1フレーム、そのあとUIスレッドに送られたものを実行する
    static void frame(MainActivity activity){
        activity.mRenderer.onDrawFrame(GL);
        // Runs everything posted so far, such as runOnUiThread bodies and Billing's purchase
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(MainActivity activity,int action,float x,float y){
        // Down time and event time are both set to the current uptime.
        long now=SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now,now,action,x,y,0));
        frame(activity);
    }

    static void tap(MainActivity activity,float x,float y){
        touch(activity,MotionEvent.ACTION_DOWN,x,y);
        touch(activity,MotionEvent.ACTION_UP,x,y);
    }

    //x of the middle of a column of the six that the native stand-in splits the width into
    static float column(MainActivity activity,int column){
        // Example: with width 600, column 2 gives 2.5*600/6 = 250.
        return (column+0.5f)*activity.mGLView.getWidth()/6;
    }

    static void back(MainActivity activity){
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK));
        frame(activity);
    }

    @Test
    public void play(){
        MainActivity activity=start();
        System.out.println("Play: GL view "+activity.mGLView.getWidth()+"x"+activity.mGLView.getHeight());
        // Taps are separated by whitespace, each written as x,y; -Dtaps="100,200 300,50" plays two
        // taps. An unset property yields one empty string, which is skipped.
        for(String tap:System.getProperty("taps","").trim().split("\\s+")){
            if(!tap.isEmpty()){
                String[] xy=tap.split(",");
                tap(activity,Float.parseFloat(xy[0]),Float.parseFloat(xy[1]));
            }
        }
        // True only when the system property back equals true, ignoring case.
        if(Boolean.getBoolean("back")){
            back(activity);
        }
        System.out.println("Play: finishing "+activity.isFinishing());
        // Drains every started intent. For a chooser, the wrapped intent's action, type and stream
        // are printed; other intents print only their action.
        for(Intent intent;(intent=shadowOf(activity).getNextStartedActivity())!=null;){
            Intent target=intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("Play: intent "+intent.getAction()+(target==null ? "" : " of "+target.getAction()
                    +", type "+target.getType()+", stream "+target.getParcelableExtra(Intent.EXTRA_STREAM)));
        }
        // isShown is false when the banner or any of its ancestors is not visible.
        boolean banner=activity.findViewById(hpca.src.R.id.AdView).isShown();
        System.out.println("Play: banner "+(banner ? "shown" : "hidden"));
        System.out.println("Play: interstitial "+(activity.isShowingAD() ? "showing" : "not showing"));
        System.out.println("Play: purchases started for items "+activity.mBilling.getStartedPurchases());
        File capture=new File(Environment.getExternalStorageDirectory(),"capture.jpg");
        System.out.println("Play: capture "+(capture.exists() ? capture.length()+" bytes" : "none"));
    }
}
