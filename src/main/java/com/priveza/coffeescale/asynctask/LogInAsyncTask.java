/*
 * Performs a social or email login against the coffee-scale server on a background thread and
 * hands the parsed reply to a callback. The caller fills a string map: "type" picks the Facebook,
 * Twitter or email branch, and the other keys that branch needs supply the form fields.
 * doInBackground posts the form, reads the whole reply body, and passes it to JsonHandler with the
 * command name of the endpoint it called. onPostExecute then delivers the result, or null on any
 * failure, to the onLogInCompleted listener on the main thread.
 */
package com.priveza.coffeescale.asynctask;

import android.os.AsyncTask;

import com.priveza.coffeescale.object.JsonHandler;
import com.priveza.coffeescale.utils.Constants;
import com.priveza.coffeescale.utils.ServerAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * The result type is the map returned by JsonHandler.parse, or null when the request fails, the
 * reply has no body, or "type" matches no branch.
 */
public class LogInAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

	/**
	 * Request data owned by the caller. It must not be null, because doInBackground calls map.get
	 * on it at once.
	 */
	private HashMap<String, String> map;
	/**
	 * Listener that receives the outcome. It must be set, because onPostExecute calls it without a
	 * null check.
	 */
	onLogInCompleted onLogInCompleted;
	
	public LogInAsyncTask(onLogInCompleted onLogInCompleted, HashMap<String, String> map){
		this.onLogInCompleted = onLogInCompleted;
		this.map = map;
	}
	
	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		super.onPostExecute(result);
		if(result != null){
			onLogInCompleted.onTaskCompleted(result);
		}else{
			onLogInCompleted.onTaskCompleted(null);
		}
		
	}

	@Override
	protected HashMap<String, String> doInBackground(Void... params) {
		

		if("facebook".equals(map.get("type"))){
			final HttpClient client  = new DefaultHttpClient();	
			// The Facebook and Twitter branches are identical except for the endpoint, the
			// id/token field names and the command passed to JsonHandler.
			String url  = Constants.url + ServerAPI.CMD_LOGIN_FB;
			final HttpPost post = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			nameValuePairs.add(new BasicNameValuePair("facebook_id", map.get("id")));
			nameValuePairs.add(new BasicNameValuePair("facebook_token", map.get("token")));
			nameValuePairs.add(new BasicNameValuePair("name", map.get("name")));
			// Photo and icon are always sent as empty strings, whatever the map holds. Missing map
			// keys become null values in the pairs.
			nameValuePairs.add(new BasicNameValuePair("photo", ""));
			nameValuePairs.add(new BasicNameValuePair("icon", ""));
			nameValuePairs.add(new BasicNameValuePair("timestamp", map.get("timestamp")));
			nameValuePairs.add(new BasicNameValuePair("version", "2014/02/10"));
			nameValuePairs.add(new BasicNameValuePair("secret", map.get("secret")));
	
			try {
				// The form is URL-encoded as UTF-8, so non-ASCII names reach the server intact.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				final HttpResponse resp = client.execute(post);
				final HttpEntity entity = resp.getEntity();
				
				String line = null, body = "";
				// A reply with no entity leaves the try block without returning, so control
				// reaches the final return null.
				if (entity != null) {
				    InputStream instream;
		
					 instream = entity.getContent();
					   BufferedReader reader = new BufferedReader
		                (new InputStreamReader(instream, "UTF-8"), 8);
		                StringBuilder sb = new StringBuilder();
	
		                while ((line = reader.readLine()) != null) {
		                    // readLine strips line endings, so "\n" is appended to keep the body's
		                    // line structure. For example, the lines "{" and "}" become "{\n}\n".
		                    sb.append(line + "\n");
		                }
		                body = sb.toString();
		                
		                String cmd = ServerAPI.CMD_LOGIN_FB;
		                
		                // The command tells JsonHandler which endpoint's reply format to parse.
		                JsonHandler jh = new JsonHandler(body, cmd);
		                // The finally block still runs before this value is returned, so the
		                // connection manager is shut down on success as well.
		                return jh.parse();
		                
						
				}
	
			} catch (UnsupportedEncodingException e) {
				// Each caught failure is only printed. Execution then falls through to return
				// null, which the listener sees as a failed login.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				// Releases the client's connections on every path out of the try block, including
				// the early return.
				client.getConnectionManager().shutdown();
			}
		}else if("twitter".equals(map.get("type"))){
			final HttpClient client  = new DefaultHttpClient();	
			String url  = Constants.url + ServerAPI.CMD_LOGIN_TWITTER;
			final HttpPost post = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			nameValuePairs.add(new BasicNameValuePair("twitter_id", map.get("id")));
			nameValuePairs.add(new BasicNameValuePair("twitter_token", map.get("token")));
			nameValuePairs.add(new BasicNameValuePair("name", map.get("name")));
			nameValuePairs.add(new BasicNameValuePair("photo", ""));
			nameValuePairs.add(new BasicNameValuePair("icon", ""));
			nameValuePairs.add(new BasicNameValuePair("timestamp", map.get("timestamp")));
			nameValuePairs.add(new BasicNameValuePair("version", "2014/02/10"));
			nameValuePairs.add(new BasicNameValuePair("secret", map.get("secret")));
	
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				final HttpResponse resp = client.execute(post);
				final HttpEntity entity = resp.getEntity();
				String line = null, body = "";
				if (entity != null) {
				    InputStream instream;
		
					 instream = entity.getContent();
					   BufferedReader reader = new BufferedReader
		                (new InputStreamReader(instream, "UTF-8"), 8);
		                StringBuilder sb = new StringBuilder();
	
		                while ((line = reader.readLine()) != null) {
		                    sb.append(line + "\n");
		                }
		                body = sb.toString();
		                
		                String cmd = ServerAPI.CMD_LOGIN_TWITTER;
		                JsonHandler jh = new JsonHandler(body, cmd);
		                return jh.parse();
						
				}
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}else if("email".equals(map.get("type"))){
			final HttpClient client  = new DefaultHttpClient();	
			// Email login posts only the email and password keys from the map, to the check-in
			// endpoint rather than a login one.
			String url  = Constants.url + ServerAPI.CMD_CHECKIN_EMAIL;
			final HttpPost post = new HttpPost(url);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			
			nameValuePairs.add(new BasicNameValuePair("email", map.get("email")));
			nameValuePairs.add(new BasicNameValuePair("password", map.get("password")));
	
			try {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				final HttpResponse resp = client.execute(post);
				final HttpEntity entity = resp.getEntity();
				String line = null, body = "";
				if (entity != null) {
				    InputStream instream;
		
					 instream = entity.getContent();
					   BufferedReader reader = new BufferedReader
		                (new InputStreamReader(instream, "UTF-8"), 8);
		                StringBuilder sb = new StringBuilder();
	
		                while ((line = reader.readLine()) != null) {
		                    sb.append(line + "\n");
		                }
		                body = sb.toString();
		                
		                String cmd = ServerAPI.CMD_CHECKIN_EMAIL;
		                JsonHandler jh = new JsonHandler(body, cmd);
		                return jh.parse();
						
				}
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		}		
		// Reached on an unknown type, a missing entity or any caught exception.
		return null;
	}
}
