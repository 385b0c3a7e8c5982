/*
 * Shows the connected device's own web settings page inside a WebView. The page address starts as
 * the selected scope's configured IP address. It is replaced by an auto-detected address when the
 * discovery type is Automatic and detection finds the device by its configured name. The page is
 * then loaded over plain http.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scparse.EquipmentSettings;

public class SettingsSkyFiWebViewFragment extends CustomTitleFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.web_view, container, false);
		installCustomTitle(getString(R.string.setskywebview_skywifisettings));
		
		WebView webView = (WebView)mainView.findViewById(R.id.webView_webView);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Allows the WebView to load file URLs as well as network pages.
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(0); // WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        
        EquipmentSettings selectedSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
        
    	// use the configured address unless auto-detection finds the SkyFi device
        String nameOrAddress = selectedSettings.getDeviceCommIPAddress();
		// Detection runs only when the discovery type is Automatic. Otherwise the configured
		// address is used as it stands.
		if (selectedSettings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic) {
			String autoDetectAddr = DeviceDiscovery.autoDetectSkyFi(selectedSettings.getScopeSkyFiName());
			// A null result means the device was not found, so the configured address is kept.
			if (autoDetectAddr != null) {
				nameOrAddress = autoDetectAddr;
			}
		}
    	
		// The host name or IP forms the whole URL with no path, so the device's root page is
		// loaded.
		webView.loadUrl("http://" + nameOrAddress);
		
		return mainView;
	}

}
