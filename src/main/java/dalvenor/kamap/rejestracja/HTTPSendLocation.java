/*
 * Performs a blocking read of the first given URL when the object is constructed and keeps the
 * UTF-8 body in result. After the constructor returns, state is 1 for a non-empty body and -1 for
 * an empty body or any error, so callers read both fields.
 */
package dalvenor.kamap.rejestracja;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;

public class HTTPSendLocation {
	public String result="";
	public int state=0;
    String TAG = "REJ";
    
	public HTTPSendLocation(URL... urls) {
		try {
			URLConnection urlConnection = urls[0].openConnection();
			// Both timeouts are 20000 ms, so a server that stalls while connecting or reading ends
			// in the catch block with state -1 instead of hanging.
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);
			InputStream is = new BufferedInputStream(
					urlConnection.getInputStream());

			result = convertStreamToString(is);
			if (result != null) {
	           if(result.length() > 0){
	               state=1;
	           }else{
	               state=-1;
	           }
	       }else{
	           state=-1;
	       }
		}catch (Throwable e) {
			Log.v(TAG,"blad polaczenia");
            state=-1;
	    }
	}

	protected void onProgressUpdate(Integer... progress) {
	}

	protected void onPostExecute(Long result) {
	}

	/**
	 * Reads 1024-char chunks decoded as UTF-8 until read returns -1, and closes the stream in
	 * finally even if decoding fails. A null stream gives an empty string, which the constructor
	 * counts as failure.
	 */
	public String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,
						"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			String text = writer.toString();
			return text;
		} else {
			return "";
		}
	}
}
