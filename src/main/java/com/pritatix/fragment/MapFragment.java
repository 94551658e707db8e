/*
 * Lists destinations and, once one is tapped, shows a driving route to it in a WebView along with
 * a list of turn-by-turn steps. The destinations are JSON objects with Latitude and Longitude
 * keys, and they travel through the arguments Bundle as a JSON string so onCreate can rebuild them
 * after re-creation. A tap stores the destination, loads an inline Maps JavaScript page that draws
 * the route from the stored current location, and reveals the STEPS button. Pressing STEPS fetches
 * the Directions web service through HttpHelper; the reply comes back to OnTaskComplete and is
 * bound by bindSteps. Three panels are swapped by slide animations, and the back icon returns from
 * the map to the list before it leaves the fragment.
 */
package com.pritatix.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.AdapterDirections;
import com.pritatix.adapter.AdapterSteps;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.serializers.Menu;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Created for Map Fragment
 */
@SuppressLint("ValidFragment")
public class MapFragment extends GlobalFragment
{
	/**
	 * The %d1 and %d2 tokens are not format specifiers: RequestStepList swaps them by plain string
	 * replace, so an origin of 12.5,77.6 ends up as origin=12.5,77.6 in the query.
	 */
	String MAP_STEP_URL = "https://maps.googleapis.com/maps/api/directions/json?origin=%d1&destination=%d2&sensor=false&key=YOUR_API_KEY";
	/**
	 * The current position is re-read from PrefHelper before each use; the route pair is the
	 * destination from the last tapped row and is written into both the map page and the steps
	 * request.
	 */
	private double currentLatitude, currentLongitude, routeLatitude, routeLongitude;
	// ListDirection
	ListView listDirections;
	
	// Web View to load the Map
	private WebView webView;
	
	// Bt to show steps and map
	private Button mBtnSteps;
	
	// Relative layout to show map and webview
	private RelativeLayout mRelative1, mRelative2, mRelative3;
	
	// Steps listview
	ListView listviewSteps;
	
	// View 
	View view;
	
	// MapHTML
	String mapURL;

	// Title
	String title = "";
	
	// Resource ID
	int resId;
	
	// Boolean for checking that screen is map view or not
	boolean showMap = false;
	
	// Menu Object 
	Menu menu;
	
	/**
	 * This caches the steps of the last successful response for the destination picked last. While
	 * it is non-empty, pressing STEPS shows it again without a new request.
	 */
	JSONArray jArrSteps;
	
	// List Array 
	ArrayList<JSONObject> listArray;
	
	// txt No Record
	TextView txtNoRecord;
	
	// ProgressBar
	private ProgressBar progress;

	/**
	 * On re-creation listArray comes only from the arguments Bundle, if one was set.
	 */
	public MapFragment()
	{
	}

