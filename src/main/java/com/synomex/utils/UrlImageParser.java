package com.synomex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Html.ImageGetter that returns an empty placeholder at once, fills it in when the download
 * finishes, then redraws the container.
 */
public class UrlImageParser implements Html.ImageGetter {
	
  Context context;
  View container;
  
  /***
   * Construct the URLImageParser which will execute AsyncTask and refresh the container
   * @param container
   * @param context
   */
  public UrlImageParser(View container, Context context) {
      this.context = context;
      this.container = container;
  }
  
  @Override
  public Drawable getDrawable(String source) {
  	// The placeholder has empty bounds until the image arrives, so it takes no space in the
  	// meantime.
  	UrlDrawable urlDrawable = new UrlDrawable();
  	
  	// get the actual source
  	ImageGetterAsyncTask asyncTask = 
  			new ImageGetterAsyncTask(urlDrawable);
  	
  	asyncTask.execute(source);
  	
  	// return reference to URLDrawable which will asynchronously load the image specified in the src tag
  	return urlDrawable;
  }
  
  /***
   * Background task to download images from the web and add them to the url drawable 
   */
  public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
  	
  	UrlDrawable urlDrawable;
  	
  	public ImageGetterAsyncTask(UrlDrawable urlDrawable) {
  		this.urlDrawable = urlDrawable;
  	}
  	
  	@Override
  	protected Drawable doInBackground(String... params) {
  		String source = params[0];
  		// Strips surrounding whitespace and every backslash-quote pair from the src value before
  		// requesting it.
  		return fetchDrawable(source.trim().replace("\\\"",""));
  	}
  	@Override
  	protected void onPostExecute(Drawable result) {
  		// set the correct bound according to the result from HTTP call
  		if(null==result)
  			return;
  		// This cast holds because fetchDrawable returns null for anything that is not a
  		// BitmapDrawable.
  		int w =  ((BitmapDrawable)result).getBitmap().getWidth();
  		int h =  ((BitmapDrawable)result).getBitmap().getHeight();
  		urlDrawable.setBounds(0, 0, w, h); 

  		// change the reference of the current drawable to the result from the HTTP call
  		urlDrawable.drawable = result;
  		
  		// relayout the text so the image gets its space, then redraw the container
  		if (UrlImageParser.this.container instanceof TextView) {
  			TextView textView = (TextView) UrlImageParser.this.container;
  			textView.setText(textView.getText());
  		}
  		UrlImageParser.this.container.invalidate();
  	}

  	
  	/***
  	 * Get the Drawable from URL
  	 */
  	public Drawable fetchDrawable(String urlString) {
  		try {
  	    Drawable drawable = Drawable.createFromStream(fetch(urlString), "src");
  	    // A non-bitmap result throws ClassCastException here, and the catch turns it into null.
  	    if(drawable != null) drawable.setBounds(0, 0, ((BitmapDrawable)drawable).getBitmap().getWidth(), 
  	    			((BitmapDrawable)drawable).getBitmap().getHeight());
  	    return drawable;
  		} catch (Exception e) {
  	    return null;
  		} 
  	}
  	
  	private InputStream fetch(String urlString) throws MalformedURLException, IOException { 
  		DefaultHttpClient httpClient = new DefaultHttpClient(); 
  		try {
  			HttpGet request = new HttpGet(urlString); 
  			HttpResponse response = httpClient.execute(request); 
  			return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity())); 
  		} finally {
  			httpClient.getConnectionManager().shutdown();
  		}
  	} 

  }

  public class UrlDrawable extends BitmapDrawable {
  	/**
  	 * Stays null until a download succeeds, so draw() paints nothing before then.
  	 */
  	protected Drawable drawable;

  	@Override
  	public void draw(Canvas canvas) {
  		// draw the loaded image once it is available
  		if(drawable != null) {
  			drawable.draw(canvas);
  		}
  	}
  }
  
}
