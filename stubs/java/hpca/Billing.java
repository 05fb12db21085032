package hpca;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's in-app billing: a price for each of the app's items, a record of the
 * purchases started, and a purchase that always answers unpaid, later on the main thread. Only a
 * test's own call to setOwned marks an item owned.
 */
public class Billing{
    private static final String[] PRICES={"¥100","¥200"};
    private final List<Integer> mStarted=new ArrayList<Integer>();
    private final Handler mHandler=new Handler(Looper.getMainLooper());
    private int mOwnedBits;

    public String getPrice(int item){
        return PRICES[item];
    }

    //アイテムiはビット1<<i
    public int getOwnedBits(){
        return mOwnedBits;
    }

    public int getPurchaseCount(){
        return Integer.bitCount(mOwnedBits);
    }

    public List<Integer> getStartedPurchases(){
        return mStarted;
    }

    public void setOwned(int item){
        mOwnedBits|=1<<item;
    }

    //購入を始める、答えはいつも未払い
    public void purchase(int item,Runnable onAnswer){
        mStarted.add(item);
        mHandler.post(onAnswer);
    }
}
