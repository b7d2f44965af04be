/*
 * Wraps the game portal's HTTP endpoints for an Android client: login, registration, invites,
 * challenges, club lists, scores, photo upload and stats. Each public request method takes a
 * Message from the caller's Handler, checks its inputs on the calling thread, and then starts a
 * new background Thread. That thread posts a form or a bare URL with Apache HttpClient, reads the
 * whole body and parses it as JSON where needed. The outcome goes back as that Message, with
 * `what` set to one of the int codes declared below and a Bundle holding keys such as "result" and
 * "message", so the caller's handleMessage switches on `what` and reads the Bundle. URLs, timeouts
 * and codes are static constants, and the instance holds no per-request state; makeHTTPRequest is
 * the shared blocking fetch used by the club-list methods.
 */
package app.com.ibibo.contacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.com.ibibo.dto.Club;
import app.com.ibibo.dto.Level;
import app.com.ibibo.dto.RummyClub;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request runs on its own anonymous Thread created inside the call, not on this object
 * itself; callers get the shared instance through getObjectInstance and call the request methods
 * on it.
 */
public class ibiboHTTPRequest extends Thread {

	/**
	 * Codes placed in Message.what so the Handler can tell which request answered. Codes 0, 1, 2,
	 * 8, 17 and 18 are each used for both outcomes, with "result" set to "success" or "fail" in
	 * the Bundle. The other requests use paired codes: 4/5, 6/7, 9/10, 11/12, 13/14, 15/16, 19/20
	 * and 21/22. GAME_STATS carries its status in arg1 instead of a Bundle.
	 */
	public static final int IBIBO_LOGIN = 0;
	public static final int IBIBO_REGISTER = 1;
	public static final int CONTACT_INVITE = 2;
    public static final int TEENPATTI_SCORE = 3;
    public static final int RUMMY_ZONE_FAIL = 4;
    public static final int RUMMY_ZONE_SUCCESS = 5;
    public static final int RUMMY_SCORE_FAIL = 6;
    public static final int RUMMY_SCORE_SUCCESS = 7;
    public static final int UPLOAD_PHOTO = 8;
    public static final int ZONE_FETCH_SUCCESS = 9;
    public static final int ZONE_FETCH_FAIL = 10;
    public static final int CRICKET_CARD_SCORE_FAIL = 11;
    public static final int CRICKET_CARD_SCORE_SUCCESS = 12;
    public static final int FIND_FRIEND_SUCCESS = 13;
    public static final int FIND_FRIEND_FAIL = 14;
    public static final int ADD_FRIEND_FAIL = 15;
    public static final int ADD_FRIEND_SUCCESS = 16;
    public static final int CONTACT_CHALLENGE_SMS = 17;
    public static final int CONTACT_CHALLENGE_TEENPATTI = 18;
    public static final int VERSION_UPDATE_FETCH_SUCCESS = 19;
    public static final int VERSION_UPDATE_FETCH_FAIL = 20;
    public static final int XML_ZONE_INFO_FAIL = 21;
    public static final int XML_ZONE_INFO_SUCCESS = 22;
    public static final int GAME_STATS = 23;
    
    /**
     * Only an exact 200 status counts as success. Any other code, including other 2xx codes such
     * as 201 or 204, goes to the "Response failed" branch of each method.
     */
    public static final int RESPONSE_OK = 200;
    
    /**
     * Bundle keys under which getRummyClubInfo puts its club lists, split by cash type and seat
     * count. The RC lists hold REAL_CASH clubs and the VC lists hold VIRTUAL_CASH clubs, as
     * decided by each club's "type" field.
     */
    public static final String ZONE_RC_2PLAYER = "RC_2";
    public static final String ZONE_RC_4PLAYER = "RC_4";
    public static final String ZONE_VC_2PLAYER = "VC_2";
    public static final String ZONE_VC_4PLAYER = "VC_4";
    
    public static final String ZONE2R = "ZONE2R";
    public static final String ZONE4R = "ZONE4R";
    public static final String ZONE2V = "ZONE2V";
    public static final String ZONE4V = "ZONE4V";
    
    /**
     * Bundle keys for the four int values that getRummyScore sends. SCORE_COUNT is also reused by
     * getCCardScore for its optional count field.
     */
    public static final String SCORE_BALANCE = "BALANCE";
    public static final String SCORE_COUNT = "COUNT";
    public static final String SCORE_REALCASH = "REAL_CASH";
    public static final String SCORE_APP_CODE = "APP_CODE";
    
    /**
     * Has the same text as SCORE_COUNT, "COUNT". Club lists and score values are always sent in
     * separate messages, so the two never meet in one Bundle here. A caller that reads both keys
     * from one Bundle would still get the same entry.
     */
    public static final String ZONE_ALL_LIST = "COUNT";
    
    /**
     * Same text as the JSON field copied by getVersionUpdateCondition, so callers can read the
     * server's updateResponse value through this constant.
     */
    public static final String KEY_UPDATE_STATE = "updateResponse";
    
    /**
     * Key holding the raw reply text in the XML_ZONE_INFO_SUCCESS message; the body is passed on
     * without parsing or checking.
     */
    public static final String XML_TEXT = "xmlText";
    
    /**
     * Keys for the cricket card score fields. Each is put only if the server reply has the
     * matching field, so a caller must use a default when reading them.
     */
    public static final String CCARD_SCORE = "SCORE";
    public static final String CCARD_ICOINS = "ICOINS";

    /**
     * The hosts of the two address literals come from the system properties ibibo.portal.host and
     * ibibo.zone.host, whose defaults are those addresses; runs and tests set them to this machine.
     */
    private static final String PORTAL_HOST = System.getProperty("ibibo.portal.host", "203.0.113.10");
    private static final String ZONE_HOST = System.getProperty("ibibo.zone.host", "10.100.2.183");
    /**
     * The portal URLs are built once, when the class initialises, from PORTAL_HOST. Setting the
     * system property after the class has loaded does not change them.
     */
    private static final String loginURL = "http://" + PORTAL_HOST + "/mobile/appapi/login";
	private static final String registrationURL = "http://" + PORTAL_HOST + "/mobile/appapi/register";
	private static final String inviteURL = "http://" + PORTAL_HOST + "/mobile/appapi/sendingInvitation";
	private static final String addFriendURL =  "http://" + PORTAL_HOST + "/mobile/appapi/addfriend";
	private static final String liveChallengeSMSInvite = "http://" + PORTAL_HOST + "/mobile/appapi/sendsms";
	private static final String findFriendURL = "http://" + PORTAL_HOST + "/mobile/appapi/tpandrfindfriend";
	/**
	 * The remaining URLs are fixed strings, and several already carry query parameters. The two
	 * score URLs end in "guid=" or "uid=", so getRummyScore and getCCardScore append the user id
	 * directly. genericZoneURL ends in "ip=" so that getClubInfo can append a server address.
	 */
	private static final String rummyZoneURL = "http://play.gameportal.example/rummy-game/count.php?ip=mpsfs3.gameportal.example&gameid=IB14";
    private static final String sfsRummyScoreURL = "http://play.gameportal.example/rummy-game/rScoreMobile.php?guid=";
    private static final String uploadProfilePicURL = "http://m1.gameportal.example/mobile/appapi/uploadprofilepic";
    private static final String speedWordzURL = "http://" + ZONE_HOST + "/sfs/ZoneListCount.php?ip=mpsfs1.gameportal.example&port=1601&gameid=IB06";
    private static final String wordWarURL = "http://" + ZONE_HOST + "/sfs/ZoneListCount.php?ip=mpsfs1.gameportal.example&port=1601&gameid=IB05";
    private static final String cricketCardURL = "http://play.gameportal.example/CricketCard/ZoneListCount.php?ip=mpsfs4.gameportal.example&port=80&game_id=IB15";
    private static final String sfsCCardScoreURL = "http://play.gameportal.example/CricketCard/CCScore.php?uid=";
    private static final String genericZoneURL = "http://play.gameportal.example/TeenPatti/ZoneListCount.php?ip=";
    private static final String liveChallengeTeenPattiInvite = "http://play.gameportal.example/TeenPatti/androidajax.php";
    private static final String sfsTPScoreURL = "http://play.gameportal.example/TeenPatti/TPScore.php";
    private static final String versionUpdateURL = "http://play.gameportal.example/sfs/updateVersion.php";
    private static final String updateGameStatisticsURL = "http://play.gameportal.example/playAPI.php";

    
    /**
     * Both values are in milliseconds: 50 s to connect and 30 s per read. Only login and the
     * ten-argument registration apply them. The other requests keep DefaultHttpClient defaults,
     * and the photo upload sets its own larger values.
     */
    private static final int CONNECTION_TIMEOUT = 50000;
    private static final int SOCKET_TIMEOUT = 30000;

