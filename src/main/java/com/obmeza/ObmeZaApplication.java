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
        Branch.getAutoInstance(this);
    }
}
