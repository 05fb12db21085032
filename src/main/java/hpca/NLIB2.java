/*
 * Declares the Java side of the NdkHlib native library. Apart from the static block, every member
 * is a native method, and that block loads the library when the class is first initialized, before
 * any method can run. MyRenderer is the caller that drives these methods in order and polls the
 * int-returning ones each frame.
 */
package hpca;

import android.content.res.AssetManager;

//NLIB2はNDKのクラスとJavaの間のI/Fをするためのクラスです
public class NLIB2 {
    static {
        System.loadLibrary("NdkHlib");
    }

    /**
     * Locale flag for native code; MyRenderer passes it immediately before onCreated.
     */
    public native void setLocalJp(boolean jpenable);
    //C側のインスタンスを立ち上げる
    public native void onCreated();

    //ファイルをassetsから読み込ませるようにjavaをインスタンス化した時等に
    //設定しておいてください
    public native void setAssetManager(AssetManager mng);

    //アセットマネージャと文字列をC側にセットする関数になります
    public native void setAssetManagerStTest(AssetManager mng,String stToAsset);

    //surfaceが画面サイズ等変化した時呼ばれます
    //また最初もこの関数が呼ばれます
    public native void onNdkSurfaceChanged(int width,int height);

    //surfaceが作成された時に呼ばれます
    public native void onNdkSurfaceCreated();


    //毎フレーム呼ばれます
    public native void onNdkDrawFrame();

    //3D描画を行います
    public native void draw3D();

    //キー入力
    public native int backKeyIsPushed();

    //iab部分
    //iab　C側の課金ステートに変更を加え、
    //Java側からNDKのC側に情報を伝えます
    public native int iabInformEvent(int itemListBit);

    //iab　C側の課金ステートに変更を加え、
    //Java側からNDKのC側に情報を伝えます
    //課金マイルストーンの情報も送付します
    public native int iabInformEventMStone(int itemListBit,int historynum);

	/**
	 * Sends an item id with a string value to native code; MyRenderer forwards both unchanged from
	 * its own caller.
	 */
	public native void iabSetItemValue(int id,String str);
    //iab logcat表示
    public native void iabShow(boolean enable);
    
    //実際に購入が必要な場合
    //NDK側でbitを立ててもらいJAVA側に通知する
    //ここでは立っているリクエストビットをかえす
    public native int iabGetBuyRequest();

	/**
	 * Returns the native ad state; MyRenderer polls this every frame and reports any change to the
	 * activity.
	 */
	public native int adState();
	
	
    //画面がタッチされた場合
    public native void actionDown(float x,float y);

    //タッチしたまま移動させた場合
    public native void actionMove(float x,float y);

    //画面からはなした場合
    public native void actionUp(float x,float y);

    //更新の停止をさせます
    public native void onPause();

    //更新の再開をさせます。onPauseを使っていれば一緒に使ってください
    public native void onResume();

    //ジェスチャー情報をC側に渡します
    public native void setGestureInfo(float focus,float x,float y);

    //終了ボタンがクリックされたら受け取ってあげます
    public native int wasThatFinishButton();

    //起動したアプリケーションを消されたら受け取ってあげます
    public native void onDestory();

    //インタースティシャルアドのリクエスト
    public native int requestInterAD();

    //インタースティシャルアドが表示中かどうかを伝える
    public native int isShowingAD(int showing);

    //スクリーンショットリクエストが来ているかどうかをチェック
    public native int getScreenShotReq();

}