	// Constructor; only the menu and the list are kept, the list also in the arguments Bundle
	@SuppressLint("ValidFragment")
	public MapFragment(Menu menu, ArrayList<JSONObject> listArray, String title, int resource)
	{
		this.menu = menu;
		this.listArray = listArray;
		Bundle arguments = new Bundle();
		// JSONArray wraps each JSONObject, so the string written here parses back into the same
		// objects in onCreate.
		arguments.putString("directions", new JSONArray(listArray).toString());
		setArguments(arguments);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.freeMemory();
		// With no arguments, listArray keeps whatever the constructor set (null for the
		// no-argument form), and that value goes to AdapterDirections in init.
		if (getArguments() != null)
		{
			listArray = new ArrayList<>();
			try
			{
				// A parse failure is only logged, which leaves listArray holding the rows read
				// before the bad entry, possibly none.
				JSONArray places = new JSONArray(getArguments().getString("directions"));
				for (int i = 0; i < places.length(); i++)
					listArray.add(places.getJSONObject(i));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.frag_map, null); 

		init();
		
		// title and resId are never assigned, so they stay "" and 0; setHeader ignores both.
		setHeader(title, resId);
		
		mBtnSteps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Utils.ButtonClickEffect(v);
				
				currentLatitude = Double.parseDouble(PrefHelper.getInstance().getString(PrefHelper.KEY_CURRENT_LATITUDE, "0"));
				currentLongitude = Double.parseDouble(PrefHelper.getInstance().getString(PrefHelper.KEY_CURRENT_LONGITUDE, "0"));
				// The toggle keys off the button's current text, so it works only while
				// R.string.lblSteps and R.string.lblMAP read STEPS and MAP, ignoring case; any
				// other text makes the click do nothing beyond the location read.
				if(mBtnSteps.getText().toString().equalsIgnoreCase("STEPS"))
				{
					// jArrSteps is cleared on each destination tap, so only the first STEPS press
					// per destination sends a request; later presses keep the list already bound.
					if(jArrSteps == null || jArrSteps.length() <= 0)
						RequestStepList(String.valueOf(currentLatitude), String.valueOf(currentLongitude), String.valueOf(routeLatitude), String.valueOf(routeLongitude)); 
					mBtnSteps.setText(getResources().getString(R.string.lblMAP));
					// rel3 slides in from above while rel1 slides out upward. rel2 is hidden
					// afterwards because the slide run on a row tap left it VISIBLE.
					slidDownWithObjectAnimator(mRelative3);
					slidUpWithObjectAnimator(mRelative1);
					mRelative2.setVisibility(View.GONE);
				}
				else if(mBtnSteps.getText().toString().equalsIgnoreCase("MAP"))
				{
					mBtnSteps.setText(getResources().getString(R.string.lblSteps));
					slidDownWithObjectAnimator(mRelative1);
					slidUpWithObjectAnimator(mRelative3);
					mRelative2.setVisibility(View.GONE);
				}
			}
		});
		return view;
	}
	
	
	/**
	 * Method for initialize all data
	 */
	private void init()
	{
		listDirections = view.findViewById(R.id.listDirections);  
		
		// WebView init
		webView = view.findViewById(R.id.webView1);
		
		// Button init
		mBtnSteps = view.findViewById(R.id.bt_btnSteps);
		
		// Relative init
		mRelative1 = view.findViewById(R.id.rel1);
		mRelative2 = view.findViewById(R.id.rel2);
		mRelative3 = view.findViewById(R.id.rel3);
		
		// Steps list init
		listviewSteps = view.findViewById(R.id.listviewSteps);
		
		// txt No Record
		txtNoRecord = view.findViewById(R.id.txtNoRecord);
		
		// Progress
		progress = view.findViewById(R.id.progress);
		
		// Set Typeface
		mBtnSteps.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
		
		// Start state: only rel2 is shown, while rel1, the spinner and the STEPS button stay
		// hidden until a row is tapped.
		mRelative2.setVisibility(View.VISIBLE);
		mRelative1.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		mBtnSteps.setVisibility(View.GONE);
		
		// The same listArray backs the adapter and the click handler, so a row's position indexes
		// straight into it.
		AdapterDirections adapterDirections = new AdapterDirections(getActivity(), listArray);
		listDirections.setAdapter(adapterDirections);
		itemClickEvent();
	}
	
	/**
	 * Method for set the Header Text
	 */
	public void setHeader(String title,int resId)
	{
		try
		{
			TextView txtTitle = GenericView.findViewById(view, R.id.tv_txtTitle);
			ImageView imgNotification = GenericView.findViewById(view, R.id.iv_imgNotification);
			
			// Both parameters are unused; the title always comes from R.string.lblDirections and
			// the menu icon becomes a back arrow.
			txtTitle.setText(getResources().getString(R.string.lblDirections));
			txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
			txtTitle.setSelected(true);
			
			ImageView imgMenu = GenericView.findViewById(view, R.id.iv_imgMenu);
			imgMenu.setImageResource(R.drawable.ic_back_green);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The else below pairs with the connectivity check, so the no-connection alert appears
		// only while rel1 is VISIBLE. That includes the time after slidUp has moved rel1 off
		// screen, since slidUp leaves it VISIBLE.
		if(mRelative1.getVisibility() == View.VISIBLE)
			if(Utils.checkInternetConnection())
			{
				// Only the stored coordinates are refreshed; the map page is not reloaded, so a
				// new position shows on the next row tap.
				if(webView.getVisibility() == View.VISIBLE)
				{
					currentLatitude = Double.parseDouble(PrefHelper
							.getInstance().getString(
									PrefHelper.KEY_CURRENT_LATITUDE, "0"));
					currentLongitude = Double.parseDouble(PrefHelper
							.getInstance().getString(
									PrefHelper.KEY_CURRENT_LONGITUDE, "0"));
				}
			}
			else
				CustomDialog.getInstance().showAlert(parent, parent.getResources().getString(R.string.errorMsgInternetConnUnavailable));
	}
	
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
		// When fragment animations are disabled, an exit still returns the requested animator but
		// with zero duration so it ends at once; entries fall through to the default.
		if (MyApplication.disableFragmentAnimations && !enter)
		{
			Animator anim  = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
			anim.setDuration(0);
			return anim;
		}
		return super.onCreateAnimator(transit, enter, nextAnim);
	}
	
	/**
	 * Item click event for list view
	 */
	private void itemClickEvent()
	{
		listDirections.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// The flags are set before the JSON reads, so a row lacking Latitude or
					// Longitude throws into the catch with both flags already true and no panel
					// changed.
					showMap = true;
					MapFragment.this.parent.showMaps = true;
					JSONObject jObj = listArray.get(position);
					routeLatitude = jObj.getDouble("Latitude");
					routeLongitude = jObj.getDouble("Longitude");
					// Dropping the cached steps forces the next STEPS press to request the new
					// destination's route.
					jArrSteps = null;
					mRelative1.setVisibility(View.VISIBLE);
					mRelative2.setVisibility(View.GONE);
					mBtnSteps.setVisibility(View.VISIBLE);
					// The spinner stays up until webClient.onPageFinished hides it.
					progress.setVisibility(View.VISIBLE);
					slidDownWithObjectAnimator(mRelative1);
					slidUpWithObjectAnimator(mRelative2);

					currentLatitude = Double.parseDouble(PrefHelper
							.getInstance().getString(
									PrefHelper.KEY_CURRENT_LATITUDE, "0"));
					currentLongitude = Double.parseDouble(PrefHelper
							.getInstance().getString(
									PrefHelper.KEY_CURRENT_LONGITUDE, "0"));
					// routeLatitude and routeLongitude must be set before this call, because
					// loadMap writes them into the page.
					loadMap(currentLatitude, currentLongitude);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Method for slide view down
	 * 
	 * @param v view
	 */
	public void slidDownWithObjectAnimator(View v) 
	{
		// Moves the view from the second value of Utils.getScreenWidthHeight() above its place
		// down to its place in 500 ms; with 1920 there, translationY runs from -1920 to 0. Setting
		// VISIBLE first lets a GONE view enter.
		final int[] screen_dimensions = Utils.getScreenWidthHeight();
		v.setVisibility(View.VISIBLE);
		ObjectAnimator animation = ObjectAnimator.ofFloat(v, "translationY", -screen_dimensions[1], 0);
		animation.setDuration(500);
		animation.start();
	}

	/**
	 * Method for slide view up
	 * 
	 * @param v view
	 */
	public void slidUpWithObjectAnimator(View v) 
	{
		// Runs the reverse path, from 0 to minus the same distance, and also sets VISIBLE, so a
		// view slid up stays VISIBLE but off screen unless a caller sets GONE afterwards.
		final int[] screen_dimensions = Utils.getScreenWidthHeight();
		v.setVisibility(View.VISIBLE);
		ObjectAnimator animation = ObjectAnimator.ofFloat(v, "translationY", 0, -screen_dimensions[1]);
		animation.setDuration(500);
		animation.start();
		
		// After the animation has finished set Button enabled
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() 
			{
				mBtnSteps.setEnabled(true);
			}
		}, animation.getDuration());
	}
	
	/**
	 * Request for Show record of Steps
	 */
	private void RequestStepList(String c_lat,String c_long,String d_lat,String d_long)
	{
		Log.v("TAG", "DESTINATION LATITUDE AND LONGITUDE "+d_lat+", "+d_long);
		// With c 12.5/77.6 and d 13.0/77.7 the URL carries origin=12.5,77.6&destination=13.0,77.7.
		// An unset location arrives as 0.0 because it went through String.valueOf(double).
		String URL = MAP_STEP_URL.replace("%d1", (c_lat+","+c_long)).replace("%d2", (d_lat+","+d_long));
		// Request code 100 ties the reply to the branch in OnTaskComplete, and the fragment is
		// passed as the callback.
		new HttpHelper(parent, "Loading..", null, 100, this, true).execute(HttpHelper.REQUEST_GET,URL);
	}
	
	// Web Service CallBack
	@Override
	public void OnTaskComplete(String response, int requestCode)
	{
		if(requestCode == 100)
		{
			try
			{
				Log.v("TAG", "map response "+response);
				JSONObject jObj = new JSONObject(response);
				// Any status containing OK passes. Only the first route's first leg is used, and
				// its steps replace the cache before being bound.
				if(jObj.get("status").toString().contains("OK"))
				{
					JSONArray jArrRoutes = jObj.getJSONArray("routes");
					// An OK reply with no routes or no legs binds nothing, so the steps panel
					// keeps whatever it showed before.
					if(jArrRoutes.length() > 0)
					{
						JSONObject jObjRoutes = jArrRoutes.getJSONObject(0);
						if(jObjRoutes != null)
						{
							JSONArray jArrLegs = jObjRoutes.getJSONArray("legs");
							if(jArrLegs.length() > 0)
							{
								JSONObject jObjLegs = jArrLegs.getJSONObject(0);
								if(jObjLegs != null)
								{
									jArrSteps = jObjLegs.getJSONArray("steps");
									bindSteps(jArrSteps);
								}
							}
						}
					}
				}
				else
				{
					// On a non-OK status the cache is rebound; right after a destination tap it is
					// null, so bindSteps shows the no-record text.
					bindSteps(jArrSteps);
				}
			}
			catch (Exception e)
			{
				// Unparseable responses and missing keys land here and are only logged.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 *  Load JS MAP
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadMap(double latitude, double longitude) 
	{
		try
		{
			// This string only feeds the log; the page below uses the parameters directly.
			String currentLocation = "@" + String.valueOf(latitude) + "," + String.valueOf(longitude);
			Log.i("TAG", "current Location:" + currentLocation);

			// The page centres on the destination at zoom 17, then asks the in-page directions
			// service for a driving route from the given point and draws it when the status is OK.
			// This route is fetched apart from the steps request.
			mapURL = "<html> "
					+ "<head> "
					+ "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\"> "
					+ "<script type=\"text/javascript\" src=\"https://maps.google.com/maps/api/js?key=YOUR_API_KEY\"></script> "
					+ "<script type=\"text/javascript\"> " 
					+ "var directionsDisplay = new google.maps.DirectionsRenderer(); " 
					+ "var directionsService = new google.maps.DirectionsService(); " 
					+ "function initialize() { " 
					+ "var latlng = new google.maps.LatLng("+routeLatitude+ "," + routeLongitude + "); " 
					+ "var myOptions = { " 
					+ "zoom: 17, "
					+ "streetViewControl: false, "
					+ "center: latlng, "
					+ "mapTypeId: google.maps.MapTypeId.ROADMAP " 
					+ "}; " 
					+ "var map = new google.maps.Map(document.getElementById(\"map_canvas\"), myOptions); "
					+ "directionsDisplay.setMap(map); " 
					+ "calcRoute(); " 
					+ "} " 
					+ "function calcRoute() { " 
					+ "var start = new google.maps.LatLng("+ latitude + "," + longitude + "); " 
					+ "var end = new google.maps.LatLng("+ routeLatitude + "," +routeLongitude + "); " 
					+ "var request = { " 
					+ "origin:start, " 
					+ "destination:end, " 
					+ "travelMode: google.maps.DirectionsTravelMode.DRIVING " 
					+ "}; " 
					+ "directionsService.route(request, function(result, status) { " 
					+ "if (status == google.maps.DirectionsStatus.OK) { " 
					+ "directionsDisplay.setDirections(result); "
					+ "} " 
					+ "}); " 
					+ "} " 
					+ "</script> "
					+ "<style> " 
					+ "* { padding:0; margin:0; } "
					+ "</style> "
					+ "</head> " 
					+ "<body onload=\"initialize()\"> " 
					+ "<div id=\"map_canvas\" style=\"width:100%; height:100%\"> " 
					+ "</body> " 
					+ "</html>";

			// Clearing the cache, history, form data and view drops the previous destination's
			// page before the new one loads.
			webView.clearCache(false);
			webView.clearHistory();
			webView.clearFormData();
			webView.clearView();
			
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setWebViewClient(new webClient());
			
			// JavaScript must be on for the inline script to build the map; with a null base URL
			// the script still loads from its absolute https address.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadDataWithBaseURL(null, mapURL, "text/html", "UTF-8", null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClickEvent(View v)
	{
		super.onClickEvent(v);
		Utils.ButtonClickEffect(v);
		switch (v.getId())
		{
		case R.id.iv_imgMenu:
			// While the map or steps panel is up, back returns to rel2 instead of leaving. showMap
			// is cleared and the button text reset so the next STEPS press takes the STEPS branch.
			if(showMap)
			{
				showMap = false;
				mRelative1.setVisibility(View.GONE);
				mRelative2.setVisibility(View.VISIBLE);
				mRelative3.setVisibility(View.GONE);
				mBtnSteps.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				// These slides set rel1 and rel3 VISIBLE again after the GONE above and move them
				// off screen.
				slidUpWithObjectAnimator(mRelative1);
				slidUpWithObjectAnimator(mRelative3);
				mBtnSteps.setText(getResources().getString(R.string.lblSteps));
				slidDownWithObjectAnimator(mRelative2);
			}
			else
				parent.onBackPressed();
			break;
		case R.id.iv_imgNotification:
			// The notification icon forwards the click to the host activity's own notification
			// view.
			parent.mImgNotificaiton.performClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Bind data into the list view
	 * @param jArrSteps steps of the route
	 */
	public void bindSteps(JSONArray jArrSteps)
	{
		try
		{
			// A null or empty array swaps the list for the no-record text; otherwise a new
			// AdapterSteps replaces any earlier adapter.
			if(jArrSteps != null && jArrSteps.length() > 0)
			{
				listviewSteps.setVisibility(View.VISIBLE);
				txtNoRecord.setVisibility(View.GONE);
				AdapterSteps adapterSteps = new AdapterSteps(getActivity(), jArrSteps);
				listviewSteps.setAdapter(adapterSteps);
			}
			else
			{
				listviewSteps.setVisibility(View.GONE);
				txtNoRecord.setVisibility(View.VISIBLE);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	// Class used to show the progress bar while loading data
	public class webClient extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Returning false lets the WebView load the link itself. The spinner stays up until
			// that page finishes.
			progress.setVisibility(View.VISIBLE);
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			// This is the point that hides the spinner raised by a row tap or a followed link.
			progress.setVisibility(View.GONE);
			mBtnSteps.setEnabled(true);
		}
	}
}
