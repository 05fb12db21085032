/*
 * Stand-in for the game's native library NdkHlib: the game's engine and renderer are not rebuilt.
 * It implements the NLIB2 natives that MyRenderer calls and keeps the state its requests need.
 * The surface's width is split into six columns; a tap (down and up in the same column) raises:
 * 0 finish, 1 buy bit 1, 2 buy bit 2, 3 interstitial ad, 4 screenshot, 5 ad state 1 <-> 0.
 * Each change of state is printed to stderr as one line starting "NdkHlib:".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#define COLUMNS 6
#define ITEMS 2

static int sLocalJp;
static jobject sAssets;
static struct {
    int created, paused, width, downColumn, showingAd;
    int finishReq, buyReq, interReq, shotReq, adState;
    int owned, showIab;
    char itemValue[ITEMS][64];
} s;

static void say(const char *format, ...){
    va_list args;
    va_start(args, format);
    fputs("NdkHlib: ", stderr);
    vfprintf(stderr, format, args);
    fputc('\n', stderr);
    fflush(stderr);
    va_end(args);
}

static int column(float x){
    if(x < 0 || x >= s.width){
        return -1;
    }
    return (int)(x * COLUMNS / s.width);
}

static int takeOnce(int *request){
    int was = *request;
    *request = 0;
    return was;
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_setLocalJp(JNIEnv *env, jobject self, jboolean jp){
    sLocalJp = jp;
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_onCreated(JNIEnv *env, jobject self){
    // a new instance: everything but the locale flag (and the assets) starts afresh
    memset(&s, 0, sizeof s);
    s.created = 1;
    s.adState = 1;
    s.downColumn = -1;
    say("created, locale %s", sLocalJp ? "Japanese" : "not Japanese");
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_setAssetManager(JNIEnv *env, jobject self, jobject assets){
    if(sAssets != NULL){
        (*env)->DeleteGlobalRef(env, sAssets);
    }
    sAssets = assets == NULL ? NULL : (*env)->NewGlobalRef(env, assets);
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_onNdkSurfaceCreated(JNIEnv *env, jobject self){
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_onNdkSurfaceChanged(JNIEnv *env, jobject self, jint width, jint height){
    s.width = width;
    say("surface %dx%d", width, height);
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_onNdkDrawFrame(JNIEnv *env, jobject self){
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_actionDown(JNIEnv *env, jobject self, jfloat x, jfloat y){
    s.downColumn = column(x);
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_actionMove(JNIEnv *env, jobject self, jfloat x, jfloat y){
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_actionUp(JNIEnv *env, jobject self, jfloat x, jfloat y){
    int c = column(x);
    int bit = c == 1 || c == 2 ? c : 0;
    if(s.width <= 0){
        say("tap at %.0f,%.0f: no surface size yet, nothing raised", x, y);
    }else if(c < 0 || c != s.downColumn){
        say("tap at %.0f,%.0f: down and up in different columns, nothing raised", x, y);
    }else if(s.showingAd){
        say("tap in column %d: interstitial showing, nothing raised", c);
    }else if(bit != 0 && (s.owned & bit) != 0){
        say("tap in column %d: item %d is owned, nothing raised", c, c - 1);
    }else{
        static const char *raised[COLUMNS] = {"finish request", "buy bit 1", "buy bit 2",
                                              "interstitial request", "screenshot request", "ad state"};
        switch(c){
        case 0: s.finishReq = 1; break;
        case 1: case 2: s.buyReq |= bit; break;
        case 3: s.interReq = 1; break;
        case 4: s.shotReq = 1; break;
        default: s.adState = !s.adState; break;
        }
        say("tap in column %d: %s%s", c, raised[c], c == 5 ? (s.adState ? " 1" : " 0") : "");
    }
    s.downColumn = -1;
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_setGestureInfo(JNIEnv *env, jobject self, jfloat focus, jfloat x, jfloat y){
    say("gesture %.1f %.1f %.1f", focus, x, y);
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_backKeyIsPushed(JNIEnv *env, jobject self){
    if(s.created && !s.paused){
        s.finishReq = 1;
        say("back key: finish request");
        return 1;
    }
    say("back key: not taken");
    return 0;
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_onPause(JNIEnv *env, jobject self){
    s.paused = 1;
    say("pause");
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_onResume(JNIEnv *env, jobject self){
    s.paused = 0;
    say("resume");
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_onDestory(JNIEnv *env, jobject self){
    s.created = 0;
    say("destroy");
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_wasThatFinishButton(JNIEnv *env, jobject self){
    return takeOnce(&s.finishReq);
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_requestInterAD(JNIEnv *env, jobject self){
    return takeOnce(&s.interReq);
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_getScreenShotReq(JNIEnv *env, jobject self){
    return takeOnce(&s.shotReq);
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_isShowingAD(JNIEnv *env, jobject self, jint showing){
    if(s.showingAd != (showing != 0)){
        s.showingAd = showing != 0;
        say("interstitial %s", s.showingAd ? "showing" : "closed");
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_adState(JNIEnv *env, jobject self){
    return s.adState;
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_iabGetBuyRequest(JNIEnv *env, jobject self){
    return s.buyReq;
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_iabInformEvent(JNIEnv *env, jobject self, jint owned){
    s.owned = owned;
    s.buyReq = 0;
    if(s.showIab){
        say("iabInformEvent owned %d", owned);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_hpca_NLIB2_iabInformEventMStone(JNIEnv *env, jobject self, jint owned, jint history){
    s.owned = owned;
    s.buyReq = 0;
    if(s.showIab){
        say("iabInformEventMStone owned %d, purchases %d", owned, history);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_iabSetItemValue(JNIEnv *env, jobject self, jint id, jstring text){
    const char *chars;
    if(id < 0 || id >= ITEMS || text == NULL){
        return;
    }
    chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(s.itemValue[id], sizeof s.itemValue[id], "%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    if(s.showIab){
        say("iabSetItemValue %d %s", id, s.itemValue[id]);
    }
}

JNIEXPORT void JNICALL Java_hpca_NLIB2_iabShow(JNIEnv *env, jobject self, jboolean enable){
    s.showIab = enable;
    if(enable){
        say("iabShow on");
    }
}
