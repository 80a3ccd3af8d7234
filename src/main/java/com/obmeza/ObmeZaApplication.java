package com.obmeza;

import android.app.Application;
import android.content.Context;

import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import devliving.online.securedpreferencestore.SecuredPreferenceStore;

import io.branch.referral.Branch;

/**
 * Sets up what the activities use before any of them is created: the secured preferences, the
 * marketing SDK and Branch.
 */
public class ObmeZaApplication extends Application {

    private static ObmeZaApplication instance;

    public static ObmeZaApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SecuredPreferenceStore.init(this);
        SFMCSdk.configure(this);
        // The Branch service; the system property obmeza.branch.url takes its place when set.
        Branch.setAPIUrl(System.getProperty("obmeza.branch.url", getString(R.string.branch_api_url)));
        Branch.getAutoInstance(this);
    }
}
