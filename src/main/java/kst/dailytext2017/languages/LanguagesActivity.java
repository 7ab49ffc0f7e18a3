/*
 * Lets the user pick a language to install and then installs it. Tapping a row in the list opens a
 * license-check dialog, then the write-storage permission is checked, and then a background task
 * downloads that language's EPUB, unzips it into a temp folder and parses it, all shown in one
 * progress dialog. On creation, a widget's language slot may first switch the selected language.
 * If a language is then selected and the screen was not opened from settings, the screen forwards
 * to MainActivity. The tapped code is kept in a static field so that later permission callbacks
 * can reach it. The task and the activity share progressDialog, and cancelling that dialog cancels
 * the task.
 */
package kst.dailytext2017.languages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import kst.dailytext2017.CheckLocale;
import kst.dailytext2017.Constants;
import kst.dailytext2017.LicenseCheckerMaterialDialog;
import kst.dailytext2017.MainActivity;
import kst.dailytext2017.R;
import kst.dailytext2017.database.DBQuery;
import kst.dailytext2017.database.InfoTable;
import kst.dailytext2017.database.IssuesTable;
import kst.dailytext2017.utils.JsonHelper;
import kst.dailytext2017.widgets.WidgetsProvider;
import kst.jwutils.Files;
import kst.jwutils.Language;
import kst.jwutils.Utils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;


@RuntimePermissions
public class LanguagesActivity extends AppCompatActivity {

  private RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  private Toolbar toolbar;
  private AppCompatActivity activity;
  private LanguagesActivity thisActivity;
  private DownloadAsyncTask downloadTask;
  private MaterialDialog progressDialog;
  private CheckLocale checkLocale;
  private SharedPreferences prefs;
  private Context context;
  private DBQuery dbQuery;
  private Toast toast;

  public int mLangNumber = 0;
  public boolean mFromWidget = false;
  public boolean mFromSettings = false;
  public String mDate;

  /**
   * Set by the list click handler and by setLanguage. It is read again by the license and denial
   * callbacks, which only receive the activity. It is static, so every instance of this activity
   * shares it.
   */
  private static String clickedLangCode = null;
  /**
   * Starts from the stored first selected code on each create. It decides whether onCreate
   * forwards straight to MainActivity.
   */
  private static String selectedLangCode = null;

  private LanguagesAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    thisActivity  = this;
    activity      = this;
    context       = this;
    dbQuery       = DBQuery.getInstance(context, true);
    selectedLangCode = InfoTable.select("lang_code_selected_1");
    prefs         = context.getSharedPreferences("DailyText2017Prefs",
        Context.MODE_PRIVATE);
    toast         = Toast.makeText(context, "", Toast.LENGTH_SHORT);

    Bundle extras = activity.getIntent().getExtras();
    // getBoolean returns false for a missing key, so a false or absent extra leaves the field at
    // its default of false.
    if(extras != null && extras.getBoolean("from_settings")) {
      mFromSettings = extras.getBoolean("from_settings");
    }
    if(extras != null && extras.getBoolean("from_widget")) {
      mFromWidget = extras.getBoolean("from_widget");
    }

    // A zero, negative or missing lang_number leaves mLangNumber at 0, which turns off the widget
    // switch below.
    if (extras != null && extras.getInt("lang_number") > 0) {
      mLangNumber = extras.getInt("lang_number");
    }
    // A widget whose language slot holds no code switches nothing, as in setLanguage.
    String langCode = (mFromWidget && mLangNumber > 0) ? InfoTable.select("lang_code_" + mLangNumber) : "";
    if (!TextUtils.isEmpty(langCode)) {
      String langCodeSelected2 = InfoTable.select("lang_code_selected_2");

      // The two selected slots swap rather than both holding the same code. For example, with
      // selected_1 "E", selected_2 "S" and a widget slot holding "S", selected_1 becomes "S" and
      // selected_2 becomes "E".
      InfoTable.update("lang_code_selected_1", langCode);
      if (langCode.equals(langCodeSelected2)) {
        InfoTable.update("lang_code_selected_2", selectedLangCode);
      }
      selectedLangCode = langCode;
    }

