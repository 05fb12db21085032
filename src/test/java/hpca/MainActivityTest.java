/*
 * Starts MainActivity through the Play helpers and checks what the game does in response: the GL
 * view in its container, taps finishing the activity, the saved and shared JPEG, the banner, the
 * interstitial and the purchase flow. Each step plays the GL thread by calling the renderer with
 * the shared GL proxy, then runs whatever was posted to the main looper. This lets a test decide
 * exactly when a frame and its UI-thread work happen. The column a tap falls in selects the game
 * action being checked.
 */
package hpca;

import static hpca.Play.GL;
import static hpca.Play.back;
import static hpca.Play.column;
import static hpca.Play.frame;
import static hpca.Play.start;
import static hpca.Play.tap;
import static hpca.Play.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import hpca.src.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest{

    @Test
    public void startPutsTheGlViewInItsContainerAndRelaysTheLifecycle(){
        // This test drives the controller itself rather than start(), so no surface size or frame
        // is given to the renderer.
        ActivityController<MainActivity> controller=Robolectric.buildActivity(MainActivity.class).create().start().resume();
        MainActivity activity=controller.get();
        ViewGroup container=activity.findViewById(R.id.alinearLayout);
        assertSame(activity.mGLView,container.getChildAt(0));
        controller.pause();
        // The renderer is expected to refuse the back key while paused and take it again after
        // resuming.
        assertFalse(activity.mRenderer.pushedBackKey());
        controller.resume();
        assertTrue(activity.mRenderer.pushedBackKey());
    }

    @Test
    public void aTapIsTakenOnlyOnceTheSurfaceHasItsSize(){
        MainActivity activity=Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // The renderer has not been given the surface size yet, so this tap is expected to do
        // nothing.
        tap(activity,1,100);
        assertFalse(activity.isFinishing());
        activity.mRenderer.onSurfaceChanged(GL,activity.mGLView.getWidth(),activity.mGLView.getHeight());
        tap(activity,1,100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void touchesReachTheLibraryWithTheirCoordinates(){
        MainActivity activity=start();
        // A drag from column 0 to column 1 is expected not to finish, while a press and release at
        // one point in column 0 does.
        touch(activity,MotionEvent.ACTION_DOWN,column(activity,0),100);
        touch(activity,MotionEvent.ACTION_MOVE,column(activity,1),100);
        touch(activity,MotionEvent.ACTION_UP,column(activity,1),100);
        assertFalse(activity.isFinishing());
        tap(activity,column(activity,0),300);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFinishRequestEndsTheActivityAtTheNextFrame(){
        MainActivity activity=start();
        // These events are sent without frame(), so the finish is expected only once a frame is
        // drawn and the looper runs.
        activity.dispatchTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_DOWN,1,1,0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_UP,1,1,0));
        assertFalse(activity.isFinishing());
        frame(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsTakenByTheGameWhichFinishesAtTheNextFrame(){
        MainActivity activity=start();
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenshotIsSavedAsJpegAndShared(){
        MainActivity activity=start();
        // A tap in column 4 asks for a capture: saveCaptureGl writes capture.jpg under external
        // storage, and the chooser is expected to be started right after.
        tap(activity,column(activity,4),100);
        File capture=new File(Environment.getExternalStorageDirectory(),"capture.jpg");
        Bitmap bitmap=BitmapFactory.decodeFile(capture.getPath());
        assertEquals(activity.mGLView.getWidth(),bitmap.getWidth());
        int[] corners={bitmap.getPixel(0,0),bitmap.getPixel(bitmap.getWidth()-1,bitmap.getHeight()-1)};
        for(int pixel:corners){
            // A tolerance of 8 per channel allows for JPEG's lossy encoding of the solid colour.
            assertEquals(Color.red(SolidColorGl.COLOR),Color.red(pixel),8);
            assertEquals(Color.green(SolidColorGl.COLOR),Color.green(pixel),8);
            assertEquals(Color.blue(SolidColorGl.COLOR),Color.blue(pixel),8);
        }
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser=shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER,chooser.getAction());
        Intent send=chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND,send.getAction());
        assertEquals("image/jpeg",send.getType());
        assertEquals(Uri.fromFile(capture),send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theBannerHidesAndShowsAsTheAdStateChanges(){
        MainActivity activity=start();
        View banner=activity.findViewById(R.id.AdView);
        assertEquals(View.VISIBLE,banner.getVisibility());
        // Each tap in column 5 is expected to toggle the banner.
        tap(activity,column(activity,5),100);
        assertEquals(View.GONE,banner.getVisibility());
        tap(activity,column(activity,5),100);
        assertEquals(View.VISIBLE,banner.getVisibility());
    }

    @Test
    public void tapsDoNotReachTheGameWhileTheInterstitialShows(){
        MainActivity activity=start();
        tap(activity,column(activity,3),100);
        assertTrue(activity.isShowingAD());
        // While the dialog is up, the tap that would otherwise finish is expected to be ignored.
        tap(activity,column(activity,0),100);
        assertFalse(activity.isFinishing());
        // Pressing back on the dialog dismisses it.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(activity.isShowingAD());
        // One frame is played after the dismissal, before the tap that is now expected to finish.
        frame(activity);
        tap(activity,column(activity,0),100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBuyRequestStartsOnePurchaseAndTheLibraryLearnsWhatIsOwned(){
        MainActivity activity=start();
        touch(activity,MotionEvent.ACTION_DOWN,column(activity,1),100);
        //the answer waits on the main thread while the GL thread goes on drawing
        activity.dispatchTouchEvent(MotionEvent.obtain(0,0,MotionEvent.ACTION_UP,column(activity,1),100,0));
        // The main looper does not run here, so Billing's posted answer waits and item 0's bit
        // stays set in mBuyingBits. The requests repeated over these frames start no second
        // purchase.
        for(int i=0;i<3;i++){
            activity.mRenderer.onDrawFrame(GL);
        }
        assertEquals(Arrays.asList(0),activity.mBilling.getStartedPurchases());
        // Now the looper runs the answer, which reports the owned bits and clears the bit. Two
        // more frames are expected to start nothing new.
        frame(activity);
        frame(activity);
        assertEquals(Arrays.asList(0),activity.mBilling.getStartedPurchases());
        assertEquals(0,activity.mBilling.getOwnedBits());
        //once the store knows item 0 as owned, the library no longer asks for it
        activity.mBilling.setOwned(0);
        tap(activity,column(activity,1),100);
        tap(activity,column(activity,1),100);
        assertEquals(Arrays.asList(0,0),activity.mBilling.getStartedPurchases());
    }
}