    /**
     * Shared instance handed out by getObjectInstance; it stays null until the first call creates
     * it.
     */
    private static ibiboHTTPRequest _objectIbiboAuth = null;
    /**
     * Private, so instances come only from getObjectInstance.
     */
    private ibiboHTTPRequest() {
		//Private constructor
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ibiboHTTPRequest getObjectInstance() {
		if(_objectIbiboAuth == null){
			_objectIbiboAuth = new ibiboHTTPRequest();
		}
		return _objectIbiboAuth;
	}
	
	/**
	 * Authenticate a User on the server using the username and password provided.
	 * Used to authenticate a user using register email or login.
	 * @param ibiboUsername Username
	 * @param ibiboPassword Password
	 * @param appUser Application identifier used by the server to verify the login cookies.
	 * @param handler Handler to handle the response from the server.
	 * @param encoding Is Base64 Encoding required
	 */
	public void ibiboLogin(final String ibiboUsername, final String ibiboPassword, final String appUser, final Handler handler,final boolean encoding){
		// The Message and Bundle are created here on the caller's thread and captured by the
		// worker thread. Each branch below fills the Bundle, attaches it and sends this Message,
		// so the Handler sees what == IBIBO_LOGIN on both success and failure.
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = IBIBO_LOGIN;

		// Empty inputs are answered at once, without starting a thread. The message is queued
		// before this method returns. A null username or password would throw NullPointerException
		// here on the caller's thread instead.
		if(ibiboUsername.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Username is empty");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(ibiboPassword.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Password is empty");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else {
		
			// The blocking network work runs on a fresh thread per call. It can wait up to the 50
			// s connect and 30 s read limits set just below.
			Thread communicationThread = new Thread() {
				public void run() {
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpParams params = httpclient.getParams();
						HttpConnectionParams.setConnectionTimeout(params,
								CONNECTION_TIMEOUT);
						HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
						
						HttpPost httppost = new HttpPost(loginURL);
						
			            // Form fields are username, appusr and password, plus encr=1 when encoding
			            // is on. With encoding, the password is the Base64 of its bytes in the
			            // platform default charset; for example, "abc" is sent as "YWJj".
			            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			            nameValuePairs.add(new BasicNameValuePair("username", ibiboUsername));
			            nameValuePairs.add(new BasicNameValuePair("appusr", appUser));
			            
			            if(encoding) {
				            // Base64 Encoding
				            nameValuePairs.add(new BasicNameValuePair("encr", "1"));
				            byte[] encoded = Base64.encodeBase64(ibiboPassword.getBytes());
				            String encodedString = new String(encoded);
				            nameValuePairs.add(new BasicNameValuePair("password", encodedString));
				        } else {
				        	nameValuePairs.add(new BasicNameValuePair("password",ibiboPassword));
				        }

			            // UrlEncodedFormEntity percent-encodes every field. As a result, the "+",
			            // "/" and "=" characters that Base64 can produce reach the server intact
			            // after form decoding.
			            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			            HttpResponse response = httpclient.execute(httppost);    
			            HttpEntity resEntity = response.getEntity();
			            
			            // Only a 200 reply that carries a body is parsed. Any other status, or a
			            // reply with no entity, gives "Response failed" without reading anything.
			            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
			            	InputStream instream = resEntity.getContent();
			            	// getContentLength returns -1 when the length is unknown. This check
			            	// therefore trips only for a declared length above Integer.MAX_VALUE,
			            	// which a byte array could not hold.
			            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
							    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
							}
			            	// The body is copied one byte at a time into a buffer that starts at
			            	// 20 bytes and grows as needed. It is then decoded with the platform
			            	// default charset. The other request methods repeat this same read
			            	// loop.
			            	BufferedInputStream bis = new BufferedInputStream(instream);
			            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
			            	int current = 0;
			            	
			            	while((current = bis.read()) != -1){
			            	     baf.append((byte)current);
			            	}
			            	String textFromStream = new String(baf.toByteArray());
			            	// A body that is not a JSON object throws JSONException here. It lands
			            	// in the catch below as "Exception : Unable to process request", with
			            	// the stack trace in detailedMsg.
			            	JSONObject jsonResponse = new JSONObject(textFromStream);
			            	
			            	// Three reply shapes are handled. A "result" field decides success or
			            	// failure. Without it, an "access" field equal to "fail" is reported
			            	// as "Access Denied". Anything else is reported as "Unknown Error
			            	// Received".
			            	if(jsonResponse.has("result")) {
			            		// "success" is matched case-insensitively, so "SUCCESS" also
			            		// counts. A success reply must also carry smimid, e, u and n. If
			            		// one is missing, JSONException sends the generic exception
			            		// failure even though the result said success.
			            		if((jsonResponse.getString("result")).equalsIgnoreCase("success")) {
			            			messageData.putString("result", "success");
			            			messageData.putString("smimid", jsonResponse.getString("smimid"));
			            			messageData.putString("e-cookie", jsonResponse.getString("e"));
			            			messageData.putString("u-cookie", jsonResponse.getString("u"));
			            			messageData.putString("name", jsonResponse.getString("n"));
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            		else {
			            			// wrong_email is a fixed marker that callers can test for. It
			            			// is added on every login failure that has a "result" field,
			            			// whatever text the server put in "message".
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", jsonResponse.getString("message"));
			            			messageData.putString("wrong_email", "use_different_email");
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            	}
			            	else if(jsonResponse.has("access")) {
			            		if((jsonResponse.getString("access")).equals("fail")) {
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", "Access Denied");
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            		else {
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", "Unknown Error Received");
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            	}
			            	else {
		            			messageData.putString("result", "fail");
		            			messageData.putString("message", "Unknown Error Received");
		            			messageToParent.setData(messageData);
		            			handler.sendMessage(messageToParent);
		            		}

			            	instream.close();
			            }
			            else {
			            	messageData.putString("result", "fail");
			            	messageData.putString("message", "Response failed");
			            	messageToParent.setData(messageData);
			            	handler.sendMessage(messageToParent);
			            }

					} catch (Exception e) {
						// The stack trace is printed to the log and also packed into the Bundle,
						// so the Handler can show or report the details.
						e.printStackTrace();
						messageData.putString("result", "fail");
						messageData.putString("message", "Exception : Unable to process request");
						
						// detailedMsg joins the exception message and every stack frame with "#".
						// The loop runs from the outermost frame to the throw site; for example,
						// message "timeout" with frames [inner, outer] gives
						// "timeout#outer#inner". A null message becomes the text "null".
						String msg = e.getMessage();
						for(int temp = (e.getStackTrace().length - 1); temp >= 0; --temp) {
							msg = msg + "#" + e.getStackTrace()[temp].toString();
						}
						messageData.putString("detailedMsg", msg);
						
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					}
				}
			};
			
			communicationThread.start();
		}
	}
	
	public void ibiboRegistration(final String firstname, final String lastname, final String username,
			final String password, final String repassword, final int gender, final String appUser, final Handler handler, final boolean encoding) {
		// Delegates to the full overload with emailId set to null, so the request carries no
		// "email" field.
		this.ibiboRegistration(firstname, lastname, username, password, repassword, gender, appUser, handler, encoding, null);
	}
	
	/**
	 * Register a user onto the server.
	 * @param firstname First Name of the User.
	 * @param lastname Last Name of the User.
	 * @param username Username of the User.
	 * @param password Password.
	 * @param repassword Re-enter the Password.
	 * @param gender Gender. -1 leaves it out of the request.
	 * @param appUser Application identifier used by the server to verify the login cookies.
	 * @param handler Handler to handle the response from the server.
	 * @param encoding Is Base64 Encoding required.
	 * @param emailId Email Id needed on a separate Email ID field (in case username is an ID)
	 */
	public void ibiboRegistration(final String firstname, final String lastname, final String username,
			final String password, final String repassword, final int gender, final String appUser, final Handler handler, final boolean encoding,
			final String emailId) {
		// what stays IBIBO_REGISTER on every outcome; callers tell success from failure by the
		// "result" value in the Bundle.
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = IBIBO_REGISTER;

		// Checks run in this order, and only the first failure is reported: first name, username,
		// password, then an exact match between password and repassword. The last name is not
		// checked and may be empty. Null arguments throw on the caller's thread.
		if(firstname.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "First name is empty");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(username.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Username is empty");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(password.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Password is empty");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(password.equals(repassword) != true) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Password and Repassword mis-match");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else {

			Thread communicationThread = new Thread() {
				public void run() {
					try {
						HttpClient httpclient = new DefaultHttpClient();
						HttpParams params = httpclient.getParams();
						HttpConnectionParams.setConnectionTimeout(params,
								CONNECTION_TIMEOUT);
						HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
						
			            HttpPost httppost = new HttpPost(registrationURL);
			            
			            // Fields are sent in this order: fname, lname, username, and email only
			            // when emailId is non-null. Next comes gender only when it is not -1, as
			            // decimal text such as "1". Then appusr, encr when encoding, and the
			            // password pair.
			            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);
			            nameValuePairs.add(new BasicNameValuePair("fname", firstname));
			            nameValuePairs.add(new BasicNameValuePair("lname", lastname));
			            nameValuePairs.add(new BasicNameValuePair("username", username));
			            
			            if(emailId != null)
			            	nameValuePairs.add(new BasicNameValuePair("email", emailId));
			            if(gender != -1)
			            	nameValuePairs.add(new BasicNameValuePair("gender", Integer.toString(gender)));
			            
			            nameValuePairs.add(new BasicNameValuePair("appusr", appUser));
				            if(encoding) {
				            	// Base64 Encoding
					            nameValuePairs.add(new BasicNameValuePair("encr", "1"));
					            byte[] encodedPassword = Base64.encodeBase64(password.getBytes());
					            String encodedStringPassword = new String(encodedPassword);
					            // repassword is sent with the password's value, not the caller's
					            // repassword. The check above has already required the two to be
					            // equal.
					            nameValuePairs.add(new BasicNameValuePair("password", encodedStringPassword));
					            nameValuePairs.add(new BasicNameValuePair("repassword", encodedStringPassword));
				            }else {
				            	nameValuePairs.add(new BasicNameValuePair("password", password));
					            nameValuePairs.add(new BasicNameValuePair("repassword", password));
				            }
			            
			            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			            HttpResponse response = httpclient.execute(httppost);    
			            HttpEntity resEntity = response.getEntity();
			            
			            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
			            	InputStream instream = resEntity.getContent();
			            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
							    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
							}
			            	BufferedInputStream bis = new BufferedInputStream(instream);
			            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
			            	int current = 0;
			            	
			            	while((current = bis.read()) != -1){
			            	     baf.append((byte)current);
			            	}
			            	String textFromStream = new String(baf.toByteArray());
			            	JSONObject jsonResponse = new JSONObject(textFromStream);
			            	if(jsonResponse.has("result")) {
			            		if((jsonResponse.getString("result")).equalsIgnoreCase("success")) {
			            			messageData.putString("result", "success");
			            			messageData.putString("username", username);
			            			messageData.putString("smimid", jsonResponse.getString("smimid"));
			            			messageData.putString("e-cookie", jsonResponse.getString("e"));
			            			messageData.putString("u-cookie", jsonResponse.getString("u"));
			            			messageData.putString("name", jsonResponse.getString("n"));
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            		else {
			            			// On failure, the server's "result" text itself becomes the
			            			// message, whereas login reads a separate "message" field. Any
			            			// "suggestions" array is copied into a String[] under the
			            			// singular key "suggestion"; for example, ["ab1","ab2"]
			            			// becomes a two-element array.
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", jsonResponse.getString("result"));
			            			if(jsonResponse.has("suggestions")) {
			            				JSONArray ja = new JSONArray();
			            				ja = jsonResponse.getJSONArray("suggestions");
			            				String[] suggestionArray = new String[ja.length()];
			            				for(int temp = 0; temp < ja.length(); ++temp) {
			            					suggestionArray[temp] = ja.getString(temp);
			            				}
			            				messageData.putStringArray("suggestion", suggestionArray);
			            			}
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            	}
			            	else if(jsonResponse.has("access")) {
			            		if((jsonResponse.getString("access")).equals("fail")) {
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", "Access Denied");
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            		else {
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", "Unknown access error recieved.");
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            	}
			            	else {
		            			messageData.putString("result", "fail");
		            			messageData.putString("message", "Unknown error recieved.");
		            			messageToParent.setData(messageData);
		            			handler.sendMessage(messageToParent);
		            		}
			            	instream.close();
			            }
			            else {
			            	messageData.putString("result", "fail");
			            	messageData.putString("message", "Response failed");
			            	messageToParent.setData(messageData);
			            	handler.sendMessage(messageToParent);
			            }

					} catch (Exception e) {
						// This catch does not print the stack trace, but it still packs the trace
						// into detailedMsg, in the same order as the login method.
						messageData.putString("result", "fail");
						messageData.putString("message", "Unable to process request");
						
						String msg = e.getMessage();
						for(int temp = (e.getStackTrace().length - 1); temp >= 0; --temp) {
							msg = msg + "#" + e.getStackTrace()[temp].toString();
						}
						messageData.putString("detailedMsg", msg);
						
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					}
				}
			};
			
			communicationThread.start();
		}
	}

	/**
	 * Registration for Spice
	 * @param firstname First Name of the User.
	 * @param lastname Last Name of the User.
	 * @param username Username of the User.
	 * @param password Password.
	 * @param repassword Re-enter the Password.
	 * @param gender Gender.
	 * @param appUser Application identifier used by the server to verify the login cookies.
	 * @param handler Handler to handle the response from the server.
	 * @param encoding Is Base64 Encoding required.
	 */
	public void ibiboRegistrationForSpice(final String firstname, final String lastname, final String username,
			final String password, final String repassword, final int gender, final String appUser, final Handler handler, final boolean encoding) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = IBIBO_REGISTER;

		if(firstname.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "First name is empty");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(username.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Username is empty");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(password.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Password is empty");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(password.equals(repassword) != true) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Password and Repassword mis-match");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else {

			// Uses the same validation and reply parsing as the full registration method, with
			// some differences. No timeouts are set on the client. A failure reply carries no
			// suggestions, and the exception reply has no detailedMsg.
			Thread communicationThread = new Thread() {
				public void run() {
					try {
						HttpClient httpclient = new DefaultHttpClient();
						
			            HttpPost httppost = new HttpPost(registrationURL);
			            
			            // Unlike the other registration, gender is always sent, including -1 as
			            // "-1", and there is no email field. A fixed "agent" field is added before
			            // the password pair.
			            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			            nameValuePairs.add(new BasicNameValuePair("fname", firstname));
			            nameValuePairs.add(new BasicNameValuePair("lname", lastname));
			            nameValuePairs.add(new BasicNameValuePair("username", username));
			            
			            nameValuePairs.add(new BasicNameValuePair("gender", Integer.toString(gender)));
			           
			            nameValuePairs.add(new BasicNameValuePair("appusr", appUser));
			            nameValuePairs.add(new BasicNameValuePair("agent", "spice"));
				            if(encoding) {
				            	// Base64 Encoding
					            nameValuePairs.add(new BasicNameValuePair("encr", "1"));
					            byte[] encodedPassword = Base64.encodeBase64(password.getBytes());
					            String encodedStringPassword = new String(encodedPassword);
					            nameValuePairs.add(new BasicNameValuePair("password", encodedStringPassword));
					            nameValuePairs.add(new BasicNameValuePair("repassword", encodedStringPassword));
				            }else {
				            	nameValuePairs.add(new BasicNameValuePair("password", password));
					            nameValuePairs.add(new BasicNameValuePair("repassword", password));
				            }
			            
			            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			            HttpResponse response = httpclient.execute(httppost);    
			            HttpEntity resEntity = response.getEntity();
			            
			            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
			            	InputStream instream = resEntity.getContent();
			            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
							    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
							}
			            	BufferedInputStream bis = new BufferedInputStream(instream);
			            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
			            	int current = 0;
			            	
			            	while((current = bis.read()) != -1){
			            	     baf.append((byte)current);
			            	}
			            	String textFromStream = new String(baf.toByteArray());
			            	JSONObject jsonResponse = new JSONObject(textFromStream);
			            	if(jsonResponse.has("result")) {
			            		if((jsonResponse.getString("result")).equalsIgnoreCase("success")) {
			            			messageData.putString("result", "success");
			            			messageData.putString("username", username);
			            			messageData.putString("smimid", jsonResponse.getString("smimid"));
			            			messageData.putString("e-cookie", jsonResponse.getString("e"));
			            			messageData.putString("u-cookie", jsonResponse.getString("u"));
			            			messageData.putString("name", jsonResponse.getString("n"));
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            		else {
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", jsonResponse.getString("result"));
			            			
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            	}
			            	else if(jsonResponse.has("access")) {
			            		if((jsonResponse.getString("access")).equals("fail")) {
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", "Access Denied");
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            		else {
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", "Unknown access error recieved.");
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
			            	}
			            	else {
		            			messageData.putString("result", "fail");
		            			messageData.putString("message", "Unknown error recieved.");
		            			messageToParent.setData(messageData);
		            			handler.sendMessage(messageToParent);
		            		}
			            	instream.close();
			            }
			            else {
			            	messageData.putString("result", "fail");
			            	messageData.putString("message", "Response failed");
			            	messageToParent.setData(messageData);
			            	handler.sendMessage(messageToParent);
			            }

					} catch (Exception e) {
						messageData.putString("result", "fail");
						messageData.putString("message", "Unable to process request");
						
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					}
				}
			};
			
			communicationThread.start();
		}
	}
	
	/**
	 * Send an Invite to a list of contacts recieved from Android.
	 * @param nameList List of Names
	 * @param numberList List of Phone Numbers
	 * @param guid Guid of the user's own contact
	 * @param e_cookie e-cookie from Login
	 * @param appUser Application identifier used by the server to verify the login cookies.
	 */
	public void sendInviteToMyFriend(final String[] nameList, final String[] numberList, final String guid, final String e_cookie, final String appUser, final Handler handler) {
		// what stays CONTACT_INVITE for every outcome, including the validation failures below;
		// the Bundle's "result" tells them apart.
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = CONTACT_INVITE;
		
		// Both arrays must be non-empty and of equal length, because entries are paired by index.
		// When this fails, the reply is "Name or Number list is empty.", even if both lists have
		// entries and only their lengths differ.
		if((nameList.length > 0) && (numberList.length > 0) && (nameList.length == numberList.length)) {
			if(guid.length() <= 0) {
				messageData.putString("result", "fail");
				messageData.putString("message", "guid is empty");
				messageToParent.setData(messageData);
				handler.sendMessage(messageToParent);
			} else if(guid.length() != 36) {
				messageData.putString("result", "fail");
				messageData.putString("message", "Invalid Guid");
				messageToParent.setData(messageData);
				handler.sendMessage(messageToParent);
			} else if(e_cookie.length() <= 0) {
				messageData.putString("result", "fail");
				messageData.putString("message", "e-Cookie is empty");
				messageToParent.setData(messageData);
				handler.sendMessage(messageToParent);
			} else {
				Thread communicationThread = new Thread() {
					public void run() {
						try {
							// Builds name:number pairs joined by ";"; for example, names [A, B]
							// with numbers [1, 2] give "A:1;B:2". A ":" or ";" inside a name or
							// number is not escaped, so it would merge into the list syntax.
							String finalList = "";
							int temp = 0;
							for(; temp < nameList.length; ++temp) {
								if(finalList.length() <= 0) {
									finalList = nameList[temp] + ":" + numberList[temp];
								} else {
									finalList = finalList + ";" + nameList[temp] + ":" + numberList[temp];
								}
							}
							HttpClient httpclient = new DefaultHttpClient();
							
				            HttpPost httppost = new HttpPost(inviteURL);
				            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				            
				            // The list is URL-encoded here and then encoded again by
				            // UrlEncodedFormEntity. After form decoding, the server still sees it
				            // percent-encoded once; for example, "A:1;B:2" arrives as
				            // "A%3A1%3BB%3A2".
				            finalList = URLEncoder.encode(finalList);
				            
				            nameValuePairs.add(new BasicNameValuePair("uid", guid));
				            nameValuePairs.add(new BasicNameValuePair("e", e_cookie));
				            nameValuePairs.add(new BasicNameValuePair("appusr", appUser));
				            // The same appUser value is sent twice, once as appusr and once as
				            // apisrc.
				            nameValuePairs.add(new BasicNameValuePair("apisrc", appUser));
				            nameValuePairs.add(new BasicNameValuePair("invitelist", finalList));
				            
				            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				            HttpResponse response = httpclient.execute(httppost);    
				            HttpEntity resEntity = response.getEntity();
				            
				            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
				            	InputStream instream = resEntity.getContent();
				            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
								    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
								}
				            	BufferedInputStream bis = new BufferedInputStream(instream);
				            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
				            	int current = 0;
				            	
				            	while((current = bis.read()) != -1){
				            	     baf.append((byte)current);
				            	}
				            	String textFromStream = new String(baf.toByteArray());
				            	
				            	Log.i("portal-TAG", textFromStream);
				            	
				            	JSONObject jsonResponse = new JSONObject(textFromStream);
				            	if(jsonResponse.has("result")) {
				            		if((jsonResponse.getString("result")).equalsIgnoreCase("success")) {
				            			messageData.putString("result", "success");
				            			// On success, the server's "msg" field becomes the
				            			// message. A non-success result does not pass the server's
				            			// text on; the caller gets only "Unknown error recieved.".
				            			messageData.putString("message", jsonResponse.getString("msg"));
				            			messageToParent.setData(messageData);
				            			handler.sendMessage(messageToParent);
				            		}
				            		else {
				            			messageData.putString("result", "fail");
				            			messageData.putString("message", "Unknown error recieved.");
				            			messageToParent.setData(messageData);
				            			handler.sendMessage(messageToParent);
				            		}
				            	}
				            	else if(jsonResponse.has("access")) {
				            		if((jsonResponse.getString("access")).equals("fail")) {
				            			messageData.putString("result", "fail");
				            			messageData.putString("message", "Access Denied");
				            			messageToParent.setData(messageData);
				            			handler.sendMessage(messageToParent);
				            		}
				            		else {
				            			messageData.putString("result", "fail");
				            			messageData.putString("message", "Unknown error recieved.");
				            			messageToParent.setData(messageData);
				            			handler.sendMessage(messageToParent);
				            		}
				            	}
				            	else {
			            			messageData.putString("result", "fail");
			            			messageData.putString("message", "Unknown error recieved.");
			            			messageToParent.setData(messageData);
			            			handler.sendMessage(messageToParent);
			            		}
				            	instream.close();
				            }
				            else {
				            	messageData.putString("result", "fail");
				            	messageData.putString("message", "Response failed");
				            	messageToParent.setData(messageData);
				            	handler.sendMessage(messageToParent);
				            }
						} catch (Exception e) {
							e.printStackTrace();
							messageData.putString("result", "fail");
							messageData.putString("message", "Unable to process request");
							messageToParent.setData(messageData);
							handler.sendMessage(messageToParent);
						}
					}
				};
				communicationThread.start();
			}
		} else {
			messageData.putString("result", "fail");
			messageData.putString("message", "Name or Number list is empty.");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		}
	}
	
	
	/**
	 * Get the update information from the server based on the game and version provided.
	 * @param gameId Id of the Game.
	 * @param versionName Version of the Game.
	 * @param handler Handler to fetch latest update status
	 */
	public void getVersionUpdateCondition(final String gameId, final String versionName, final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		// what starts as the fail code. It is switched to VERSION_UPDATE_FETCH_SUCCESS only after
		// the body parses as JSON, so every earlier exit reports failure without setting what
		// again.
		messageToParent.what = VERSION_UPDATE_FETCH_FAIL;
		
		Thread communicationThread = new Thread() {
			public void run() {
				try {
					Log.d("portal-TAG", "Sending Http Request");
					HttpClient httpclient = new DefaultHttpClient();
					
		            HttpPost httppost = new HttpPost(versionUpdateURL);
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		           
		            nameValuePairs.add(new BasicNameValuePair("gameId", gameId));
		            nameValuePairs.add(new BasicNameValuePair("versionName", versionName));
		            
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            HttpResponse response = httpclient.execute(httppost);    
		            HttpEntity resEntity = response.getEntity();
		            
		            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
		            	InputStream instream = resEntity.getContent();
		            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
						    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
						}
		            	BufferedInputStream bis = new BufferedInputStream(instream);
		            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            	int current = 0;
		            	
		            	while((current = bis.read()) != -1){
		            	     baf.append((byte)current);
		            	}
		            	String textFromStream = new String(baf.toByteArray());
		            	Log.i("portal-TAG", textFromStream);
		            	Log.i("portal-TAG", "API RESPONSE: "+textFromStream);
		            	
		            	try {
		            		JSONObject jsonResponse = new JSONObject(textFromStream);
		            		// Success does not depend on updateResponse being present. A JSON
		            		// object without it still sends VERSION_UPDATE_FETCH_SUCCESS with an
		            		// empty Bundle, so callers must check for the KEY_UPDATE_STATE key.
		            		if(jsonResponse.has("updateResponse")) {
		            			messageData.putString("updateResponse", jsonResponse.getString("updateResponse"));
		            		}
		            		messageToParent.what = VERSION_UPDATE_FETCH_SUCCESS;
		            		messageToParent.setData(messageData);
							handler.sendMessage(messageToParent);
		            	} catch (JSONException je) {
		            		je.printStackTrace();
		            		messageData.putString("result", "fail");
		            		messageData.putString("message", "JSON Exception occurred.");
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            		return;
		            	}
		            	
		            	instream.close();
		            }
		            else {
		            	messageData.putString("result", "fail");
		            	messageData.putString("message", "Response failed");
		            	messageToParent.setData(messageData);
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};
		
		communicationThread.start();
	}
	
	/**
	 * Get the XML file containing the zone/club information for the game.
	 * @param xmlZInfoURL URL of the XML file containing the zone/club information.
	 * @param handler Handler to fetch latest update status
	 */
	public void getXMLZoneInfo(final String xmlZInfoURL, final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = XML_ZONE_INFO_FAIL;
		
		Thread communicationThread = new Thread() {
			public void run() {
				try {
					Log.d("portal-TAG", "Sending XML_ZONE_INFO Http Request");
					HttpClient httpclient = new DefaultHttpClient();
					
		            // A plain GET to whatever URL the caller passes, with no form data and default
		            // timeouts. The body is not parsed or checked, so any 200 reply that has a
		            // body counts as XML_ZONE_INFO_SUCCESS.
		            HttpGet httpget = new HttpGet(xmlZInfoURL);
		            HttpResponse response = httpclient.execute(httpget);    
		            HttpEntity resEntity = response.getEntity();
		            
		            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
		            	InputStream instream = resEntity.getContent();
		            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
						    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
						}
		            	BufferedInputStream bis = new BufferedInputStream(instream);
		            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            	int current = 0;
		            	
		            	while((current = bis.read()) != -1){
		            	     baf.append((byte)current);
		            	}
		            	String textFromStream = new String(baf.toByteArray());
		            	Log.i("portal-TAG", "API RESPONSE: "+textFromStream);
		            	messageData.putString(XML_TEXT, textFromStream);
		            	messageToParent.setData(messageData);
		            	messageToParent.what = XML_ZONE_INFO_SUCCESS;
		            	handler.sendMessage(messageToParent);
		            	
		            	instream.close();
		            }
		            else {
		            	messageData.putString("result", "fail");
		            	messageData.putString("message", "Response failed");
		            	messageToParent.setData(messageData);
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};
		
		communicationThread.start();
	}
	
	
	/**
	 * Fetches the cricket card level and club list and sends it as an ArrayList of Level under
	 * ZONE_ALL_LIST with ZONE_FETCH_SUCCESS. Every failure is reported with ZONE_FETCH_FAIL.
	 */
	public void getCricketCardClubInfo(final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();

		messageToParent.what = ZONE_FETCH_FAIL;

		Thread communicationThread = new Thread() {
			public void run() {
				try {
					Log.d("CRICKET-CARD", "Sending Http Request");
					ArrayList<Level> levelList = new ArrayList<Level>(); 
					
					// makeHTTPRequest blocks on this worker thread. It returns null for a non-200
					// reply or a missing body, which maps to "Response failed" below. Network
					// errors propagate to the outer catch.
					String textFromStream = makeHTTPRequest(cricketCardURL);
					if(textFromStream != null) {
		            	Log.i("CRICKET-CARD", "API RESPONSE: "+textFromStream);
		            	
		            	try {
		            		JSONObject jsonResponse = new JSONObject(textFromStream);
							// The reply is an object keyed "1", "2" and so on. The loop tries keys
							// 1 up to the object's size, so levels come out in numeric order. A
							// gap breaks this: keys 1, 2 and 4 give size 3, so "4" is never read.
							// Non-numeric keys count toward the size but are skipped.
							int jsonLength = jsonResponse.length();
							for (int jsonItr = 1; jsonItr <= jsonLength; ++jsonItr) {
								if (jsonResponse.has("" + jsonItr)) {
									JSONObject innerJsonResponse = jsonResponse.getJSONObject(""+jsonItr);
	
									if (innerJsonResponse != null) {
										Level level = new Level();
	
										// levelName, params and clubs are required in every level.
										// A missing one throws JSONException and fails the whole
										// fetch, not only that level.
										String levelName = innerJsonResponse.getString("levelName");
										level.setLevelName(levelName);
	
										level.setParams(innerJsonResponse.getString("params"));
	
										// Add the clubs to the "clubs" object
										JSONArray clubsArray = innerJsonResponse.getJSONArray("clubs");
										if (clubsArray != null) {
											List<Club> clubList = new ArrayList<Club>(); 
											for (int looper = 0; looper < clubsArray.length(); ++looper) {
												Club club = new Club();
												JSONObject jsonClub = (JSONObject) clubsArray.get(looper);
												club.setDisplayName(jsonClub.getString("name"));
												club.setZoneName(jsonClub.getString("zoneName"));
												// getString also turns a JSON number into text, so
												// 12 and "12" both work. A non-numeric value such as
												// "" or "n/a" leaves the player count at 0 instead
												// of failing the fetch.
												String currentPlayerStr = jsonClub.getString("count");
												int currentPlayers = 0;
												try {
												currentPlayers = Integer.parseInt(currentPlayerStr);
												}catch (NumberFormatException nfe) {
													// setting to zero
												}
												
												club.setNoOfPlayers(currentPlayers);
												// Capacity is fixed at 50 for every club in this
												// parser. Only getClubInfo reads a per-club "max"
												// field.
												int maxPlayers = 50 ;
												club.setMaxPlayers(maxPlayers);
												clubList.add(club);
											}
											level.setClubList(clubList);
										}
										levelList.add(level);
									}
								}
							}
		            	
		            		// what is set to success only after every level has parsed. A JSON
		            		// error partway through sends ZONE_FETCH_FAIL and drops the partial
		            		// list.
		            		messageToParent.what = ZONE_FETCH_SUCCESS;
		            		messageData.putParcelableArrayList(ZONE_ALL_LIST, levelList);
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            	} catch (JSONException je) {
		            		je.printStackTrace();
		            		messageToParent.what = ZONE_FETCH_FAIL;
		            		messageData.putString("result", "fail");
		            		messageData.putString("message", "JSON Exception occurred.");
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            	}
		            }
		            else {
		            	messageToParent.what = ZONE_FETCH_FAIL;
		            	messageData.putString("result", "fail");
		            	messageData.putString("message", "Response failed");
		            	messageToParent.setData(messageData);
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					messageToParent.what = ZONE_FETCH_FAIL;
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};

		communicationThread.start();
	}

	
	/**
	 * Same flow and parsing as getCricketCardClubInfo: numbered levels, required fields, a count
	 * defaulting to 0 and a fixed capacity of 50. Only the URL and the log tag differ.
	 */
	public void getWordWarClubInfo(final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();

		messageToParent.what = ZONE_FETCH_FAIL;

		Thread communicationThread = new Thread() {
			public void run() {
				try {
					Log.d("SPEEDWORDZ", "Sending Http Request");
					ArrayList<Level> levelList = new ArrayList<Level>(); 
					// A null return means the reply was not a 200 with a body. That value is also
					// logged before the check, so "null" appears in the log on failure.
					String textFromStream = makeHTTPRequest(wordWarURL);

					Log.d("SPEEDWORDZ","HttpResponse stream :: " + textFromStream);
					if (textFromStream != null) {
						Log.d("SPEEDWORDZ", "API RESPONSE: " + textFromStream);

						try {
							JSONObject jsonResponse = new JSONObject(textFromStream);
							int jsonLength = jsonResponse.length();
							for (int jsonItr = 1; jsonItr <= jsonLength; ++jsonItr) {
								if (jsonResponse.has("" + jsonItr)) {
									JSONObject innerJsonResponse = jsonResponse.getJSONObject("" + jsonItr);

									if (innerJsonResponse != null) {
										Level level = new Level();

										String levelName = innerJsonResponse.getString("levelName");
										level.setLevelName(levelName);

										level.setParams(innerJsonResponse.getString("params"));

										// Add the clubs to the "clubs" object
										JSONArray clubsArray = innerJsonResponse.getJSONArray("clubs");
										if (clubsArray != null) {
											List<Club> clubList = new ArrayList<Club>(); 
											for (int looper = 0; looper < clubsArray.length(); ++looper) {
												Club club = new Club();
												JSONObject jsonClub = (JSONObject) clubsArray.get(looper);
												club.setDisplayName(jsonClub.getString("name"));
												club.setZoneName(jsonClub.getString("zoneName"));
												String currentPlayerStr = jsonClub.getString("count");
												int currentPlayers = 0;
												try {
													currentPlayers = Integer.parseInt(currentPlayerStr);
												} catch (NumberFormatException nfe) {
													// setting to zero
												}

												club.setNoOfPlayers(currentPlayers);
												int maxPlayers = 50 ;
												club.setMaxPlayers(maxPlayers);
												clubList.add(club);
											}
											level.setClubList(clubList);
										}
										levelList.add(level);
									}
								}
							}
							messageToParent.what = ZONE_FETCH_SUCCESS;
							messageData.putParcelableArrayList(ZONE_ALL_LIST, levelList);
							messageToParent.setData(messageData);

							handler.sendMessage(messageToParent);
						} catch (JSONException je) {
							je.printStackTrace();
							messageToParent.what = ZONE_FETCH_FAIL;
							messageData.putString("result", "fail");
							messageData.putString("message", "JSON Exception occurred.");
							messageToParent.setData(messageData);
							handler.sendMessage(messageToParent);
						}
					} else {
						messageToParent.what = ZONE_FETCH_FAIL;
						messageData.putString("result", "fail");
						messageData.putString("message", "Response failed");
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageToParent.what = ZONE_FETCH_FAIL;
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};

		communicationThread.start();
	}

	/**
	 * Same flow and parsing as the other fixed-URL club-list methods. It posts to speedWordzURL
	 * and reports with ZONE_FETCH_SUCCESS or ZONE_FETCH_FAIL.
	 */
	public void getSpeedWordzClubInfo(final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();

		messageToParent.what = ZONE_FETCH_FAIL;

		Thread communicationThread = new Thread() {
			public void run() {
				try {
					Log.d("SPEEDWORDZ", "Sending Http Request");
					ArrayList<Level> levelList = new ArrayList<Level>(); 
					// The URL is fixed, including its ip, port and game id parameters, so this
					// method takes no arguments besides the Handler.
					String textFromStream = makeHTTPRequest(speedWordzURL);

					Log.d("SPEEDWORDZ", "HttpResponse stream :: "
							+ textFromStream);
					if (textFromStream != null) {
						Log.d("SPEEDWORDZ", "API RESPONSE: " + textFromStream);

						try {
							JSONObject jsonResponse = new JSONObject(textFromStream);
							int jsonLength = jsonResponse.length();
							for (int jsonItr = 1; jsonItr <= jsonLength; ++jsonItr) {
								if (jsonResponse.has("" + jsonItr)) {
									JSONObject innerJsonResponse = jsonResponse.getJSONObject(""+jsonItr);

									if (innerJsonResponse != null) {
										Level level = new Level();

										String levelName = innerJsonResponse.getString("levelName");
										level.setLevelName(levelName);

										level.setParams(innerJsonResponse.getString("params"));

										// Add the clubs to the "clubs" object
										JSONArray clubsArray = innerJsonResponse.getJSONArray("clubs");
										if (clubsArray != null) {
											List<Club> clubList = new ArrayList<Club>(); 
											for (int looper = 0; looper < clubsArray.length(); ++looper) {
												Club club = new Club();
												JSONObject jsonClub = (JSONObject) clubsArray.get(looper);
												club.setDisplayName(jsonClub.getString("name"));
												club.setZoneName(jsonClub.getString("zoneName"));
												String currentPlayerStr = jsonClub.getString("count");
												int currentPlayers = 0;
												try {
													currentPlayers = Integer.parseInt(currentPlayerStr);
												} catch (NumberFormatException nfe) {
													// setting to zero
												}

												club.setNoOfPlayers(currentPlayers);
												int maxPlayers = 50 ;
												club.setMaxPlayers(maxPlayers);
												clubList.add(club);
											}
											level.setClubList(clubList);
										}
										levelList.add(level);
									}
								}
							}
							messageToParent.what = ZONE_FETCH_SUCCESS;
							messageData.putParcelableArrayList(ZONE_ALL_LIST, levelList);
							messageToParent.setData(messageData);
							handler.sendMessage(messageToParent);
						} catch (JSONException je) {
							je.printStackTrace();
							messageToParent.what = ZONE_FETCH_FAIL;
							messageData.putString("result", "fail");
							messageData.putString("message", "JSON Exception occurred.");
							messageToParent.setData(messageData);
							handler.sendMessage(messageToParent);
						}
					} else {
						messageToParent.what = ZONE_FETCH_FAIL;
						messageData.putString("result", "fail");
						messageData.putString("message", "Response failed");
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					messageToParent.what = ZONE_FETCH_FAIL;
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};

		communicationThread.start();
	}
	
	/**
	 * Get Rummy Club Information for the Game Rummy Circle. Make a HTTP Request to the Rummy Circle HTTP Server and return the information received.
	 * @param handler Handler to handle the response from the server.
	 */
	public void getRummyClubInfo(final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = RUMMY_ZONE_FAIL;
		
		java.lang.Thread communicationThread = new Thread() {
			public void run() {
				// Every accepted club goes into clubList. Clubs with 2 or 4 seats are also placed
				// in one of the four type/seat lists, so the same RummyClub object appears in two
				// lists. A club with any other seat count, such as 6, appears only in clubList.
				ArrayList<RummyClub> vc2PlayerList = new ArrayList<RummyClub>();
				ArrayList<RummyClub> vc4PlayerList = new ArrayList<RummyClub>();
				ArrayList<RummyClub> rc2PlayerList = new ArrayList<RummyClub>();
				ArrayList<RummyClub> rc4PlayerList = new ArrayList<RummyClub>();
				ArrayList<RummyClub> clubList = new ArrayList<RummyClub>();
				
				try {
					HttpClient httpclient = new DefaultHttpClient();
					
		            // Posted with an empty form, because every parameter is already in the URL's
		            // query string.
		            HttpPost httppost = new HttpPost(rummyZoneURL);
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		            
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            HttpResponse response = httpclient.execute(httppost);    
		            HttpEntity resEntity = response.getEntity();
		            
		            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
		            	InputStream instream = resEntity.getContent();
		            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
						    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
						}
		            	BufferedInputStream bis = new BufferedInputStream(instream);
		            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            	int current = 0;
		            	
		            	while((current = bis.read()) != -1){
		            	     baf.append((byte)current);
		            	}
		            	String textFromStream = new String(baf.toByteArray());
		            	Log.i("portal-TAG", textFromStream);
		            	
		            	try {
		            		JSONObject jsonResponse = new JSONObject(textFromStream);
		            		int jsonLength = jsonResponse.length();
		            		List<RummyClub> rc4PlayerClubs = new ArrayList<RummyClub>();
		            		List<RummyClub> rc2PlayerClubs = new ArrayList<RummyClub>();
		            		List<RummyClub> vc4PlayerClubs = new ArrayList<RummyClub>();
		            		List<RummyClub> vc2PlayerClubs = new ArrayList<RummyClub>();
		            		
		            		// Uses the same numbered-key walk as the club-list methods: keys "1"
		            		// up to the object's size, with missing numbers skipped. Here each
		            		// numbered entry is a single club rather than a level.
		            		for(int jsonItr = 1; jsonItr <= jsonLength; ++jsonItr) {
		            			if(jsonResponse.has("" + jsonItr)) {
		            				JSONObject jsonClub = jsonResponse.getJSONObject("" + jsonItr);
		            				
		            				// Clubs with a "variety" other than "normalGame" are skipped.
		            				if(jsonClub.getString("name").toLowerCase().contains("club")) {
		            					// Reaching here needs a name containing "club" in any
		            					// case: "Gold Club" passes, "Tournament 5" does not.
		            					// variety defaults to "normalGame" when the field is
		            					// absent. When present and accepted, it keeps the server's
		            					// casing, such as "NORMALGAME".
		            					String variety = "normalGame";
			            				if( jsonClub.has("variety") ) {
			            					if(jsonClub.getString("variety").equalsIgnoreCase(variety) != true) {
			            						continue;
			            					} else {
			            						variety = jsonClub.getString("variety");
			            					}
			            				}
		            					
		            				RummyClub rummyClub = new RummyClub();
			            			rummyClub.setName(jsonClub.getString("name"));
			            			// player, entry, prize and count must be integer strings. A
			            			// non-numeric value throws NumberFormatException, which the
			            			// JSONException catch does not handle. It therefore reaches
			            			// the outer catch as "Exception : Unable to process request",
			            			// and the whole list is lost.
			            			rummyClub.setPlayerCapacity(Integer.parseInt(jsonClub.getString("player")));
			            			rummyClub.setEntryFees(Integer.parseInt(jsonClub.getString("entry")));
			            			rummyClub.setClub(jsonClub.getString("clubs"));
			            			
			            			String type = jsonClub.getString("type");
			            			// A type of "RC" in any case means real cash; every other
			            			// value, including an empty one, means virtual cash.
			            			if("RC".equalsIgnoreCase(type)){
			            				rummyClub.setClubType(RummyClub.CLUB_TYPE.REAL_CASH);
			            			} else {
			            				rummyClub.setClubType(RummyClub.CLUB_TYPE.VIRTUAL_CASH);
			            			}
			            			
			            			rummyClub.setPrizeMoney(Integer.parseInt(jsonClub.getString("prize")));
			            			rummyClub.setCurrentPlayers(Integer.parseInt(jsonClub.getString("count")));
			            			rummyClub.setVariety(variety);
			            			// clubList keeps server key order. Each type/seat list keeps
			            			// the same relative order, so callers can show the lists
			            			// without sorting.
			            			clubList.add(rummyClub);
		            				
		            				if(rummyClub.getClubType() == RummyClub.CLUB_TYPE.REAL_CASH && rummyClub.getPlayerCapacity() == 2 ){
		            					rc2PlayerList.add(rummyClub);
		            				}else if(rummyClub.getClubType() == RummyClub.CLUB_TYPE.REAL_CASH && rummyClub.getPlayerCapacity() == 4 ){
		            					rc4PlayerList.add(rummyClub);
		            				}else if(rummyClub.getClubType() == RummyClub.CLUB_TYPE.VIRTUAL_CASH && rummyClub.getPlayerCapacity() == 2 ){
		            					vc2PlayerList.add(rummyClub);
		            				}else if(rummyClub.getClubType() == RummyClub.CLUB_TYPE.VIRTUAL_CASH && rummyClub.getPlayerCapacity() == 4 ){
		            					vc4PlayerList.add(rummyClub);
		            				}
		            			}
		            		}
		            		}
		            		
		            		// All five lists are sent, even if they are empty; an object with no
		            		// club entries still gives RUMMY_ZONE_SUCCESS.
		            		messageToParent.what = RUMMY_ZONE_SUCCESS;
		            		messageData.putParcelableArrayList(ZONE_ALL_LIST, clubList);
		            		messageData.putParcelableArrayList(ZONE_RC_2PLAYER, rc2PlayerList);
	            			messageData.putParcelableArrayList(ZONE_RC_4PLAYER, rc4PlayerList);
	            			messageData.putParcelableArrayList(ZONE_VC_2PLAYER, vc2PlayerList);
	            			messageData.putParcelableArrayList(ZONE_VC_4PLAYER, vc4PlayerList);
		            		
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            	} catch (JSONException je) {
		            		je.printStackTrace();
		            		messageData.putString("result", "fail");
		            		messageData.putString("message", "JSON Exception occurred.");
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            		return;
		            	}
		            	
		            	instream.close();
		            }
		            else {
		            	messageData.putString("result", "fail");
		            	messageData.putString("message", "Response failed");
		            	messageToParent.setData(messageData);
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};
		
		communicationThread.start();
	}
	
	public void getRummyScore(final Handler handler, final String uid){
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = RUMMY_SCORE_FAIL;
		
		java.lang.Thread communicationThread = new Thread() {
			public void run() {

				
				try {
					HttpClient httpclient = new DefaultHttpClient();
					
					// uid is appended after "guid=" exactly as given, without URL encoding. The
					// form is empty, so every parameter travels in the URL.
					HttpPost httppost = new HttpPost(sfsRummyScoreURL + uid);
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		            
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            HttpResponse response = httpclient.execute(httppost);    
		            HttpEntity resEntity = response.getEntity();
		            
		            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
		            	InputStream instream = resEntity.getContent();
		            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
						    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
						}
		            	BufferedInputStream bis = new BufferedInputStream(instream);
		            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            	int current = 0;
		            	
		            	while((current = bis.read()) != -1){
		            	     baf.append((byte)current);
		            	}
		            	String textFromStream = new String(baf.toByteArray());
		            	Log.i("portal-TAG", textFromStream);
		            	
		            	try {
		            		JSONObject jsonResponse = new JSONObject(textFromStream);
		            		messageToParent.what = RUMMY_SCORE_SUCCESS;
		            		// balance, count, realCash and androidApp are all read as strings and
		            		// parsed to int under the SCORE_ keys. The server must send all four
		            		// fields as whole numbers that fit an int.
		            		messageData.putInt(SCORE_BALANCE, Integer.parseInt(jsonResponse.getString("balance")));
		            		messageData.putInt(SCORE_COUNT, Integer.parseInt(jsonResponse.getString("count")));
		            		messageData.putInt(SCORE_REALCASH, Integer.parseInt(jsonResponse.getString("realCash")));
		            		messageData.putInt(SCORE_APP_CODE, Integer.parseInt(jsonResponse.getString("androidApp")));
		            		
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            	} catch (JSONException je) {
		            		je.printStackTrace();
		            		messageData.putString("result", "fail");
		            		messageData.putString("message", "JSON Exception occurred.");
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            		return;
		            	}
		            	
		            	instream.close();
		            }
		            else {
		            	messageData.putString("result", "fail");
		            	messageData.putString("message", "Response failed");
		            	messageToParent.setData(messageData);
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};
		
		communicationThread.start();
	}
	

	/**
	 * Fetches the cricket card score for uid, which is appended after "uid=" without encoding. The
	 * result is sent as CRICKET_CARD_SCORE_SUCCESS with whichever int fields the reply has.
	 */
	public void getCCardScore(final Handler handler, final String uid){
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = CRICKET_CARD_SCORE_FAIL;
		
		Thread communicationThread = new Thread() {
			public void run() {
				try {
					Log.d("CRICKET-CARD", "Sending Http Requestfor Scores: " + sfsCCardScoreURL + uid);
					HttpClient httpclient = new DefaultHttpClient();
					
					HttpPost httppost = new HttpPost(sfsCCardScoreURL + uid);
					Log.d("CRICKET-CARD", "Http POST");
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            HttpResponse response = httpclient.execute(httppost);    
		            Log.d("CRICKET-CARD", "Response: " + response.getStatusLine().getStatusCode());
		            HttpEntity resEntity = response.getEntity();
		            Log.d("CRICKET-CARD", "ResEntity: " + response.getEntity());
		            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
		            	Log.d("CRICKET-CARD", "Response OK");
		            	InputStream instream = resEntity.getContent();
		            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
						    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
						}
		            	BufferedInputStream bis = new BufferedInputStream(instream);
		            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            	int current = 0;
		            	
		            	while((current = bis.read()) != -1){
		            	     baf.append((byte)current);
		            	}
		            	String textFromStream = new String(baf.toByteArray());
		            	Log.i("portal-TAG", textFromStream);
		            	
		            	try {
		            		JSONObject jsonResponse = new JSONObject(textFromStream);
		            		
		            		messageToParent.what = CRICKET_CARD_SCORE_SUCCESS;
		            		
		            		// Each of count, score and icoins is optional and read only when
		            		// present. A reply of {} still counts as success, with an empty
		            		// Bundle. The separate ifs share one line but are independent checks.
		            		if(jsonResponse.has("count")) {
		            			Log.d("CRICKET-CARD", "KEY_COUNT:" + Integer.parseInt(jsonResponse.getString("count")));
		            			messageData.putInt(SCORE_COUNT, Integer.parseInt(jsonResponse.getString("count")));
		            		} if(jsonResponse.has("score")) {
		            			Log.d("CRICKET-CARD", "KEY_SCORE:" + Integer.parseInt(jsonResponse.getString("score")));
		            			messageData.putInt(CCARD_SCORE, Integer.parseInt(jsonResponse.getString("score")));
		            		} if(jsonResponse.has("icoins")) {
		            			Log.d("CRICKET-CARD", "KEY_ICOINS:" + Integer.parseInt(jsonResponse.getString("icoins")));
		            			messageData.putInt(CCARD_ICOINS, Integer.parseInt(jsonResponse.getString("icoins")));
		            		}
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            	} catch (JSONException je) {
		            		je.printStackTrace();
		            		messageData.putString("result", "fail");
		            		messageData.putString("message", "JSON Exception occurred.");
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            		return;
		            	}
		            	
		            	instream.close();
		            }
		            else {
		            	messageData.putString("result", "fail");
		            	messageData.putString("message", "Response failed");
		            	messageToParent.setData(messageData);
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};
		
		communicationThread.start();
	}
	
	/**
	 * Make an HTTP Post Request to the server to upload the contents of a bitmap.
	 * @param uid SMIMID of the User.
	 * @param eCookie e-cookie of the User.
	 * @param appUsr Application identifier used by the server to verify the login cookies.
	 * @param fileName Name of the File that is being uploaded.
	 * @param profilePic Profile Pic in Base64 Encoded Format.
	 * @param handler Handler to handle the response from the server.
	 */
	public void ibiboUploadProfilePicRequest(final String uid, final String eCookie,
			final String appUsr, final String fileName, final String profilePic, final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = UPLOAD_PHOTO;
		
		Thread communicationThread = new Thread() {
			public void run() {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					// The limits are 300000 ms (5 minutes) to connect and 600000 ms (10 minutes)
					// per read, far above CONNECTION_TIMEOUT and SOCKET_TIMEOUT. This client is
					// built with its own params object, not from the defaults.
					int timeoutConnection = 300000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);	// Set the timeout in milliseconds until a connection is established.
					int timeoutSocket = 600000;
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
					
					HttpClient httpclient = new DefaultHttpClient(httpParameters);
					HttpPost httppost = new HttpPost(uploadProfilePicURL);
					
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		            
		            nameValuePairs.add(new BasicNameValuePair("appusr", appUsr));
		            nameValuePairs.add(new BasicNameValuePair("uid", uid));
		            nameValuePairs.add(new BasicNameValuePair("e", eCookie));
		            nameValuePairs.add(new BasicNameValuePair("filename", fileName));
		            // propic carries the image text exactly as the caller passes it. This method
		            // adds only the form encoding done by UrlEncodedFormEntity.
		            nameValuePairs.add(new BasicNameValuePair("propic", profilePic));
		            
		            Log.d("TEENPATTI", "APP USER: " + appUsr);
		            Log.d("TEENPATTI", "UID: " + uid);
		            Log.d("TEENPATTI", "FILE NAME: " + fileName);
		            Log.d("TEENPATTI", "PROFILE PIC: " + profilePic);
		            
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		            HttpResponse response = httpclient.execute(httppost);    
		            HttpEntity resEntity = response.getEntity();
		            
		            Log.d("ACTIVITY_RESULT", "Http Request Sent. Response Code = " + response.getStatusLine().getStatusCode());
		            
		            if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
		            	InputStream instream = resEntity.getContent();
		            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
						    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
						}
		            	Log.d("ACTIVITY_RESULT", "REQUEST SUCCESS");
		            	
		            	BufferedInputStream bis = new BufferedInputStream(instream);
		            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
		            	int current = 0;
		            	
		            	while((current = bis.read()) != -1){
		            	     baf.append((byte)current);
		            	}
		            	String textFromStream = new String(baf.toByteArray());
		            	Log.i("portal-TAG", textFromStream);
		            	
		            	JSONObject jsonResponse = new JSONObject(textFromStream);
		            	
		            	// The server's failure text is not passed on. Any result other than
		            	// "success" becomes "Response failed", and a reply without "result"
		            	// becomes "Unknown Error Received".
		            	if(jsonResponse.has("result")) {
		            		if((jsonResponse.getString("result")).equalsIgnoreCase("success")) {
		            			messageData.putString("result", "success");
		            			messageToParent.setData(messageData);
		            			handler.sendMessage(messageToParent);
		            		}
		            		else {
		            			messageData.putString("result", "fail");
		            			messageData.putString("message", "Response failed");
		            			messageToParent.setData(messageData);
		            			handler.sendMessage(messageToParent);
		            		}
		            	}
		            	else {
		            		messageData.putString("result", "fail");
		            		messageData.putString("message", "Unknown Error Received");
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            	}

		            	instream.close();
		            }
		            else {
		            	Log.d("ACTIVITY_RESULT", "Response not OK");
		            	messageData.putString("result", "fail");
		            	messageData.putString("message", "Response failed");
		            	messageToParent.setData(messageData);
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("ACTIVITY_RESULT", "Http Request EXCEPTION" + e.toString());
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};
		
		communicationThread.start();
	}
	
	/**
	 * Posts to the given URL and returns the response body, or null when the
	 * response is not 200 or has no entity.
	 */
	public String makeHTTPRequest(String url) throws IOException {
		// Runs synchronously, so callers must already be off the UI thread; the club-list methods
		// call it from their worker threads. No timeouts are set, so DefaultHttpClient defaults
		// apply.
		Log.d("SPEEDWORDZ"," --makeHTTPRequest-- ");
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		String textFromStream = null;
		BufferedInputStream bis = null;
		InputStream instream = null;
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			Log.d("SPEEDWORDZ",	"makeHTTPRequest response code :: "+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity!= null) {
				
				instream = resEntity.getContent();
				if (resEntity.getContentLength() > Integer.MAX_VALUE) {
					throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
				}
				bis = new BufferedInputStream(instream);
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				int current = 0;

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				// textFromStream stays null unless the status is exactly 200 and a body exists.
				// Callers treat that null as "Response failed".
				textFromStream = new String(baf.toByteArray());
				Log.d("SPEEDWORDZ","makeHTTPRequest stream :: " + textFromStream);

			}
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		finally {
				// The catches above only rethrow. This block closes the streams whether the read
				// finishes or fails. Close errors are dropped, so they cannot replace the result
				// or the original exception.
				if(bis != null) {
					try {
						bis.close();
					} catch(IOException ioe) {
						//Ignore the exception
					}
				}
				if(instream != null) {
					try {
						instream.close();
					} catch(IOException ioe) {
						//Ignore the exception
					}
				}
		}
		return textFromStream;
	}
	
	/**
	 * Fetches the level and club list from the lobby server whose address is serverIP. The list is
	 * sent under ZONE_ALL_LIST with ZONE_FETCH_SUCCESS, or ZONE_FETCH_FAIL on any failure.
	 */
	public void getClubInfo(final Handler handler, final String serverIP) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = ZONE_FETCH_SUCCESS;
		
		Thread communicationThread = new Thread() {
			public void run() {
				try {
					ArrayList<Level> levelList = new ArrayList<Level>(); 
					// serverIP is appended after "ip=" without URL encoding.
					String textFromStream = makeHTTPRequest(genericZoneURL + serverIP);
					if(textFromStream != null) {
		            	Log.i("portal-TAG", textFromStream);
		            	try {
		            		JSONObject jsonResponse = new JSONObject(textFromStream);
							int jsonLength = jsonResponse.length();
							for (int jsonItr = 1; jsonItr <= jsonLength; ++jsonItr) {
								if (jsonResponse.has("" + jsonItr)) {
									JSONObject innerJsonResponse = jsonResponse.getJSONObject(""+jsonItr);
	
									if (innerJsonResponse != null) {
										Level level = new Level();
	
										String levelName = innerJsonResponse.getString("levelName");
										level.setLevelName(levelName);
	
										level.setParams(innerJsonResponse.getString("params"));
										
										// The level type comes from words in the name, checked in
										// this order, with the first match winning. "level" gives
										// NORMAL_GAME, "vip" gives VIP, "variation" or "joker"
										// gives VARIATIONS, and anything else gives NONE. For
										// example, "VIP Level 2" contains "level", so it is
										// NORMAL_GAME, not VIP.
										if(levelName != null) {
										     if(levelName.toLowerCase().contains("level")) {
												level.setLevelType(Level.LEVEL_TYPE.NORMAL_GAME);
										    } else if(levelName.toLowerCase().contains("vip")) {
												level.setLevelType(Level.LEVEL_TYPE.VIP);
										    } else if(levelName.toLowerCase().contains("variation") || levelName.toLowerCase().contains("joker")) {
										    	level.setLevelType(Level.LEVEL_TYPE.VARIATIONS);
										    } else {
											    level.setLevelType(Level.LEVEL_TYPE.NONE);
										    }
									    }
										
										// Add the clubs to the "clubs" object
										JSONArray clubsArray = innerJsonResponse.getJSONArray("clubs");
										if (clubsArray != null) {
											ArrayList<Club> clubList = new ArrayList<Club>(); 
											for (int looper = 0; looper < clubsArray.length(); ++looper) {
												Club club = new Club();
												JSONObject jsonClub = (JSONObject) clubsArray.get(looper);
												club.setDisplayName(jsonClub.getString("name"));
												club.setZoneName(jsonClub.getString("zoneName"));
												String currentPlayerStr = jsonClub.getString("count");
												int currentPlayers = 0;
												try {
												currentPlayers = Integer.parseInt(currentPlayerStr);
												}catch (NumberFormatException nfe) {
													// setting to zero
												}
												
												club.setNoOfPlayers(currentPlayers);
												int maxPlayers = 50 ;
												// Only this club parser reads a per-club "max". A
												// missing or non-numeric value keeps the default of
												// 50; for example, "max":"6" gives 6 and "max":""
												// gives 50.
												try {
													maxPlayers = Integer.parseInt(jsonClub.getString("max"));
												}catch ( JSONException | NumberFormatException nfe){
													// setting to 50
												}
												club.setMaxPlayers(maxPlayers);
												clubList.add(club);
											}
											level.setClubList(clubList);
										}
										levelList.add(level);
									}
								}
							}
		            	
		            		messageToParent.what = ZONE_FETCH_SUCCESS;
		            		messageData.putParcelableArrayList(ZONE_ALL_LIST, levelList);
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            	} catch (JSONException je) {
		            		je.printStackTrace();
		            		messageToParent.what = ZONE_FETCH_FAIL;
		            		messageData.putString("result", "fail");
		            		messageData.putString("message", "JSON Exception occurred.");
		            		messageToParent.setData(messageData);
		            		handler.sendMessage(messageToParent);
		            	}
		            }
		            else {
		            	messageToParent.what = ZONE_FETCH_FAIL;
		            	messageData.putString("result", "fail");
		            	messageData.putString("message", "Response failed");
		            	messageToParent.setData(messageData);
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception e) {
					e.printStackTrace();
					messageToParent.what = ZONE_FETCH_FAIL;
					messageData.putString("result", "fail");
					messageData.putString("message", "Exception : Unable to process request");
					messageToParent.setData(messageData);
					handler.sendMessage(messageToParent);
				}
			}
		};
		
		communicationThread.start();
	}
	
	/**
	 * Fetch the friendship details between two friends.
	 * @param selfSmimid smimid of the user
	 * @param otherSmimid smimid of the user to be searched
	 * @param e_cookie e_cookie of the user
	 * @param appusr Application identifier used by the server to verify the login cookies.
	 * @param handler Callback Handler for the Web request.
	 */
	public void updateFriendshipDetails(final String selfSmimid, final String otherSmimid, final String e_cookie, final String appusr, final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();

		messageToParent.what = FIND_FRIEND_SUCCESS;

		Thread communicationThread = new Thread() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(findFriendURL);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					
					nameValuePairs.add(new BasicNameValuePair("e", e_cookie));
					nameValuePairs.add(new BasicNameValuePair("uid", selfSmimid));
					nameValuePairs.add(new BasicNameValuePair("fuid", otherSmimid));
					nameValuePairs.add(new BasicNameValuePair("appusr", appusr));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
					// The raw body is passed on under "result" without parsing, so the caller must
					// decode it. The body is read to the end even though no length check is made.
					if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
						InputStream instream = resEntity.getContent();
						final BufferedInputStream bis = new BufferedInputStream(instream);
						final ByteArrayBuffer baf = new ByteArrayBuffer(20);
						int current = 0;
		
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						String textFromStream = new String(baf.toByteArray());
						messageToParent.what = FIND_FRIEND_SUCCESS;
						messageData.putString("result", textFromStream);
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					} else {
						// The failure path sends a separate empty message carrying only
						// FIND_FRIEND_FAIL, with no Bundle. Callers must not expect "result" or
						// "message" on failure.
						handler.sendEmptyMessage(FIND_FRIEND_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FIND_FRIEND_FAIL);
				}
			}
		};
		
		communicationThread.start();
	}
	
	/**
	 * Add a friend to the Requesting User's Friends List.
	 * @param selfSmimid  Self smimid
	 * @param otherSmimid Other Friend smimid
	 * @param e_cookie e_cookie of the requesting user
	 * @param appuser Application identifier used by the server to verify the login cookies.
	 * @param handler Callback Handler for the Web request.
	 */
	public void addFriendTeenPatti(final String selfSmimid, final String otherSmimid, final String e_cookie, final String appuser, final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();

		messageToParent.what = ADD_FRIEND_FAIL;

		Thread communicationThread = new Thread() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(addFriendURL);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					
					nameValuePairs.add(new BasicNameValuePair("uid", selfSmimid));
					nameValuePairs.add(new BasicNameValuePair("fuid", otherSmimid));
					nameValuePairs.add(new BasicNameValuePair("appusr", appuser));
					nameValuePairs.add(new BasicNameValuePair("e", e_cookie));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();
					// As in the friend lookup, the unparsed body goes under "result" with
					// ADD_FRIEND_SUCCESS. Failure paths send a bare ADD_FRIEND_FAIL message
					// without a Bundle.
					if(response.getStatusLine().getStatusCode() == RESPONSE_OK && resEntity != null) {
						InputStream instream = resEntity.getContent();
						final BufferedInputStream bis = new BufferedInputStream(
								instream);
						final ByteArrayBuffer baf = new ByteArrayBuffer(20);
						int current = 0;

						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						String textFromStream = new String(baf.toByteArray());
						messageToParent.what = ADD_FRIEND_SUCCESS;
						messageData.putString("result", textFromStream);
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					} else {
						handler.sendEmptyMessage(ADD_FRIEND_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ADD_FRIEND_FAIL);
				}
			}
		};
		
		communicationThread.start();
	}
	
	
	/**
	 * Send an Challenge SMS Invite to a particular Contact.
	 * @param MOBNUM Mobile Number of the Contact
	 * @param TEXTMSG SMS Text Message
	 * @param uid Guid of the user's own contact
	 * @param e    e-cookie from Login
	 * @param appusr Application identifier used by the server to verify the login cookies.
	 */
	public void sendChallengeSMSToMyFriend(final String MOBNUM, final String TEXTMSG, final String uid, final String e, final String appusr, final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = CONTACT_CHALLENGE_SMS;
		
		// Checks run in this order: the number must have at least 10 characters, the message must
		// be non-empty, uid must be exactly 36 characters, and the e-cookie must be non-empty.
		// Only lengths are checked, so any text of 10 or more characters passes as a number.
		if(MOBNUM.length() < 10) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Mobile number is not correct.");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(TEXTMSG.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Text message is empty.");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(uid.length() != 36) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Invalid user identification.");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(e.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Invalid user validation.");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else {
			Thread communicationThread = new Thread() {
				public void run() {
					try {
						HttpClient httpclient = new DefaultHttpClient();
						
						HttpPost httppost = new HttpPost(liveChallengeSMSInvite);
			            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
						    
			            nameValuePairs.add(new BasicNameValuePair("uid", uid));
			            nameValuePairs.add(new BasicNameValuePair("e", e));
			            nameValuePairs.add(new BasicNameValuePair("appusr", appusr));
			            nameValuePairs.add(new BasicNameValuePair("to", MOBNUM));
			            nameValuePairs.add(new BasicNameValuePair("msg", TEXTMSG));
			            // noLimit is always sent as "1"; it is the only fixed field in this form.
			            nameValuePairs.add(new BasicNameValuePair("noLimit", "1"));
			           
			            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			            HttpResponse response = httpclient.execute(httppost);    
			            
			            // Only the status code is checked; the body is never read. A 200 reply
			            // whose body reports an error still counts as success with the message
			            // "200 OK".
			            if(response.getStatusLine().getStatusCode() == RESPONSE_OK) {
			            	messageData.putString("result", "success");
			            	messageData.putString("message", "200 OK");
			            	messageToParent.setData(messageData);
			            	handler.sendMessage(messageToParent);
			            }
			            else {
			            	messageData.putString("result", "fail");
			            	messageData.putString("message", "Response failed");
			            	messageToParent.setData(messageData);
			            	handler.sendMessage(messageToParent);
			            }
					} catch (Exception e) {
						e.printStackTrace();
						messageData.putString("result", "fail");
						messageData.putString("message", "Unable to process request");
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					}
				}
			};
			communicationThread.start();
		}
	}
	
	
	/**
	 * Send an Live Invite to a particular Contact.
	 * @param fGuid Guid of the Contact
	 * @param uid Guid of the user's own contact
	 * @param e    e-cookie from Login
	 * @param u    u-cookie from Login
	 * @param appusr Application identifier used by the server to verify the login cookies.
	 */
	public void sendChallengeInviteToMyFriend(final String fGuid, final String uid, final String e, final String u, final String appusr, final Handler handler) {
		final Message messageToParent = handler.obtainMessage();
		final Bundle messageData = new Bundle();
		
		messageToParent.what = CONTACT_CHALLENGE_TEENPATTI;
		
		// Only the uid length and a non-empty e-cookie are checked. fGuid and the u-cookie are
		// sent as given, even when empty.
		if(uid.length() != 36) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Invalid user identification.");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else if(e.length() <= 0) {
			messageData.putString("result", "fail");
			messageData.putString("message", "Invalid user validation.");
			messageToParent.setData(messageData);
			handler.sendMessage(messageToParent);
		} else {
			Thread communicationThread = new Thread() {
				public void run() {
					try {
						HttpClient httpclient = new DefaultHttpClient();
						
						HttpPost httppost = new HttpPost(liveChallengeTeenPattiInvite);
			            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			            
			            nameValuePairs.add(new BasicNameValuePair("uid", uid));
			            nameValuePairs.add(new BasicNameValuePair("e", e));
			            nameValuePairs.add(new BasicNameValuePair("appusr", appusr));
			            nameValuePairs.add(new BasicNameValuePair("_type_", "challengeUser"));
			            nameValuePairs.add(new BasicNameValuePair("fguid", fGuid));
			            
			            // hash is the lowercase hex MD5 of a fixed prefix, then fGuid, then the
			            // literal "challengeUser", which is the same text sent as _type_. Changing
			            // the type string or the order of the parts changes the hash.
			            String secureStr="HASH_SECRET_PLACEHOLDER"+ fGuid+"challengeUser"; 
			            secureStr = ibiboHTTPRequest.getMD5(secureStr);
			            nameValuePairs.add(new BasicNameValuePair("hash", secureStr));
			            
			            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			            Log.d("Send Challenge", "fguid  " +fGuid);
			            Log.d("Send Challenge", "hash  " +secureStr);
			            // The login cookies also go in a Cookie header of the form
			            // smimid=<uid>;e=<e>;u=<u>, in addition to the uid and e form fields.
			            String createCookie="smimid="+ uid+";e="+e+";u="+u;
			            httppost.addHeader("Cookie",  createCookie);
			            HttpResponse response = httpclient.execute(httppost);
			            Log.d(" Send Challenge Response Code ", response.getStatusLine().getStatusCode()+"");
			            
			            Log.d(" Send Challenge Response Code ", response.getStatusLine().getStatusCode()+"");
			            Log.d(" Send Challenge Response Code ", response.getStatusLine().getStatusCode()+"");
			            Log.d(" Send Challenge Response Code ", response.getStatusLine().getStatusCode()+"");
			            HttpEntity resEntity = response.getEntity();
			            
			            // On a 200 reply, the body is read and logged but not parsed, so any
			            // content counts as success.
			            if(response.getStatusLine().getStatusCode() == RESPONSE_OK) {
			            	InputStream instream = resEntity.getContent();
			            	if(resEntity.getContentLength() > Integer.MAX_VALUE) {
							    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
							}
			            	BufferedInputStream bis = new BufferedInputStream(instream);
			            	ByteArrayBuffer baf = new ByteArrayBuffer(20);
			            	int current = 0;
			            	
			            	while((current = bis.read()) != -1){
			            	     baf.append((byte)current);
			            	}
			            	String textFromStream = new String(baf.toByteArray());
			            	Log.d(" Send Challenge Response ", ""+textFromStream);
			            	Log.d(" Send Challenge Response ", ""+textFromStream);
			            	Log.d(" Send Challenge Response ", ""+textFromStream);
			            	Log.d(" Send Challenge Response ", ""+textFromStream);
			            	// Success is sent once the reply is read, so a failure before it sends the one message.
			            	messageData.putString("result", "success");
			            	messageToParent.setData(messageData);
			            	handler.sendMessage(messageToParent);
			            }
			            else {
			            	messageData.putString("result", "fail");
			            	messageData.putString("message", "Response failed");
			            	messageToParent.setData(messageData);
			            	handler.sendMessage(messageToParent);
			            }
					} catch (Exception e) {
						e.printStackTrace();
						messageData.putString("result", "fail");
						messageData.putString("message", "Unable to process request");
						messageToParent.setData(messageData);
						handler.sendMessage(messageToParent);
					}
				}
			};
			communicationThread.start();
		}
	}
	
	/**
	 * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
	 * digits; for example, "abc" gives "900150983cd24fb0d6963f7d28e17f72". The first digest is
	 * only logged, in uppercase, with %032X keeping leading zeros. The second digest gives the
	 * returned value.
	 */
	public static String getMD5(String toBeEncoded) throws NoSuchAlgorithmException {
		MessageDigest m = MessageDigest.getInstance("MD5");
		byte[] data = toBeEncoded.getBytes();
		m.update(data, 0, data.length); 
		BigInteger i = new BigInteger(1,m.digest()); 
		Log.d("MD5 - fist", String.format("%1$032X", i));
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.reset();
		messageDigest.update(toBeEncoded.getBytes());
		byte[] resultByte = messageDigest.digest();
		String result = new String(Hex.encodeHex(resultByte));
		Log.d("MD5 - second", result);
		return result;
	}
	/**
	*  Updating game state.
	* @param gameId Id of the game.
	* @param smimid smimid of the user.
	* @param handler Callback handler to send status of the request to the UI thread.
	*/
	public void updateGameStatistics(final String gameId, final String smimid, final Handler handler) {
		// The ids are put into the query string without URL encoding; for example, smimid "s1" and
		// gameId "7" give "?uId=s1&Wid=7" after the fixed URL. The POST itself has no body.
		final String urlToCall = updateGameStatisticsURL + "?uId=" + smimid +"&Wid="+gameId;
 		Thread communicationThread = new Thread() {
			public void run() {
				Message messageToParent;
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(urlToCall);
		            HttpResponse response = httpclient.execute(httppost); 
		            response.getEntity();
		            // handler may be null, in which case the request is still sent but nothing is
		            // reported. Otherwise, the Message is obtained here on the worker thread. arg1
		            // holds the HTTP status, whatever it is, or -1 after an exception, and there
		            // is no Bundle.
		            if (null != handler) {
		            	messageToParent = handler.obtainMessage();
		            	messageToParent.arg1 = response.getStatusLine().getStatusCode();
		            	messageToParent.what = GAME_STATS;
		            	handler.sendMessage(messageToParent);
		            }
				} catch (Exception ex) {
					if (null != handler) {
		            	messageToParent = handler.obtainMessage();
		            	messageToParent.what = GAME_STATS;
		            	messageToParent.arg1 = -1;
		            	handler.sendMessage(messageToParent);
		            }
				}
			}
 		}; 
 		communicationThread.start();
	}
}