    // finish() does not end onCreate, so the layout and adapter below are still set up before this
    // activity closes.
    if(!"".equals(selectedLangCode) && selectedLangCode != null && !mFromSettings) {
      Intent intent = new Intent(context, MainActivity.class);
      // CLEAR_TOP brings an existing MainActivity to the front and drops the activities above it
      // instead of stacking a new copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      if(mFromWidget) { intent.putExtra("from_widget", mFromWidget); }
      startActivity(intent);

      finish();
    }

    setContentView(R.layout.languages_activity);

    this.toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // The up arrow is shown only when the screen comes from settings. Its press is routed through
    // onOptionsItemSelected to onBackPressed.
    if(mFromSettings) {
      ActionBar actionBar = activity.getSupportActionBar();
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
      actionBar.setTitle(getResources().getString(R.string.manage_languages));
    }

    setAdapter();
  }

  /**
   * Builds the language list. A tap leads to the license dialog, and only its onAllow callback
   * goes on to the permission check and the download.
   */
  public void setAdapter() {

    recyclerView = (RecyclerView) findViewById(R.id.rv_languages);
    recyclerView.setHasFixedSize(true);

    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    adapter = new LanguagesAdapter(activity, context, new LanguagesAdapter.Listener(){

      @Override
      public void onClick(String langCode) {
        // Kept so that the denial dialog's "try again" can retry the same language without another
        // tap.
        clickedLangCode = langCode;

        // passing data to the new MaterialDialog in the bundle
        Bundle data = new Bundle();
        data.putString("lang_code", langCode);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        // The built dialog is discarded here, because the builder itself is passed on to
        // LicenseCheckerMaterialDialog. With autoDismiss(false), button presses do not close the
        // dialog, so onAllow dismisses it explicitly.
        builder.title(R.string.check_license)
            .neutralText(R.string.cancel)
            .negativeText(R.string.buy_app)
            .positiveText(R.string.check)
            .autoDismiss(false)
            .build();

        LicenseCheckerMaterialDialog md = new LicenseCheckerMaterialDialog(builder,
            activity, data, new LicenseCheckerMaterialDialog.Listener() {
          @Override
          public void onAllow(LicenseCheckerMaterialDialog dialog) {
            dialog.dismiss();
            // The permission check opens system dialogs, so it is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
              public void run() {
                // checks the permission WRITE_EXTERNAL_STORAGE before downloading
                LanguagesActivityPermissionsDispatcher.downloadingProgressDialogWithCheck(thisActivity, clickedLangCode);
              }
            });
          }
        });
        md.show();
        Utils.doKeepDialog(md);
      }
    });

    recyclerView.setAdapter(adapter);
  }

  /**
   * The dispatcher calls this before asking for the permission again. OK resumes the request,
   * while Cancel does nothing and leaves it unanswered.
   */
  @OnShowRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
  public void showRationaleForWriteExternalStorage(PermissionRequest request) {

    MaterialDialog md = new MaterialDialog.Builder(context)
        .title(R.string.permission_access)
        .content(R.string.permission_write_external_storage_rationale)
        .negativeText(R.string.cancel)
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

          }
        })
        .positiveText(R.string.ok)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            request.proceed();
          }
        })
        .show();

    Utils.doKeepDialog(md);
  }

  /**
   * "Try again" starts the whole permission check over for the last tapped code.
   */
  @OnPermissionDenied(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
  public void showDeniedForWriteExternalStorage() {

    MaterialDialog md = new MaterialDialog.Builder(context)
        .title(R.string.permission_denied_title)
        .content(R.string.permission_write_external_storage_denied_desc)
        .negativeText(R.string.cancel)
        .positiveText(R.string.try_again)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // checks the permission WRITE_EXTERNAL_STORAGE again
            LanguagesActivityPermissionsDispatcher.downloadingProgressDialogWithCheck(thisActivity, clickedLangCode);
          }
        })
        .show();

    Utils.doKeepDialog(md);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // The dispatcher needs the grant results to decide between downloading, rationale and denial.
    LanguagesActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  /**
   * Called by the dispatcher only once the permission is held. It shows a determinate dialog with
   * a maximum of 100 and then starts the task.
   */
  @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
  public void downloadingProgressDialog(String langCode) {

    progressDialog = new MaterialDialog.Builder(context)
        .title(R.string.downloading_epub_file)
        .progress(false, 100)
        .cancelable(true)
        .cancelListener(new DialogInterface.OnCancelListener() {
          // The listener reads downloadTask when a cancel happens, so it finds the task assigned
          // just below, after show().
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            // cancel(true) also interrupts the worker thread. The copy loop notices through
            // isCancelled() and cancels the HTTP call.
            downloadTask.cancel(true);
          }
        })
        .build();
    progressDialog.show();

    Utils.doKeepDialog(progressDialog);

    downloadTask = new DownloadAsyncTask();
    downloadTask.setLangCode(langCode);
    downloadTask.execute();
  }

  /**
   * Progress is published as (done, total) pairs. For unzipping and parsing the total is fixed at
   * 100. The result is TRUE only for a finished install, FALSE on failure, or null for a non-200
   * reply.
   */
  public class DownloadAsyncTask extends AsyncTask<String, Long, Boolean> {

    /**
     * Stays "E" unless setLangCode is called before execute().
     */
    private String langCode = "E";
    /**
     * Kept as a field so the copy loop can cancel the in-flight request.
     */
    private Call call;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... args) {

      // The returned array holds, in order, the file URL, the file name, the file size and the
      // modified date for langCode.
      String[] epubInfo = JsonHelper.getEpubInfo(JsonHelper.getJsonFromAsset(context, "es17.json"),
          langCode);
      String fileUrl = epubInfo[0];
      String fileName = epubInfo[1];
      String fileSize = epubInfo[2];
      String modifiedDate = epubInfo[3];

      Request request = new Request.Builder().url(fileUrl).get().build();
      // execute() below runs synchronously, which is allowed here because doInBackground runs on a
      // worker thread.
      call = new OkHttpClient().newCall(request);
      // A non-200 response leaves this null. onPostExecute dismisses the dialog, refreshes the
      // widgets and, unless the value is true, tells that the language was not installed.
      Boolean okBoolean = null;
      Response response;
      try {
        response = call.execute();
        if (response.code() == HttpURLConnection.HTTP_OK) {

          /*********************************************************************
           * Download the EPUB file into the EPUBs folder
           */
          InputStream input = null;
          OutputStream output;
          String targetFolder = Files.setTargetFolder(Constants.SD_CARD_EPUBS_PATH, langCode);
          String targetFilePath = targetFolder + "/" + fileName;
          // The stream is opened before the inner try. If opening fails, the outer catch is
          // reached, nothing is cleaned up, and the result is false.
          output = new FileOutputStream(targetFilePath);
          byte buffer[];
          long bytesCopied = 0;
          long bytesTotal;

          try {
            input = response.body().byteStream();
            buffer = new byte[8192];
            bytesTotal = response.body().contentLength();

            // An initial (0, total) update puts the dialog at 0 before the first chunk arrives.
            publishProgress(bytesCopied, bytesTotal);

            int read;
            // Cancellation is checked before each read and again after it. The second check stops
            // the call and returns false without writing that chunk.
            while(!isCancelled() && (read = input.read(buffer)) != -1) {
              bytesCopied += read;
              publishProgress(bytesCopied, bytesTotal);
              if(isCancelled()) {
                call.cancel();
                okBoolean = false;
                return okBoolean;
              }
              output.write(buffer, 0, read);
            }
            // The download counts as successful when the bytes copied equal the Content-Length,
            // or when the server sends no length (OkHttp reports -1) and the stream ended.
            okBoolean = bytesCopied == bytesTotal || bytesTotal == -1;
          } catch (IOException e) {
            okBoolean = false;
          } finally {
            try {
              output.flush();
              output.close();
            } catch (IOException e) {
              // A failed flush or close marks the install as failed even when every byte was
              // copied.
              okBoolean = false;
            }
            if (input != null) {
              // An IOException here escapes the finally block and reaches the outer catch, which
              // sets the result to false.
              input.close();
            }
            // This block runs on every exit from the copy, including the early return on cancel.
            // A cancelled or failed download deletes the partial file. Only a complete one goes
            // on to unzipping and parsing.
            if (isCancelled() || !Boolean.TRUE.equals(okBoolean)) {
              File targetFile = new File(targetFilePath);
              File targetDir = new File(targetFolder);
              if(targetFile.exists()) { targetFile.delete(); }
              // removes the folder when nothing is left in it
              File[] remainingFiles = targetDir.listFiles();
              // listFiles() returns null when the path is not a readable directory, and that case
              // is treated like an empty folder.
              if(targetDir.exists() && (remainingFiles == null || remainingFiles.length == 0)) { targetDir.delete(); }
            } else {
              // The progress bar is reset so that the unzip phase can reuse the same dialog from
              // 0.
              progressDialog.setProgress(0);
              // The title and cancelable flag are changed on the UI thread. The dialog is locked
              // because the copy loop is the only place that checks for cancellation.
              activity.runOnUiThread(unzipRunnable);// displays 'Unzipping EPUB file'

              // unzip the downloaded EPUB target file
              String tempFolder = Files.setTargetFolder(Constants.SD_CARD_TEMP_PATH, langCode,"2017");
              // emits upzipping progress 0 to 100 and updates progress dialog
              okBoolean = Files.unzipFile(targetFilePath, tempFolder, new Files.progressMonitorListener() {
                @Override
                public void setProgress(int progress) {
                  // emits progress 0 to 100
                  publishProgress((long) progress, 100L);
                  progressDialog.setProgress(progress);
                }
              });

              // Returning false here skips parsing. A false result deletes nothing: the downloaded
              // EPUB file stays in the target folder.
              if (!okBoolean) {
                return okBoolean;
              }
              progressDialog.setProgress(0);
              activity.runOnUiThread(parseRunnable);// displays 'Parsing EPUB file'

              // The parsing step reads the unzipped files from tempFolder.
              LanguagesParsing parsing = new LanguagesParsing(activity, langCode, tempFolder);
              // emits parsing progress 0 to 100
              parsing.startParsing(new LanguagesParsing.progressMonitorListener() {
                @Override
                public void setProgress(int progress) {
                  // emmits progress 0 to 100
                  publishProgress((long) progress, 100L);
                }
              });
            }
          }
        } else {
          // A non-200 reply only closes the body, so the method returns null and onPostExecute
          // reports the failure.
          response.body().close();
        }

      } catch (IOException e) {
        // This catches a failed request, a failure to open the output file, and a failure to close
        // the input stream. In each case the result is false.
        e.printStackTrace();
        okBoolean = false;
      }
      return okBoolean;
    }

    private Runnable unzipRunnable = new Runnable() {
      public void run() {
        progressDialog.setTitle(R.string.unzipping_epub_file);
        progressDialog.setCancelable(false);
      }
    };

    private Runnable parseRunnable = new Runnable() {
      public void run() {
        progressDialog.setTitle(R.string.parsing_epub_file);
        progressDialog.setCancelable(false);
      }
    };

    @Override
    protected void onProgressUpdate(Long... progressUpdate) {
      // Both values are truncated to int, and the division then runs in long. For example,
      // 4,300,000 of 5,000,000 bytes gives 86, which is past 85 and locks the dialog.
      int currentLong  = progressUpdate[0].intValue();
      int totalLong    = progressUpdate[1].intValue();

      boolean isCancelledBoolean  = isCancelled();
      // An unknown length (a total of -1) skips every update, so the bar stays at 0 while the
      // download runs.
      if(!isCancelledBoolean && totalLong > 0) {
        int currentProgressInt = (int) (currentLong * 100L / totalLong);
        // Near the end of any phase the dialog can no longer be cancelled.
        if(currentProgressInt > 85) {
          progressDialog.setCancelable(false);
        }
        progressDialog.setProgress(currentProgressInt);
      }
    }

    /**
     * After cancel(true), AsyncTask calls onCancelled instead of this method. Closing the dialog
     * is what caused that cancel, so this method only sees finished tasks, and a null result also
     * shows the toast.
     */
    @Override
    protected void onPostExecute(Boolean okBoolean) {
      progressDialog.dismiss();
      WidgetsProvider.updateWidgets(context);
      if (!Boolean.TRUE.equals(okBoolean)) {
        toast.setText(R.string.language_not_installed);
        toast.show();
      }
    }

    /**
     * This must be called before execute(), because doInBackground reads langCode once at its
     * start.
     */
    public void setLangCode(String langCode) {
      this.langCode = langCode;
    }

  }// endof AsyncTask class

  /**
   * Applies a widget's language slot directly. It reads the launch extras and removes each one it
   * uses from the intent, so they are not applied again. It stores the slot's code as selected,
   * sets the locale and opens MainActivity.
   */
  public void setLanguage() {

    Intent intent = activity.getIntent();
    Bundle extras = intent.getExtras();

    // boolean from widget
    if(extras != null && extras.getBoolean("from_widget")) {
      mFromWidget = extras.getBoolean("from_widget");
      intent.removeExtra("from_widget");
    }
    // boolean from preferences
    if(extras != null && extras.getBoolean("from_preferences")) {
      mFromSettings = extras.getBoolean("from_preferences");
      intent.removeExtra("from_preferences");
    }
   // int, the language number
   if(extras != null && extras.getInt("lang_number") > 0) {
      mLangNumber = extras.getInt("lang_number");
      intent.removeExtra("lang_number");
    }
    // string date
    if(extras != null && !"".equals(extras.getString("date"))) {
      mDate = extras.getString("date");
      intent.removeExtra("date");
    }

    if(mFromWidget && mLangNumber > 0) {
      String lang1 = InfoTable.select("lang_code_1");
      String lang2 = InfoTable.select("lang_code_2");
      String lang3 = InfoTable.select("lang_code_3");

      // Only slots 1 to 3 are mapped to a code.
      if(mLangNumber == 1) {
        clickedLangCode = lang1;
      } else if(mLangNumber == 2) {
        clickedLangCode = lang2;
      } else if(mLangNumber == 3) {
        clickedLangCode = lang3;
      }

      if(("".equals(lang1) || lang1 == null) && ("".equals(clickedLangCode) || clickedLangCode == null)) {
        return;
      }
      // An empty or missing slot code returns without switching the language or leaving this
      // screen.
      if("".equals(clickedLangCode) || clickedLangCode == null) {
        return;
      }
      // The locale is derived from the language code and applied first. Then the code and the
      // locale are both stored.
      String localeString = Language.getLocaleCode(clickedLangCode);
      checkLocale = new CheckLocale(context);
      checkLocale.setLocale(localeString);

      InfoTable.insert("lang_code_selected_1", clickedLangCode);
      InfoTable.insert("locale", localeString);

      Intent intent1 = new Intent(context, MainActivity.class);
      intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The extra is passed on so that MainActivity can know it was reached from a widget.
      intent1.putExtra("from_widget", mFromWidget);
      activity.startActivity(intent1);

      activity.finish();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      // The up arrow behaves the same as the back key.
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {

    // With no downloaded issue, the task is sent to the background and this activity is kept.
    // Otherwise the activity finishes.
    if(IssuesTable.countIssueDownloaded() == 0) {
      super.moveTaskToBack(true);
    } else {
      finish();
    }

  }
}
