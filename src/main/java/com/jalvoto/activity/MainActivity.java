/*
 * On launch, reads the update server URL from the manifest meta-data and starts an update check.
 * It then hands the launch intent's data string to a ShareManager bound to this activity, which
 * shows the share board for that message. If the package lookup fails, only the update check is
 * skipped and sharing still runs.
 */
package com.jalvoto.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 升级服务器地址写在manifest的meta-data里
            String url = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UPDATE_URL");
            new Update(this).begin(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ShareManager share = new ShareManager();
        share.setActivity(this);
        share.startShare(getIntent().getDataString());
    }
}
