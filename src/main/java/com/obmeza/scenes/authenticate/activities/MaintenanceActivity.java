/*
 * Shows the page named by the "url" extra in a WebView with zoom controls and JavaScript turned
 * on.
 */
package com.obmeza.scenes.authenticate.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.obmeza.databinding.WebProgressBinding;

public class MaintenanceActivity extends AppCompatActivity {

   WebView webView;

   String url;

   private WebProgressBinding binding;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      binding = WebProgressBinding.inflate(getLayoutInflater());
      View view = binding.getRoot();
      setContentView(view);

      webView = binding.webView;

      // With no extras or no "url" key, url stays null and is still passed to loadUrl.
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
         url = extras.getString("url");
      }
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.loadUrl(url);
   }

}
