/*
 * Launch screen that, on every resume, posts a delayed jump to HomeActivity when LanguagePrefs
 * restores a saved language, or to LanguageActivity otherwise, each as the root of a cleared task.
 * The first resume waits delayMillis of 500 ms; a pause cancels pending posts and the next resume
 * posts with no delay. The posted runnable starts the next screen only if the resumed flag is
 * still set.
 */
package com.cylerix.jconversation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.language.LanguagePrefs;

public final class SplashActivity extends AbsActivity {
  /**
   * Starts true, so the first onResume keeps the 500 ms delay.
   */
  private boolean resumed = true;
  /**
   * Created on the main thread while the activity is constructed, so posted runnables run on the
   * main looper.
   */
  private final Handler handler = new Handler();

  public boolean shouldShowPopupOnDestroy() {
    return false;
  }

  public boolean shouldShowPopupOnResume() {
    return false;
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
  }

  /**
   * Marks the screen paused and drops a pending navigation, so it does not start while in the
   * background nor again beside the one the next resume posts.
   */
  protected void onPause() {
    super.onPause();
    this.resumed = false;
    this.handler.removeCallbacksAndMessages(null);
  }

  protected void onResume() {
    super.onResume();
    // Trace: launch posts at 500 ms; pausing after 200 ms removes that post; the next resume sets
    // the delay to 0 and posts again at once.
    if(!this.resumed) {
      delayMillis = 0L;
      this.resumed = true;
    }

    this.startNextScreen();
  }

  private final void startNextScreen() {
    this.navigateNext();
  }

  private final void navigateNext() {
    boolean languageSaved = LanguagePrefs.Companion.restoreLanguage(this);
    if(languageSaved){
      this.goToHomeDelayed();
    }
    else {
      this.goToLanguageDelayed();
    }
  }

  private final void goToHomeDelayed() {
    this.handler.postDelayed((Runnable)(new Runnable() {
      public final void run() {
        if(SplashActivity.isResumed(SplashActivity.this)) {
          Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          SplashActivity.this.startActivity(intent);
        }

      }
    }), SplashActivity.this.delayMillis);
  }

  private final void goToLanguageDelayed() {
    this.handler.postDelayed((Runnable)(new Runnable() {
      public final void run() {
        if(SplashActivity.isResumed(SplashActivity.this)) {
          Intent intent = new Intent(SplashActivity.this, LanguageActivity.class);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          SplashActivity.this.startActivity(intent);
        }

      }
    }), SplashActivity.this.delayMillis);
  }

  /**
   * Static read of the private flag, used by the posted runnables.
   */
  public static final boolean isResumed(SplashActivity activity) {
    return activity.resumed;
  }

  private long delayMillis = 500L;
}
