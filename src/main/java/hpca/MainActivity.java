/*
 * Runs the game screen: a GLSurfaceView drives MyRenderer, and this activity forwards lifecycle
 * callbacks, touches, pinch spans and the back key to it. In the other direction, the renderer
 * calls the public methods here. iabBuyRequest, setAdState and requestInterAD post their work to
 * the UI thread. saveCaptureGl reads pixels through the GL10 it is handed. mBuyingBits is shared
 * between threads, so a request repeated every frame starts one purchase per item until the
 * billing answer clears that item's bit. saveCaptureGl must run before startIntenter, which shares
 * the file recorded in mCaptureFile.
 */
package hpca;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import hpca.src.BuildConfig;
import hpca.src.R;

/**
 * Starts the game: holds the GL view and its MyRenderer, relays lifecycle and input to it, and
 * carries out what the renderer asks for (finish, purchase, ads, screenshot and share).
 */
public class MainActivity extends Activity{
    //課金アイテムの数、アイテムiは購入ビット1<<i
    private static final int ITEM_NUM=2;
    /**
     * mRenderer, mGLView and mBilling are package-private so the tests in hpca can reach them
     * directly.
     */
    MyRenderer mRenderer;
    GLSurfaceView mGLView;
    Billing mBilling;
    InterstitialAd mInterstitial;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Set only after the JPEG is written and reset to null when writing fails; while it is null,
     * startIntenter does nothing.
     */
    private File mCaptureFile;
    //購入を始めてまだ答えが来ていないビット
    private volatile int mBuyingBits;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mRenderer=new MyRenderer(this);
        mGLView=new GLSurfaceView(this);
        mGLView.setRenderer(mRenderer);
        ((ViewGroup)findViewById(R.id.alinearLayout)).addView(mGLView);

        //ロケールとAssetManagerはonCreatedの前に渡す
        mRenderer.setLocalJP(Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage()));
        mRenderer.setAssetManager(getAssets());
        mRenderer.onCreated();

        //iab部分
        mBilling=new Billing();
        mRenderer.iabShow(BuildConfig.DEBUG);
        // Every index below ITEM_NUM is priced, so Billing needs a price for each one.
        for(int i=0;i<ITEM_NUM;i++){
            mRenderer.iabSetItemValue(i,mBilling.getPrice(i));
        }
        mRenderer.iabInformEventMStone(mBilling.getOwnedBits(),mBilling.getPurchaseCount());

        mInterstitial=new InterstitialAd(this);
        // The detector sees every event before the switch below, so a pinch still sends down, move
        // and up to the renderer as well as the spans from onScale.
        mScaleDetector=new ScaleGestureDetector(this,new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            @Override
            public boolean onScale(ScaleGestureDetector detector){
                mRenderer.setGestureInfo(detector.getFocusX(),detector.getCurrentSpan(),detector.getCurrentSpanX());
                return true;
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        mGLView.onResume();
        mRenderer.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        mGLView.onPause();
        mRenderer.onPause();
    }

    @Override
    protected void onDestroy(){
        mRenderer.onDestory();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        mScaleDetector.onTouchEvent(event);
        // Coordinates come from pointer index 0. Other actions, such as ACTION_POINTER_DOWN or
        // ACTION_CANCEL, are not forwarded, and true is returned in every case.
        switch(event.getActionMasked()){
        case MotionEvent.ACTION_DOWN:
            mRenderer.actionDown(event.getX(),event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            mRenderer.actionMove(event.getX(),event.getY());
            break;
        case MotionEvent.ACTION_UP:
            mRenderer.actionUp(event.getX(),event.getY());
            break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        //ゲーム側がバックキーを使ったらActivityには渡さない
        if(keyCode==KeyEvent.KEYCODE_BACK && mRenderer.pushedBackKey()){
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    //GLスレッドから毎フレーム、リクエストが立っている間呼ばれる
    public void iabBuyRequest(int itemListBit){
        //同じリクエストで二度購入を始めない
        final int newBits=itemListBit & ~mBuyingBits;
        // Example: a request of 0b11 while item 0 is still pending (mBuyingBits 0b01) gives
        // newBits 0b10, so only item 1 starts and mBuyingBits becomes 0b11.
        mBuyingBits|=newBits;
        runOnUiThread(() -> {
            for(int i=0;i<ITEM_NUM;i++){
                final int bit=1<<i;
                if((newBits & bit)!=0){
                    mBilling.purchase(i,() -> {
                        //ライブラリのリクエストが消えてから次の購入を受け付ける
                        mRenderer.iabInformEvent(mBilling.getOwnedBits());
                        mBuyingBits&=~bit;
                    });
                }
            }
        });
    }

    //1でバナー広告を表示、0で非表示
    public void setAdState(final int state){
        // Any state other than 1 hides the banner with GONE, which also frees its layout space.
        runOnUiThread(() -> findViewById(R.id.AdView).setVisibility(state==1 ? View.VISIBLE : View.GONE));
    }

    //GLの画面を読み取ってJPEGでfileに保存する
    public void saveCaptureGl(GL10 gl,File file){
        int width=mGLView.getWidth();
        int height=mGLView.getHeight();
        ByteBuffer rgba=ByteBuffer.allocateDirect(width*height*4);
        gl.glReadPixels(0,0,width,height,GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE,rgba);
        int[] pixels=new int[width*height];
        for(int y=0;y<height;y++){
            //GLは下の行から並ぶので上下を反転する
            int row=(height-1-y)*width;
            for(int x=0;x<width;x++){
                int i=(y*width+x)*4;
                // Repacks the bytes R,G,B,A at i..i+3 into an ARGB_8888 int, masking each with
                // 0xFF so a signed byte spreads no sign bits; bytes 20 80 C0 FF give 0xFF2080C0.
                pixels[row+x]=(rgba.get(i+3)&0xFF)<<24|(rgba.get(i)&0xFF)<<16|(rgba.get(i+1)&0xFF)<<8|(rgba.get(i+2)&0xFF);
            }
        }
        Bitmap bitmap=Bitmap.createBitmap(pixels,width,height,Bitmap.Config.ARGB_8888);
        try(FileOutputStream out=new FileOutputStream(file)){
            // JPEG stores no alpha, so the alpha packed above is lost in the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG,90,out);
            mCaptureFile=file;
        }catch(IOException e){
            mCaptureFile=null;
        }
    }

    //保存したスクリーンショットを他のアプリに渡す
    public void startIntenter(){
        if(mCaptureFile==null){
            return;
        }
        Intent send=new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(mCaptureFile));
        // A null title leaves the chooser with the system's default title.
        startActivity(Intent.createChooser(send,null));
    }

    public void requestInterAD(){
        runOnUiThread(() -> mInterstitial.show());
    }

    public boolean isShowingAD(){
        return mInterstitial.isShowing();
    }
}
