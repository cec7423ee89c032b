/*
 * Settings screen. onCreate fills in the report text and app version, shows the restore-purchase
 * card and starts billing when nothing is purchased, then sets up the banner, the toolbar and one
 * click handler per row: other apps, sharing, downloads, popup display, feedback mail, purchase
 * restore and language choice. The current language's icon comes from LanguagePrefs, and a
 * completed purchase refreshes the banner.
 */
package com.cylerix.jconversation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ShareCompat;

import com.cylerix.jconversation.R;
import com.cylerix.jconversation.ViewIds;
import com.cylerix.jconversation.activity.abs.AbsActivity;
import com.cylerix.jconversation.language.LanguagePrefs;
import com.cylerix.jconversation.lesson.Language;
import com.cylerix.jconversation.widget.TextViewCustomFont;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import java.util.HashMap;

import unnamed.PopupManager;

public final class SettingActivity extends AbsActivity {
  public void onPurchaseSucceeded() {
    super.onPurchaseSucceeded();
    refreshBannerAds();
  }

  public boolean shouldShowPopupOnDestroy() {
    return false;
  }

  public boolean shouldShowPopupOnResume() {
    return false;
  }

  protected FrameLayout getBannerContainer() {
    return (FrameLayout)findCachedViewById(ViewIds.bannerContainer);
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    showVersionInfo();
    setupClickListeners();
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow finishes the screen; the item still goes to the superclass.
    if(item.getItemId() == android.R.id.home) {
      this.finish();
    }

    return super.onOptionsItemSelected(item);
  }

  private final void setupClickListeners() {
    initBannerAds();
    setupToolbar();

    // more apps
    findCachedViewById(ViewIds.lnMoreApps).setOnClickListener(
        view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=PORO+NIHONGO"))));

    //share
    findCachedViewById(ViewIds.lnShare).setOnClickListener(new View.OnClickListener() {
      public final void onClick(View it) {
        // The shared text is the store page address for this app's own package name, offered
        // through a plain-text chooser.
        String content = "http://play.google.com/store/apps/details?id=" + getPackageName();
        ShareCompat.IntentBuilder.from(SettingActivity.this)
           .setType("text/plain")
           .setChooserTitle("Chooser title")
            .setText(content)
            .startChooser();
      }
    });

    //Download
    findCachedViewById(ViewIds.lnDownload).setOnClickListener(view -> {
      Intent intent = new Intent(SettingActivity.this, DownloadActivity.class);
      startActivity(intent);
    });

    // Shows the PopupManager popup on demand from this screen.
    findCachedViewById(ViewIds.lnShowPopup).setOnClickListener(view -> PopupManager.INSTANCE.show(SettingActivity.this, false, true));

    // report
    findCachedViewById(ViewIds.btnSendMail).setOnClickListener(view -> {
      // ACTION_SEND with a text/html type, a fixed recipient and subject and an empty body,
      // wrapped in a chooser titled by btn_send_mail.
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/html");
      intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@studio.example" });
      intent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback][JACON]....");
      intent.putExtra(Intent.EXTRA_TEXT, "");
      startActivity(Intent.createChooser(intent, getString(R.string.btn_send_mail)));
    });

    View restorePurchase = findCachedViewById(ViewIds.lnRestorePurchase);
    ((LinearLayout)restorePurchase).setOnClickListener(new View.OnClickListener() {
      public final void onClick(View it) {
        final class RestorePurchaseAction extends Lambda implements Function1 {
          RestorePurchaseAction() {
            super(1);
          }

          public Object invoke(Object receiver) {
            invoke((AnkoAsyncContext) receiver);
            return Unit.INSTANCE;
          }

          public final void invoke(AnkoAsyncContext<SettingActivity> $receiver) {
            // Runs on Anko's background thread, so restorePurchases is not called on the UI
            // thread.
            SettingActivity.this.restorePurchases();
          }
        };
        // No exception handler is passed to doAsync.
        AsyncKt.doAsync(SettingActivity.this, null, new RestorePurchaseAction());
      }
    });
    View chooseLanguage = findCachedViewById(ViewIds.lnChooseLanguage);

    ((LinearLayout)chooseLanguage).setOnClickListener(view -> {
      Intent intent = new Intent(this, LanguageActivity.class);
      intent.putExtra("IS_FROM_SETTING", true);
      startActivity(intent);
    });

    // Read once per onCreate, so the icon shows the language saved when this screen was created;
    // choosing a new one restarts the task at HomeActivity.
    Language language = LanguagePrefs.Companion.getCurrentLanguage(this);
    View languageIcon = findCachedViewById(ViewIds.ivLanguage);
    ((ImageView) languageIcon).setImageResource(language.getIconRes());
  }

  private final void setupToolbar() {
    Toolbar toolbar = (Toolbar) findCachedViewById(ViewIds.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    actionBar = this.getSupportActionBar();
    if(actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(true);
    }

  }

  /**
   * Fills the report and version texts; the try exists because getPackageInfo declares the checked
   * NameNotFoundException, which is rethrown unchanged.
   */
  private final void showVersionInfo() {
    // From API 24 the overload with FROM_HTML_MODE_COMPACT is used, while older releases only have
    // the one-argument fromHtml. Newlines in text_report become br tags first because HTML
    // collapses plain newlines.
    try {
      //report
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
        ((TextView) findCachedViewById(ViewIds.tvReport)).setText(
            Html.fromHtml(
                StringsKt.replace(getString(R.string.text_report), "\n", "<br>", false)
                , Html.FROM_HTML_MODE_COMPACT
            )
        );
      }
      else {
        ((TextView) findCachedViewById(ViewIds.tvReport)).setText(
            Html.fromHtml(
                StringsKt.replace(getString(R.string.text_report), "\n", "<br>", false)
            )
        );
      }

      //version
      TextView settingText = (TextViewCustomFont) findCachedViewById(ViewIds.tvVersion);

      String text = getString(R.string.text_app_version);
      String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      // StringsKt.replace swaps every @ for the version name, case-sensitively, so a text of
      // Version @ reads Version followed by that name.
      settingText.setText((CharSequence)StringsKt.replace(text, "@", versionName, false));
      // Only when nothing is purchased is billing started and the restore card made visible;
      // otherwise the card keeps its layout visibility.
      if (!isPurchased()) {
        initBillingProcessor();
        FrameLayout cdrRestorePurchase = (CardView) findCachedViewById(ViewIds.cdv_restore_purchase);
        cdrRestorePurchase.setVisibility(View.VISIBLE);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public View findCachedViewById(int id) {
    // Same lazy view cache as the other screens; ids that resolve to null are looked up again on
    // each call.
    if(viewCache == null) {
      viewCache = new HashMap();
    }

    View view = (View)viewCache.get(Integer.valueOf(id));
    if(view == null) {
      view = this.findViewById(id);
      viewCache.put(Integer.valueOf(id), view);
    }

    return view;
  }

  private HashMap viewCache;

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Throws the given object itself; the return type exists only for the throw sneakyThrow(...)
    // call form.
    throw (T) thrown;
  }
}
