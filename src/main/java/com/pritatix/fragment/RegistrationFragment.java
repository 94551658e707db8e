/*
 * Lists navigation entries read from the app-version response cached in PrefHelper. It takes the
 * howToInvest array when the Invest argument is true and the Registration array otherwise. Tapping
 * an entry opens a WebFragment for its Action and Title. onCreateView runs init first to load the
 * cached response and find the ListView, then builds the list and adapter, then attaches the click
 * listener. The title, header icon and flag come from the arguments Bundle, so they survive
 * recreation.
 */
package com.pritatix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatix.MyApplication;
import com.pritatix.R;
import com.pritatix.adapter.RegisterAdapter;
import com.pritatix.helper.PrefHelper;
import com.pritatix.serializers.Navigation;
import com.pritatix.utils.Constants;
import com.pritatix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Registration fragment.
 */
public class RegistrationFragment extends GlobalFragment {
    /**
     * The Register List.
     */
    ListView listRegister;
    /**
     * The Root view.
     */
    View mainView;
    /**
     * The Response.
     */
    String Response;
    /**
     * Rebuilt from scratch each time getRegisterList parses the response.
     */
    List<Navigation> navigationList;
    /**
     * The Res id.
     */
    int ResId;
    /**
     * The Title.
     */
    String title;
    /**
     * The Invest.
     */
    boolean isInvestmentData;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.freeMemory();
        if (getArguments() != null) {
            title = getArguments().getString("title");
            ResId = getArguments().getInt("ResId");
            // getBoolean returns false when the key is absent, so a fragment without the flag
            // shows the Registration array.
            isInvestmentData = getArguments().getBoolean("Invest");
        }
    }

    /**
     * Instantiates a new Registration fragment.
     */
    public RegistrationFragment() {

    }

    /**
     * Instantiates a new Registration fragment.
     *
     * @param mTitle  the m title
     * @param ResId   the res id
     * @param Invest  the invest
     */
    @SuppressLint("ValidFragment")
    public RegistrationFragment(String mTitle, int ResId, boolean Invest) {
        this.title = mTitle;
        this.ResId = ResId;
        this.isInvestmentData = Invest;
        Bundle arguments = new Bundle();
        arguments.putString("title", mTitle);
        arguments.putInt("ResId", ResId);
        arguments.putBoolean("Invest", Invest);
        setArguments(arguments);
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.frag_registration, null);

        // init must run first, because getRegisterList reads Response and listRegister, and
        // itemClickEvent also needs listRegister.
        init();
        setHeader(title, ResId);

        getRegisterList(Response);

        itemClickEvent();

        return mainView;
    }

    private void itemClickEvent() {

        listRegister.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Utils.ButtonClickEffect(view);

                Navigation data = (Navigation) parent.getItemAtPosition(position);
                // RegistrationFragment.this.parent reaches the fragment's field, which the
                // AdapterView argument named parent hides. The entry's Action and Title open a new
                // WebFragment with the green back icon.
                RegistrationFragment.this.parent.addFragment(Constants.FRAGMENT_WEB, new WebFragment(data.getAction(), false, data.getTitle(), R.drawable.ic_back_green, false,
                        false, false), true, true);

            }
        });


    }

    private void init()
    {
        // With no cached response, the empty default makes the JSONObject constructor in
        // getRegisterList throw. The list then gets no adapter and stays empty.
        Response = PrefHelper.getInstance().getString(PrefHelper.APP_VERSION_RESPONSE, "");
        listRegister = mainView.findViewById(R.id.listRegistration);

    }
    private void getRegisterList(String response) {
        try {
            // For example, with isInvestmentData true the entries come from howToInvest. A missing
            // array throws and is caught, leaving the list empty.
            JSONObject mAppVersionJObject = new JSONObject(response);
            JSONArray mJArrayData;
            if (isInvestmentData) {
                mJArrayData = mAppVersionJObject.getJSONArray("howToInvest");
            } else {
                mJArrayData = mAppVersionJObject.getJSONArray("Registration");
            }
            if (mJArrayData != null) {
                navigationList = new ArrayList<>();
                if (navigationList.size() == 0) {
                    for (int i = 0; i < mJArrayData.length(); i++) {
                        Navigation data = new Navigation();
                        // Title is required: an entry without it throws, and because the adapter
                        // is set only after the loop, no entries are shown at all. Action and
                        // ImgIcon fall back to empty strings.
                        data.setTitle(mJArrayData.getJSONObject(i).getString("Title"));
                        data.setAction(mJArrayData.getJSONObject(i).optString("Action", ""));
                        data.setImgIcon(mJArrayData.getJSONObject(i).optString("ImgIcon", ""));
                        navigationList.add(data);

                    }
                    RegisterAdapter mAdapterRegister = new RegisterAdapter(getActivity(), navigationList, isInvestmentData);
                    listRegister.setAdapter(mAdapterRegister);

                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets header.
     *
     * @param Title the title
     * @param ResId the res id
     */
    public void setHeader(String Title, int ResId) {
        try {
            TextView txtTitle = mainView.findViewById(R.id.tv_txtTitle);
            txtTitle.setText(Title);
            txtTitle.setTypeface(MyApplication.mTypefaceMap.get("fonts/montserrat_medium.ttf"));
            txtTitle.setSelected(true);


            ImageView imgMenu = mainView.findViewById(R.id.iv_imgMenu);
            // The icon comes from the arguments, and onClickEvent treats a tap on it as back.
            imgMenu.setImageResource(ResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickEvent(View v) {
        super.onClickEvent(v);
        Utils.ButtonClickEffect(v);


        switch (v.getId()) {
            case R.id.iv_imgMenu:
                parent.onBackPressed();
                break;

            case R.id.iv_imgNotification:
                // Replays a click on the parent's notification view so that view's own handler
                // runs.
                parent.mImgNotificaiton.performClick();
                break;
        }
    }


}
