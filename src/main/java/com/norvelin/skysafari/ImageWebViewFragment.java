/*
 * Shows a single image full screen from a URL kept in the fragment arguments. initializeWithUrl
 * stores the URL, onCreate parses it into uri, and onCreateView then loads it. An http or https
 * image is downloaded to the cache directory by a background task that shows a cancellable
 * progress dialog. Any other URI is read by its path from a zip resource. Tapping the image closes
 * the fragment.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageWebViewFragment extends Fragment implements View.OnClickListener
{

  private final static String KEY_URL = "URL";

    private Uri uri;
  ImageView imageView;

  /**
   * Sets uri only when a non-null URL argument is present; otherwise uri keeps its current value.
   */
  private void initializeFromArgumentsDuringCreation()
  {
    Bundle args = getArguments();

    if (args != null)
    {
      if (args.containsKey(KEY_URL))
      {
        String urlString = args.getString(KEY_URL);

        if (urlString != null)
        {
          uri = Uri.parse(urlString);
        }
      }
    }
  }

  /**
   * Adds to any existing arguments instead of replacing them; call this before the fragment is
   * added, since onCreate reads the argument.
   */
  public void initializeWithUrl(String imageUrl) {
    // add URL to the arguments
    Bundle arguments = getArguments();
    if (arguments == null)
    {
      arguments = new Bundle();
    }
    arguments.putString(KEY_URL,imageUrl);
    setArguments(arguments);
  }

  @Override
  public void onClick(View v)
  {
    CommonFragment.popFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initializeFromArgumentsDuringCreation();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.image_web_view,container,false);

    imageView = (ImageView) rootView.findViewById(R.id.imageWebView_imageView);
    imageView.setBackgroundColor(Color.BLACK);

    String  scheme = uri.getScheme();

    if ( scheme != null && (scheme.equals("http") || scheme.equals("https")) )
    {
      new DownloadImageTask(uri.toString()).execute();
    }
    else
    {
      // Only the URI path is used; when no stream is returned, the view stays an empty black
      // image.
      InputStream         inputStream = Utility.inputStreamForZipResource( uri.getPath() );

      if ( inputStream != null )
      {
        try
        {
          BitmapDrawable      drawable = new BitmapDrawable(getContext().getResources(),inputStream);

          imageView.setImageDrawable(drawable);
        }
        finally
        {
          // The stream is closed even if building the drawable throws, and an error on close is
          // ignored.
          try
          {
            inputStream.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    }

    imageView.setOnClickListener(this);

    return rootView;
  }

  private class DownloadImageTask extends AsyncTask<Void, Void,Boolean>
  {

    private MaterialProgressDialog progressDialog;
    private File localFile;
    private String url;

    private boolean canceled;

    public DownloadImageTask(String url)
    {
      super();
      this.url = url;

      Uri  nameURI = Uri.parse(url);

      // The cache file is named after the last path segment, so ".../m31.jpg" becomes
      // cacheDir/m31.jpg and URLs that end the same way share one file.
      localFile = new File(getActivity().getCacheDir(), nameURI.getLastPathSegment());
    }
  

    @Override
    protected Boolean doInBackground (Void... params)
    {
      return Utility.downloadURL(url, localFile.getAbsolutePath(),null);
    }

    @Override
    protected  void onPostExecute(Boolean result)
    {
      // The canceled flag is set by the dialog's cancel listener. The download still runs to the
      // end, but its result is discarded and the view is left.
      if ( canceled )
      {
        CommonFragment.popToFragmentNamed(null);

        return;
      }

      // Reached only when the download was not canceled, so the dialog is still showing and must
      // be dismissed here.
      progressDialog.dismiss();
      if ( result )
      {
        imageView.setImageURI(Uri.fromFile(localFile));
      }
      else
      {
        Toast.makeText(getActivity(),R.string.imageWebView_unabletodownload,Toast.LENGTH_SHORT).show();

        CommonFragment.popToFragmentNamed(null);
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      progressDialog = MaterialProgressDialog.show(getActivity(), null, getString(R.string.imageWebView_downloadingimage), true, true);
      progressDialog.setProgressStyle(1);

      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          // download canceled; set flag which terminates image web view

          canceled = true;
        }
      });
    }
  }
}
