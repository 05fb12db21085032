/*
 * Connects a GLSurfaceView render loop to the native library. Surface callbacks, lifecycle calls,
 * and touch and gesture input are forwarded straight to NLIB2. onDrawFrame runs one native frame,
 * then polls the native side for requests and hands them to MainActivity: finishing, purchases, ad
 * state, screenshots and interstitial ads. setLocalJP only takes effect if it is called before
 * onCreated, which passes the flag to native code just ahead of starting the native instance.
 */
package hpca;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Environment;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer{
    private NLIB2 nlib;
    private long mPrevTime;
    private long mFpsCountStartTime;
    private static final long MAX_DIFFTIME=100;
    private MainActivity mParent;
    private boolean mIsLocalJapan=true;
    /**
     * Last ad state seen from native code; onDrawFrame compares against it so that MainActivity is
     * told only when the value changes.
     */
    private int mAdState=1;

    //コンストラクタ
    public MyRenderer(MainActivity parent){
        //MainActivityを保持しておく
        mParent=parent;
        //NDKのライブラリのインスタンスを生成
        nlib=new NLIB2();

    }

    public void onCreated(){
        //Cのインスタンスを立ち上げる
        nlib.setLocalJp(mIsLocalJapan);
        nlib.onCreated();
        // Resetting the cache to 1 means a native state of 1 is not reported after this call,
        // while any other value is reported on the next frame.
        mAdState=1;
    }

    public void setLocalJP(boolean jpenable){
        mIsLocalJapan = jpenable;
    }


    //毎フレーム呼ばれます
    @Override
    public void onDrawFrame(GL10 gl){

        //現在のシステム時刻を取得
        long nowTime=System.currentTimeMillis();


        //1秒たったらFPS計測の開始時刻を更新
        if(nowTime-mFpsCountStartTime >=1000){
            mFpsCountStartTime=nowTime;
        }

        //現在時刻とmPrevTimeの差分を算出
        long difftime=nowTime-mPrevTime;
        // onResume also resets this value, so the difference measured after a pause starts from
        // the resume time rather than the pause time.
        mPrevTime=nowTime;

        //毎フレームNDK側の描画関数を呼び出す
        nlib.onNdkDrawFrame();

        //終了ボタンを押されていたらActivityを終了させる
        if(nlib.wasThatFinishButton()==1){
            // finish is requested from the GL thread after this frame has been drawn, and the
            // remaining checks below still run for this frame.
            mParent.finish();
        }

        //iab部分
        //C側のリクエストを取得する
        int iabBuyRequestBit=nlib.iabGetBuyRequest();
        // Zero means no purchase is pending; otherwise the raw request bits are passed to the
        // activity unchanged.
        if(iabBuyRequestBit != 0){
            mParent.iabBuyRequest(iabBuyRequestBit);
        }

        //C側のAdStateが変わっていたらActivityにセットする
        if(nlib.adState()!=mAdState){
            // adState is read a second time here, and that second value is the one cached and
            // reported.
            mAdState = nlib.adState();
            mParent.setAdState(mAdState);
        }

        //スクリーンショット要求が来ていたら処理する
        if(nlib.getScreenShotReq()!=0){
            //保存ファイルを生成
            String FILENAME="capture.jpg";
            // The capture always uses the same name at the external storage root, so each request
            // overwrites the previous capture.jpg.
            File file=new File(Environment.getExternalStorageDirectory()+"/"+FILENAME);
            file.getParentFile().mkdir();

            //スクリーンショットを取得
            mParent.saveCaptureGl(gl,file);
            // This is called only after the save returns, and it is repeated on every frame while
            // the native request stays nonzero.
            mParent.startIntenter();
        }

        //インタースティシャル広告のリクエストが来ているかチェック
        if(nlib.requestInterAD()==1){
            mParent.requestInterAD();
        }
        //インタースティシャル広告が表示中かチェック
        if(mParent.isShowingAD()){
            // The activity's ad visibility is pushed to native code on every frame as 1 or 0, so
            // native code sees a change within one frame.
            nlib.isShowingAD(1);
        }else{
            nlib.isShowingAD(0);
        }
    }


    //画面サイズが変わると呼ばれます、もちろん最初も呼ばれます
    @Override
    public void onSurfaceChanged(GL10 gl,int width,int height){
        nlib.onNdkSurfaceChanged(width,height);
    }
    //AssetManagerをセットします
    public void setAssetManager(AssetManager mng){
        nlib.setAssetManager(mng);
    }


    //サーフェイスが作成されたとき１回呼ばれます
    @Override
    public void onSurfaceCreated(GL10 gl,EGLConfig conf){
        nlib.onNdkSurfaceCreated();

    }

    //更新再開します
    public void onResume(){
        // Setting the previous time to now keeps the first frame difference after a pause small.
        mPrevTime = System.currentTimeMillis();
        nlib.onResume();
    }
    //更新停止します
    public void onPause(){
        nlib.onPause();
    }
    //終了します
    public void onDestory(){
        nlib.onDestory();
    }
	
	public void iabShow(boolean enable){
		nlib.iabShow(enable);
	}

	public void iabInformEvent(int itemListBit){
		nlib.iabInformEvent(itemListBit);
	}
	
    public void iabInformEventMStone(int itemListBit,int historynum){
        nlib.iabInformEventMStone(itemListBit,historynum);
    }
	
	public void iabSetItemValue(int id,String str){
		nlib.iabSetItemValue(id,str);
	}	

    //action downイベント
    public void actionDown(float x,float y){
        nlib.actionDown(x,y);
    }
    //action moveイベント
    public void actionMove(float x,float y){
        nlib.actionMove(x,y);
    }
    //action upイベント
    public void actionUp(float x,float y){
        nlib.actionUp(x,y);
    }

    public void setGestureInfo(float focus,float spang,float spanx){
        nlib.setGestureInfo(focus,spang,spanx);
    }

    //バックキーが押されていたらtrueを返す
    public boolean pushedBackKey(){
        // Any nonzero native value counts as pushed.
        if(nlib.backKeyIsPushed()!=0){
            return true;
        }else {
            return false;
        }
    }
}
