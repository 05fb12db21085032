package hpca;

import android.graphics.Color;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GPU: a GL10 whose glReadPixels fills the buffer with one solid colour
 * (RGBA bytes). The start command and the tests use it to play the GL thread's part.
 */
public class SolidColorGl implements InvocationHandler{
    public static final int COLOR=Color.rgb(0x20,0x80,0xC0);

    public static GL10 create(){
        return (GL10)Proxy.newProxyInstance(SolidColorGl.class.getClassLoader(),
                new Class<?>[]{GL10.class},new SolidColorGl());
    }

    @Override
    public Object invoke(Object proxy,Method method,Object[] args){
        if(!method.getName().equals("glReadPixels")){
            throw new UnsupportedOperationException(method.getName());
        }
        //glReadPixels(x,y,width,height,format,type,pixels)
        ByteBuffer pixels=(ByteBuffer)args[6];
        byte[] rgba={(byte)Color.red(COLOR),(byte)Color.green(COLOR),(byte)Color.blue(COLOR),(byte)0xFF};
        int size=(Integer)args[2]*(Integer)args[3]*4;
        for(int i=0;i<size;i++){
            pixels.put(i,rgba[i%4]);
        }
        return null;
    }
}
