/*
 * Shows the signed-in user's recent chats, fetched from the server, and lets the user delete some
 * of them. A long press on a row turns on selection mode. Taps then toggle rows in and out of
 * deleteList, and the header shows the count. The delete icon asks for confirmation and posts the
 * selected session ids, and OnTaskComplete removes the confirmed rows. The menu icon and the back
 * key both leave selection mode, or go back when nothing is selected. updateUndreadMsgCount
 * patches one row's unread count from an intent, or reloads the whole list when no row matches the
 * sender.
 */
package com.pritatix.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.AdpChatRecent;
import com.pritatix.api.HttpHelper;
import com.pritatix.customview.CustomDialog;
import com.pritatix.helper.PrefHelper;
import com.pritatix.pinchtozoom.GestureImageView;
import com.pritatix.utils.Constants;
import com.pritatix.utils.GenericView;
import com.pritatix.utils.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A non-default constructor is used. A fragment recreated by the system uses the no-arg
 * constructor, and onCreate reads title and ResId back from the arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class ChatRecentFragment extends GlobalFragment
{
	/**
	 * Root view inflated in onCreateView; setHeader looks up the header views inside it.
	 */
	View mainView;
	String title = "";
	ImageView iv_imgNotification;
	ListView listviewChatRecent;
	TextView txtNoRecords;
	AdpChatRecent adapter;
	/**
	 * Login details parsed from preferences in init; it stays null when nothing is stored, and
	 * then callChatAPI fails inside its own catch.
	 */
	JSONObject jObjLogin;
	/**
	 * One JSON object per chat row; each object also carries an "isselected" flag that the adapter
	 * receives through setList.
	 */
	ArrayList<JSONObject> jArrayRecentList, selectedList;
	/**
	 * Selected rows, keyed by chatSessionId, with the row position at selection time as the value;
	 * only the keys are sent to the server.
	 */
	Hashtable<Long, Long> deleteList;
	/**
	 * True while selection mode is on, meaning the delete icon is shown and taps toggle selection
	 * instead of opening a chat.
	 */
	boolean isLongPressed = false;
	Dialog dialog;
	/**
	 * These three fields hold the result of the last updateUndreadMsgCount call.
	 */
	boolean senderIdsMatch = false;
	long senderIds = 0;
	int unreadMsgCount = 0;

	int ResId = 0;

	public ChatRecentFragment()
	{

	}

	public ChatRecentFragment(String title, int ResId)
	{
		this.title = title;
		this.ResId = ResId;
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putInt("ResId", ResId);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With the no-arg constructor and no arguments, title stays "" and ResId stays 0.
		if (getArguments() != null)
		{
			title = getArguments().getString("title");
			ResId = getArguments().getInt("ResId");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is inflated without a parent, which the InflateParams suppression above covers.
		mainView = inflater.inflate(R.layout.frag_chat_recent, null);
		// init must run first because it creates the lists and finds the views used below.
		init();

		setHeader(title, ResId);

		// init has just put a new empty list in jArrayRecentList, so the server fetch is the
		// branch taken after init; the else branch only reuses rows that are already loaded.
		if (jArrayRecentList.size() == 0)
			callChatAPI(true);
		else
		{
			adapter = new AdpChatRecent(getActivity(), jArrayRecentList);
			listviewChatRecent.setAdapter(adapter);
		}

		longPress();
		return mainView;
	}

	private void longPress()
	{
		listviewChatRecent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
			{
				try
				{
					// A long press only starts selection mode. Once the mode is on, the method
					// returns false and the event stays unhandled.
					if (!isLongPressed)
					{
						deleteList.clear();
						LinearLayout lay_listRecentChat = arg1.findViewById(R.id.lay_listRecentChat);
						// The adapter is expected to store the row's JSON as a string in this
						// layout's tag; rows without a tag are ignored, but the event is still
						// consumed.
						if (lay_listRecentChat.getTag() != null)
						{
							scaleAnim(true);
							isLongPressed = true;
							JSONObject obj = new JSONObject(lay_listRecentChat.getTag().toString());
							// Example: a long press on row 2 whose chatSessionId is 57 leaves
							// deleteList as {57→2}, and the header reads "1".
							deleteList.put(obj.getLong("chatSessionId"), (long) pos);
							jArrayRecentList.get(pos).put("isselected", true);

							// The list was cleared just above, so the size is 1 here, and the
							// header switches from the title to the count.
							if (deleteList.size() == 1)
								setHeader(String.valueOf(deleteList.size()), R.drawable.ic_back_green);

							setSelector();
						}
						return true;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	public void scaleAnim(boolean show)
	{
		try
		{
			// Hiding makes the icon invisible at once and then plays a 150 ms shrink about its
			// centre, so the shrink runs on an icon that is already hidden.
			if (!show)
			{
				iv_imgNotification.setVisibility(View.INVISIBLE);
				ScaleAnimation anim = new ScaleAnimation(
						1f, 0f, // Start and end values for the X axis scaling
						1f, 0f, // Start and end values for the Y axis scaling
						Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
						Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
				anim.setDuration(150);
				iv_imgNotification.startAnimation(anim);
			}
			else if (iv_imgNotification.getVisibility() != View.VISIBLE)
			{
				ScaleAnimation anim = new ScaleAnimation(
						0f, 1f, // Start and end values for the X axis scaling
						0f, 1f, // Start and end values for the Y axis scaling
						Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
						Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
				anim.setDuration(150);
				iv_imgNotification.startAnimation(anim);
				iv_imgNotification.setVisibility(View.VISIBLE);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init()
	{
		try
		{
			selectedList = new ArrayList<>();
			deleteList = new Hashtable<>();
			jArrayRecentList = new ArrayList<>();
			// An empty preference string leaves jObjLogin unset.
			String strLogin = PrefHelper.getInstance().getString(PrefHelper.UserDetails, "");
			if (strLogin.length() > 0)
				jObjLogin = new JSONObject(strLogin);

			iv_imgNotification = mainView.findViewById(R.id.iv_imgNotification);
			listviewChatRecent = mainView.findViewById(R.id.listviewChatRecent);
			txtNoRecords = mainView.findViewById(R.id.txtNoRecords);

			// The delete icon starts hidden and only appears when scaleAnim(true) runs on entering
			// selection mode.
			iv_imgNotification.setVisibility(View.INVISIBLE);
			iv_imgNotification.setImageResource(R.drawable.ic_delete);

			listviewChatRecent.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3)
				{
					Utils.ButtonClickEffect(view);
					try
					{
						if (isLongPressed)
						{
							LinearLayout lay_listRecentChat = view.findViewById(R.id.lay_listRecentChat);
							// The row's tag JSON replaces the list entry, so the entry becomes a
							// fresh copy of the tag with the updated flag.
							JSONObject obj = new JSONObject(lay_listRecentChat.getTag().toString());

							// The current state is read from the list entry, not the tag, because
							// only the list entry carries the up-to-date flag.
							if (jArrayRecentList.get(pos).getBoolean("isselected"))
							{
								obj.put("isselected", false);
								jArrayRecentList.set(pos, obj);
								deleteList.remove(obj.getLong("chatSessionId"));

								if (deleteList.size() > 0)
								{
									String strCount = String.valueOf(deleteList.size());
									setHeader(strCount, R.drawable.ic_back_green);
								}
								else
								{
									setHeader(title, R.drawable.ic_back_green);
								}
							}
							else
							{
								obj.put("isselected", true);
								jArrayRecentList.set(pos, obj);
								deleteList.put(obj.getLong("chatSessionId"), (long) pos);

								if (deleteList.size() > 0)
								{
									String strCount = String.valueOf(deleteList.size());
									setHeader(strCount, R.drawable.ic_back_green);
								}
								else
								{
									setHeader(title, R.drawable.ic_back_green);
								}
							}
							// Deselecting the last row ends selection mode and hides the delete
							// icon.
							if (deleteList.size() < 1)
							{
								isLongPressed = false;
								scaleAnim(false);
							}
						}
						else
						{
							try
							{
								// Outside selection mode, the delegate JSON stored in this
								// TextView's tag is handed to a new ChatFragment.
								TextView txtDelegateName = view.findViewById(R.id.txtDelegateName);
								if (txtDelegateName.getTag() != null)
								{
									JSONObject obj = new JSONObject(txtDelegateName.getTag().toString());
									parent.addFragment(Constants.FRAGMENT_CHAT,
											new ChatFragment(R.drawable.ic_back_green, obj, false), true, true);
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						// Pushes the changed flags to the adapter so the row highlights redraw.
						setSelector();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setSelector()
	{
		AdpChatRecent adpChatMembers = (AdpChatRecent) listviewChatRecent.getAdapter();
		// Skips the update when there is no adapter or it is empty.
		if (adpChatMembers != null && adpChatMembers.getCount() > 0)
		{
			adpChatMembers.setList(jArrayRecentList);
		}
	}

	public void setHeader(String title, int ResId)
	{
		try
		{
			// Both header views live in mainView, so this only works after onCreateView has
			// inflated it; any failure is logged.
			TextView txtTitle = GenericView.findViewById(mainView, R.id.tv_txtTitle);
			txtTitle.setText(title);
			txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
			txtTitle.setSelected(true);
			ImageView iv_imgMenu = GenericView.findViewById(mainView, R.id.iv_imgMenu);
			iv_imgMenu.setImageResource(ResId);
		} catch (Exception e)
		{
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
			case R.id.btnOkPopup:
				CustomDialog.getInstance().hide();
				break;
			case R.id.imgcountry:
				try
				{
					// The flag image's tag holds the row position as a string, and that position
					// picks the row's CountryImage link.
					if (v.getTag() != null)
					{
						int pos = Integer.parseInt(v.getTag().toString());
						String strLink = jArrayRecentList.get(pos).getString("CountryImage");
						showFullScreenImage(strLink);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;

			case R.id.iv_imgMenu:
				// The menu icon does two jobs. With rows selected, it clears every flag and leaves
				// selection mode; with none selected, it navigates back. The clearing runs only
				// when the adapter has rows.
				if (deleteList.size() > 0)
				{
					AdpChatRecent adpChatMembers = (AdpChatRecent) listviewChatRecent.getAdapter();
					if (adpChatMembers != null && adpChatMembers.getCount() > 0)
					{
						for (int i = 0; i < jArrayRecentList.size(); i++)
						{
							try
							{
								if (jArrayRecentList.get(i).getBoolean("isselected"))
								{
									jArrayRecentList.get(i).put("isselected", false);
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						deleteList.clear();
						adpChatMembers.setList(jArrayRecentList);
						adpChatMembers.notifyDataSetChanged();
						setHeader(title, R.drawable.ic_back_green);
						scaleAnim(false);
						isLongPressed = false;
					}
				}
				else
					parent.onBackPressed();
				break;

			// The delete icon is only visible in selection mode, so this confirmation deletes the
			// rows in deleteList.
			case R.id.iv_imgNotification:
				showDeleteConfirmationDailog();
				break;

			default:
				break;
		}
	}

	private void showFullScreenImage(String link)
	{
		// Stored in the field so the close button's listener can dismiss it.
		dialog = new Dialog(parent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.standard_image);

		// Touches outside and the back key are both blocked, so the close button is the only way
		// out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height, which is 1/16 of the
		// pixels; RGB_565 then uses 2 bytes per pixel.
		options.inSampleSize = 4;
		DisplayImageOptions options_norm = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(0)).decodingOptions(options)
				.build();

		ImageLoader imageLoader = MyApplication.imageLoader;
		GestureImageView gesImg = dialog.findViewById(R.id.image);

		// A null or empty link shows the placeholder directly without starting a load.
		if (link != null && !link.equalsIgnoreCase(""))
		{
			Log.d("System out", "link: " + link);
			imageLoader.displayImage(link, gesImg, options_norm);

		}
		else
			gesImg.setImageResource(R.drawable.no_image);

		ImageView iv_close = dialog.findViewById(R.id.btnClose);
		iv_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}

	@SuppressLint("InflateParams")
	public void showDeleteConfirmationDailog()
	{
		try
		{
			// This local dialog shadows the field, so the full-screen image dialog is not
			// affected.
			final Dialog dialog = new Dialog(parent, R.style.DialogTheme);
			LayoutInflater inflator = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflator.inflate(R.layout.alert_confirm_dialog_layout, null);
			TextView txt_msg = view.findViewById(R.id.txt_msg);
			Button btnnNo = view.findViewById(R.id.btn_no);
			Button btnYes = view.findViewById(R.id.btn_yes);
			btnYes.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
			btnnNo.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
			txt_msg.setText(getResources().getString(R.string.msgDelete));
			dialog.setContentView(view);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			dialog.show();
			btnYes.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The dialog is dismissed first, and the delete request is posted 100 ms later
					// on a Handler bound to the thread running this click.
					dialog.dismiss();
					final Handler handler = new Handler();
					final Runnable r = new Runnable()
					{
						@Override
						public void run()
						{
							callChatMembersDeleteAPI();
						}
					};
					handler.postDelayed(r, 100);
				}
			});
			btnnNo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void callChatMembersDeleteAPI()
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<>();

			// Each selected key is sent as a repeated "chatSessionId[]" parameter; for example
			// {57, 63} sends two parameters with the values 57 and 63. Hashtable iteration order
			// decides their order.
			for (Map.Entry<Long, Long> entry : deleteList.entrySet())
			{
				nameValuePairs
						.add(new BasicNameValuePair("chatSessionId[]", "" + entry.getKey().toString()));
				// The stored row position is only logged and is not sent.
				Log.v("TAG", String.valueOf(entry.getValue()));
			}
			HttpHelper task = new HttpHelper(parent, "Loading..", nameValuePairs,
					Constants.DELETE_CHAT_MEMBERS_URL_ID, this, true);
			task.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.events.example/MobileAPI/chat_history_delete.php");

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void OnTaskComplete(String response, int requestIdentifier)
	{
		// The helper reports a missing connection by returning the same text as the
		// internet_not_available resource, so it is checked before any JSON parsing.
		if (response.equals(getResources().getString(R.string.internet_not_available)))
		{
			CustomDialog.getInstance().showAlert(parent, response);
			return;
		}
		switch (requestIdentifier)
		{
			// chat members list
			case Constants.CHAT_RECENT_URL_ID:
				try
				{

					JSONObject jObjResult = new JSONObject(response);
					String status = jObjResult.getString("status");
					if (status.equalsIgnoreCase("success"))
					{
						JSONArray jArrsearch = jObjResult.getJSONArray("result");
						for (int i = 0; i < jArrsearch.length(); i++)
						{
							JSONObject object = jArrsearch.getJSONObject(i);
							// Every fetched row starts unselected and is appended to the existing
							// list, which is why callers must supply an empty list before
							// refetching.
							object.put("isselected", false);
							jArrayRecentList.add(object);
						}
						if (jArrayRecentList != null && jArrayRecentList.size() > 0)
						{
							listviewChatRecent.setVisibility(View.VISIBLE);
							txtNoRecords.setVisibility(View.GONE);
							adapter = new AdpChatRecent(getActivity(), jArrayRecentList);
							listviewChatRecent.setAdapter(adapter);
						}
						else
						{
							listviewChatRecent.setVisibility(View.GONE);
							txtNoRecords.setVisibility(View.VISIBLE);
							// A successful response with no rows shows the server's "Message" in
							// place of the list.
							String msg = jObjResult.getString("Message");
							txtNoRecords.setText(msg);
						}
					}
					else
					{
						// On a non-success status, the "result" field is shown as the error text.
						String msg = jObjResult.getString("result");
						CustomDialog.getInstance().showAlert(parent, msg);
					}
				} catch (Exception e)
				{
					// A parse failure or a missing field hides the list and shows the generic
					// no-data message.
					listviewChatRecent.setVisibility(View.GONE);
					txtNoRecords.setVisibility(View.VISIBLE);
					txtNoRecords.setText(getResources().getString(R.string.msgNoData));
					e.printStackTrace();
				}
				break;

			// chat history delete
			case Constants.DELETE_CHAT_MEMBERS_URL_ID:
				try
				{
					Log.v("TAG", "Delete members " + response);
					JSONObject jobj = new JSONObject(response);
					String status = jobj.getString("status");
					// A non-success delete status changes nothing, so selection mode and
					// deleteList stay as they were.
					if (status.equalsIgnoreCase("success"))
					{
						if (deleteList.size() > 0)
						{
							for (Map.Entry<Long, Long> entry : deleteList.entrySet())
							{
								for (int i = 0; i < jArrayRecentList.size(); i++)
								{
									JSONObject temp = jArrayRecentList.get(i);
									// Rows are matched by chatSessionId rather than by the stored
									// position, because positions can shift as rows are removed.
									if (jArrayRecentList.get(i).getLong("chatSessionId") == Long
											.parseLong(entry.getKey().toString()))
									{
										jArrayRecentList.remove(temp);
									}
								}
							}
						}
						deleteList.clear();
						scaleAnim(false);
						isLongPressed = false;
						AdpChatRecent adpChatMembers = (AdpChatRecent) listviewChatRecent.getAdapter();
						// The adapter count decides whether the list stays visible or the no-chat
						// message replaces it.
						if (adpChatMembers != null && adpChatMembers.getCount() > 0)
						{
							adpChatMembers.setList(jArrayRecentList);
							setHeader(title, R.drawable.ic_back_green);
						}
						else
						{
							setHeader(title, R.drawable.ic_back_green);
							listviewChatRecent.setVisibility(View.GONE);
							txtNoRecords.setVisibility(View.VISIBLE);
							txtNoRecords.setText(getResources().getString(R.string.msgNoChatData));
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
		}
	}

	public void callChatAPI(boolean isShowProgressBar)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<>();
			// Sends the logged-in user's id; if jObjLogin is null this throws, and the catch logs
			// it without making a request.
			nameValuePairs.add(new BasicNameValuePair("userid", "" + jObjLogin.getLong("UserID")));
			HttpHelper task = new HttpHelper(parent, "Loading..", nameValuePairs,
					Constants.CHAT_RECENT_URL_ID, this, isShowProgressBar);
			task.execute(HttpHelper.REQUEST_POSTPAIR, "https://www.events.example/MobileAPI/chat_members.php");

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateUndreadMsgCount(Intent intent)
	{
		try
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				if (bundle.containsKey("SenderId"))
				{
					// Both extras arrive as strings and are parsed; a missing base_count or a
					// non-numeric value ends in the catch.
					long senderId = Long.parseLong(bundle.getString("SenderId"));
					int undreadMsgCount = Integer.parseInt(bundle.getString("base_count"));

					senderIds = senderId;
					unreadMsgCount = undreadMsgCount;
					senderIdsMatch = false;

					for (int i = 0; i < jArrayRecentList.size(); i++)
					{
						JSONObject obj = jArrayRecentList.get(i);

						// Only the first row whose DelegateId equals the sender is updated; for
						// example SenderId "42" with base_count "3" sets that row's
						// TotalUnreadMessage to 3 and clears its selection.
						if (senderId == jArrayRecentList.get(i).getInt("DelegateId"))
						{
							senderIdsMatch = true;
							// obj is the same object held in the list, so these puts already
							// change the entry whether or not the set below runs.
							obj.put("TotalUnreadMessage", undreadMsgCount);
							obj.put("isselected", false);

							if (undreadMsgCount > 1)
							{
								jArrayRecentList.set(i, obj);
							}
							AdpChatRecent adpChatList = (AdpChatRecent) listviewChatRecent.getAdapter();
							if (adpChatList != null && adpChatList.getCount() > 0)
							{
								adpChatList.setListItem(jArrayRecentList);
							}
							break;
						}
					}

					// When no row matches the sender, the list is replaced with an empty one and
					// reloaded without a progress dialog; the empty list is needed because the
					// success handler appends rows.
					if (!senderIdsMatch)
					{
						jArrayRecentList = new ArrayList<>();
						callChatAPI(false);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The root view must be focusable and focused to receive key events, including Back.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Back on key-up mirrors the menu icon: it clears the selection if there is one
				// and otherwise navigates back. Returning true consumes the key in both cases.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (deleteList.size() > 0)
					{
						AdpChatRecent adpChatMembers = (AdpChatRecent) listviewChatRecent.getAdapter();
						if (adpChatMembers != null && adpChatMembers.getCount() > 0)
						{
							for (int i = 0; i < jArrayRecentList.size(); i++)
							{
								try
								{
									if (jArrayRecentList.get(i).getBoolean("isselected"))
									{
										jArrayRecentList.get(i).put("isselected", false);
									}
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
							deleteList.clear();
							adpChatMembers.setList(jArrayRecentList);
							adpChatMembers.notifyDataSetChanged();
							setHeader(title, R.drawable.ic_back_green);
							scaleAnim(false);
							isLongPressed = false;
						}
					}
					else
						parent.onBackPressed();

					return true;
				}
				return false;
			}
		});
	}
}
