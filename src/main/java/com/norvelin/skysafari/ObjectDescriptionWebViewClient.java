package com.norvelin.skysafari;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

// A WebViewClient to help with loading object description HTML files, which
// might contain relative URLs to image files within our assets.
public class ObjectDescriptionWebViewClient extends SSWebViewClient {

	public ObjectDescriptionWebViewClient(Activity _activity) {
		super();
		activity = _activity;
	}
	private Activity activity;

	private static final String SKYINFO_DIRECTORY = "SkyInfo/";
	private static final String OBJECT_INFO_THEME_DIRECTORY = SKYINFO_DIRECTORY + "Themes";

	/**
	 * Returns the HTML unchanged when it is null, empty or already references Themes/default.css,
	 * so a page is never given the stylesheets twice. The default link always comes first. The
	 * theme link follows only when it is non-empty and differs from the default, so its rules
	 * override the default ones under the CSS cascade.
	 */
	static String ensureObjectInfoStylesheets(String html, String defaultStylesheetUrl, String themeStylesheetUrl) {
		if (null == html || 0 == html.length() || html.contains("Themes/default.css")) {
			return html;
		}

		String stylesheetTags = stylesheetLinkForHref(defaultStylesheetUrl);
		if (null != themeStylesheetUrl && themeStylesheetUrl.length() > 0 && !themeStylesheetUrl.equals(defaultStylesheetUrl)) {
			stylesheetTags += stylesheetLinkForHref(themeStylesheetUrl);
		}
		return insertIntoHtmlHead(html, stylesheetTags);
	}

	/**
	 * The search runs on a lowercased copy so tag case does not matter. The text goes before a
	 * link with id cssfile (either quote style), else before </head>, else at the very start.
	 * Locale.US keeps the lowercasing free of locale-specific rules.
	 */
	private static String insertIntoHtmlHead(String html, String textToInsert) {
		String htmlLc = html.toLowerCase(Locale.US);
		int insertPoint = htmlLc.indexOf("<link id=\"cssfile\"");
		if (insertPoint < 0) {
			insertPoint = htmlLc.indexOf("<link id='cssfile'");
		}
		if (insertPoint < 0) {
			insertPoint = htmlLc.indexOf("</head>");
		}
		if (insertPoint < 0) {
			insertPoint = 0;
		}
		return html.substring(0, insertPoint) + textToInsert + html.substring(insertPoint);
	}

	private boolean isImageUrl(String url) {
		if (null == url) {
			return false;
		}
		// Query and fragment are dropped before the extension test, so "m31.png?v=2#x" counts as
		// an image.
		String urlNoParams = url.toLowerCase(Locale.US);
		int qPos = urlNoParams.indexOf("?");
		if (qPos >= 0) {
			urlNoParams = urlNoParams.substring(0, qPos);
		}
		int hashPos = urlNoParams.indexOf("#");
		if (hashPos >= 0) {
			urlNoParams = urlNoParams.substring(0, hashPos);
		}
		return urlNoParams.endsWith(".jpg") || urlNoParams.endsWith(".jpeg") || urlNoParams.endsWith(".png");
	}

	private boolean isSkyInfoHtmlResource(String path) {
		if (null == path) {
			return false;
		}
		String pathLc = path.toLowerCase(Locale.US);
		// The SkyInfo/ prefix must match case exactly, while the .html/.htm extension test ignores
		// case.
		return path.startsWith(SKYINFO_DIRECTORY)
				&& (pathLc.endsWith(".html") || pathLc.endsWith(".htm"));
	}

