/*
 * Provides a debug screen for testers that opens only in alpha builds. Its main flow switches the
 * API host. A host button stores the chosen address in host and asks for permission to write
 * external storage, using request code 1. The granted callback runs applyHostAndRestart, which
 * creates or rewrites an XML config file at the external storage root and then ends the process.
 * The other controls toggle StrictMode, a SettingConfig flag, the statistics debug log, an FPS
 * monitor and log catching. They also dump the heap, open an H5 page, open an app through a built
 * scheme URL and reach other test screens. Several toggles call setResult(RESULT_OK) and finish
 * right away.
 */
package com.renvozo.meipaimv.community.test;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.io.StreamUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.AccountWorkerProxy;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.notification.NotificationSettingsOpener;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.event.TextHolder;
import com.renvozo.meipaimv.scheme.OpenAppScheme;
import com.renvozo.meipaimv.statistics.StatisticsManager;
import com.renvozo.meipaimv.util.CatchLogManager;
import com.renvozo.meipaimv.util.PermissionDialogs;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TestConfigActivity extends BaseActivity {

    /**
     * The address to write. setHostAndRequestPermission sets it before the permission request, and
     * writeConfigFile and updateConfigFile read it later.
     */
    private String host;
    /**
     * Passed to the permission dialogs; anything still queued on it is dropped in onDestroy.
     */
    private Handler handler = new Handler();

    private void writeConfigFile(File file) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try
        {
            // createNewFile returns false when the file already exists; in that case nothing is
            // written, no result is set and no toast appears.
            boolean succeed = file.createNewFile();
            if(succeed)
            {
                fos = new FileOutputStream(file);
                writer = new OutputStreamWriter(fos, "UTF-8");
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                // Produces a resources element that holds one string named host, whose text is the
                // host, with newline and tab text added for layout.
                serializer.text("\n")
                        .startTag(null, "resources")
                        .text("\n\t")
                        .startTag(null, "string")
                        .attribute(null, "name", "host")
                        .text(host)
                        .endTag(null, "string")
                        .text("\n")
                        .endTag(null, "resources");
                serializer.endDocument();

                writer.flush();
                // RESULT_OK is set only after the XML has been flushed.
                setResult(RESULT_OK);
                UiHelper.showDefaultToast("HOST:" + host);
            }
        }catch (Exception ef)
        {
            // Failures are only logged, and applyHostAndRestart still goes on to exit the process.
            Debug.logException(ef);
        } finally
        {
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(writer);
        }
    }

    /**
     * Rewrites an existing config file by copying its XML event by event and replacing only the
     * host text. The whole new document is built in memory first, because the same file is
     * overwritten afterwards. If parsing fails, newContent stays null and the file is left
     * unchanged.
     */
    private void updateConfigFile(File file)
    {
        String newContent = null;
        FileInputStream fis = null;
        BufferedInputStream bufferedInputStream = null;
        StringWriter stringWriter = null;
        try
        {
            fis = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(fis, 80960);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(bufferedInputStream, "UTF-8");
            stringWriter = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stringWriter);
            serializer.startDocument("UTF-8", true);
            boolean isHost = false;
            // Only START_TAG, END_TAG and TEXT events are copied, so other content such as
            // comments is dropped from the rewritten file.
            for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        // 创建
                        serializer.startTag(null,parser.getName());
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);
                            serializer.attribute(null, name, value);
                            // Once any attribute value equals host, the flag stays set for the
                            // rest of this tag.
                            if(!isHost) {
                                isHost = "host".equals(value);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        serializer.endTag(null, parser.getName());
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText();
                        // Example: for a string element with name host and text old, the start tag
                        // sets isHost, and then the TEXT event old is written as the new host.
                        if(!TextUtils.isEmpty(text)) {
                            // 写入
                            serializer.text(isHost ? host:text);
                        }
                        // The next TEXT event clears the flag even when its text was empty and
                        // nothing was written. So only the first TEXT event after a host attribute
                        // is ever replaced.
                        if(isHost) {
                            isHost = false;
                        }
                        break;
                }
            }
            serializer.endDocument();
            newContent = stringWriter.toString();
        }
        catch (Exception ef)
        {
            Debug.logException(ef);
        } finally
        {
            StreamUtils.closeQuietly(fis);
            StreamUtils.closeQuietly(bufferedInputStream);
            StreamUtils.closeQuietly(stringWriter);
        }
        // Overwrites the file only when a new document was produced.
        if(!TextUtils.isEmpty(newContent)) {
            FileOutputStream fos = null;
            OutputStreamWriter writer = null;
            try {
                fos = new FileOutputStream(file);
                writer = new OutputStreamWriter(fos, "UTF-8");
                writer.write(newContent);
                writer.flush();
                setResult(RESULT_OK);
                UiHelper.showDefaultToast("HOST:" + host);
            } catch (Exception ef) {
                Debug.logException(ef);
            } finally {
                StreamUtils.closeQuietly(fos);
                StreamUtils.closeQuietly(writer);
            }
        }
    }

    private void setHostAndRequestPermission(String host) {
        this.host = host;
        // Request code 1 ties this request to the methods below that are annotated with code 1.
        MTPermission.bind(this).requestCode(1).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(
                BaseApplication.getApplication());
    }

    @PermissionGranded(1)
    public void intentWrite() {
        // Reached once storage permission is granted; the host stored earlier is applied here.
        applyHostAndRestart();
    }

    @PermissionDined(1)
    public void intentWriteDined(String[] permissions) {
        UiHelper.showDefaultToast("需要存储的权限");
        // On denial the host is left unwritten and the missing-storage dialog is shown; the
        // no-rationale callback below does the same.
        PermissionDialogs.showStoragePermissionLost(handler, this, getSupportFragmentManager());
    }

    @PermissionNoShowRationable(1)
    public void intentWriteNoShowRationable(String[] permissions) {
        UiHelper.showDefaultToast("需要存储的权限");
        PermissionDialogs.showStoragePermissionLost(handler, this, getSupportFragmentManager());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to MTPermission along with this activity, which holds the code-1
        // handlers.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    private void setupStatisticsLogButton() {
        Button btnStatisticsLog = (Button) findViewById(R.id.btn_statistics_log);
        // The state is read only once, so a click always sets the opposite of what the label
        // showed. Finishing means the label is built again from the new state the next time the
        // screen opens.
        final boolean debugLogEnabled = StatisticsManager.isDebugLogEnabled();
        if (debugLogEnabled) {
            btnStatisticsLog.setText("关闭大数据统计日志");
        } else {
            btnStatisticsLog.setText("开启大数据统计日志");
        }
        btnStatisticsLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.setDebugLogEnabled(!debugLogEnabled);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Calls toLowerCase on a null string, so it always throws NullPointerException.
     */
    public void triggerCrash(){
        String target = null;
        Debug.log(tag, target.toLowerCase());
    }

    public void onCrashClick(View v){
        Debug.log(tag,"onCrashClick");
        triggerCrash();
    }

    public void onH5Click(View v) {
        String url = ((EditText) findViewById(R.id.edit_h5_url)).getText().toString();
        // An empty URL field does nothing.
        if(!TextUtils.isEmpty(url)) {
            WebLauncher.launch(this, new LaunchWebParams.Builder(url, "指定H5地址").build());
        }
    }

    public void onLogOpenClick(View v) {
        TestContainerActivity.launch(this);
    }

    public void onLoginClick(View v) {
        AccountWorkerProxy.startLoginPage2(this);
    }

    public void onOpenNotificationClick(View v) {
        NotificationSettingsOpener.openSettings(this);
    }

    public void onOpenNotificationGifClick(View v) {
    }

    public void onHostPreClick(View v){
        // Each host button only stores its address through setHostAndRequestPermission; nothing is
        // written until the permission is granted.
        String pre = DevConfigReader.getConfigValue("host.properties", "pre", "https://api.service.example");
        setHostAndRequestPermission(pre);
    }

    public void onHostBetaClick(View v) {
        String beta = DevConfigReader.getConfigValue("host.properties", "beta", "https://api.service.example");
        setHostAndRequestPermission(beta);
    }

    public void onHostAPIClick(View v){
        setHostAndRequestPermission("https://api.service.example");
    }

    /**
     * Creates the config file if it is absent, and otherwise rewrites only its host text. It then
     * posts a TextHolder carrying MainActivity.simpleName, finishes and ends the process with
     * System.exit(0). The process ends even if the write failed.
     */
    private void applyHostAndRestart(){

        String xmlDir = "/ConfigForTest_YumYum.xml";
        // The file sits at the root of external storage, which is why the write permission is
        // requested first.
        String fileName =  Environment.getExternalStorageDirectory() + xmlDir;
        File file = new File(fileName);
        if(!file.exists()) {
            writeConfigFile(file);
        } else {
            updateConfigFile(file);
        }
        EventBus.getDefault().post(new TextHolder(MainActivity.simpleName));
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-alpha builds close the screen before any view is set up.
        if(!ApplicationConfigure.isAlpha()) {
            finish();
            return;
        }
        setContentView(R.layout.test_config_activity);

        findViewById(R.id.btn_dump_prof).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HprofDumper.dumpHprof();
            }
        });

        findViewById(R.id.btn_catchLog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CatchLogManager.getInstance().isCatching()) {
                    CatchLogManager.getInstance().stopCatch();
                    Toast.makeText(TestConfigActivity.this, "停止CatchLog", Toast.LENGTH_SHORT).show();
                } else {
                    CatchLogManager.getInstance().startCatch();
                    Toast.makeText(TestConfigActivity.this, "开始CatchLog", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.btn_open_strict_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isDoubleClick returns true, StrictMode is left unchanged.
                if (isDoubleClick()) {
                    return;
                }
                // Both policies detect everything and only log violations. The thread policy
                // applies to the thread that runs this click, which is the main thread.
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
                Toast.makeText(getApplicationContext(), "已开启StrictMode!退出app将会关闭", Toast.LENGTH_SHORT).show();

                finish();
            }
        });

        final ToggleButton blockCanaryButton = (ToggleButton) findViewById(R.id.tb_blockcanary);
        // The checked state is set before the listener is attached, so restoring it does not
        // trigger a save and finish.
        blockCanaryButton.setChecked(SettingConfig.isBlockCanary());
        blockCanaryButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingConfig.setBlockCanary(isChecked);
                setResult(RESULT_OK);
                finish();
            }
        });

        // Disables the button for the host already in use; when neither the pre nor the beta host
        // matches, the API host button is disabled.
        if(ApplicationConfigure.isPreHost()){
            //预发布地址
            findViewById(R.id.btnPreHost).setEnabled(false);
        }  else if (ApplicationConfigure.isBetaHost()){
            //beta地址
            findViewById(R.id.btnBetaHost).setEnabled(false);
        } else{
            //正式地址
            findViewById(R.id.btnApiHost).setEnabled(false);
        }

        setupStatisticsLogButton();

        final EditText pkgEdit = (EditText) findViewById(R.id.edit_scheme_pkg);
        final EditText apkEdit = (EditText) findViewById(R.id.edit_scheme_apk);
        final EditText minEdit = (EditText) findViewById(R.id.edit_scheme_min);
        final EditText schemeEdit = (EditText) findViewById(R.id.edit_scheme_scheme);
        findViewById(R.id.btn_scheme).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String pkg = pkgEdit.getText().toString();
                String apk = apkEdit.getText().toString();
                String min = minEdit.getText().toString();
                String scheme = schemeEdit.getText().toString();

                // A blank or non-numeric minimum stays null instead of failing.
                Integer minInteger = null;
                if(!TextUtils.isEmpty(min)) {
                    try{
                        minInteger = Integer.parseInt(min);
                    }catch (Exception ef){}
                }
                String url = OpenAppScheme.buildOpenAppUrl(pkg, apk, minInteger,scheme);
                // The built URL is logged and opened only if OpenAppScheme recognises it as an
                // open-app URL.
                if(OpenAppScheme.isOpenAppUrl(url)) {
                    Debug.log(tag, "MTScheme = " + url);
                    OpenAppScheme.handleOpenAppUrl(getApplicationContext(), url);
                }
            }
        });

        CheckBox cb = (CheckBox) findViewById(R.id.cb_app_fps);
        // As with the toggle above, the state is set before the listener, so setting it up does
        // not start or stop the monitor.
        cb.setChecked(FpsMonitor.getInstance().isRunning());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    FpsMonitor.getInstance().start();
                } else {
                    FpsMonitor.getInstance().stop();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes any callbacks and messages still queued on handler, which was given to the
        // permission dialogs.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