	/**
	 * Returns null for anything it does not rewrite, so the caller falls through to the next
	 * handler.
	 */
	private WebResourceResponse nightVisionResponseForImageUrl(String url) {
		if (null == url || !SkySafariActivity.isNightVision() || !isImageUrl(url)) {
			return null;
		}

		// We only want to affect resources that are loaded from within skysafari-data
		// Otherwise, the user might load external images into the object info section,
		//  even though the link is intercepted and the picture is shown in full screen.
		//  We don't want the image to be tinted by the red overlay in that case.
		if (!url.contains("file:///skysafaridata/")) {
			return null;
		}

		final String skySafariDataPath = skySafariDataPathFromUrl(url);
		if (null == skySafariDataPath) {
			return null;
		}

		InputStream in = Utility.inputStreamForZipResource(skySafariDataPath);
		if (in == null) {
			return null;
		}

		Bitmap original = null;
		Bitmap result = null;
		try {
			original = BitmapFactory.decodeStream(in);
			if (original == null) {
				return null;
			}

			// The tint is drawn into a fresh ARGB_8888 copy with MULTIPLY, which darkens every
			// pixel toward the tint colour. The quality value 100 has no effect on PNG, which is
			// lossless.
			result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setColorFilter(new PorterDuffColorFilter(AppActivity.getTintColor(), PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(original, 0, 0, paint);

			ByteArrayOutputStream compressedOut = new ByteArrayOutputStream();
			boolean compressed = result.compress(Bitmap.CompressFormat.PNG, 100, compressedOut);
			if (!compressed) {
				return null;
			}

			return new WebResourceResponse("image/png", null, new ByteArrayInputStream(compressedOut.toByteArray()));
		}
		finally {
			safelyCloseInputStream(in);
			if (original != null) {
				original.recycle();
			}
			if (result != null) {
				result.recycle();
			}
		}
	}

	private WebResourceResponse objectInfoHtmlResponseForUrl(String url) {
		final String skySafariDataPath = skySafariDataPathFromUrl(url);
		if (!isSkyInfoHtmlResource(skySafariDataPath)) {
			return null;
		}

		// A null resource is allowed in try-with-resources; close is simply skipped for it.
		try (InputStream in = Utility.inputStreamForZipResource(skySafariDataPath)) {
			if (in == null) {
				return null;
			}

			String html = readStreamToString(in);
			String themeResourcePath = Utility.getThemeStylesheetResourcePath(activity, OBJECT_INFO_THEME_DIRECTORY);
			html = ensureObjectInfoStylesheets(
					html,
					"file:///skysafaridata/SkyInfo/Themes/default.css",
					"file:///skysafaridata/" + themeResourcePath);
			return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
		}
		catch (IOException e) {
			return null;
		}
	}

	private void safelyCloseInputStream(InputStream in) {
		try {
			in.close();
		}
		catch (IOException e) {
		}
	}

	private String readStreamToString(InputStream in) throws IOException {
		StringBuilder builder = new StringBuilder();
		InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		char[] buffer = new char[4096];
		int read;
		while ((read = reader.read(buffer)) >= 0) {
			builder.append(buffer, 0, read);
		}
		return builder.toString();
	}

	private String skySafariDataPathFromUrl(String url) {
		if (url.contains("?")
				&& url.indexOf("file:///skysafaridata/") > url.indexOf('?')) {
			return null;
		}

		String decodedUrl = Utility.urlDecode(url);
		int initPos = decodedUrl.indexOf("file:///skysafaridata/");
		if (initPos < 0) {
			return null;
		}
		initPos += "file:///skysafaridata/".length();
		int endPos = decodedUrl.indexOf("?");
		if (endPos < 0) {
			endPos = decodedUrl.length();
		}
		int hashPos = decodedUrl.indexOf("#");
		if (hashPos < 0) {
			hashPos = decodedUrl.length();
		}
		endPos = Math.min(endPos, hashPos);
		return decodedUrl.substring(initPos, endPos);
	}

	private static String stylesheetLinkForHref(String href) {
		return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + href + "\">\n";
	}

	// We need to tell the WebView how to load assets and resources
	//  from their location under skysafari-data instead of at some
	//  default resource URL
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

		// If this was an image that's relative to one of our object info html docs
		//  then make sure we preserve the "night vision" functionality by modifying
		//  the image on the fly while we're loading it.
		final WebResourceResponse nightVisionResponse = nightVisionResponseForImageUrl(url);
		// Images are tried first. The HTML handler rejects anything that is not a SkyInfo
		// .html/.htm file anyway.
		if (nightVisionResponse != null) {
			return nightVisionResponse;
		}

		final WebResourceResponse objectInfoResponse = objectInfoHtmlResponseForUrl(url);
		if (objectInfoResponse != null) {
			return objectInfoResponse;
		}

		// For all other cases, let the default implementation handle it
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// We'll hijack the loading of any image url, and show it in full size within an image fragment
		if (isImageUrl(url) && url.contains("file:///skysafaridata/")) {
			String assetFileName = Utility.stripZip_Asset(url);

			// see if an iPad-specific image is available
			if (SkySafariActivity.isRunningOnTablet(activity)) {
				// The tablet variant replaces the name only if that asset exists. The descriptor
				// is opened just to probe for it and is closed straight away.
				String tabletImageName = assetFileName.replace("/SkyInfo/images/", "/SkyInfo/images-iPad/");
				AssetFileDescriptor aFile = Utility.getAssetFileDescriptor(Utility.urlDecode(tabletImageName));
				if (null != aFile) {
					try {
						aFile.close();
					}
					catch (IOException e) {
						e.printStackTrace();
					}
					// we've got an iPad image, so go ahead and use that one
					assetFileName = tabletImageName;
				}
			}

			// Lookup uses the decoded name, while the fragment receives the name as it is.
			AssetFileDescriptor aFile = Utility.getAssetFileDescriptor(Utility.urlDecode(assetFileName));
			if (aFile == null) {
				// don't show viewer if image is unavailable
				Utility.showAlert(activity, activity.getString(R.string.objdesc_imageunavailable), activity.getString(R.string.objdesc_imageunavailabledesc), null);

			} else {

				try {
					aFile.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}

				ImageWebViewFragment ivf = new ImageWebViewFragment();
				ivf.initializeWithUrl(assetFileName);
				CommonFragment.addFragment(ivf, R.id.mainContentView);
			}

			return true;

		}

		return false;
	}

}
